/*
 * Base for one row of a RecyclerView. Subclasses create and fill the view holder, while bind
 * attaches an optional debounced click handler before delegating to bindViewHolder.
 */
package com.solranor.dic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseAdapterItem {

    protected OnItemClickListener listener;

    private long lastClickTime;

    public abstract RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent);

    public void bind(RecyclerView.ViewHolder holder, int position) {
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 防止多次连发点击事件，1秒内只响应一次
                    if (System.currentTimeMillis() - lastClickTime >= 1000) {
                        lastClickTime = System.currentTimeMillis();
                        listener.onItemClick(position);
                    }
                }
            });
        }
        bindViewHolder(position, holder);
    }

    public abstract void bindViewHolder(int position, RecyclerView.ViewHolder holder);

    public interface OnItemClickListener {
        /**
         *
         * @param index 绑定时传入的位置
         */
        void onItemClick(int index);
    }

}
