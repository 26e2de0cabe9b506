/*
 * Inflates an account row and wraps it in a holder that shows a user's name, an optional profile
 * line and an optional arrow. Callers bind the text through bind and load the avatar themselves
 * through getIcon, because bind never touches the icon. Every bind sets the arrow and profile
 * visibility, so a recycled row does not keep an earlier state.
 */
package com.solranor.dic.holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.dic.R;
import com.solranor.dic.utils.StringUtils;

public class UserItem {

    private AccountHolder holder;

    public UserItem(Context context, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_account_user, parent, false);
        holder = new AccountHolder(v);
    }

    public AccountHolder getHolder() {
        return holder;
    }

    public class AccountHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private VerticalTextView nameView;
        private VerticalTextView profileView;
        private ImageView clickView;

        AccountHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.iv_icon);
            nameView = (VerticalTextView) v.findViewById(R.id.vt_name);
            profileView = (VerticalTextView) v.findViewById(R.id.vt_profile);
            clickView = (ImageView) v.findViewById(R.id.iv_click);
        }

        /**
         * A null or empty username shows as empty text. The profile view is hidden when profile is
         * null or empty, and its text is set only when it is shown.
         */
        public void bind(boolean isClickable, String username, String profile) {
            if (isClickable) {
                clickView.setVisibility(View.VISIBLE);
            } else {
                clickView.setVisibility(View.GONE);
            }

            nameView.setText(StringUtils.defaultIfEmpty(username, ""));
            if (TextUtils.isEmpty(profile)) {
                profileView.setVisibility(View.GONE);
            } else {
                profileView.setVisibility(View.VISIBLE);
                profileView.setText(profile);
            }
        }

        /**
         * Exposes the avatar view so the caller can load an image into it; bind leaves it
         * unchanged.
         */
        public ImageView getIcon() {
            return icon;
        }
    }

}
