/*
 * Draws a divider after each visible RecyclerView child. In vertical lists this is a horizontal
 * line under each item, and in horizontal lists a vertical line to the right of each item. The
 * drawable is either the app's shape_alhpa_divi resource or the theme's listDivider.
 * getItemOffsets always reserves exactly 1 px below or beside each item, whatever the drawable's
 * own size, while drawing uses the drawable's intrinsic height as the line thickness.
 */
package com.solranor.dic.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solranor.dic.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * One attribute, so the theme's divider is read at index 0.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        this(context, orientation, true);
    }

    public DividerItemDecoration(Context context, int orientation, boolean isUseCustomDivider) {
        //获取分割线的drawable
        if (isUseCustomDivider) {
            Resources resources = context.getResources();
            divider = resources.getDrawable(R.drawable.shape_alhpa_divi);
        } else {
            // The TypedArray is recycled as soon as the drawable is read, because it comes from a
            // shared pool.
            final TypedArray a = context.obtainStyledAttributes(ATTRS);
            divider = a.getDrawable(0);
            a.recycle();
        }
        setOrientation(orientation);
    }

    /**
     * Anything other than the two LinearLayoutManager constants throws, so the constructors reject
     * bad orientations too.
     */
    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL
                && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }

    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        // The line spans the parent's inner width. For example, a width of 1080 with padding of 16
        // on each side gives left 16 and right 1064.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();

            // Each line starts just past the child's bottom margin. Only attached children are
            // counted, so off-screen items get no divider.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            //画水平线
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }


    public void drawHorizontal(Canvas c, RecyclerView parent) {

        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();

            final int left = child.getRight() + params.rightMargin;
            // The intrinsic height is used as the width of the vertical line.
            final int right = left + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // The 1 px gap goes on the bottom for vertical lists and on the right for horizontal
            // ones.
            outRect.set(0, 0, 0, 1);
        } else {
            outRect.set(0, 0, 1, 0);
        }
    }
}
