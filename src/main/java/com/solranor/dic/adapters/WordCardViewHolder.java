/*
 * Caches the icon, word and two count views of a word card row, looking each up once by id when
 * the holder is created so binding code can set them directly.
 */
package com.solranor.dic.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solranor.dic.R;

class WordCardViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconImage; //词头的头像
    public TextView wordText; //词头
    public TextView transCountText; //翻译人数
    public TextView favoriteCountText; //收藏数

    public WordCardViewHolder(View itemView) {
        super(itemView);
        wordText = (TextView) itemView.findViewById(R.id.tv_word);
        iconImage = (ImageView) itemView.findViewById(R.id.iv_icon);
        transCountText = (TextView) itemView.findViewById(R.id.tv_trans_count);
        favoriteCountText = (TextView) itemView.findViewById(R.id.tv_favorite_count);
    }
}
