package com.solranor.dic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.solranor.dic.holders.StorkItem;

/**
 * The listener is never set here, so bind installs no click handler. Rows show only what
 * StorkItem creates.
 */
public class StorkAdapterItem extends BaseAdapterItem {

    @Override
    public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
        return new StorkItem(context, parent).getHolder();
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {

    }

}
