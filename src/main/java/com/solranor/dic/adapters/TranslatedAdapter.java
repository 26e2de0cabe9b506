/*
 * Lists Translation items as vertical-text title rows inside a RefreshRecyclerAdapter, with
 * horizontal footer and end views. Each row shows the translation text as the title, its subject
 * as the subtitle and a relative creation time, and a tap anywhere on the row reports the row
 * position to the TranslatedItemClickListener. The caller supplies the list and the listener
 * through the setters.
 */
package com.solranor.dic.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.dic.R;
import com.solranor.dic.bean.Translation;
import com.solranor.dic.utils.DateUtils;
import com.solranor.dic.utils.StringUtils;
import com.solranor.pagerrecycler.adapter.RefreshRecyclerAdapter;

import java.util.List;

/**
 * 我得翻译列表适配器
 */
public class TranslatedAdapter extends RefreshRecyclerAdapter {

    private Context context;

    private List<Translation> translations; //翻译列表

    private TranslatedItemClickListener itemClickListener; //子项点击事件

    private boolean optionEnabled;

    public TranslatedAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setTranslations(List<Translation> translations) {
        this.translations = translations;
    }

    public void setItemClickListener(TranslatedItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOptionEnabled(boolean optionEnabled) {
        this.optionEnabled = optionEnabled;
    }

    @Override
    public int getPageCount() {
        return 0;
    }

    @Override
    public View createFooterView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_foot_horizontal, parent, false);
    }

    @Override
    public View createEndView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_load_end_horizontal, parent, false);
    }

    @Override
    public int getDataCount() {
        // A null list, as before setTranslations is called, counts as zero rows.
        return translations == null ? 0 : translations.size();
    }

    @Override
    public int getDataViewType(int position) {
        // Every row reports type 0, which is the only type createDataViewHolder builds.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(context).inflate(R.layout.item_vetical_title, parent, false);
                viewHolder = new TitleViewHolder(view);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int viewType, final int position) {
        switch (viewType) {
            case 0:
                TitleViewHolder titleHolder = (TitleViewHolder) holder;
                Translation translated = translations.get(position);
                if (translated != null) {
                    translated.getUser().getAvatar();
                    // Subject goes to the subtitle and the translation text to the title, each
                    // with an empty fallback.
                    titleHolder.subTitleText.setText(StringUtils.defaultIfEmpty(translated.getSubject(), ""));
                    titleHolder.titleText.setText(StringUtils.defaultIfEmpty(translated.getTrans_content(), ""));
                    long time = translated.getCreate_time();
                    // A create time of 0 hides the time view; the else branch makes it visible
                    // again because a recycled holder may still have it hidden.
                    if (time == 0) {
                        titleHolder.timeText.setVisibility(View.GONE);
                    } else {
                        titleHolder.timeText.setVisibility(View.VISIBLE);
                        titleHolder.timeText.setText(DateUtils.formatRelativeTime(time));
                    }
                    // The listener captures the position at bind time and reports only that index,
                    // so the receiver must look the item up in the same list.
                    titleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(position);
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the title, subtitle and time views, found once per created row.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {

        VerticalTextView titleText;
        VerticalTextView subTitleText;
        VerticalTextView timeText;

        TitleViewHolder(View itemView) {
            super(itemView);

            titleText = (VerticalTextView) itemView.findViewById(R.id.vt_title);
            subTitleText = (VerticalTextView) itemView.findViewById(R.id.vt_sub_title);
            timeText = (VerticalTextView) itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * Receives the index of the tapped row in the list passed to setTranslations.
     */
    public interface TranslatedItemClickListener {
        void onItemClick(int position);
    }
}
