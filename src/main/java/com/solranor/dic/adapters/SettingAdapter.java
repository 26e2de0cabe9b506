/*
 * Drives a three-row settings list that shares the "SHARE_SETTING" preferences file with
 * PushAdapter. Position 0 is a check box row for the swipe-return setting, read on bind and
 * written on each tap. Positions 1 and 2 are plain rows for notifications and log out, visible
 * only while AccountDao reports a current account. Taps on the plain rows are passed as adapter
 * positions to a HomeAdapter.WordClickListener.
 */
package com.solranor.dic.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.dic.R;
import com.solranor.dic.account.AccountDao;

public class SettingAdapter extends RecyclerView.Adapter {

    /**
     * Receives only taps on the plain rows; the check box row handles its own tap.
     */
    private HomeAdapter.WordClickListener listener;
    private final Context context;
    private final SharedPreferences preferences;

    public SettingAdapter(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("SHARE_SETTING", Context.MODE_PRIVATE);
    }

    public void setListener(HomeAdapter.WordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 0 builds a plain row and 1 the check box row, which reuses the item_push layout
        // and its vt_name and cb ids.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(context).inflate(R.layout.item_setting, parent, false);
                viewHolder = new SettingViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.item_push, parent, false);
                viewHolder = new SwitchViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Type 0 covers positions 1 and 2, and the else branch handles position 0.
        if (getItemViewType(position) == 0) {
            final SettingViewHolder holder = (SettingViewHolder) viewHolder;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The push icon is hidden on every plain row.
            holder.pushIconView.setVisibility(View.GONE);

            switch (position) {
                case 1:
                    // The account check runs on every bind, so the row's visibility follows the
                    // account state as of the last rebind.
                    AccountDao dao = new AccountDao();
                    if (dao.getCurrentAccount() == null) {
                        // The break leaves the switch early. The row keeps its space but stays
                        // hidden, gets params without margins, and still receives the click
                        // listener below.
                        holder.itemView.setVisibility(View.INVISIBLE);
                        break;
                    }
                    // Set back to VISIBLE because a recycled holder may have been hidden while no
                    // account was present.
                    holder.itemView.setVisibility(View.VISIBLE);
                    // Together with the switch row's left margin and row 2's right margin, this
                    // gives one margin_two gap around each row: margin, row 0, margin, row 1,
                    // margin, row 2, margin.
                    params.setMargins((int) context.getResources().getDimension(R.dimen.margin_two), 0,
                            (int) context.getResources().getDimension(R.dimen.margin_two), 0);

                    holder.titleView.setText(context.getString(R.string.notification));
                    // These rows do not use the version text, so it is hidden.
                    holder.versionView.setVisibility(View.INVISIBLE);

                    break;
                case 2:
                    AccountDao dao1 = new AccountDao();
                    if (dao1.getCurrentAccount() == null) {
                        holder.itemView.setVisibility(View.INVISIBLE);
                        break;
                    }
                    holder.itemView.setVisibility(View.VISIBLE);

                    params.setMargins(0, 0, (int) context.getResources().getDimension(R.dimen.margin_two), 0);
                    holder.titleView.setText(context.getString(R.string.log_out));
                    holder.versionView.setVisibility(View.INVISIBLE);
                    break;
            }

            holder.itemView.setLayoutParams(params);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the holder's current adapter position, for example 2 for the log
                        // out row.
                        listener.onWordClick(holder.getAdapterPosition());
                    }
                }
            });
        }  else {
            final SwitchViewHolder holder = (SwitchViewHolder) viewHolder;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Only a left margin here, because row 1 supplies the gap on its right.
            params.setMargins((int) context.getResources().getDimension(R.dimen.margin_two), 0, 0, 0);

            holder.itemView.setLayoutParams(params);
            holder.titleView.setText(context.getString(R.string.is_swipe_return));
            // Defaults to true when the key has never been written.
            holder.checkBox.setChecked(preferences.getBoolean("SETTING_IS_SWIPE_RETURN", true));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap toggles the box and saves the new state at once with apply(). No
                    // listener is told.
                    if (holder.checkBox.isChecked()) {
                        holder.checkBox.setChecked(false);
                    } else {
                        holder.checkBox.setChecked(true);
                    }
                    preferences.edit().putBoolean("SETTING_IS_SWIPE_RETURN", holder.checkBox.isChecked()).apply();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A fixed count of one switch row and two account rows, matching the cases in
        // onBindViewHolder.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 1, the switch row, and every other position is type 0.
        return position > 0 ? 0 : 1;
    }

    private class SettingViewHolder extends RecyclerView.ViewHolder {
        VerticalTextView titleView, versionView;
        ImageView pushIconView;

        SettingViewHolder(View itemView) {
            super(itemView);
            titleView = (VerticalTextView) itemView.findViewById(R.id.vt_name);
            versionView = (VerticalTextView) itemView.findViewById(R.id.vt_version);
            pushIconView = (ImageView) itemView.findViewById(R.id.iv_push);
        }
    }

    private class SwitchViewHolder extends RecyclerView.ViewHolder {
        VerticalTextView titleView;
        CheckBox checkBox;

        SwitchViewHolder(View itemView) {
            super(itemView);
            titleView = (VerticalTextView) itemView.findViewById(R.id.vt_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb);
        }
    }

}
