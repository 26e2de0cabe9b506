/*
 * Sets up a RecyclerView with a horizontal grid layout, a transparent divider decoration and an
 * ItemTouchAttacher driven by SortableAdapterHelper. When the adapter implements
 * SortableAdapterHelper.ItemTouchAdapter, setAdapter hands it to the helper so drag gestures reach
 * it. Otherwise the grid shows items but cannot be sorted.
 */
package com.solranor.draglinearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.solranor.DensityUtils;
import com.solranor.R;
import com.solranor.horizontallistview.HorizontalDividerDecoration;

/**
 * Horizontal grid that starts with 4 cells. Each measure passes how many whole 100dp cells fit the
 * height to layoutManager.setSpanCount.
 */
public class TouchSortGridView extends RecyclerView {

    /**
     * Created once in the constructor and shared with the attacher; setAdapter supplies the
     * adapter it acts on.
     */
    private SortableAdapterHelper sortHelper;
    private GridLayoutManager layoutManager;
    private int cellSize;

    public TouchSortGridView(Context context) {
        this(context, null);
    }

    public TouchSortGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchSortGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layoutManager = new GridLayoutManager(context, 4, GridLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        //add divider decoration
        addItemDecoration(new HorizontalDividerDecoration(context, R.drawable.transparent));
        //setup item touch helper
        sortHelper = new SortableAdapterHelper();
        ItemTouchAttacher attacher = new ItemTouchAttacher(sortHelper);
        attacher.attachToRecyclerView(this);
        // 100dp converted to pixels once, for the current screen density.
        cellSize = DensityUtils.dpToPx(context, 100);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter instanceof SortableAdapterHelper.ItemTouchAdapter) {
            sortHelper.setAdapter((SortableAdapterHelper.ItemTouchAdapter) adapter);
        } else {
            Log.d("TouchSortGridView", "Adapters that didn't implement ItemTouchHelperAdapter will not make this view touch sortable.");
        }

        super.setAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // Example: height 350px with cellSize 100px gives 3 rows. A height under one cell gives 0,
        // and a size of 0 skips the step entirely; in both cases the previous span count stays.
        int h = MeasureSpec.getSize(heightSpec);
        if(h != 0){
            int num = h / cellSize;
            if(num > 0){
                layoutManager.setSpanCount(num);
            }
        }
    }
}
