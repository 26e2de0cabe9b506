/*
 * Shows three fixed toggle rows for push settings, each tied to its own boolean in the
 * "SHARE_SETTING" preferences file with a default of true. onBindViewHolder picks the title, saved
 * state and margins from the row position. Tapping a row flips its check box, saves the new value
 * at once with apply(), then notifies the optional PushChangeListener. SettingAdapter opens the
 * same preferences file for its own key.
 */
package com.solranor.dic.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.dic.R;

public class PushAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final SharedPreferences preferences;
    private PushChangeListener listener;

    public PushAdapter(Context context) {
        this.context = context;
        // Opened once here. Every bind reads this file and every click writes to it, so the check
        // boxes show values saved in earlier sessions.
        this.preferences = context.getSharedPreferences("SHARE_SETTING", Context.MODE_PRIVATE);
    }

    public void setPushChangeListener(PushChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_push, parent, false);
        return new PushViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PushViewHolder viewHolder = (PushViewHolder) holder;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

        // Margins leave a single margin_two gap around each row. Row 0 gets it on both sides and
        // rows 1 and 2 only on the right, so the sequence is margin, row 0, margin, row 1, margin,
        // row 2, margin.
        switch (position) {
            case 0:
                params.setMargins((int) context.getResources().getDimension(R.dimen.margin_two), 0,
                        (int) context.getResources().getDimension(R.dimen.margin_two), 0);

                viewHolder.titleView.setText(context.getString(R.string.push_published));
                viewHolder.checkBox.setChecked(preferences.getBoolean("PUSH_IS_PUBLISH_CHECKED", true));
                break;
            case 1:
                params.setMargins(0, 0, (int) context.getResources().getDimension(R.dimen.margin_two), 0);

                viewHolder.titleView.setText(context.getString(R.string.push_favorite));
                viewHolder.checkBox.setChecked(preferences.getBoolean("PUSH_IS_FAVORITE_CHECKED", true));
                break;
            case 2:
                params.setMargins(0, 0, (int) context.getResources().getDimension(R.dimen.margin_two), 0);

                viewHolder.titleView.setText(context.getString(R.string.push_when_foreground));
                viewHolder.checkBox.setChecked(preferences.getBoolean("PUSH_IS_FOREGROUND_VIBRATE", true));

                break;

        }
        viewHolder.itemView.setLayoutParams(params);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row acts as the toggle: it flips the check box, then saves under the
                // key chosen by the position captured at bind time.
                if (viewHolder.checkBox.isChecked()) {
                    viewHolder.checkBox.setChecked(false);
                } else {
                    viewHolder.checkBox.setChecked(true);
                }

                if (position == 0) {
                    preferences.edit().putBoolean("PUSH_IS_PUBLISH_CHECKED", viewHolder.checkBox.isChecked()).apply();
                } else if (position == 1) {
                    preferences.edit().putBoolean("PUSH_IS_FAVORITE_CHECKED", viewHolder.checkBox.isChecked()).apply();
                } else if (position == 2) {
                    preferences.edit().putBoolean("PUSH_IS_FOREGROUND_VIBRATE", viewHolder.checkBox.isChecked()).apply();
                }

                if (listener != null) {
                    // The listener gets the value just saved and the holder's current adapter
                    // position, which can differ from the bound position if the list changed after
                    // binding.
                    listener.onPushChanged(viewHolder.checkBox.isChecked(), viewHolder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Fixed at three to match the cases in onBindViewHolder.
        return 3;
    }

    private class PushViewHolder extends RecyclerView.ViewHolder {
        VerticalTextView titleView;
        CheckBox checkBox;

        PushViewHolder(View itemView) {
            super(itemView);
            titleView = (VerticalTextView) itemView.findViewById(R.id.vt_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb);
        }
    }

    public interface PushChangeListener {
        /**
         * Called after the preference has been written, with the new checked state.
         */
        void onPushChanged(boolean checked, int position);
    }
}
