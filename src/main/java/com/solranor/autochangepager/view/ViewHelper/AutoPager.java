/*
 * ViewPager that advances one page at each interval and wraps from the last page back to the
 * first. Timing runs on Handler messages with what 1: attaching to a window queues the first one,
 * each handled message moves the page and queues the next, and detaching removes any pending one.
 * The bind methods create a new adapter and look up the indicator; the set methods reuse both, so
 * a bind call must come first.
 */
package com.solranor.autochangepager.view.ViewHelper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.solranor.autochangepager.R;
import com.solranor.autochangepager.view.AutoPagerGroup;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class AutoPager extends ViewPager {

    Context context;
    private CircleIndicator indicator;
    private PagerAdapter adapter;
    private View rootView;
    private int pageCount;
    // 切换间隔时间
    private int intervalMillis = 4000;

    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int currentItem = AutoPager.this.getCurrentItem();
            // With pageCount 3, item 2 goes to 0 and items 0 and 1 step forward by one.
            if (currentItem + 1 == pageCount) {
                currentItem = 0;
            } else {
                currentItem = currentItem + 1;
            }
            AutoPager.this.setCurrentItem(currentItem, true);
            // intervalMillis is read at each reschedule, so setInterval takes effect from the next
            // switch.
            this.sendEmptyMessageDelayed(1, intervalMillis);
        }
    };

    public AutoPager(Context context) {
        super(context);
        this.context = context;
    }

    public AutoPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    public void bindDrawables(List<Drawable> drawables, View rootView) {
        this.rootView = rootView;
        pageCount = drawables.size();
        adapter = new PagerAdapter(context, drawables);
        setAdapter(rootView);
    }

    public void setChangeDrawables(List<Drawable> drawables) {
        // pageCount drives the wraparound in the handler, so it has to follow the size of each new
        // list.
        pageCount = drawables.size();
        adapter.setDrawables(drawables);
        indicator.setViewPager(this);
        adapter.notifyDataSetChanged();
    }

    public void bindUrls(List<String> urls, View rootView) {
        this.rootView = rootView;
        if (urls == null) {
            pageCount = 0;
        } else {
            pageCount = urls.size();
        }

        adapter = new PagerAdapter(urls, context);
        setAdapter(rootView);
    }

    public void setPicUrls(List<String> urls) {
        if (urls == null) {
            pageCount = 0;
        } else {
            pageCount = urls.size();
        }
        adapter.setUrls(urls);
        indicator.setViewPager(this);
        adapter.notifyDataSetChanged();
    }

    private void setAdapter(View rootView) {
        super.setAdapter(adapter);
        // The indicator lives in the group's layout, not in this pager, so it is found through the
        // root view passed in.
        indicator = rootView.findViewById(R.id.indicator);
    }

    /**
     * 设置图片点击事件
     */
    public void setPageClickListener(AutoPagerGroup.OnPageClickListener onPageClickListener) {
        adapter.setOnPageClickListener(onPageClickListener);
    }

    /**
     * 设置切换时间
     */
    public void setInterval(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    /**
     * 该Handler用于实现周期性的切换ViewPager的页面
     */
    public void startAutoScroll() {
        // Each call queues another message, and each handled message queues its own successor, so
        // a call made while messages are already pending starts a second chain alongside the
        // first.
        autoScrollHandler.sendEmptyMessageDelayed(1, intervalMillis);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (autoScrollHandler != null) {
            // Removes pending messages so none fire after the view leaves the window; attaching
            // again restarts scrolling through onAttachedToWindow.
            autoScrollHandler.removeMessages(1);
        }
    }

}
