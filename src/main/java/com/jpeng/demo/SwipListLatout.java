/*
 * Lays the menu out just past the row's right edge and shows it by scrolling the whole layout
 * left, so scrollX holds the only position: 0 is closed, the menu's width is open. A gesture
 * starts in onInterceptTouchEvent, which passes ACTION_DOWN and early moves to onTouchEvent to
 * record the start. Once the move is horizontal, the layout takes the gesture, follows the finger
 * by scrolling, and on release gives the nearer end to setStatus. The listener hears
 * onSwipeStarted, then onSwipeFinished, then onStatusChanged once an animated settle ends.
 */
package com.jpeng.demo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row whose first child is the content and whose second child, the menu, lies to its
 * right. A swipe left slides the menu in (Open) and a swipe right slides it out (Close); a drag
 * settles on the nearer of the two.
 */
public class SwipListLatout extends FrameLayout {

    public enum Status {Open, Close}

    public interface OnSwipeStatusListener {
        void onStatusChanged(Status status);

        void onSwipeStarted();

        void onSwipeFinished();
    }

    /**
     * Changes only through changeStatus, which an animated setStatus reaches when its animation
     * ends; onLayout scrolls back to match it.
     */
    private Status status = Status.Close;
    private OnSwipeStatusListener listener;
    private ValueAnimator animator;
    private final int touchSlop;
    private float downX, downY;
    /**
     * Scroll offset at ACTION_DOWN, so a drag on an open row continues from the menu's width
     * rather than from 0.
     */
    private int downScrollX;
    private boolean swiping;

    public SwipListLatout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeStatusListener(OnSwipeStatusListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View menu = getChildAt(1);
        // Example: a row 1080 px wide with a 240 px menu puts the menu at 1080–1320, and scrollX
        // 240 brings that span into view.
        menu.layout(right - left, 0, right - left + menu.getMeasuredWidth(), bottom - top);
        scrollTo(status == Status.Open ? menuWidth() : 0, 0);
    }

    private int menuWidth() {
        // Needs a second child that has been measured; before measuring, this width is 0.
        return getChildAt(1).getMeasuredWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Watches the gesture until it turns into a horizontal swipe, then takes it from the child.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_MOVE && !swiping)) {
            // Passing the event on here records the down point even when a child takes the
            // gesture, and lets the slop test run; once swiping, returning true sends the rest of
            // the gesture straight to onTouchEvent.
            onTouchEvent(event);
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Measured from the previous ACTION_DOWN; the down case below does not use it.
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downScrollX = getScrollX();
                swiping = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: with a slop of 16 px, a move of 30 px left and 5 px down starts a
                // swipe, while 30 px down and 5 px left leaves the gesture to the list.
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    swiping = true;
                    // Stops the list from taking the gesture back for a vertical scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (animator != null) {
                        animator.cancel();
                    }
                    if (listener != null) {
                        listener.onSwipeStarted();
                    }
                }
                if (swiping) {
                    // Clamps downScrollX minus dx to 0..menuWidth: on a closed row with a 240 px
                    // menu, a finger 100 px left gives scroll 100, and 300 px left stops at 240.
                    scrollTo((int) Math.max(0, Math.min(menuWidth(), downScrollX - dx)), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // With a 240 px menu, scroll 121 opens and 120 closes, because the test is
                    // strictly greater than 120.
                    setStatus(getScrollX() > menuWidth() / 2 ? Status.Open : Status.Close, true);
                    if (listener != null) {
                        listener.onSwipeFinished();
                    }
                }
                // Claiming ACTION_DOWN keeps the later events of the gesture coming here when no
                // child consumes them.
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Moves the menu in or out, at once or over 200 ms, and tells the listener when the status
     * has changed.
     */
    public void setStatus(final Status newStatus, boolean animate) {
        int target = newStatus == Status.Open ? menuWidth() : 0;
        if (animator != null) {
            // Cancelling also fires the old animator's onAnimationEnd, so that animator's target
            // status is recorded before this one.
            animator.cancel();
        }
        if (!animate) {
            scrollTo(target, 0);
            changeStatus(newStatus);
            return;
        }
        // Starts from the current scroll, so a half-open row covers only the remaining distance,
        // still over 200 ms.
        animator = ValueAnimator.ofInt(getScrollX(), target).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                changeStatus(newStatus);
            }
        });
        animator.start();
    }

    private void changeStatus(Status newStatus) {
        // Repeating the current status tells the listener nothing.
        if (status != newStatus) {
            status = newStatus;
            if (listener != null) {
                listener.onStatusChanged(newStatus);
            }
        }
    }
}
