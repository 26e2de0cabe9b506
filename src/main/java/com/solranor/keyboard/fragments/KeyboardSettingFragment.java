/*
 * Runs the main keyboard settings page as a horizontal list fed by KeyboardSettingAdapter, and
 * acts on the adapter's callbacks. Row taps replace the shared container with the style picker or
 * the user dictionary manager, put the change on the back stack and set the host's right button.
 * Toggles save sound and vibrate at once, but for the keep-dictionary option they only show or
 * hide the manage row; that option's value is applied by goBack when the screen closes. The
 * fragment casts its activity to KeyboardSettingActivity, so it needs that host.
 */
package com.solranor.keyboard.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solranor.R;
import com.solranor.horizontallistview.DividerItemDecoration;
import com.solranor.keyboard.activities.KeyboardSettingActivity;
import com.solranor.keyboard.data.PrefUtils;
import com.solranor.keyboard.data.WordDictionary;
import com.solranor.saqrag.MyLinearLayoutManager;

public class KeyboardSettingFragment extends Fragment
        implements KeyboardSettingAdapter.SettingSelectionListener {

    /**
     * Row ids used by the adapter; 0 is left for gap rows, and -1 marks the trailing placeholder
     * gap.
     */
    public static final int ID_CHANGE_APPEARANCE = 1;
    public static final int ID_KEEP_USER_DICTIONARY = 2;
    public static final int ID_KEYBOARD_SOUND = 4;
    public static final int ID_KEYBOARD_VIBRATE = 5;
    public static final int ID_MANAGE_USER_DICTIONARY_PLACEHOLDER = -1;
    public static final int ID_MANAGE_USER_DICTIONARY = 3;
    private KeyboardSettingAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_layout, container, false);
        RecyclerView listView = view.findViewById(R.id.list);
        MyLinearLayoutManager llm = new MyLinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        listView.setLayoutManager(llm);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(),
                RecyclerView.HORIZONTAL, ContextCompat.getDrawable(getActivity(), R.drawable.list_divider));
        itemDecoration.setShowEndDivider(false);
        listView.addItemDecoration(itemDecoration);
        adapter = new KeyboardSettingAdapter(getActivity(), this);
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * Reads the keep-dictionary checkbox state held in the adapter and hands it to WordDictionary.
     * Nothing happens if the row is absent.
     */
    public void applyUserDictionarySetting() {
        KeyboardSettingAdapter.SettingItem item = adapter.findItem(ID_KEEP_USER_DICTIONARY);
        if (item != null) {
            WordDictionary.getInstance(getActivity()).setKeepUserDictionary(getActivity(), item.checked);
        }
    }

    @Override
    public void onItemClick(long itemId) {
        Fragment newFragment = null;
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (itemId == ID_CHANGE_APPEARANCE) {
            newFragment = new KeyboardStyleSelectFragment();
            transaction.replace(R.id.container, newFragment, "style");
            ((KeyboardSettingActivity) getActivity()).setRightButton(false, null);
        } else if (itemId == ID_MANAGE_USER_DICTIONARY) {
            newFragment = new ManageUserDictionaryFragment();
            transaction.replace(R.id.container, newFragment, "manage");
            ((KeyboardSettingActivity) getActivity()).setRightButton(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Fragment f = fm.findFragmentByTag("manage");
                    if (f != null && f instanceof ManageUserDictionaryFragment) {
                        ((ManageUserDictionaryFragment) f).clearUserDictionary();
                    }
                }
            });
        }
        // Only real page changes go on the back stack; taps on other rows commit an empty
        // transaction.
        if (newFragment != null)
            transaction.addToBackStack(null);
        transaction.commit();
    }

    public void goBack() {
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        // If a sub-page is open, pop back to the list and hide the right button. From the list
        // itself, save the dictionary choice and close the screen.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            ((KeyboardSettingActivity) getActivity()).setRightButton(false, null);
        } else {
            applyUserDictionarySetting();
            getActivity().finish();
        }
    }

    @Override
    public void onItemToggled(long itemId, boolean enabled) {
        if (itemId == ID_KEEP_USER_DICTIONARY) {
            // Turning the option on adds the manage row and turning it off removes it. The choice
            // itself is stored only by applyUserDictionarySetting.
            if (enabled)
                adapter.addManageItem(getActivity());
            else
                adapter.removeManageItem();
        } else if (itemId == ID_KEYBOARD_VIBRATE) {
            PrefUtils.saveBoolean(getActivity(), "keyboard_vibrate", enabled);
        } else if (itemId == ID_KEYBOARD_SOUND) {
            PrefUtils.saveBoolean(getActivity(), "keyboard_sound", enabled);
        }
    }
}
