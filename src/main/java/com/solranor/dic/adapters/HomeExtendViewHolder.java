/*
 * Caches the three tappable RelativeLayout entries of a home-screen row, looked up once by id in
 * the constructor so code binding the row can reach them without searching the view tree again.
 */
package com.solranor.dic.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.solranor.dic.R;

class HomeExtendViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout untransWordsLayout;//没有翻译的单词库
    public RelativeLayout scoreRankLayout;
    public RelativeLayout hotWordsLayout;

    public HomeExtendViewHolder(View itemView) {
        super(itemView);

        hotWordsLayout = (RelativeLayout) itemView.findViewById(R.id.rl_home_extend_hot_words);
        scoreRankLayout = (RelativeLayout) itemView.findViewById(R.id.rl_home_extend_score_rank);
        untransWordsLayout = (RelativeLayout) itemView.findViewById(R.id.rl_home_extend_untrans_words);
    }
}
