/*
 * Spaces and paints grid dividers in two passes that must agree: getItemOffsets reserves room on
 * the right and bottom of each cell, and onDraw paints the drawable into exactly that room. Both
 * find the last column and row from the adapter position and span count alone, so every item is
 * taken to fill one cell.
 */
package com.solranor.horizontallistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given drawable between the cells of a grid: its intrinsic width to the right of each
 * cell and its intrinsic height below it, leaving out the last column and the last row.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public DividerGridItemDecoration(Context context, @DrawableRes int drawableRes) {
        divider = ContextCompat.getDrawable(context, drawableRes);
    }

    /**
     * Any layout manager that is not a GridLayoutManager counts as one column, so every item is in
     * the last column and only gets a bottom divider.
     */
    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        return layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
    }

    private boolean isLastColumn(int position, int spanCount) {
        // With spanCount 3, positions 2, 5 and 8 are last in their row.
        return (position + 1) % spanCount == 0;
    }

    private boolean isLastRow(int position, int spanCount, int itemCount) {
        // Ceiling division: with spanCount 3 and 7 items, rows = 9 / 3 = 3, so position 6 (6 / 3 =
        // 2) is in the last row and position 5 is not.
        int rows = (itemCount + spanCount - 1) / spanCount;
        return position / spanCount == rows - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        int position = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();
        int right = isLastColumn(position, spanCount) ? 0 : divider.getIntrinsicWidth();
        int bottom = isLastRow(position, spanCount, itemCount) ? 0 : divider.getIntrinsicHeight();
        outRect.set(0, 0, right, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        int itemCount = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int right = child.getRight() + params.rightMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            if (!isLastColumn(position, spanCount)) {
                divider.setBounds(right, child.getTop(), right + divider.getIntrinsicWidth(), bottom);
                divider.draw(c);
            }
            if (!isLastRow(position, spanCount, itemCount)) {
                // The bottom divider runs past the cell's right edge by the divider width, filling
                // the corner where it meets the right divider.
                divider.setBounds(child.getLeft(), bottom, right + divider.getIntrinsicWidth(), bottom + divider.getIntrinsicHeight());
                divider.draw(c);
            }
        }
    }
}
