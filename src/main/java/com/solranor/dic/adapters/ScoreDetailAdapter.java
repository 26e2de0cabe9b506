/*
 * Lists score detail entries as vertical-text rows in a RefreshRecyclerAdapter. Each entry gets
 * view type 3 or 4 depending on whether it has usable translated content. Both types share one
 * layout, and the type only decides which texts are filled. The trailing text view shows the
 * entry's score, and a tap sends the bound index to the optional click listener.
 */
package com.solranor.dic.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.dic.R;
import com.solranor.dic.bean.ScoreDetail;
import com.solranor.dic.utils.StringUtils;
import com.solranor.pagerrecycler.adapter.RefreshRecyclerAdapter;

import java.util.List;

public class ScoreDetailAdapter extends RefreshRecyclerAdapter {
    private final Context context;
    private List<ScoreDetail> details;
    private ScoreDetailClickListener itemClickListener;

    public ScoreDetailAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only replaces the reference; nothing is notified here.
     */
    public void setDetails(List<ScoreDetail> details) {
        this.details = details;
    }


    public void setItemClickListener(ScoreDetailClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getPageCount() {
        return 0;
    }

    @Override
    public View createFooterView(ViewGroup parent) {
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
        // A null list counts as empty.
        return details == null ? 0 : details.size();
    }

    @Override
    public int getDataViewType(int position) {
        // Type 3 when trans_content is null, empty or the literal text "null", otherwise type 4.
        // For example, an entry with trans_content "null" and subject "A" shows just "A" as its
        // title.
        return TextUtils.isEmpty(details.get(position).getTrans_content()) || details.get(position).getTrans_content().equals("null") ? 3 : 4;
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // One holder class serves both types, so the instanceof check in bindDataViewHolder passes
        // for every holder made here.
        return new ScoreDetailViewHolder(LayoutInflater.from(context).inflate(R.layout.item_vetical_title, parent, false));
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int viewType, final int position) {
        if (holder instanceof ScoreDetailViewHolder) {
            ScoreDetailViewHolder viewHolder = (ScoreDetailViewHolder)holder;
            if (details != null) {
                ScoreDetail detail = details.get(position);
                if (detail != null) {
                    switch (viewType) {
                        // Without a translation, the subject moves into the title and the subtitle
                        // is not written.
                        case 3:
                            viewHolder.titleView.setText(StringUtils.defaultIfEmpty(detail.getSubject(), ""));
                            break;
                        case 4:
                            // With a translation, the translation takes the title and the subject
                            // drops to the subtitle.
                            viewHolder.titleView.setText(StringUtils.defaultIfEmpty(detail.getTrans_content(), ""));
                            viewHolder.subTitleView.setText(StringUtils.defaultIfEmpty(detail.getSubject(), ""));
                            break;
                    }
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(position);
                            }
                        }
                    });
                    // The time view is set visible on every bind and shows the score rather than a
                    // time.
                    viewHolder.timeView.setVisibility(View.VISIBLE);
                    viewHolder.timeView.setText(String.valueOf(detail.getScore()));
                }
            }
        }
    }

    private class ScoreDetailViewHolder extends RecyclerView.ViewHolder {
        VerticalTextView titleView, subTitleView, timeView;

        ScoreDetailViewHolder(View itemView) {
            super(itemView);
            titleView = (VerticalTextView) itemView.findViewById(R.id.vt_title);
            subTitleView = (VerticalTextView) itemView.findViewById(R.id.vt_sub_title);
            timeView = (VerticalTextView) itemView.findViewById(R.id.tv_time);
        }
    }

    public interface ScoreDetailClickListener {
        void onItemClick(int index);
    }
}
