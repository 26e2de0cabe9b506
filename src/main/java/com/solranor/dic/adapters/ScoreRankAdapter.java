/*
 * Shows a ranking list of users inside a RefreshRecyclerAdapter, each row with an avatar, name and
 * score. List order is taken as the rank: the first three positions get the first, second and
 * third badge images, and later rows hide the badge. Avatars are loaded through xUtils image
 * binding, with options built once and kept for all rows. Taps go to a
 * HomeAdapter.WordClickListener with the bound position.
 */
package com.solranor.dic.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.dic.R;
import com.solranor.dic.bean.Score;
import com.solranor.dic.utils.ImageOptionsUtils;
import com.solranor.dic.utils.StringUtils;
import com.solranor.pagerrecycler.adapter.RefreshRecyclerAdapter;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ScoreRankAdapter extends RefreshRecyclerAdapter {

    private Context context;
    private List<Score> scores;
    /**
     * Built lazily on the first bound row and then reused for every avatar load.
     */
    private ImageOptions imageOptions;
    /**
     * A listener type shared with HomeAdapter. Here onWordClick receives the ranked row position.
     */
    private HomeAdapter.WordClickListener itemListener;

    public ScoreRankAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setWordClickListener(HomeAdapter.WordClickListener itemListener) {
        this.itemListener = itemListener;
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


    /**
     * Replaces the list reference only; nothing is notified here.
     */
    public void setScores(List<Score> scores) {
        this.scores = scores;
    }

    @Override
    public int getDataCount() {
        // A null list counts as empty.
        return scores == null ? 0 : scores.size();
    }

    @Override
    public int getDataViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        ScoreRankViewHolder viewHolder = null;
        // Every row is type 0, and this method returns null for any other type, so it must stay in
        // step with getDataViewType.
        if(viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_score_rank, parent, false);
            viewHolder = new ScoreRankViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int viewType, final int position) {
        if(viewType == 0) {
            final ScoreRankViewHolder viewHolder = (ScoreRankViewHolder) holder;
            // The click listener is set before the null check, so even a row whose Score is null
            // reports its position when tapped.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onWordClick(position);
                    }
                }
            });

            Score score = scores.get(position);
            if (score != null) {
                // load the avatar image.
                if (imageOptions == null) {
                    imageOptions = ImageOptionsUtils.getAvatarImageOptions();
                }
                // An empty URL is passed when the avatar is missing. What then appears is decided
                // by xUtils and the options from ImageOptionsUtils.
                x.image().bind(viewHolder.avatarView, StringUtils.defaultIfEmpty(score.getAvatar(), ""), imageOptions);
                // set name.
                viewHolder.nameView.setText(StringUtils.defaultIfEmpty(score.getName(), ""));
                // set score.
                viewHolder.scoreView.setText(String.valueOf((score.getScore())));

                // Rank comes only from position, so the list must already be ordered best first.
                // For example, position 1 gets the second-place badge whatever its score.
                switch(position) {
                    case 0:
                        // show the rank badge for the first item.
                        viewHolder.rankView.setVisibility(View.VISIBLE);
                        viewHolder.rankView.setImageResource(R.drawable.score_rank_first);
                        break;
                    case 1:
                        // show the rank badge for the second item.
                        viewHolder.rankView.setVisibility(View.VISIBLE);
                        viewHolder.rankView.setImageResource(R.drawable.score_rank_second);
                        break;
                    case 2:
                        // show the rank badge for the third item.
                        viewHolder.rankView.setVisibility(View.VISIBLE);
                        viewHolder.rankView.setImageResource(R.drawable.score_rank_third);
                        break;
                    // INVISIBLE rather than GONE keeps the badge's space in the layout. Setting it
                    // on every bind also clears a badge left on a recycled holder.
                    default:
                        // hide the rank badge for the rest items.
                        viewHolder.rankView.setVisibility(View.INVISIBLE);
                        break;
                }

            }

        }
    }

    private class ScoreRankViewHolder extends RecyclerView.ViewHolder {
        VerticalTextView nameView, scoreView;
        ImageView rankView, avatarView;

        ScoreRankViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (VerticalTextView) itemView.findViewById(R.id.tv_name);
            scoreView = (VerticalTextView) itemView.findViewById(R.id.tv_score);
            rankView = (ImageView) itemView.findViewById(R.id.iv_rank);
        }
    }

}
