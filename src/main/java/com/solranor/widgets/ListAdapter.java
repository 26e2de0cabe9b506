/*
 * Base RecyclerView adapter that stores an ItemClickListener for subclasses to use on item clicks.
 */
package com.solranor.widgets;

import android.support.v7.widget.RecyclerView;

public abstract class ListAdapter
            extends RecyclerView.Adapter {
    protected ItemClickListener itemClickListener;
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
