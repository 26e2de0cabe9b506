/*
 * Feeds the home screen list with a banner at data position 0, an extension bar at position 1, and
 * one card per Word from position 2 on. getDataViewType maps those positions to types 2, 1 and 0,
 * and holder creation and binding switch on the same numbers, so a word's index is always position
 * minus 2. Word card clicks go to WordClickListener with that index. The three extension entries
 * go to ExtendListener with codes 0, 1 and 2, and banner pages go to the page click listener.
 * getPageCount returns the banner height recorded on the latest banner bind.
 */
package com.solranor.dic.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solranor.autochangepager.view.AutoPagerGroup;
import com.solranor.dic.R;
import com.solranor.dic.bean.Word;
import com.solranor.dic.utils.ImageOptionsUtils;
import com.solranor.pagerrecycler.adapter.RefreshRecyclerAdapter;
import com.solranor.pagerrecycler.bean.HeaderPic;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HomeAdapter extends RefreshRecyclerAdapter implements View.OnClickListener {

    private List<Word> words;
    private List<String> headerPics;
    private ImageOptions imageOptions;
    private Context context;
    /**
     * Stays 0 until a banner is bound, and is also 0 if the banner has not been laid out yet at
     * that bind.
     */
    private int headerHeight;
    private HomeAdapter.WordClickListener itemClickListener;
    private AutoPagerGroup.OnPageClickListener headerListener;
    private HomeAdapter.ExtendListener extendListener;
    private HomeExtendViewHolder extendHolder;
    private int extendMode;

    public HomeAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getPageCount() {
        return headerHeight;
    }

    public void setWords(List<Word> words) {
        this.words = words;
    }


    public void setHeaderPics(List<HeaderPic> headerPics) {
        // Builds a fresh list of URLs. A banner holder created earlier picks the new list up
        // through updateUrls on its next bind.
        this.headerPics = new ArrayList<>();
        for (HeaderPic pic : headerPics) {
            this.headerPics.add(pic.getUrl());
        }
    }

    public void setExtendMode(int extendMode) {
        this.extendMode = extendMode;
    }

    public void setHeaderClickListener(AutoPagerGroup.OnPageClickListener listener) {
        headerListener = listener;
    }

    @Override
    public View createFooterView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_foot_vertical, parent, false);
    }

    @Override
    public View createEndView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.layout_end,parent,false);
    }

    @Override
    public int getDataCount() {
        // Two extra rows for the banner and the extension bar. Five words give 7, and an unset
        // list still gives 2.
        return (words == null ? 0 : words.size()) + 2;
    }

    @Override
    public int getDataViewType(int position) {
        if (position == 0) {
            return 2;
        } else if (position == 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_word, parent, false);
            holder = new WordCardViewHolder(view);
        } else if (viewType == 1) {
            View extend = LayoutInflater.from(context).inflate(R.layout.item_home_extend, parent, false);
            // The extension holder is also kept in a field when it is created.
            holder = extendHolder = new HomeExtendViewHolder(extend);
        } else if (viewType == 2) {
            View header = LayoutInflater.from(context).inflate(R.layout.item_home_header, parent, false);
            // The banner holder gets the URL list as it stands when the holder is created.
            holder = new BannerViewHolder(headerPics, header);
        }
        return holder;
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int type, final int position) {
        if (type == 0) {
            WordCardViewHolder wordCardHolder = (WordCardViewHolder) holder;

            // 前两个位置是头部和扩展栏，所以减2.
            Word singleWord = words.get(position - 2);
            if (singleWord == null) {
                return;
            }

            if (singleWord.getUser() != null) {
                String avatarUrl = singleWord.getUser().getAvatar();
                // Built lazily on the first card that has a user, then shared by every card.
                if (imageOptions == null) {
                    imageOptions = ImageOptionsUtils.getAvatarImageOptions();
                }
                x.image().bind(wordCardHolder.iconImage, avatarUrl, imageOptions);
            } else {
                // Cards without a user show the launcher icon instead of an avatar.
                wordCardHolder.iconImage.setImageResource(R.mipmap.ic_launcher);
            }
            wordCardHolder.wordText.setText(singleWord.getSubject());
            // A new listener is attached on each bind and captures this position, so the reported
            // word index matches the bound word.
            wordCardHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onWordClick(position - 2);
                    }
                }
            });
            wordCardHolder.transCountText.setText(String.valueOf(singleWord.getTrans_count()));
            wordCardHolder.favoriteCountText.setText(String.valueOf(singleWord.getFavorite_count()));
        } else if (type == 1) {
            HomeExtendViewHolder viewHolder = (HomeExtendViewHolder) holder;
            // All three entries share this adapter as their listener, and onClick tells them apart
            // by view id.
            viewHolder.hotWordsLayout.setOnClickListener(this);
            viewHolder.scoreRankLayout.setOnClickListener(this);
            viewHolder.untransWordsLayout.setOnClickListener(this);
        } else if (type == 2) {
            BannerViewHolder bannerHolder = (BannerViewHolder) holder;
            bannerHolder.updateUrls(headerPics);
            bannerHolder.pagerGroup.setPageClickListener(headerListener);
            headerHeight = bannerHolder.pagerGroup.getHeight();
        }

    }

    public void setWordClickListener(HomeAdapter.WordClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, or for an unmatched id, the click is ignored.
        if (extendListener != null) {
            switch (v.getId()) {
                case R.id.rl_home_extend_hot_words:
                    extendListener.onExtendClick(0);
                    break;
                case R.id.rl_home_extend_untrans_words:
                    extendListener.onExtendClick(1);
                    break;
                case R.id.rl_home_extend_score_rank:
                    extendListener.onExtendClick(2);
                    break;
            }
        }
    }

    public interface WordClickListener {
        void onWordClick(int position);
    }

    public interface ExtendListener {
        void onExtendClick(int position);
    }

    public void setExtendListener(HomeAdapter.ExtendListener listener) {
        extendListener = listener;
    }

}
