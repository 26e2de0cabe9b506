/*
 * Inflates one row layout for a RecyclerView and wraps it in a holder that fills an icon, vertical
 * name text, a push marker and an optional count. The item object only inflates the layout and
 * hands out the holder, and callers bind data through the holder's bind each time the row is
 * shown. The arrow, marker and count visibility is set on every bind, so a recycled row never
 * keeps the previous row's state.
 */
package com.solranor.dic.holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.dic.R;
import com.solranor.dic.utils.StringUtils;

public class ImageTitlePushItem {

    private ImageTitlePushHolder holder;

    /**
     * Inflates with attachToRoot false, so the RecyclerView can attach the view itself while the
     * parent's layout params still apply.
     */
    public ImageTitlePushItem(Context context, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_account_tab, parent, false);
        holder = new ImageTitlePushHolder(v);
    }

    public ImageTitlePushHolder getHolder() {
        return holder;
    }

    /**
     * Inner, non-static class, so each holder belongs to an ImageTitlePushItem; its private
     * constructor means only the enclosing item creates one.
     */
    public class ImageTitlePushHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private VerticalTextView nameView;
        private TextView pushView;
        private VerticalTextView countView;
        private ImageView clickView;

        private ImageTitlePushHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (VerticalTextView) itemView.findViewById(R.id.vt_name);
            pushView = (TextView) itemView.findViewById(R.id.vt_push);
            countView = (VerticalTextView) itemView.findViewById(R.id.vt_count);
            clickView = (ImageView) itemView.findViewById(R.id.iv_click);
        }

        /**
         * Each flag sets visibility in both branches, so a reused row is fully reset on every
         * call.
         */
        public void bind(boolean isClickable, int iconId, String name, int pushCount, boolean isCountAvailable, String countText) {
            if (isClickable) {
                clickView.setVisibility(View.VISIBLE);
            } else {
                clickView.setVisibility(View.GONE);
            }

            icon.setImageResource(iconId);

            nameView.setText(StringUtils.defaultIfEmpty(name, ""));

            // Only presence matters: any positive pushCount shows the marker, while zero or a
            // negative count hides it, and the number itself is never displayed.
            if (pushCount <= 0) {
                pushView.setVisibility(View.GONE);
            } else {
                pushView.setVisibility(View.VISIBLE);
            }

            if (!isCountAvailable) {
                countView.setVisibility(View.GONE);
            } else {
                countView.setVisibility(View.VISIBLE);
                // When the count is enabled, a null or empty countText shows "0".
                countView.setText(StringUtils.defaultIfEmpty(countText, "0"));
            }
        }

    }

}
