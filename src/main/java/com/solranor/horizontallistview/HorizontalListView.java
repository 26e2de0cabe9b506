/*
 * Wraps a horizontal RecyclerView that fills this FrameLayout. The click listener and the adapter
 * can be set in either order: each setter stores its value, and whichever runs second passes the
 * listener on to the adapter.
 */
package com.solranor.horizontallistview;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.solranor.widgets.ItemClickListener;
import com.solranor.widgets.ListAdapter;

/**
 * A horizontal list in a FrameLayout: a RecyclerView laid out left to right, with a divider
 * between items until removeDivider is called.
 */
public class HorizontalListView extends FrameLayout {

    private RecyclerView listView;
    private RecyclerView.ItemDecoration divider;
    private ItemClickListener itemClickListener;
    private ListAdapter adapter;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The import names the support library's DividerItemDecoration, which takes precedence
        // over the same-named class in this package, so this divider is the library one and not
        // the drawable-based one.
        divider = new DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL);
        listView.addItemDecoration(divider);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void removeDivider() {
        // Removes only the decoration created in the constructor; a second call finds nothing more
        // to remove.
        listView.removeItemDecoration(divider);
    }

    /**
     * The listener goes to the adapter, which reports the item position as the third argument.
     */
    public void setOnItemClickListener(ItemClickListener clickListener) {
        this.itemClickListener = clickListener;
        if (adapter != null) {
            adapter.setItemClickListener(itemClickListener);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
        // Without this step a listener set first would never reach the new adapter; a null adapter
        // with a listener already set throws here.
        if (itemClickListener != null) {
            adapter.setItemClickListener(itemClickListener);
        }
    }
}
