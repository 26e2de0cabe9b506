// Stand-in for the swipe-back library's SwipeBackLayout (not served by any registry): a frame
// around a page; when the gesture is enabled, a drag to the right that starts at the left edge
// moves the page with the finger and, released past a third of the width, closes the page.
package me.yokeyword.swipebackfragment;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Both touch callbacks feed one tracker that keeps the down point and a dragging flag;
 * onTouchEvent also claims a down at the edge so later moves still arrive, and attach must run
 * first, since no swipe starts without a page.
 */
public class SwipeBackLayout extends FrameLayout {

    private final int edgeSize;
    private final int touchSlop;
    private boolean enableGesture = true;
    private Runnable closer;
    private View page;
    private float downX;
    private float downY;
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /** Puts the page inside this layout; closer runs when a swipe closes the page. */
    void attach(View page, Runnable closer) {
        this.page = page;
        this.closer = closer;
        removeAllViews();
        addView(page);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return track(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN && isEdgeDown();
    }

    private boolean isEdgeDown() {
        return enableGesture && page != null && downX < edgeSize;
    }

    private boolean track(MotionEvent ev) {
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isEdgeDown() && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                }
                if (dragging) {
                    page.setTranslationX(Math.max(0, dx));
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f) {
                    closer.run();
                } else {
                    page.setTranslationX(0);
                }
                return true;
        }
        return dragging;
    }
}
