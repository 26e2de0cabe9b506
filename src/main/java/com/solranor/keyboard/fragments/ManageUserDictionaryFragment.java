/*
 * Shows the user dictionary in a horizontal list backed by UserDictionaryAdapter, and can wipe it.
 * clearUserDictionary flushes the words through WordDictionary and then empties the adapter so the
 * list matches.
 */
package com.solranor.keyboard.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solranor.R;
import com.solranor.keyboard.data.WordDictionary;
import com.solranor.saqrag.MyLinearLayoutManager;

public class ManageUserDictionaryFragment extends Fragment {
    UserDictionaryAdapter adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dictionary_list, container, false);
        // The inflated dictionary_list root is itself the RecyclerView, so this cast needs that
        // layout's root to stay a RecyclerView.
        RecyclerView recyclerView = (RecyclerView) view;
        adapter = new UserDictionaryAdapter(getActivity());
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(),
                DividerItemDecoration.HORIZONTAL);
        itemDecoration.setDrawable(
                ContextCompat.getDrawable(getActivity(), R.drawable.list_divider));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Called from the settings screen's right button. The adapter is set only in onCreateView, so
     * this needs the view to have been created.
     */
    public void clearUserDictionary() {
        WordDictionary.getInstance(getActivity()).flushUserDictionary();
        adapter.clear();
    }
}
