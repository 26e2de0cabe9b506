/*
 * Bare RecyclerView view holder; its protected constructor only hands the item view to the base
 * class.
 */
package com.solranor.horizontallistview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SepHolder extends RecyclerView.ViewHolder{
    protected SepHolder(View itemView) {
        super(itemView);
    }
}
