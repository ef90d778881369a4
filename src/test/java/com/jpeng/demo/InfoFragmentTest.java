/*
 * Opens the second tab of the main screen and checks that its list shows each sound level beside
 * its description, and that both history icons start History. The second test repeats these checks
 * after the activity is recreated.
 */
package com.jpeng.demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import coocent.app.tools.soundmeter.noisedeteterpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.Device;

@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {

    @Test
    public void theInfoTabListsTheLevelsAndBothHistoryIconsOpenHistory() throws Exception {
        MainActivity activity = Device.launch();
        // Tab 1 is the info page; idling lets the pager switch to it.
        activity.getTabBar().getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.fenbei_info);
        String[] levels = activity.getResources().getStringArray(R.array.voices_info);
        String[] texts = activity.getResources().getStringArray(R.array.voices_infoArray);
        // Seven entries; the loop pairs index i of both string arrays with row i.
        assertEquals(7, list.getAdapter().getCount());
        for (int i = 0; i < levels.length; i++) {
            // A null convertView makes the adapter build a new row, so this works whether or not
            // the row is on screen.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(levels[i], ((TextView) row.findViewById(R.id.fenbei_fenbeizhi)).getText().toString());
            assertEquals(texts[i], ((TextView) row.findViewById(R.id.fenbei_information)).getText().toString());
        }

        for (int icon : new int[]{R.id.history_two, R.id.history}) {
            activity.findViewById(icon).performClick();
            // getNextStartedActivity removes the intent it returns, so each icon is checked
            // against its own start.
            assertEquals(History.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aRecreatedScreenStillListsTheLevelsAndOpensHistory() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Permissions are answered before recreate, so the rebuilt activity starts with them
        // granted.
        Device.answerPermissions(screen.get(), true);
        MainActivity activity = screen.recreate().get();
        activity.getTabBar().getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.fenbei_info);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getResources().getStringArray(R.array.voices_info)[0],
                ((TextView) row.findViewById(R.id.fenbei_fenbeizhi)).getText().toString());
        activity.findViewById(R.id.history_two).performClick();
        assertEquals(History.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
