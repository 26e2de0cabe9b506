/*
 * Row item that stores an icon, a title and push-count settings, and passes them into an
 * ImageTitlePushItem holder each time it is bound.
 */
package com.solranor.dic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.solranor.dic.holders.ImageTitlePushItem;

public class ImageTitlePushAdapterItem extends BaseAdapterItem {

    private String title;
    private int iconId;
    private boolean showCount;
    private int pushCount;
    private String countText;
    private boolean hasListener;

    public ImageTitlePushAdapterItem(int iconId, String title, int pushCount, boolean showCount,
                                     String countText, OnItemClickListener listener) {
        // Captured once here and handed to the holder on every bind.
        hasListener = listener != null;
        this.iconId = iconId;
        this.title = title;
        this.pushCount = pushCount;
        this.showCount = showCount;
        this.countText = countText;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
        // A new ImageTitlePushItem is built on every call, unlike UserAdapterItem, which caches
        // its item.
        return new ImageTitlePushItem(context, parent).getHolder();
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        // The cast requires the holder to come from createViewHolder above; any other holder type
        // throws ClassCastException.
        ImageTitlePushItem.ImageTitlePushHolder itemHolder = (ImageTitlePushItem.ImageTitlePushHolder) holder;
        itemHolder.bind(hasListener, iconId, title, pushCount, showCount, countText);
    }

    /**
     * The setters return this for chaining and only change stored state, so the row shows the new
     * value at its next bind.
     */
    public ImageTitlePushAdapterItem setPushCount(int pushCount) {
        this.pushCount = pushCount;
        return this;
    }

    public ImageTitlePushAdapterItem setCountText(String countText) {
        this.countText = countText;
        return this;
    }

}
