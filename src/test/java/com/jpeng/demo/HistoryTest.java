/*
 * Exercises the history screen under Robolectric. Records are written through SoundInfoDao before
 * the screen is built; the list is then read row by row, and rows are opened with synthetic drags.
 * open builds the screen and runs pending main-looper work so the rows are laid out. drag sends
 * one down, two moves and an up, then lets the clock run so the row can settle. isOpen judges a
 * row by whether its delete button has any visible area.
 */
package com.jpeng.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import coocent.app.tools.soundmeter.noisedeteterpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private static ListView open() {
        History history = Robolectric.buildActivity(History.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return history.findViewById(R.id.history);
    }

    private static String text(ListView list, int row, int id) {
        // getChildAt counts visible row views, so a row index matches the record's position only
        // while the list is unscrolled.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** A finger drag from (fromX, fromY) to (toX, toY) on view, then 300 ms for it to settle. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Steps are 0, 0.5, 1 and 1: the first move goes halfway, the second reaches the end
            // point, and the up is sent there; events are 20 ms apart.
            float step = Math.min(i, 2) / 2f;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, actions[i],
                    fromX + (toX - fromX) * step, fromY + (toY - fromY) * step, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static boolean isOpen(ListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.tv_delete).getGlobalVisibleRect(new android.graphics.Rect());
    }

    @Test
    public void rowsOpenOneAtATimeAndDeleteRemovesTheirRecord() {
        SoundInfoDao dao = new SoundInfoDao(RuntimeEnvironment.getApplication());
        dao.insert("北京市东城区东长安街", "61.5", "2026:12:01 10:00:00");
        dao.insert("上海市黄浦区人民大道", "72.0", "2026:12:02 11:00:00");
        dao.insert("Location unknown", "45.2", "2026:12:03 12:00:00");
        ListView list = open();
        assertEquals(3, list.getChildCount());
        assertEquals("上海市黄浦区人民大道", text(list, 1, R.id.location));
        assertEquals("2026:12:02 11:00:00", text(list, 1, R.id.date));
        // The stored "72.0" shows as "72 dB".
        assertEquals("72 dB", text(list, 1, R.id.voice));
        assertTrue(!isOpen(list, 0));

        View first = list.getChildAt(0);
        // A drag 240 px left with 2 px of vertical drift counts as a horizontal swipe.
        drag(first, 300, 30, 60, 32);
        assertTrue(isOpen(list, 0));
        drag(list.getChildAt(1), 300, 30, 60, 32);
        // Opening the second row closes the first.
        assertTrue(!isOpen(list, 0) && isOpen(list, 1));
        // A vertical drag on the list closes the open row.
        drag(list, 100, 40, 100, 160);
        assertTrue(!isOpen(list, 1));

        drag(first, 300, 30, 60, 32);
        first.findViewById(R.id.tv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(2, list.getChildCount());
        assertEquals("上海市黄浦区人民大道", text(list, 0, R.id.location));
        assertEquals(2, dao.queryAll().size());

        // A new screen reads the database again, so the deletion has been kept and the remaining
        // records stay in insert order.
        list = open();
        assertEquals(2, list.getChildCount());
        assertEquals("Location unknown", text(list, 1, R.id.location));
    }

    @Test
    public void anEmptyHistoryShowsNoRowAndBothBackControlsClose() {
        // Robolectric gives each test a fresh application, so this screen has no records.
        History history = Robolectric.buildActivity(History.class).setup().get();
        assertEquals(0, ((ListView) history.findViewById(R.id.history)).getChildCount());
        history.findViewById(R.id.backImg).performClick();
        assertTrue(history.isFinishing());

        history = Robolectric.buildActivity(History.class).setup().get();
        history.findViewById(R.id.back).performClick();
        assertTrue(history.isFinishing());
    }
}
