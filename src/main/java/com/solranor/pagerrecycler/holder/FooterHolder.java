/*
 * Plain view holder for the footer row; it only wraps the given view.
 */
package com.solranor.pagerrecycler.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FooterHolder extends RecyclerView.ViewHolder {

    public FooterHolder(View itemView) {
        super(itemView);
    }
}
