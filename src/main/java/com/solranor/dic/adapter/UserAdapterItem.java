/*
 * Row item for a user. It keeps a nickname, subtitle and avatar URL, loads the avatar through
 * xUtils, and passes the text to a UserItem holder on bind.
 */
package com.solranor.dic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solranor.dic.holders.UserItem;
import com.solranor.dic.utils.ImageOptionsUtils;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class UserAdapterItem extends BaseAdapterItem {

    private UserItem item;

    private String imageUrl;
    private String nickname;
    private String subtitle;
    private boolean hasListener;

    public UserAdapterItem(String nickname, String subtitle, String imageUrl, OnItemClickListener listener) {
        hasListener = listener != null;
        this.nickname = nickname;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.listener = listener;
    }

    private ImageOptions imageOptions;

    @Override
    public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
        // The UserItem is created once and cached, so repeated calls return the same holder, and
        // getAvatarView refers to that holder.
        if (item == null) {
            item = new UserItem(context, parent);
        }
        return item.getHolder();
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        UserItem.AccountHolder userHolder = (UserItem.AccountHolder) holder;
        // Fetched lazily on the first bind and reused for every later one.
        if (imageOptions == null) {
            imageOptions = ImageOptionsUtils.getAvatarImageOptions();
        }
        // Starts the avatar load into the holder's icon before the text fields are set.
        x.image().bind(userHolder.getIcon(), imageUrl, imageOptions);
        userHolder.bind(hasListener, nickname, subtitle);
    }

    /**
     * 针对显示子文本
     *
     * @param subtitle 子文本
     * @return 该类实例
     */
    public UserAdapterItem setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public UserAdapterItem setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    /**
     * A new URL is loaded only at the next bind.
     */
    public UserAdapterItem setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public ImageView getAvatarView() {
        // Null until createViewHolder has run at least once.
        return item == null ? null : item.getHolder().getIcon();
    }
}
