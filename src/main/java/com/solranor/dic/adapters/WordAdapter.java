/*
 * Binds Word entries into rows inside a RefreshRecyclerAdapter, with a vertical footer and its own
 * end view. Each row shows the author's avatar or the launcher icon, the word, its favourite and
 * translation counts and a relative creation time. A tap reports the row position to
 * WordItemClickListener; a long press hands the listener the whole list, the word and this
 * adapter, then redraws every row so changes the listener made to the list appear.
 */
package com.solranor.dic.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solranor.dic.R;
import com.solranor.dic.bean.Word;
import com.solranor.dic.utils.DateUtils;
import com.solranor.dic.utils.ImageOptionsUtils;
import com.solranor.dic.utils.StringUtils;
import com.solranor.pagerrecycler.adapter.RefreshRecyclerAdapter;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 词库适配器
 */
public class WordAdapter extends RefreshRecyclerAdapter {

    private Context context;

    private List<Word> words;

    /**
     * Built once in the constructor and shared by every row's avatar load.
     */
    private final ImageOptions avatarOptions;

    private WordItemClickListener itemClickListener;

    private WordItemLongClickListener itemLongClickListener;

    private boolean itemClickable;

    public WordAdapter(Context context) {
        super(context);
        this.context = context;
        avatarOptions = ImageOptionsUtils.getAvatarImageOptions();
    }

    public void setWords(List<Word> words) {
        this.words = words;
    }

    public void setItemClickListener(WordItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemClickable(boolean itemClickable) {
        this.itemClickable = itemClickable;
    }

    public void setItemLongClickListener(WordItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    @Override
    public int getPageCount() {
        return 0;
    }

    @Override
    public View createFooterView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_foot_vertical, parent, false);
    }

    @Override
    public View createEndView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.layout_end, parent, false);
    }

    @Override
    public int getDataCount() {
        // A null list counts as zero rows.
        return words == null ? 0 : words.size();
    }

    @Override
    public int getDataViewType(int position) {
        // Only type 0 exists, matching the single case in createDataViewHolder.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(context).inflate(R.layout.item_word, parent, false);
                viewHolder = new WordItemViewHolder(view);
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
                WordItemViewHolder itemHolder = (WordItemViewHolder) holder;
                final Word word = words.get(position);
                if (word != null) {
                    // Rows without a user show the launcher icon instead of loading a URL.
                    if (word.getUser() == null) {
                        itemHolder.iconImage.setImageResource(R.mipmap.ic_launcher);
                    } else {
                        String avatarUrl = StringUtils.defaultIfEmpty(word.getUser().getAvatar(), "");
                        // The "!100" suffix is appended to the avatar URL before the xUtils image
                        // loader binds it with the shared options.
                        x.image().bind(itemHolder.iconImage, avatarUrl + "!100", avatarOptions);
                    }
                    itemHolder.wordText.setText(StringUtils.defaultIfEmpty(word.getSubject(), ""));
                    itemHolder.favoriteCountText.setText(String.valueOf(word.getFavorite_count()));
                    itemHolder.transCountText.setText(String.valueOf(word.getTrans_count()));
                    long time = word.getCreate_time();
                    // A time of 0 hides the time view; visibility is restored in the else branch
                    // because recycled holders may still have it hidden.
                    if (time == 0) {
                        itemHolder.timeText.setVisibility(View.GONE);
                    } else {
                        itemHolder.timeText.setVisibility(View.VISIBLE);
                        itemHolder.timeText.setText(DateUtils.formatRelativeTime(time));
                    }
                    // Both listeners are replaced on every bind so they capture this row's
                    // position and word.
                    itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(position);
                            }
                        }
                    });
                    itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (itemLongClickListener != null) {
                                // The listener gets the adapter's own list and may change it;
                                // notifyDataSetChanged then rebinds all rows, which also refreshes
                                // the positions their listeners captured.
                                itemLongClickListener.onItemLongClick(words, word, WordAdapter.this);
                                notifyDataSetChanged();
                            }
                            // Returning true consumes the long press even with no listener set, so
                            // Android does not also deliver a normal click for it.
                            return true;
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Finds the icon and four text views once, when the row is created.
     */
    private class WordItemViewHolder extends RecyclerView.ViewHolder {

        ImageView iconImage; //词头标题图标

        TextView wordText; //词头
        TextView transCountText; //翻译人数
        TextView favoriteCountText; //收藏数
        TextView timeText; //创建时间

        public WordItemViewHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.iv_icon);
            wordText = (TextView) itemView.findViewById(R.id.tv_word);
            favoriteCountText = (TextView) itemView.findViewById(R.id.tv_favorite_count);
            transCountText = (TextView) itemView.findViewById(R.id.tv_trans_count);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    public interface WordItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Receives the adapter's own list rather than a copy, together with the pressed word and the
     * adapter.
     */
    public interface WordItemLongClickListener {
        void onItemLongClick(List<Word> words, Word word, RecyclerView.Adapter adapter);
    }
}
