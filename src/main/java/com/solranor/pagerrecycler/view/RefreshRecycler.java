/*
 * Extends RecyclerView with a pull on the first item and a load-more request at the last item,
 * both driving a RefreshRecyclerAdapter. Move events while item 0 is fully visible become a pull
 * offset and a numeric state sent to the adapter's updatePullState. Releasing past the header size
 * sends state 2, and finishRefresh later sends state 3. Settling at the end shows the footer and
 * calls onLoadMore, and the loading flag blocks repeats until finishLoadMore. A
 * LinearLayoutManager must be set before the adapter so that the adapter learns the orientation.
 */
package com.solranor.pagerrecycler.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.solranor.pagerrecycler.adapter.RefreshRecyclerAdapter;

/**
 * RecyclerView with pull-to-refresh and load-more support.
 */
public class RefreshRecycler extends RecyclerView {

    public interface LoadListener {
        void onLoadMore();
        void onRefresh();
    }

    public interface ScrollListener {
        void onProgress(int percentage);
    }

    private LinearLayoutManager layoutManager;  // The layout manager that determines how items are displayed.
    /**
     * Starts true, so no load-more fires until setLoadListener clears it.
     */
    private boolean loading = true;             // Blocks further load-more requests while true
    private LoadListener loadListener;
    private RefreshRecyclerAdapter adapter;
    /**
     * Distance scrolled while item 0 is the first visible item; it is divided by the adapter's
     * page count to give the progress percentage.
     */
    private int scrollDistance = 0;
    private ScrollListener scrollListener;
    /**
     * Set while item 0 is fully visible, so that the first scroll away from the top snaps
     * scrollDistance to the full page count.
     */
    private boolean reachedTop = false;
    /**
     * Cleared by setLoadEnabled(false) to stop load-more without affecting other scrolling.
     */
    private boolean hasMore = true;
    /**
     * Set during a pull once the offset reaches the header height (vertical) or width
     * (horizontal); it is read on release.
     */
    private boolean overThreshold = false;
    /**
     * States 2 and 4 make onTouchEvent pass touches straight to RecyclerView.
     */
    private int refreshState = -1;              // Pull state last reported to or by the adapter

    public RefreshRecycler(Context context) {
        super(context);
    }

    public RefreshRecycler(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshRecycler(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // Only a LinearLayoutManager is kept; with any other manager the pull, load-more and
        // progress logic stay inactive, because each of them checks layoutManager for null.
        if (layout instanceof LinearLayoutManager) {
            layoutManager = (LinearLayoutManager) layout;
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof RefreshRecyclerAdapter) {
            this.adapter = (RefreshRecyclerAdapter) adapter;
            // Orientation is forwarded only if setLayoutManager ran first.
            if (layoutManager != null) {
                int orientation = layoutManager.getOrientation();
                this.adapter.setOrientation(orientation);
            }
            // Forwards the listener held at this moment; a later setLoadListener call does not
            // reach the adapter.
            this.adapter.setRefreshListener(loadListener);
            this.adapter.setStateListener(new RefreshRecyclerAdapter.StateListener() {
                @Override
                public void onStateChanged(int newState) {
                    // Keeps this view's copy in step with the adapter, so onTouchEvent also sees
                    // states this class never sets itself, such as 4.
                    refreshState = newState;
                }
            });
        }
    }


    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (layoutManager != null && adapter != null) {
            // Fires, while load-more is enabled, once the list settles with its last item fully
            // shown; loading then blocks repeats until finishLoadMore.
            if (state == SCROLL_STATE_IDLE
                    && layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1
                    && !loading) {
                // With load-more disabled nothing happens and loading stays false, so load-more
                // resumes once it is re-enabled.
                if (hasMore) {
                    adapter.showFooter();
                    // Brings the newly shown footer into view.
                    scrollToPosition(adapter.getItemCount() - 1);
                    // Without a listener loading stays false, so the footer is shown again at
                    // every later idle at the end.
                    if (loadListener != null) {
                        loading = true;
                        loadListener.onLoadMore();
                    }
                }
            }
        }
    }

    /**
     * Works only after an adapter is set; before that the flag is left unchanged.
     */
    public void setLoadEnabled(boolean flag) {
        if (adapter != null) {
            hasMore = flag;

        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (layoutManager != null && adapter != null) {
            // Counts dy only while item 0 is first on screen; for example, scrolling 150 px from
            // the top with a page count of 300 gives progress 50.
            if (layoutManager.findFirstVisibleItemPosition() == 0) {
                scrollDistance += dy;
            }
            // After leaving the top, the distance is fixed to the page count, so progress reads
            // 100 until item 0 returns.
            if (layoutManager.findFirstVisibleItemPosition() != 0 && reachedTop) {
                scrollDistance = adapter.getPageCount();
                reachedTop = false;
            }
            // Item 0 fully visible means the list is back at the top, so distance and progress
            // drop to 0.
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                scrollDistance = 0;
                reachedTop = true;
            }
            // Negative distances are not reported, and a page count of 0 is skipped to avoid
            // dividing by zero.
            if (scrollDistance >= 0 && scrollListener != null) {
                if (adapter.getPageCount() != 0) {
                    scrollListener.onProgress((scrollDistance * 100) / adapter.getPageCount());
                }
            }
        }
    }

    /**
     * Sets the listener notified of the scroll progress.
     * @param scrollListener the listener to notify
     */
    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Sets the listener notified on refresh and load-more.
     * @param loadListener the listener to notify
     */
    public void setLoadListener(LoadListener loadListener) {
        // Clearing loading here is what enables load-more; before this call, reaching the end
        // never triggers it.
        this.loading = false;
        this.loadListener = loadListener;
    }

    /**
     * Call when load-more work ends, so that the next arrival at the end can trigger again; the
     * footer is hidden through the current adapter.
     */
    public void finishLoadMore() {
        loading = false;

        Adapter adapter = getAdapter();
        if (adapter instanceof RefreshRecyclerAdapter) {
            ((RefreshRecyclerAdapter) adapter).hideFooter();
        }
    }

    /**
     * Call when refresh work ends: sends offset 0 with state 3 to close the header, which is
     * skipped when no linear layout manager is set.
     */
    public void finishRefresh() {
        Adapter adapter = getAdapter();
        overThreshold = false;
        if (adapter instanceof RefreshRecyclerAdapter) {
            RefreshRecyclerAdapter refreshAdapter = (RefreshRecyclerAdapter) adapter;
            if (layoutManager != null) {
                int orientation = layoutManager.getOrientation();
                refreshState = 3;
                refreshAdapter.updatePullState(0, orientation, 3);
            }
        }
    }


    /**
     * Pull origin, taken on the first move while item 0 is fully visible rather than on
     * ACTION_DOWN; firstMove is reset on ACTION_UP.
     */
    float downY;
    float downX;
    boolean firstMove = true;

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean result;
        // In state 2 or 4, or without a load listener, touches are plain RecyclerView scrolling.
        if (refreshState == 2
                || refreshState == 4
                || loadListener == null) {
            result = super.onTouchEvent(e);
        } else {
            if (layoutManager != null && adapter != null) {
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    firstMove = true;
                    // If the list rests one short of the footer while loading, it jumps to the
                    // footer so the footer stays shown.
                    if (layoutManager.findLastCompletelyVisibleItemPosition()
                            == adapter.getItemCount() - 2 && loading) {
                        scrollToPosition(adapter.getItemCount() - 1);
                    }
                    // A release past the threshold pins the header fully open at its height or
                    // width with state 2; otherwise the pull springs back to 0 with state 1.
                    if (overThreshold) {
                        refreshState = 2;
                        int orientation = layoutManager.getOrientation();
                        if (orientation == LinearLayoutManager.VERTICAL) {
                            adapter.updatePullState(adapter.getHeaderHeight(),
                                    orientation,
                                    2);
                        } else {
                            adapter.updatePullState(adapter.getHeaderWidth(),
                                    orientation,
                                    2);
                        }
                    } else {    // reset scroll
                        refreshState = 1;
                        adapter.updatePullState(0, layoutManager.getOrientation(),
                                1);
                    }
                }
                // ACTION_UP also reaches here and takes the default branch, so RecyclerView still
                // receives the release.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    int orientation = layoutManager.getOrientation();
                    float delta;
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            if (firstMove) {
                                downY = e.getY();
                                downX = e.getX();
                                firstMove = false;
                            }
                            if (orientation == LinearLayoutManager.VERTICAL) {
                                // delta is negative when the finger moves down or right from the
                                // origin; for example, downY 100 and y 260 give delta -160 and an
                                // offset of 160.
                                delta = downY - e.getY();
                            } else {
                                delta = downX - e.getX();
                            }
                            refreshState = 1;
                            adapter.updatePullState((int) -delta, orientation,
                                    1);

                            int headerHeight = adapter.getHeaderHeight();
                            int headerWidth = adapter.getHeaderWidth();
                            if (orientation == LinearLayoutManager.VERTICAL) {
                                // A zero header size never counts as over; with a header height of
                                // 120, the offset of 160 above sets overThreshold.
                                if (-delta < headerHeight || headerHeight == 0) {
                                    overThreshold = false;
                                } else {
                                    overThreshold = true;
                                }
                            } else {    // HORIZONTAL ORIENTATION
                                if (-delta < headerWidth || headerWidth == 0) {
                                    overThreshold = false;
                                } else {
                                    overThreshold = true;

                                }
                            }
                            // A pull toward the header consumes the event so the list does not
                            // also scroll, while a push the other way scrolls normally.
                            if (delta < 0f) {
                                result = true;
                            } else {
                                result = super.onTouchEvent(e);
                            }
                            return result;
                        default:
                            result = super.onTouchEvent(e);
                    }
                } else {
                    result = super.onTouchEvent(e);
                }
            } else {
                result = super.onTouchEvent(e);
            }
        }

        return result;
    }
}
