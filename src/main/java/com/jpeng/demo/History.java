/*
 * Shows saved sound readings as a list of swipeable rows that can be deleted. onCreate loads every
 * stored row through SoundInfoDao.queryAll and hands the list to HistoryAdapter, which binds
 * location, date and level and wires a delete button on each row. Rows swiped open are tracked in
 * the shared openItems set: SwipeStatusListener records a row when it opens and closes any other,
 * and a touch scroll closes them all. Deleting removes the map from the in-memory list and every
 * database row with the same date text, then redraws the list.
 */
package com.jpeng.demo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lafonapps.common.base.BaseActivity;

import coocent.app.tools.soundmeter.noisedeteterpro.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class History extends BaseActivity {
    /**
     * Swipe rows that are currently open; SwipeStatusListener adds and removes them, and a touch
     * scroll empties the set.
     */
    private Set<SwipListLatout> openItems = new HashSet<>();
    /**
     * Maps keyed soundLocation, soundDate and soundVoice as built by SoundInfoDao.queryAll; the
     * adapter is given this same list, so its removals show here too.
     */
    private ArrayList<Map> records;
    private ImageView backImage;
    private ListView historyList;

    @Override
    protected void refresh() {
        super.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        backImage = (ImageView) findViewById(R.id.backImg);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        historyList = (ListView) findViewById(R.id.history);

        SoundInfoDao dao = new SoundInfoDao(History.this);
        records = dao.queryAll();
        // With no records the ListView gets no adapter at all and stays empty.
        if (records.size() != 0) {
            HistoryAdapter adapter = new HistoryAdapter(History.this, records);
            historyList.setAdapter(adapter);
        }


        historyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // As soon as the finger starts dragging the list, every open row is animated
                    // closed and dropped from openItems.
                    case SCROLL_STATE_TOUCH_SCROLL: {
                        // 手指触屏拉动
                        for (final SwipListLatout swipeLayout : openItems) {
                            swipeLayout.setStatus(SwipListLatout.Status.Close, true);
                            openItems.remove(swipeLayout);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }

    /**
     * Binds each record map to a row of lv_item_layout, reading the data straight from records by
     * position.
     */
    class HistoryAdapter extends BaseAdapter {
        private ArrayList<Map> records;

        Context context;

        public HistoryAdapter(Context context, ArrayList<Map> records) {
            this.records = records;
            this.context = context;
        }


        @Override
        public int getCount() {
            return records.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the ListView has none to recycle; a recycled row gets
            // fresh listeners below on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_layout, parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.location);
            TextView sounddate = (TextView) convertView.findViewById(R.id.date);
            TextView soundvoice = (TextView) convertView.findViewById(R.id.voice);

            textView.setText("zhhosnsnsn");
            final Map item = records.get(position);
            textView.setText(item.get("soundLocation").toString());
            sounddate.setText(item.get("soundDate").toString());
            // The level is shown with a dB suffix, so a stored 72 appears as 72 dB.
            soundvoice.setText(item.get("soundVoice").toString()+" dB");
            final SwipListLatout swipeLayout = (SwipListLatout) convertView.findViewById(R.id.list_item_layout);
            TextView textDelete = (TextView) convertView.findViewById(R.id.tv_delete);
            // Ties a new listener to this row's layout, so opening or closing it updates
            // openItems.
            swipeLayout.setOnSwipeStatusListener(new SwipeStatusListener(swipeLayout));
            // Delete closes the row first, then removes the record at the bound position, deletes
            // every stored row whose date text equals this record's, and refreshes so getCount
            // sees the smaller size.
            textDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeLayout.setStatus(SwipListLatout.Status.Close, true);
                    String dateString = item.get("soundDate").toString();
                    records.remove(position);
                    SoundInfoDao dao = new SoundInfoDao(context);
                    dao.deleteByDate(dateString);

                    notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    /**
     * 事件监听类
     */
    class SwipeStatusListener implements SwipListLatout.OnSwipeStatusListener {
        private SwipListLatout swipeItem;

        public SwipeStatusListener(SwipListLatout swipeItem) {
            this.swipeItem = swipeItem;
        }

        @Override
        public void onStatusChanged(SwipListLatout.Status status) {
            // Opening a row first closes and forgets every other open row, then records this one;
            // any other status just drops this row from the set.
            if (status == SwipListLatout.Status.Open) {
                if (openItems.size() > 0) {
                    for (final SwipListLatout swipeLayout : openItems) {
                        swipeLayout.setStatus(SwipListLatout.Status.Close, true);
                        openItems.remove(swipeLayout);
                    }
                }
                openItems.add(swipeItem);

            } else {
                if (openItems.contains(swipeItem))
                    openItems.remove(swipeItem);
            }
        }

        @Override
        public void onSwipeStarted() {

        }

        @Override
        public void onSwipeFinished() {

        }
    }


}
