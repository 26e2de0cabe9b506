/*
 * Wraps an auto-scrolling image pager in a RelativeLayout so it can be placed from code or XML.
 * Every constructor inflates the item_auto_pager_group layout, adds it as the only child, and
 * keeps the AutoPager found under auto_page; the public setters all forward to that pager. The
 * bind methods pass the inflated view along so the pager can find its indicator there. They must
 * run before setChangeDrawables, setPicUrls or setPageClickListener, which use the adapter and
 * indicator that the bind step creates.
 */
package com.solranor.autochangepager.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.solranor.autochangepager.R;
import com.solranor.autochangepager.view.ViewHelper.AutoPager;

import java.util.List;

public class AutoPagerGroup extends RelativeLayout {

    private AutoPager pager;
    private View pagerView;
    Context context;

    public AutoPagerGroup(Context context) {
        super(context);
        this.context = context;
        initView();
    }


    public AutoPagerGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public AutoPagerGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated with no parent, so it is attached only by the addView call below.
        pagerView = View.inflate(context, R.layout.item_auto_pager_group, null);
        addView(pagerView);
        pager = findViewById(R.id.auto_page);
    }

    /**
     * 使用drawable
     */
    public void setPicDrawables(List<Drawable> drawables) {
        pager.bindDrawables(drawables, pagerView);
    }

    /**
     * 不创建新的adapter添加界容
     */
    public void setChangeDrawables(List<Drawable> drawables) {
        pager.setChangeDrawables(drawables);
    }

    /**
     * 使用图片链接
     */
    public void setUrls(List<String> urls) {
        pager.bindUrls(urls, pagerView);
    }

    public void setPicUrls(List<String> urls) {
        pager.setPicUrls(urls);
    }

    /**
     * 设置ViewPager切换时间
     */
    public void setInterval(int pageTime) {
        pager.setInterval(pageTime);
    }

    /**
     * 设置滑动图片点击事件
     */
    public void setPageClickListener(OnPageClickListener onPageClickListener) {
        pager.setPageClickListener(onPageClickListener);
    }

    public interface OnPageClickListener {
        void onPageClick(int position);
    }
}
