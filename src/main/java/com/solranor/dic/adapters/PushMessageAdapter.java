/*
 * Lists push messages as vertical-text rows inside a RefreshRecyclerAdapter, which asks it for the
 * data count, view types, holders, and footer and end views. setPushes only swaps the list
 * reference and notifies nothing, so a redraw needs a separate notify call. Each row shows the
 * subject, the translated content and, when present, a relative creation time. A tap reports the
 * row index to the optional item click listener.
 */
package com.solranor.dic.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.dic.R;
import com.solranor.dic.bean.Push;
import com.solranor.dic.utils.DateUtils;
import com.solranor.dic.utils.StringUtils;
import com.solranor.pagerrecycler.adapter.RefreshRecyclerAdapter;

import java.util.List;

public class PushMessageAdapter extends RefreshRecyclerAdapter {
    private List<Push> pushes;
    private PushMessageItemClickListener itemClickListener;
    private Context context;

    public PushMessageAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setPushes(List<Push> pushes) {
        this.pushes = pushes;
    }

    public void setItemClickListener(PushMessageItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getPageCount() {
        return 0;
    }

    @Override
    public View createFooterView(ViewGroup parent) {
        // Both footer and end views are inflated with attachToRoot false, so the base class adds
        // them to the list itself.
        return LayoutInflater.from(context).inflate(R.layout.item_foot_horizontal,
                parent, false);
    }

    @Override
    public View createEndView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_load_end_horizontal,
                parent, false);
    }

    @Override
    public int getDataCount() {
        // A null list counts as empty, so the adapter can be attached before setPushes is called.
        return pushes == null ? 0 : pushes.size();
    }

    @Override
    public int getDataViewType(int position) {
        // Every row is type 0, the only case that createDataViewHolder and bindDataViewHolder
        // handle.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                viewHolder = new PushMessageViewHolder(LayoutInflater.from(context).inflate(
                        R.layout.item_vetical_title, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder viewHolder, int viewType, final int position) {
        switch (viewType) {
            case 0:
                PushMessageViewHolder holder = (PushMessageViewHolder) viewHolder;
                Push push = pushes.get(position);
                // A null entry skips all binding, so the holder keeps its previous text and
                // listener.
                if (push != null) {
                    // Both texts are set on every bind of a non-null entry, so a recycled holder
                    // never keeps the previous row's subject or content.
                    holder.subTitleView.setText(StringUtils.defaultIfEmpty(push.getSubject(), ""));
                    holder.titleView.setText(StringUtils.defaultIfEmpty(push.getTrans_content(), ""));

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                // Reports the position captured at bind time, not the holder's
                                // current adapter position.
                                itemClickListener.onItemClick(position);
                            }
                        }
                    });

                    long time = push.getCreate_time();
                    // Only positive timestamps are shown. Zero or negative hides the view with
                    // GONE, so it takes no space. Both branches set visibility because recycled
                    // holders keep the state of their last row.
                    if (time > 0) {
                        holder.timeView.setVisibility(View.VISIBLE);
                        holder.timeView.setText(DateUtils.formatRelativeTime(time));
                    } else {
                        holder.timeView.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    private class PushMessageViewHolder extends RecyclerView.ViewHolder {
        VerticalTextView titleView, subTitleView, timeView;

        PushMessageViewHolder(View itemView) {
            super(itemView);
            titleView = (VerticalTextView) itemView.findViewById(R.id.vt_title);
            subTitleView = (VerticalTextView) itemView.findViewById(R.id.vt_sub_title);
            timeView = (VerticalTextView) itemView.findViewById(R.id.tv_time);
        }
    }

    public interface PushMessageItemClickListener {
        void onItemClick(int position);
    }

}
