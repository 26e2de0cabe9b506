/*
 * Supplies the rows of the keyboard settings list from an ordered list of SettingItem records,
 * each with an id from KeyboardSettingFragment, a view type and a label. Gap rows get a blank
 * layout. Other rows show a label and, for the checkbox type, a checkbox whose changes go to the
 * listener's onItemToggled, while row taps go to onItemClick. The user dictionary manage row is
 * inserted or removed at run time, just in front of a trailing placeholder gap.
 */
package com.solranor.keyboard.fragments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.solranor.R;
import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.keyboard.data.PrefUtils;

import java.util.ArrayList;

public class KeyboardSettingAdapter extends RecyclerView.Adapter {
    /**
     * Holds one row's data; checked matters only for checkbox rows, and label is null for gaps.
     */
    public class SettingItem {
        boolean checked;
        int viewType;
        long id;
        String label;
    }

    private ArrayList<SettingItem> items = new ArrayList<SettingItem>();
    private SettingSelectionListener listener;

    interface SettingSelectionListener {
        void onItemClick(long itemId);
        void onItemToggled(long itemId, boolean enabled);
    }

    public KeyboardSettingAdapter(Context context, SettingSelectionListener listener) {
        this.listener = listener;
        // Gap rows use id 0, so findItem(0) would return the first gap. The placeholder gap uses
        // its own id, -1, so it can be found and moved.
        addItem(0, SettingViewHolder.VIEW_TYPE_GAP, null);
        addItem(KeyboardSettingFragment.ID_CHANGE_APPEARANCE, SettingViewHolder.VIEW_TYPE_NO_CHECKBOX,
                context.getString(R.string.setting_keyboard_change_appearance));
        addItem(KeyboardSettingFragment.ID_KEYBOARD_SOUND, SettingViewHolder.VIEW_TYPE_CHECKBOX,
                context.getString(R.string.setting_keyboard_sound));
        addItem(KeyboardSettingFragment.ID_KEYBOARD_VIBRATE, SettingViewHolder.VIEW_TYPE_CHECKBOX,
                context.getString(R.string.setting_keyboard_vibrate));
        addItem(0, SettingViewHolder.VIEW_TYPE_GAP, null);
        addItem(KeyboardSettingFragment.ID_KEEP_USER_DICTIONARY, SettingViewHolder.VIEW_TYPE_CHECKBOX, context.getString(R.string.setting_keyboard_keep_user_dictionary));
        addItem(KeyboardSettingFragment.ID_MANAGE_USER_DICTIONARY_PLACEHOLDER, SettingViewHolder.VIEW_TYPE_GAP, null);

        // Loading runs after every row exists, so the stored values can be written into them.
        loadSettings(context);
    }

    private void loadSettings(final Context context) {
        // Defaults when nothing is stored: keep dictionary on, sound off, vibrate on.
        boolean keepUserDictionary = PrefUtils.loadBoolean(context, "keep_user_dictionary", true);
        SettingItem item = findItem(KeyboardSettingFragment.ID_KEEP_USER_DICTIONARY);
        if (item != null)
            item.checked = keepUserDictionary;
        if (keepUserDictionary)
            addManageItem(context);

        boolean enableSound = PrefUtils.loadBoolean(context, "keyboard_sound", false);
        boolean enableVibrate = PrefUtils.loadBoolean(context, "keyboard_vibrate", true);
        item = findItem(KeyboardSettingFragment.ID_KEYBOARD_SOUND);
        if (item != null)
            item.checked = enableSound;
        item = findItem(KeyboardSettingFragment.ID_KEYBOARD_VIBRATE);
        if (item != null)
            item.checked = enableVibrate;
        this.notifyDataSetChanged();
    }

    /**
     * Keeps the placeholder last. The seven initial rows end with keep (2) and placeholder (-1);
     * after this call they end with keep, manage (3) and placeholder, for eight rows. Calling it
     * again while a manage row exists adds a second one.
     */
    public void addManageItem(final Context context) {
        SettingItem placeholderItem = findItem(KeyboardSettingFragment.ID_MANAGE_USER_DICTIONARY_PLACEHOLDER);
        items.remove(placeholderItem);
        addItem(KeyboardSettingFragment.ID_MANAGE_USER_DICTIONARY, SettingViewHolder.VIEW_TYPE_NO_CHECKBOX,
                context.getString(R.string.setting_keyboard_manage_user_dictionary));
        addItem(KeyboardSettingFragment.ID_MANAGE_USER_DICTIONARY_PLACEHOLDER, SettingViewHolder.VIEW_TYPE_GAP, null);
        notifyDataSetChanged();
    }

    /**
     * Linear search that returns the first row with the id, or null when none matches.
     */
    SettingItem findItem(int itemId) {
        for (SettingItem item : items)
            if (item.id == itemId)
                return item;
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    public void addItem(int id, int viewType, String label) {
        SettingItem item = new SettingItem();
        item.id = id;
        item.label = label;
        item.viewType = viewType;
        items.add(item);
    }

    /**
     * When no manage row exists, findItem gives null and the list stays unchanged, since it holds
     * no null entries.
     */
    void removeManageItem() {
        items.remove(findItem(KeyboardSettingFragment.ID_MANAGE_USER_DICTIONARY));
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 3 gets the gap layout. Types 1 and 2 share setting_item and differ only in checkbox
        // visibility at bind time.
        if (viewType == SettingViewHolder.VIEW_TYPE_GAP) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gap_item, parent, false);
            holder = new GapViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_item, parent, false);
            holder = new SettingViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SettingItem item = items.get(position);
        if (item.viewType == SettingViewHolder.VIEW_TYPE_GAP)
            return;
        SettingViewHolder settingViewHolder = (SettingViewHolder) holder;
        settingViewHolder.labelView.setText(item.label);
        settingViewHolder.checkBox.setVisibility(item.viewType == SettingViewHolder.VIEW_TYPE_CHECKBOX ? View.VISIBLE : View.GONE);
        // Detach the old listener first: the holder may be recycled from another row, and
        // setChecked would otherwise report this row's stored state as a toggle of that row.
        settingViewHolder.checkBox.setOnCheckedChangeListener(null);
        settingViewHolder.checkBox.setChecked(item.checked);
        settingViewHolder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onItemToggled(item.id, isChecked);
                    // The stored state follows the checkbox only when a listener exists.
                    item.checked = isChecked;
                }
            }
        });

        settingViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(item.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class GapViewHolder extends RecyclerView.ViewHolder {
        GapViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class SettingViewHolder extends RecyclerView.ViewHolder {
        /**
         * These values are what getItemViewType returns from SettingItem.viewType, so rows and
         * holders must agree on them.
         */
        public static final int VIEW_TYPE_CHECKBOX = 2;
        public static final int VIEW_TYPE_NO_CHECKBOX = 1;
        public static final int VIEW_TYPE_GAP = 3;

        CheckBox checkBox;
        VerticalTextView labelView;

        SettingViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.item_label);
            checkBox = itemView.findViewById(R.id.item_check);
        }
    }
}
