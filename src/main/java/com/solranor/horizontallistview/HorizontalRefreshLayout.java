/*
 * Wraps one scrolling child in a horizontal layout that reveals a refresh header on its left when
 * the user drags right at the content's start, and asks a listener for more data on a leftward
 * release or when the list settles at its start. An inner LinearLayout built in the constructor
 * holds the header, and its left padding (starting at minus the header width) is what drags and
 * animations move. Touches go from onInterceptTouchEvent, which claims horizontal drags, into
 * onTouchEvent, handleMove and handleTouchUp, which drive the RefreshState machine and report each
 * state to the RefreshViewHolder. The holder's animation end calls back into startRefreshing, and
 * a Handler ends refresh and load-more after five seconds if the caller has not.
 * setRefreshViewHolder must run before gestures that use the header and before loadMore while the
 * loading view is shown.
 */
package com.solranor.horizontallistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solranor.horizontallistview.refreshView.BGAStickyNavLayout;
import com.solranor.horizontallistview.refreshView.RefreshViewHolder;
import com.solranor.horizontallistview.refreshView.ScrollChecker;

/**
 * Listens to the holder's header animation so that its end can start refreshing.
 */
public class HorizontalRefreshLayout extends LinearLayout implements Animation.AnimationListener {

    /**
     * Set when the child is none of the known scrolling types; its presence makes every
     * start-of-content check pass.
     */
    private View customView;
    /**
     * Only the field matching the child's type is set in onFinishInflate; the others stay null.
     */
    private RecyclerView recyclerView;
    private ScrollView scrollView;
    private WebView webView;
    private BGAStickyNavLayout stickyNavLayout;
    /**
     * Child 0 of this layout; holds the header, and its left padding is what dragging and
     * animatePaddingBack move.
     */
    private LinearLayout contentLayout;
    private View refreshHeader;
    private View contentView;

    /**
     * Used only by the RecyclerView start check in isAtLeftEdge; zero until setDividerWidth is
     * called.
     */
    private int dividerWidth;
    /**
     * 最小、最大padding
     */
    private int minPadding, maxPullWidth;
    /**
     * 各下拉刷新样式的ViewHolder基类
     */
    private RefreshViewHolder refreshViewHolder;
    private RefreshListener refreshListener;
    private ScrollLeftListener scrollLeftListener;
    /**
     * First visible position from the previous onScrolled call, compared to detect scrolling back.
     */
    private int lastFirstVisiblePosition = 0;
    /**
     * 整个列表的内容是否超出屏幕宽
     */
    private boolean contentScrollable = false;

    /**
     * A drag moves IDLE to PULL and, once the padding passes zero, to RELEASE_REFRESH; release()
     * enters RELEASE, the header animation's end enters REFRESHING, and stopRefreshing returns to
     * IDLE.
     */
    public enum RefreshState {
        IDLE,//闲置状态
        PULL,//下拉刷新
        RELEASE_REFRESH,//松手刷新
        RELEASE,//头部离开
        REFRESHING//刷新中
    }

    /**
     * Changed only here, in the touch handlers, release, startRefreshing and stopRefreshing.
     */
    private RefreshState state;

    public HorizontalRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        state = RefreshState.IDLE;

        setOrientation(HORIZONTAL);
        // Adds contentLayout as child 0 before inflation adds the XML child, which is why
        // onFinishInflate expects two children.
        initContainer();
        // Handler() binds to the constructing thread's looper; both five-second timeouts are
        // posted to it.
        handler = new Handler();

    }

    public HorizontalRefreshLayout(Context context) {
        this(context, null);
    }

    /**
     * 初始化刷新基本布局
     */
    private void initContainer() {
        contentLayout = new LinearLayout(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(lp);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(contentLayout);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        int childCount = getChildCount();
        // Child 0 is contentLayout, so two children means exactly one child was declared in XML;
        // any other count throws.
        if (childCount != 2) {
            throw new RuntimeException(HorizontalRefreshLayout.class.getSimpleName() + "must have only one child");
        }
        final View viewContent = getChildAt(1);
        //获取整个列表的内容
        if (viewContent instanceof ScrollView) {
            this.scrollView = (ScrollView) viewContent;
        } else if (viewContent instanceof RecyclerView) {
            this.recyclerView = (RecyclerView) viewContent;
        } else if (viewContent instanceof WebView) {
            this.webView = (WebView) viewContent;
        } else if (viewContent instanceof BGAStickyNavLayout) {
            this.stickyNavLayout = (BGAStickyNavLayout) viewContent;
            stickyNavLayout.setRefreshLayout(this);
        } else {
            customView = viewContent;
            // A clickable child consumes ACTION_DOWN, so later moves of the gesture still pass
            // through onInterceptTouchEvent.
            customView.setClickable(true);
        }

    }


    /**
     * Links the holder both ways and registers this layout as its animation listener before
     * inserting the header.
     */
    public void setRefreshViewHolder(RefreshViewHolder refreshViewHolder) {
        this.refreshViewHolder = refreshViewHolder;
        this.refreshViewHolder.setRefreshLayout(this);
        this.refreshViewHolder.setAnimationListener(this);
        initHeader();
    }

    public void setDividerWidth(int width){
        dividerWidth = width;
    }

    private void initHeader() {
        refreshHeader = refreshViewHolder.getHeaderView();
        // With no header view the paddings stay zero and onTouchEvent passes every event to super,
        // since refreshHeader stays null.
        if (refreshHeader != null) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            refreshHeader.setLayoutParams(lp);
            int w = refreshViewHolder.getHeaderWidth();
            // Example: a 100 px header gives minPadding -100, hiding it to the left; a max pull
            // ratio of 1.5 gives maxPullWidth 150.
            minPadding = -w;
            maxPullWidth = (int) (w * refreshViewHolder.getMaxPullRatio());
            contentLayout.setPadding(minPadding, 0, 0, 0);
            // Index 0 keeps the header left of anything else in contentLayout.
            contentLayout.addView(refreshHeader, 0);
            refreshViewHolder.setHeaderOffset(w);
        }
    }

    /**
     * Keeps a second scroll listener from being added when the view is detached and attached
     * again.
     */
    private boolean scrollListenerAdded = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!scrollListenerAdded) {
            addScrollListener();
            scrollListenerAdded = true;
        }
    }

    /**
     * Does nothing unless onFinishInflate found a RecyclerView child.
     */
    private void addScrollListener() {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    //闲置时，当加载未完毕.并且滑动到可加载更多时，触发加载更多
                    if ((newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) && isRecyclerViewAtStart(HorizontalRefreshLayout.this.recyclerView)) {
                        HorizontalRefreshLayout.this.loadMore();
                    }
                    // Reports the first visible position after each scroll state change, only with
                    // an adapter and a LinearLayoutManager.
                    if (HorizontalRefreshLayout.this.recyclerView.getAdapter() != null) {
                        RecyclerView.LayoutManager lm = HorizontalRefreshLayout.this.recyclerView.getLayoutManager();
                        if (lm != null && lm instanceof LinearLayoutManager) {
                            int firstVisiblePosi = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                            if (HorizontalRefreshLayout.this.refreshListener != null) {
                                HorizontalRefreshLayout.this.refreshListener.onPositionChanged(firstVisiblePosi);
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    //从第8个以后的位置往回滑时通知监听
                    int firstVisiblePosi = ((LinearLayoutManager) HorizontalRefreshLayout.this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    // Fires on each step back while the previous first position exceeds 8: moving
                    // from 10 to 9 fires, from 8 to 7 does not.
                    if (firstVisiblePosi < lastFirstVisiblePosition) {
                        if (lastFirstVisiblePosition > 8) {
                            if (scrollLeftListener != null) scrollLeftListener.onScrollLeftFar();
                        }
                    }
                    lastFirstVisiblePosition = firstVisiblePosi;
                }
            });
        }
    }

    /**
     * 刷新时，更多时，adapter为空或数量为0时，返回false
     */
    public boolean isRecyclerViewAtStart(RecyclerView recyclerView) {
        return !(isLoadingMore || state == RefreshState.REFRESHING || recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0)
                && ScrollChecker.isAtStart(recyclerView);
    }

    /**
     * 是否可以加载更多
     * ---------------
     * 加载更多时不可加载
     * 刷新时不可加载
     * 自定义布局不为空时可加载
     * webView处于起始位置时可加载
     * scrollView处于起始位置时可加载
     * recyclerView存在时由isRecyclerViewAtStart决定
     * stickyNavLayout内容处于起始位置时，可加载
     */
    private boolean canLoadMore() {
        if (isLoadingMore || state == RefreshState.REFRESHING) {
            return false;
        }
        // Returns true at once if customView exists, or webView or scrollView is at start;
        // otherwise a RecyclerView decides through isRecyclerViewAtStart, and with none, only a
        // sticky layout whose content is at start allows it.
        if (customView == null && !ScrollChecker.isAtStart(webView)) {
            if (!ScrollChecker.isAtStart(scrollView)) {
                if (recyclerView != null) {
                    return isRecyclerViewAtStart(recyclerView);
                } else if (stickyNavLayout == null || !stickyNavLayout.isContentAtStart()) {
                    return false;
                }
            }
        }
        return true;
    }

    private int startX = -1;
    private boolean isLoadingMore = false;
    /**
     * -1 means no ACTION_DOWN was seen for this gesture; a move then takes its own position as the
     * start.
     */
    private float downRawX = -1;
    private float downRawY = -1;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                downRawX = -1;
                downRawY = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                //在闲置或下拉时是否拦截事件
                //刷新或加载更多中，交给子view处理
                if (isLoadingMore || state == RefreshState.REFRESHING) {
                    // 加载更多、正在刷新，交给子view处理
                    break;
                } else {
                    if (downRawX == -1) {
                        downRawX = (int) ev.getRawX();
                    }
                    if (downRawY == -1) {
                        downRawY = (int) ev.getRawY();
                    }
                    int deltaX = (int) (ev.getRawX() - downRawX);
                    // Only a drag more horizontal than vertical is considered, leaving vertical
                    // scrolling to the child.
                    if (Math.abs(deltaX) > Math.abs(ev.getRawY() - downRawY)) {
                        if (refreshHeader != null) {//是否显示的刷新布局
                            // Claims a rightward pull that can refresh, or a leftward drag while
                            // scrollable content has not reached its right edge; super sees the
                            // event as ACTION_CANCEL before true is returned.
                            if ((deltaX > 0 && canPullRefresh()) || (deltaX < 0 && !isContentAtScreenRight())) {
                                ev.setAction(MotionEvent.ACTION_CANCEL);
                                super.onInterceptTouchEvent(ev);
                                return true;
                            } else if (deltaX < 0 && canLoadMore()) {
                                return super.onInterceptTouchEvent(ev);
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //scrollable时，是否可滑动
        if (contentScrollable && !isContentAtScreenRight()) {
            //外框不能左右滑动
            super.dispatchTouchEvent(ev);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Left padding of contentLayout when a content drag began; drag deltas are added to it.
     */
    private int startPadding = 0;
    /**
     * -1 until set; the x from which handleMove measures the pull distance.
     */
    private int touchStartX = -1;

    /**
     * 当前可以下拉刷新
     * --------------
     * 支持下拉刷新时，非加载更多时，非刷新时，刷新布局存在，且当前内容处于最左时，可以下拉刷新。
     */
    private boolean canPullRefresh() {
        return !pullRefreshEnabled || isLoadingMore || state == RefreshState.REFRESHING || refreshHeader == null ? false : isAtLeftEdge();
    }

    /**
     * 当前内容是否处在左边
     */
    private boolean isAtLeftEdge() {
        // True as soon as any one source reports its start, so a custom child always counts as at
        // the left edge.
        return customView != null || ScrollChecker.isAtStart((View) webView)
                || ScrollChecker.isAtStart((View) scrollView)
                || ScrollChecker.isAtStart(recyclerView, dividerWidth)
                || ScrollChecker.isAtStart(stickyNavLayout);
    }

    /**
     * 是否可以向左滑，即查看item
     * ---------------------
     * 当前处于最左时
     * 拥有可滑动内容时
     * 当前内容居中时
     */
    private boolean canScrollContentRight() {
        return isAtLeftEdge() && contentView != null && contentScrollable && !isContentAtScreenLeft();
    }

    /**
     * 是否可以向右滑，收起拉起刷新布局
     */
    private boolean canScrollContentLeft() {
        return isAtLeftEdge() && contentView != null && contentScrollable && !isContentAtScreenRight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshHeader != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning true when content is at its right edge (always so unless
                    // contentView is set and scrollable) keeps the rest of the gesture here.
                    startX = (int) event.getX();
                    if (contentView != null) {
                        //记录内容的偏移量
                        startPadding = contentLayout.getPaddingLeft();
                    }
                    if (contentView == null || !contentScrollable) {
                        touchStartX = (int) event.getX();
                    }
                    if (isContentAtScreenRight()) {
                        touchStartX = (int) event.getX();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Consumes the up only if the header was left open or a load-more was started.
                    if (handleTouchUp(event)) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (handleMove(event)) {
                        return true;
                    }
                    break;
                default:
                    break;
            }

        }
        return super.onTouchEvent(event);
    }

    /**
     * contentView是否滑动到了最左边
     */
    private boolean isContentAtScreenLeft() {
        // True with no contentView; otherwise true while contentView's left screen x is at or
        // right of this layout's left screen x.
        boolean isLeft = true;
        if (contentView != null) {
            int[] layoutLocation = new int[2];
            this.getLocationOnScreen(layoutLocation);
            int layoutLeft = layoutLocation[0];
            contentView.getLocationOnScreen(layoutLocation);
            int childLeft = layoutLocation[0];
            isLeft = layoutLeft > childLeft ? false : true;
        }
        return isLeft;
    }

    /**
     * contentView是否滑动到了最右边
     */
    private boolean isContentAtScreenRight() {
        // True unless contentView is set and scrollable; then true once contentLayout's right
        // screen edge (left plus measured width) is at or left of this layout's left screen x.
        boolean isRight = true;
        if (contentView != null && contentScrollable) {
            int[] layoutLocation = new int[2];
            this.getLocationOnScreen(layoutLocation);
            int layoutRight = layoutLocation[0];
            contentLayout.getLocationOnScreen(layoutLocation);
            int childRight = layoutLocation[0] + contentLayout.getMeasuredWidth();
            isRight = childRight > layoutRight ? false : true;
        }
        return isRight;
    }

    /**
     * 处理Move
     */
    private boolean handleMove(MotionEvent ev) {
        // No pulling while refresh or load-more runs; false lets the event fall to super.
        if (state == RefreshState.REFRESHING || isLoadingMore) {
            return false;
        }
        // If DOWN did not set touchStartX, the first move does, so dx starts at zero.
        if ((contentView == null || !contentScrollable) && touchStartX == -1) {
            touchStartX = (int) ev.getX();
        }

        if (contentView != null && contentScrollable) {
            if (isContentAtScreenLeft() && touchStartX == -1) {
                touchStartX = (int) ev.getX();
            }
        }

        int dx = (int) ((int) ev.getX() - touchStartX);
        // Example: a finger 240 px right of touchStartX with a drag factor of 2 gives dx 120.
        dx = (int) (dx / refreshViewHolder.getDragFactor());

        // Not a pull: either move scrollable content by padding or decline the event.
        if (dx <= 0 || !canPullRefresh() || !isContentAtScreenLeft()) {
            if (contentView != null && contentScrollable) {
                if (startX == -1) {
                    startX = (int) ev.getX();
                    if (contentView != null) {
                        startPadding = contentLayout.getPaddingLeft();
                    }
                }
                //向右滑动startX -> cur , 值 变大
                int deltaX = (int) ev.getX() - startX;
                if ((pullRefreshEnabled && !isContentAtScreenRight()) || (deltaX > 0 && canScrollContentRight()) || (deltaX < 0 && canScrollContentLeft())) {
                    int padding = (int) (deltaX + startPadding);
                    // Clamped below at minPadding minus the content width: a 100 px header and 500
                    // px content keep padding at or above -600.
                    padding = padding < (minPadding - contentView.getMeasuredWidth()) ? minPadding - contentView.getMeasuredWidth() : padding;
                    //给scrollable的内容设置padding
                    contentLayout.setPadding(padding, 0, 0, 0);
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }

        // With minPadding -100, dx 120 gives padding 20 and RELEASE_REFRESH; dx 50 gives -50 and
        // PULL.
        int padding = minPadding + dx;
        if (padding > 0) {//padding 越大 remainingWidth越小  内容页向右收缩
            // The header hears onReleaseRefresh once on entering the state, but onStateChanged on
            // every move.
            if (state != RefreshState.RELEASE_REFRESH) {
                state = RefreshState.RELEASE_REFRESH;
                dispatchStateToHeader();
            }
            //更新header布局
            refreshViewHolder.onStateChanged(state, padding);
        } else if (padding < 0) {
            if (state != RefreshState.PULL) {
                // Entering PULL from IDLE skips the notification; from any other state the header
                // is told.
                boolean notIdle = state != RefreshState.IDLE;
                state = RefreshState.PULL;
                if (notIdle) {
                    dispatchStateToHeader();
                }
            }
			  //进行中
			float remainingProgress = 1.f - padding * 1.f / minPadding; // padding 越大 remainingProgress越小  内容页向右收缩
			// Progress is 1 - padding/minPadding: padding -50 with minPadding -100 gives 0.5,
			// padding -10 gives 0.9, so it rises as more header shows.
			refreshViewHolder.onPullProgress(remainingProgress, dx);
			//设置padding
			
			padding = Math.min(padding, maxPullWidth);
			contentLayout.setPadding(padding, 0, 0, 0);
			refreshViewHolder.onStateChanged(state, padding);
		}
		// Once the holder reports the threshold reached, anchors reset so the next move
		// re-anchors, and release() hands off to the holder's animation.
		if (refreshViewHolder.isRefreshTriggered()) {
			startX = -1;
			touchStartX = -1;
			release();
		}

        return true;
    }

    /**
     * 处理touchUp事件
     */
    private boolean handleTouchUp(MotionEvent ev) {
        // Set when the header was left partly open, so the up is consumed.
        boolean isDraging = false;

        if (contentView == null || !contentScrollable) {
            // 显示header
            if (contentLayout.getPaddingLeft() != minPadding) {
                isDraging = true;
            }
        }

        // An unfinished pull ends IDLE; without contentView it always animates back, with one only
        // when padding lies strictly between minPadding and 0.
        if ((state == RefreshState.PULL) || (state == RefreshState.IDLE)) {
            if (contentView == null || (contentLayout.getPaddingLeft() < 0 && contentLayout.getPaddingLeft() > minPadding)) {
                animatePaddingBack();
            }
            state = RefreshState.IDLE;
            dispatchStateToHeader();
        } else if (state == RefreshState.RELEASE_REFRESH) {
            // Past the threshold, release() starts the hand-off to refreshing.
            release();
        }

        if (touchStartX == -1) {
            touchStartX = (int) ev.getX();
        }
        int deltaX = (int) ev.getX() - touchStartX;

        // deltaX 0 passes, so even a tap with no recorded start triggers load-more when
        // canLoadMore allows.
        if (canLoadMore() && deltaX <= 0) {
            isDraging = true;
            loadMore();
        }
        // Anchors reset so the next gesture starts fresh.
        startX = -1;
        touchStartX = -1;
        return isDraging;
    }

    /**
     * Maps the current state to one holder callback; needs refreshViewHolder to be set.
     */
    private void dispatchStateToHeader() {
        switch (state) {
            case IDLE:
                refreshViewHolder.onIdle();
                break;
            case PULL:
                refreshViewHolder.onPull();
                break;
            case RELEASE:
                refreshViewHolder.onRelease();
                break;
            case RELEASE_REFRESH:
                refreshViewHolder.onReleaseRefresh();
                break;
            case REFRESHING:
                refreshViewHolder.onRefreshing();
                break;
            default:
                break;
        }
    }

    /**
     * 调用此方法，隐藏刷新header
     */
    public void release() {
        // A repeat call while already RELEASE notifies nothing.
        if (state != RefreshState.RELEASE) {
            state = RefreshState.RELEASE;
            dispatchStateToHeader();
        }
    }

    /**
     * 调用此方法，进入刷新状态
     */
    public void startRefreshing() {
        // Without a listener nothing happens and the state stays as it was.
        if (state != RefreshState.REFRESHING && refreshListener != null) {
            state = RefreshState.REFRESHING;
            dispatchStateToHeader();
            refreshListener.onRefresh(this);


            //5s后停止
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    stopRefreshing();
                }
            }, this, SystemClock.uptimeMillis() + 5000);
        }
    }

    /**
     * 结束刷新
     */
    public void stopRefreshing() {
        if (state == RefreshState.REFRESHING) {
            // Removes only callbacks posted with this token, which excludes the load-more timeout.
            handler.removeCallbacksAndMessages(this);
            state = RefreshState.IDLE;
            animatePaddingBack();
            dispatchStateToHeader();
            refreshViewHolder.onStopRefreshing();
        }
    }


    /**
     * 起始padding到最小padding的动画
     */
    private void animatePaddingBack() {
        // Animates from the current left padding to minPadding over the holder's duration, hiding
        // the header again.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(contentLayout.getPaddingLeft(), minPadding);
        valueAnimator.setDuration(refreshViewHolder.getAnimationDuration());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                contentLayout.setPadding(animatedValue, 0, 0, 0);
            }
        });
        valueAnimator.start();
    }

    public void loadMore() {
        if (!isLoadingMore && refreshListener != null) {
            // The listener's return becomes isLoadingMore, so returning false means nothing is
            // pending and the loading view stays hidden.
            isLoadingMore = refreshListener.onLoadMore(this);
            if (showLoadingMore) {
                if (isLoadingMore) {
                    refreshViewHolder.showLoadMore();
                }
            }
            //5s后停止查看更多
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishLoadMore();
                }
            }, 5000);
        }


    }

    public void finishLoadMore() {
        // Without the loading view only the flag is cleared; with it the view is hidden too.
        if (isLoadingMore) {
            if (showLoadingMore) {
                stopLoadingMore();
            } else {
                isLoadingMore = false;
            }
        }
    }

    private void stopLoadingMore() {
        isLoadingMore = false;
        refreshViewHolder.hideLoadMore();
    }

    /**
     * onLoadMore returns whether a load is now running; onPositionChanged gets the first visible
     * RecyclerView position.
     */
    public interface RefreshListener {
        void onRefresh(HorizontalRefreshLayout refreshLayout);

        boolean onLoadMore(HorizontalRefreshLayout refreshLayout);

        void onPositionChanged(int position);
    }

    public void setIsShowLoadingMoreView(boolean isShowLoadingMoreView) {
        showLoadingMore = isShowLoadingMoreView;
    }

    /**
     * 是否支持下拉刷新数据，默认支持
     */
    private boolean pullRefreshEnabled = true;
    /**
     * When true, loadMore and finishLoadMore show and hide the holder's loading view.
     */
    private boolean showLoadingMore = true;
    private Handler handler;

    public void setPullRefreshEnable(boolean pullRefreshEnabled) {
        this.pullRefreshEnabled = pullRefreshEnabled;
    }

    public void setScrollLeftFromFarListener(ScrollLeftListener l) {
        this.scrollLeftListener = l;
    }

    public void setRefreshListener(RefreshListener l) {
        this.refreshListener = l;
    }

    public boolean isPullRefreshEnabled() {
        return pullRefreshEnabled;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Any animation the holder reports ending starts refreshing; startRefreshing ignores the call
     * while already REFRESHING.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        startRefreshing();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * 从远处往回滑动的监听
     */
    public interface ScrollLeftListener {
        void onScrollLeftFar();
    }


}
