/*
 * Robolectric tests for RefreshRecycler's pull-to-refresh. A list of fixed-height rows is shown at
 * 480 by 800, touches are dispatched straight to the list, and LoadListener counters record
 * refresh and load-more calls. pull() sends a down, two moves and an up, then advances the main
 * looper two seconds so animations and posted callbacks finish. The last test swaps in a plain
 * RecyclerView.Adapter to check that ordinary scrolling still works.
 */
package com.solranor.pagerrecycler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solranor.pagerrecycler.adapter.RefreshRecyclerAdapter;
import com.solranor.pagerrecycler.view.RefreshRecycler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RefreshRecyclerTest {

    /**
     * An adapter with a set number of 120 px text rows, no pages, a TextView footer and no end
     * view.
     */
    static class Rows extends RefreshRecyclerAdapter {
        int rows;

        Rows(Activity context, int rows) {
            super(context);
            this.rows = rows;
        }

        @Override public int getPageCount() { return 0; }
        @Override public int getDataViewType(int position) { return 0; }
        @Override public int getDataCount() { return rows; }
        @Override public View createFooterView(ViewGroup parent) { return new TextView(parent.getContext()); }
        @Override public View createEndView(ViewGroup parent) { return null; }

        @Override
        public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            text.setHeight(120);
            return new RecyclerView.ViewHolder(text) { };
        }

        @Override
        public void bindDataViewHolder(RecyclerView.ViewHolder holder, int viewType, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }
    }

    /**
     * One-element arrays let the anonymous listener increment them. JUnit creates a new test
     * instance for each test, so the counts start at zero.
     */
    private final int[] refreshes = new int[1];
    private final int[] loads = new int[1];

    private RefreshRecycler showList(Activity activity, int rows) {
        RefreshRecycler list = new RefreshRecycler(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        list.setLoadListener(new RefreshRecycler.LoadListener() {
            @Override public void onLoadMore() { loads[0]++; }
            @Override public void onRefresh() { refreshes[0]++; }
        });
        list.setAdapter(new Rows(activity, rows));
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        // Idling runs the pending layout so rows exist before any touch.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x stays at 100 and only y changes, so every gesture is a vertical pull.
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void pull(View view, float from, float to) {
        touch(view, MotionEvent.ACTION_DOWN, from);
        // The first move repeats the down position, and the second jumps to the end point in a
        // single step.
        touch(view, MotionEvent.ACTION_MOVE, from);
        touch(view, MotionEvent.ACTION_MOVE, to);
        touch(view, MotionEvent.ACTION_UP, to);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void pullingPastTheHeaderRefreshesAfterTheBowAnimation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshRecycler list = showList(activity, 3);

        // A 300 px pull, from y=100 to 400, must produce exactly one refresh once the two seconds
        // have passed.
        pull(list, 100, 400);
        assertEquals(1, refreshes[0]);

        // finishRefresh ends the refresh. Three 120 px rows fill only 360 of the 800 px, and the
        // test expects no load-more call.
        list.finishRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, loads[0]);
    }

    @Test
    public void aShortPullDoesNotRefresh() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshRecycler list = showList(activity, 3);

        // A 5 px pull must not refresh.
        pull(list, 100, 105);
        assertEquals(0, refreshes[0]);
    }

    @Test
    public void aListWithAnotherAdapterScrollsAwayFromTheTop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshRecycler list = new RefreshRecycler(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        final Rows rows = new Rows(activity, 30);
        // Reuses Rows' holders and binding in a plain adapter, so only the adapter type differs
        // from the other tests.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public int getItemCount() { return 30; }
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) { return rows.createDataViewHolder(parent, type); }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { rows.bindDataViewHolder(holder, 0, position); }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        shadowOf(Looper.getMainLooper()).idle();

        // 30 rows of 120 px scrolled by 1000 px: 1000/120 is about 8.33, so row 8 is the first row
        // still partly visible.
        list.scrollBy(0, 1000);
        assertEquals(8, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }
}
