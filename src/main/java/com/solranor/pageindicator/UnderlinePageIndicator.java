/*
 * Keeps the pager's current page and scroll fraction in two fields that the page-change callbacks
 * update, and onDraw turns them into the underline's position. Until setViewPager runs, or while
 * the adapter is empty, onDraw draws nothing.
 */
package com.solranor.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A strip under a ViewPager with one underline, a page wide, that follows the current page as the
 * pager scrolls.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentPage;
    private float positionOffset;

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSelectedColor(int selectedColor) {
        paint.setColor(selectedColor);
        invalidate();
    }

    /**
     * Can be called again with the same pager, after its adapter gained pages.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            // Detaching from the previous pager first keeps a repeated or replaced pager from
            // calling back twice.
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        // The argument must not be null, since addOnPageChangeListener is called on it directly.
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        positionOffset = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // For example, 300 px wide with no padding and 3 pages gives pageWidth 100; on page 1
        // scrolled halfway (offset 0.5), left is 150, so the bar spans 150 to 250.
        float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) adapter.getCount();
        float left = getPaddingLeft() + pageWidth * (currentPage + positionOffset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the view's left edge, and positionOffset is its fraction
        // scrolled toward the next page, from 0 up to just below 1.
        currentPage = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        positionOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
