/*
 * Shows a list of push switches and sends the stored push preferences to the server when the first
 * or second row changes. The adapter reports each change through onPushChanged. updateSettings
 * then reads both flags from the SHARE_SETTING preferences, each defaulting to true, and posts
 * them together in one request. The request therefore carries whatever the preferences hold at
 * that moment, not the isChecked argument. The server's reply has no effect on the screen.
 */
package com.solranor.dic.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solranor.dic.R;
import com.solranor.dic.adapters.DividerItemDecoration;
import com.solranor.dic.adapters.PushAdapter;
import com.solranor.dic.api.ApiRequests;
import com.solranor.dic.api.ResponseCallback;
import com.solranor.saqrag.MyLinearLayoutManager;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_setting)
public class PushSettingFragment extends BaseFragment implements PushAdapter.PushChangeListener {

    @ViewInject(R.id.tv_bar_title) private TextView titleView;
    @ViewInject(R.id.rv_setting) private RecyclerView settingsRecycler;
    private PushAdapter adapter;
    private boolean publishChecked = true;
    private SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        titleView.setText(getString(R.string.bar_title_set_push));
        // Opens the preferences before setupRecycler, so prefs exists before any switch can reach
        // updateSettings.
        prefs = getActivity().getSharedPreferences("SHARE_SETTING", Context.MODE_PRIVATE);
        setupRecycler();
        return view;
    }

    private void setupRecycler(){
        settingsRecycler.setHasFixedSize(true);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        settingsRecycler.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL);
        settingsRecycler.addItemDecoration(itemDecoration);
        adapter = new PushAdapter(getActivity());
        adapter.setPushChangeListener(this);
        settingsRecycler.setAdapter(adapter);
    }

    @Event(R.id.iv_back)
    private void returnClick(View view) {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onPushChanged(boolean isChecked, int position) {
        // Positions 0 and 1 both send the same request carrying both flags; any other position
        // sends nothing.
        switch (position) {
            case 0:
                updateSettings();
                break;
            case 1:
                updateSettings();
                break;
        }
    }

    private void updateSettings() {
        boolean publishChecked = prefs.getBoolean("PUSH_IS_PUBLISH_CHECKED", true);
        boolean favoriteChecked = prefs.getBoolean("PUSH_IS_FAVORITE_CHECKED", true);
        RequestParams params = ApiRequests.settingsRequest(getActivity(), favoriteChecked, publishChecked);
        // The success handler is empty, so nothing on screen depends on the outcome.
        x.http().post(params, new ResponseCallback(getActivity(), false, false, false) {
            @Override
            public void success(int result, String resultString) {
            }
        });
    }
}
