/*
 * Shows a reference list of sound levels, each row pairing an entry of one string array resource
 * with the entry at the same index of a second array. onCreateView loads both arrays and hands
 * them to an inner adapter that fills a ListView. A header icon opens the History activity. The
 * activity and the tab bar come from the host, so the fragment must be attached to a MainActivity.
 */
package com.jpeng.demo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jpeng.jptabbar.JPTabBar;

import coocent.app.tools.soundmeter.noisedeteterpro.R;

public class InfoFragment extends Fragment implements RadioGroup.OnCheckedChangeListener{
    private MainActivity activity;
    private JPTabBar tabBar;
    private ListView infoList;
    private String[] levels;
    private ImageView historyIcon;
    private String[] details;

    /**
     * The activity stored here is replaced in onCreateView by the host that getActivity returns.
     */
    public static InfoFragment newInstance(MainActivity activity){
        InfoFragment fragment = new InfoFragment();
        fragment.activity = activity;
        return fragment;
    }

    private void bindTabBar(View view) {
        tabBar = ((MainActivity)getActivity()).getTabBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.tab2,null);
        activity = (MainActivity) getActivity();
        bindTabBar(view);

        historyIcon = (ImageView) view.findViewById(R.id.history_two);

        historyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入历史列表
                Intent intent = new Intent(activity, History.class);
                startActivity(intent);
            }
        });
        // Must run before the adapter is built, because the adapter receives levels here and reads
        // details for every row.
        loadVoiceInfo();
        infoList = (ListView) view.findViewById(R.id.fenbei_info);
        InfoAdapter infoAdapter = new InfoAdapter(activity,levels);
        infoList.setAdapter(infoAdapter);
        return view;
    }
    public void loadVoiceInfo(){
        Resources resources = getResources();
        levels = resources.getStringArray(R.array.voices_info);
        details = resources.getStringArray(R.array.voices_infoArray);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int i) {
    }

    /**
     * Pairs the texts by position: the row at index 2 shows the level at index 2 beside the detail
     * at index 2.
     */
    class InfoAdapter extends BaseAdapter{
        private String[] levels;
        private Context context;
        public InfoAdapter(Context context,String[] names){
            this.context = context;
            this.levels = names;
        }

        @Override
        public int getCount() {
            // The row count follows the outer levels array, so details needs at least as many
            // entries as levels for every row to have its text.
            return InfoFragment.this.levels.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row scrolled off screen comes back as convertView and is reused. Only a fresh row
            // is inflated, and it takes the parent's layout params without being added to the
            // parent.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.fenbei_info_item,parent,false);
            }

            TextView fenBeiZhi = (TextView) convertView.findViewById(R.id.fenbei_fenbeizhi);
            TextView information = (TextView) convertView.findViewById(R.id.fenbei_information);
            fenBeiZhi.setText(InfoFragment.this.levels[position]);
            information.setText(details[position]);
            return convertView;
        }
    }
}
