package com.solranor.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration;
import com.solranor.R;

/**
 * Thin wrapper around a RecyclerView in a Framelayout.
 */
public class VerticalGridView extends FrameLayout {

    private RecyclerView gridView;
    private ItemClickListener itemClickListener;
    private ListAdapter adapter;

    public VerticalGridView(Context context) {
        this(context, null);
    }

    public VerticalGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // get the LayoutInflater service
        LayoutInflater inflater = LayoutInflater.from(context);
        // inflate the layout and attach it to this
        // parent layout
        inflater.inflate(R.layout.vertical_grid_layout, this, true);
        // get the reference of the included grid
        gridView = (RecyclerView) findViewById(R.id.grid_view);

        //get the attributes specified in attr.xml using the name we included
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalGridView, defStyleAttr, 0);
        int horizontalGap =
                typedArray.getDimensionPixelSize(R.styleable.VerticalGridView_horizontalGap, 14);
        int verticalGap =
                typedArray.getDimensionPixelSize(R.styleable.VerticalGridView_verticalGap, 14);
        boolean fillGap = typedArray.getBoolean(R.styleable.VerticalGridView_fillGap, false);
        // Read every attribute before this line; the array cannot be used after recycling.
        typedArray.recycle(); //recycle the TypedArray when you're finished with it (must be done!)

        gridView.setLayoutManager(
                ChipsLayoutManager.a(context)
                        .a(fillGap ? 4 : 1)
                        .b(2)
                        .a()
        );
        gridView.addItemDecoration(new SpacingItemDecoration(horizontalGap, verticalGap));
    }

    /**
     * The listener is kept so setAdapter can apply it if the adapter comes later.
     */
    public void setOnItemClickListener(ItemClickListener clickListener) {
        this.itemClickListener = clickListener;
        if (adapter != null) {
            adapter.setItemClickListener(itemClickListener);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        gridView.setAdapter(adapter);
        // Either call order leaves the adapter with the current listener.
        if (itemClickListener != null) {
            adapter.setItemClickListener(itemClickListener);
        }
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }
}
