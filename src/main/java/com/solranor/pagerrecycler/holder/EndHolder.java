/*
 * Plain view holder for the end-of-list row, adding nothing to RecyclerView.ViewHolder.
 */
package com.solranor.pagerrecycler.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * End of list holder
 */
public class EndHolder extends RecyclerView.ViewHolder {

    public EndHolder(View itemView) {
        super(itemView);
    }
}
