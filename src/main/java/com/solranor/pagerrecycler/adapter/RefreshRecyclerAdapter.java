/*
 * Extends a RecyclerView adapter with a pull-to-refresh header row and optional footer and end
 * rows around the rows a subclass supplies. An outside caller reports drag progress through
 * updatePullState, which stores distance, orientation and state and then rebinds everything.
 * onBindViewHolder turns that stored state into header padding, an arch frame or animations. The
 * header's measured size is captured when its holder is created and feeds every padding
 * calculation. pullState goes through 1 (padding tracks the drag), 2 (animate and bow), 3
 * (collapse) and 4 (loading), and returns to 0 when the collapse animation ends.
 */
package com.solranor.pagerrecycler.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.solranor.pagerrecycler.R;
import com.solranor.pagerrecycler.holder.EndHolder;
import com.solranor.pagerrecycler.holder.FooterHolder;
import com.solranor.pagerrecycler.view.RefreshRecycler;

public abstract class RefreshRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * Reserved view-type values for the footer and end rows. getItemViewType throws if a
     * subclass's getDataViewType returns one of them, or -1, or the header's 777777777.
     */
    private final int footerType = 88888888; // 底部进度条
    private final int endType = 99999999; // 结束标志文字
    /**
     * Either 0 or 1, and added straight into getItemCount, so at most one footer row exists.
     */
    private int footerCount = 0;
    private boolean footerEnabled = true;
    private int endCount = 0;
    private Context context;
    private RefreshRecycler.LoadListener refreshListener;
    /**
     * Measured natural size of the inflated header, set in onCreateViewHolder. Padding offsets are
     * computed from it, so they stay 0 until the header holder has been created.
     */
    private int headerHeight;
    private int headerWidth;
    private ValueAnimator padAnimator;
    private ValueAnimator resetAnimator;
    /**
     * Current drag distance in pixels along the scroll axis, from updatePullState or forced to the
     * full header size when a refresh is pending at creation.
     */
    private int pullDistance = 0;
    private int headPosition = 0;
    /**
     * Compared only against LinearLayoutManager.VERTICAL and HORIZONTAL, so the default -1 takes
     * the horizontal branch at inflation and neither pull branch at bind.
     */
    private int orientation = -1;
    private int pullState = 0;
    private int dataCount;
    private String tag = "RefreshRecyclerAdapter";
    private boolean refreshing = false;
    private Animation loadAnimation;
    /**
     * Guards startBowAnimation so a burst of rebinds in state 2 plays the bow only once per
     * release. It is cleared when a new padding animation starts.
     */
    private boolean bowAnimating = false;
    private StateListener stateListener;
    private boolean needsAnimation = false;
    /**
     * Distance shown at the previous header bind, used as the start value when the release
     * animation begins.
     */
    int lastPullDistance = 0;

    public RefreshRecyclerAdapter(Context context) {
        this.context = context;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public int getHeaderWidth() {
        return headerWidth;
    }

    public void setRefreshListener(RefreshRecycler.LoadListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Turning the footer on with footerEnabled false leaves footerCount at 0. Changing
     * footerEnabled has no effect until showFooter runs again.
     */
    public void showFooter() {
        footerCount = footerEnabled ? 1 : 0;
        notifyDataSetChanged();
    }

    /**
     * Whether showFooter adds the loading row; on by default.
     */
    public void setFooterEnabled(boolean footerEnabled) {
        this.footerEnabled = footerEnabled;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        setFooterEnabled(loadMoreEnabled);
    }

    public void hideFooter() {
        footerCount = 0;
        notifyDataSetChanged();
    }

    public void setHeadPosition(int headPosition) {
        this.headPosition = headPosition;
    }

    /**
     * A true value is consumed by the next header bind, which clears it and starts the loading
     * animation directly.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (this.refreshing) {
            needsAnimation = true;
        }
    }

    /**
     * needsAnimation is latched here and never cleared, so it only gates state 3 until a first
     * refresh or release has happened. notifyDataSetChanged rebinds every row, which is how the
     * header picks up the new state.
     */
    public void updatePullState(int distance, int orientation, int state) {
        this.pullDistance = distance;
        this.orientation = orientation;
        this.pullState = state;
        if (refreshing || this.pullState == 2) {
            needsAnimation = true;
        }
        //通知item本身重绘
        notifyDataSetChanged();
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public int getItemCount() {
        // Caches the data count so getItemViewType can tell data positions from trailing rows. The
        // +1 is the header row.
        dataCount = getDataCount();
        return dataCount + footerCount + endCount + 1;
    }

    /**
     * 页表位置转换为数据表位置
     */
    public int toDataPosition(int position) {
        // Rows after the header shift back by one. For example, with headPosition 0, page position
        // 3 is data position 2. Positions before the header map unchanged.
        if (position > headPosition) {
            return position - 1;
        }
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 777777777;
        if (position == headPosition) {
            type = 777777777;
        } else if (position >= headPosition && position > dataCount) {
            if (this.footerCount == 1) {
                type = this.footerType;
            } else if (endCount == 1) {
                type = this.endType;
            } else {
                type = -1;
            }
        } else {
            type = getDataViewType(toDataPosition(position));
            if (type == footerType || type == endType || type == -1 || type == 777777777) {
                throw new RuntimeException("this ViewType value used in parent class!");
            }
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // Null views from the subclass factories are replaced with an empty View or TextView so a
        // holder is still created.
        if (viewType == footerType) {
            View footerView = createFooterView(parent);
            if (footerView == null) {
                footerView = new View(this.context);
            }
            vh = new FooterHolder(footerView);
        } else if (viewType == endType) {
            View endView = createEndView(parent);
            if (endView == null) {
                endView = new TextView(this.context);
            }
            vh = new EndHolder(endView);
        } else if (viewType == -1) {
            vh = null;
        } else if (viewType == 777777777) {
            View headerView = null;
            if (orientation == LinearLayoutManager.VERTICAL) {
                headerView = LayoutInflater.from(context).inflate(R.layout.item_head_vertical, parent, false);
            } else {
                headerView = LayoutInflater.from(context).inflate(R.layout.item_head_horizontal, parent, false);
            }
            if (headerView != null) {
                // Measuring with UNSPECIFIED on both axes gives the layout's natural size, which
                // becomes the distance needed to fully reveal the header.
                headerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                headerHeight = headerView.getMeasuredHeight();
                headerWidth = headerView.getMeasuredWidth();
                // A refresh requested before the header existed starts with the header fully
                // pulled out.
                if (refreshing) {
                    pullDistance = orientation == LinearLayoutManager.VERTICAL ? headerHeight : headerWidth;
                }
                vh = new ProgressHolder(headerView);
            } else {
                vh = new ProgressHolder(new View(this.context));
            }
        } else {
            vh = createDataViewHolder(parent, viewType);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 777777777) {
            if (holder != null) {
                ProgressHolder progressHolder = (ProgressHolder) holder;
                progressHolder.progressImage.setVisibility(View.VISIBLE);
                final View itemView = progressHolder.itemView;
                // At rest, or collapsing while a refresh is flagged, the trailing padding is set
                // to minus the full header size, which is the offset the collapse animation ends
                // at.
                if ((pullState == 0 && !refreshing) || (pullState == 3 && refreshing)) {
                    if (orientation == LinearLayoutManager.VERTICAL) {
                        itemView.setPadding(0, 0, 0, -headerHeight);
                    } else {
                        itemView.setPadding(0, 0, -headerWidth, 0);
                    }
                }
                // 设置帧
                int index = Integer.MAX_VALUE;
                // During a drag the trailing padding is distance minus header size: negative until
                // the pull exceeds the header, then positive.
                if (orientation == LinearLayoutManager.VERTICAL && pullState == 1) {
                    int padding = pullDistance - headerHeight;
                    itemView.setPadding(0, 0, 0, padding);
                    if (padding <= 0 || pullDistance == 0) {
                        index = pullDistance == 0 ? Integer.MAX_VALUE : 0;
                    } else {
                        // Frame step is one 27th of the header size. Example: headerHeight 270
                        // gives a step of 10, so pullDistance 400 gives padding 130 and frame 13.
                        // A padding of 5 gives 0, mapped to MAX_VALUE, so the frame is left
                        // unchanged.
                        index = padding / (headerHeight / 27);
                        index = index > 0 ? index : Integer.MAX_VALUE;
                    }
                } else if (orientation == LinearLayoutManager.HORIZONTAL && pullState == 1) {
                    int padding = pullDistance - headerWidth;
                    if (padding <= 0 || pullDistance == 0) {
                        index = pullDistance == 0 ? Integer.MAX_VALUE : 0;
                    } else {
                        index = padding / (headerWidth / 27);
                        index = index > 0 ? index : Integer.MAX_VALUE;
                    }
                    itemView.setPadding(0, 0, padding, 0);
                }
                // Only frames 0 to 26 are shown. Larger indexes keep whatever frame was set last.
                if (index <= 26 && index >= 0) {
                    progressHolder.progressImage.setImageResource(ArchFrames.frames[index]);
                }

                // On release the padding animates from the last drawn distance to the current one,
                // and the bow starts alongside it.
                if (pullState == 2) {
                    animatePadding(itemView, lastPullDistance, pullDistance);
                }
                lastPullDistance = pullDistance;
                if (pullState == 2) {
                    startBowAnimation(progressHolder);
                }
                // A programmatic refresh skips the bow and goes straight to the loading animation.
                if (refreshing) {
                    refreshing = false;
                    startLoadAnimation(progressHolder);
                }
                // 缓慢转向收缩
                if (pullState == 3 && needsAnimation && (padAnimator == null || !padAnimator.isRunning())) {
                    progressHolder.progressImage.setVisibility(View.INVISIBLE);
                    animateResetPadding(itemView);
                }
            }
        } else {
            bindDataViewHolder(holder, viewType, toDataPosition(position));
        }
    }

    public abstract int getPageCount();

    public abstract RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType);


    public abstract void bindDataViewHolder(RecyclerView.ViewHolder holder, int viewType, int position);

    public abstract int getDataViewType(int position);

    public abstract int getDataCount();

    public abstract View createFooterView(ViewGroup parent);

    public abstract View createEndView(ViewGroup parent);

    /**
     * 在收缩动画期间  动画监听 应该调用的动作
     */
    private void animateResetPadding(final View v) {
        if (resetAnimator == null || !resetAnimator.isRunning()) {
            // Animates from full header size down to 0. The padding is value minus size, so it
            // moves from 0 to minus the size and hides the header.
            resetAnimator = ValueAnimator.ofInt(orientation == LinearLayoutManager.VERTICAL ? headerHeight : headerWidth, 0);
            resetAnimator.setDuration(500);
            resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (orientation == LinearLayoutManager.VERTICAL) {
                        v.setPadding(0, 0, 0, (int) resetAnimator.getAnimatedValue() - headerHeight);
                    } else {
                        v.setPadding(0, 0, (int) resetAnimator.getAnimatedValue() - headerWidth, 0);
                    }
                }
            });
            resetAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Ending the collapse returns the adapter to the idle state 0 and stops any
                    // running loading animation.
                    pullState = 0;
                    cancelLoadAnimation();

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            resetAnimator.start();
        }
    }

    /**
     * 在下拉动画期间  动画监听 应该调用的动作
     */
    private void animatePadding(final View v, int start, final int target) {
        // A running animation is not restarted, so repeated rebinds in state 2 do not stack
        // animators.
        if (padAnimator == null || !padAnimator.isRunning()) {
            bowAnimating = false;
            padAnimator = ValueAnimator.ofInt(start, target);
            padAnimator.setDuration(500);
            padAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (orientation == LinearLayoutManager.VERTICAL) {
                        v.setPadding(0, 0, 0, (int) padAnimator.getAnimatedValue() - headerHeight);
                    } else {
                        v.setPadding(0, 0, (int) padAnimator.getAnimatedValue() - headerWidth, 0);
                    }
                }
            });
            padAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Chains into the collapse when the caller moved to state 3 while this
                    // animation was still running.
                    if (pullState == 3) {
                        animateResetPadding(v);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            padAnimator.start();
        }
    }

    /**
     * 开启 弯腰动画设置   经过整体动画时间后 开启 loading 动画
     */
    private void startBowAnimation(final ProgressHolder holder) {
        if (!bowAnimating) {
            bowAnimating = true;
            holder.progressImage.setImageResource(R.drawable.free_bow);
            // The cast requires the free_bow drawable to be an AnimationDrawable. Its frame
            // durations are summed so the follow-up runs just as the bow finishes.
            final AnimationDrawable drawable = (AnimationDrawable) holder.progressImage.getDrawable();
            drawable.start();
            int spendTime = 0;
            for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
                spendTime += drawable.getDuration(i);
            }
            // The Handler binds to the calling thread's looper. After the delay, the loading
            // animation starts and onRefresh is called even if that start is skipped.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLoadAnimation(holder);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            }, spendTime);
        }
    }


    /**
     * 开始摇晃动画设置
     */
    private void startLoadAnimation(ProgressHolder holder) {
        boolean stillPulling = false;
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            // A trailing padding of 0 or more means the header is at least fully revealed.
            // Otherwise the loading animation and the state change to 4 are skipped.
            stillPulling = (holder.itemView.getPaddingRight() >= 0);
        } else {
            stillPulling = (holder.itemView.getPaddingBottom() >= 0);
        }
        if (stillPulling) {
            pullState = 4;
            if (stateListener != null) {
                stateListener.onStateChanged(4);
            }
            // The image is replaced and the animation kept in loadAnimation so that
            // cancelLoadAnimation can stop it when the collapse ends.
            holder.progressImage.setImageResource(R.mipmap.refresh_moment);
            loadAnimation = AnimationUtils.loadAnimation(context, R.anim.amin_load);
            holder.progressImage.startAnimation(loadAnimation);
        }
    }

    /**
     * 取消loadAnim动画  若有
     */
    private void cancelLoadAnimation() {
        if (loadAnimation != null) {
            loadAnimation.cancel();
            loadAnimation = null;
        }
    }

    /**
     * Receives 4 when the loading animation starts, the only state this adapter reports.
     */
    public interface StateListener {
        public void onStateChanged(int state);
    }

    /**
     * 进度条holder
     */
    private class ProgressHolder extends RecyclerView.ViewHolder {
        public ImageView progressImage;

        public ProgressHolder(View itemView) {
            super(itemView);
            // The header layouts must contain iv_progress, since the bind code uses progressImage
            // without a null check.
            progressImage = itemView.findViewById(R.id.iv_progress);
        }
    }
}
