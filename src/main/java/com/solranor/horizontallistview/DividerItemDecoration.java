/*
 * Adds one divider after each item along the list's direction; getItemOffsets reserves the
 * divider's intrinsic size and onDraw paints it into that space, both skipping the same items
 * through hasDivider. The divider runs across the whole parent between its paddings, not only
 * across the child.
 */
package com.solranor.horizontallistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given drawable after each item of a list: to its right for orientation 0
 * (HORIZONTAL), below it for 1 (VERTICAL). With setShowEndDivider(false) the last item gets none.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private int orientation;
    private Drawable divider;
    private boolean showEndDivider = true;

    /**
     * orientation is compared only with RecyclerView.HORIZONTAL, so any other value is treated as
     * vertical. The context argument is not stored.
     */
    public DividerItemDecoration(Context context, int orientation, Drawable divider) {
        this.orientation = orientation;
        this.divider = divider;
    }

    public void setShowEndDivider(boolean showEndDivider) {
        this.showEndDivider = showEndDivider;
    }

    private boolean hasDivider(View view, RecyclerView parent, RecyclerView.State state) {
        // With the end divider off and 5 items, positions 0 to 3 get a divider and position 4 does
        // not.
        return showEndDivider || parent.getChildAdapterPosition(view) < state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent, state)) {
            // Zero offsets for the item onDraw skips, so no empty gap is left after it.
            outRect.set(0, 0, 0, 0);
        } else if (orientation == RecyclerView.HORIZONTAL) {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        } else {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == RecyclerView.HORIZONTAL) {
                // Starts after the child's right margin, so the divider lands in the gap
                // getItemOffsets reserved.
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, parent.getPaddingTop(), left + divider.getIntrinsicWidth(),
                        parent.getHeight() - parent.getPaddingBottom());
            } else {
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            }
            divider.draw(c);
        }
    }
}
