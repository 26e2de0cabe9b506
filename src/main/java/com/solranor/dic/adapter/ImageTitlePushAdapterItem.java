package com.solranor.dic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.solranor.dic.holders.ImageTitlePushItem;

public class ImageTitlePushAdapterItem extends BaseAdapterItem {

    private String title;
    private int badgeCount;
    private boolean pinned;
    private int position;
    private String imageUrl;
    private boolean hasListener;

    public ImageTitlePushAdapterItem(int badgeCount, String title, int position, boolean pinned,
                                     String imageUrl, OnItemClickListener listener) {
        // This is fixed at construction and controls how the holder renders clickability.
        hasListener = listener != null;
        this.badgeCount = badgeCount;
        this.title = title;
        this.position = position;
        this.pinned = pinned;
        this.imageUrl = imageUrl;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
        return new ImageTitlePushItem(context, parent).getHolder();
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        ImageTitlePushItem.ImageTitlePushHolder holder1 = (ImageTitlePushItem.ImageTitlePushHolder) holder;
        // This passes the stored position, not the bind position, so setPosition changes what is
        // shown. The click index still uses the bind position.
        holder1.bind(hasListener, badgeCount, title, this.position, pinned, imageUrl);
    }

    /**
     * These setters return this for chaining and take effect on the next bind.
     */
    public ImageTitlePushAdapterItem setPosition(int position) {
        this.position = position;
        return this;
    }

    public ImageTitlePushAdapterItem setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

}
