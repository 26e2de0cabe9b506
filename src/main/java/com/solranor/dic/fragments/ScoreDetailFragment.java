/*
 * Pages through the user's score history from the server into a refreshable list. The first page
 * loads once the enter transition ends, refresh reloads page 1, and load-more asks for the page
 * after the one in the last parsed message. requestPage either replaces the details list or
 * appends to it, and the adapter shares that list. Result code 20000 registers a receiver for a
 * login broadcast, which then either retries page 1 or leaves the screen; code 50000 leaves the
 * screen at once. onDestroyView cancels the latest request and unregisters the receiver.
 */
package com.solranor.dic.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solranor.dic.R;
import com.solranor.dic.adapters.DividerItemDecoration;
import com.solranor.dic.adapters.ScoreDetailAdapter;
import com.solranor.dic.api.ApiRequests;
import com.solranor.dic.api.ResponseCallback;
import com.solranor.dic.bean.ScoreDetail;
import com.solranor.dic.bean.ScoreDetailMessage;
import com.solranor.saqrag.MyLinearLayoutManager;
import com.solranor.dic.utils.StringUtils;
import com.solranor.pagerrecycler.view.RefreshRecycler;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_words)
public class ScoreDetailFragment extends BaseFragment implements ScoreDetailAdapter.ScoreDetailClickListener, RefreshRecycler.LoadListener {

    @ViewInject(R.id.tv_bar_title) private TextView titleView;
    @ViewInject(R.id.rv_words) private RefreshRecycler recyclerView;
    private int pageNo;
    private ScoreDetailAdapter adapter;
    private List<ScoreDetail> details;
    /**
     * The last parsed page; its page number is the base for the next load-more.
     */
    private ScoreDetailMessage message;
    /**
     * Holds only the newest request, so onDestroyView can cancel it if it is still running.
     */
    private Callback.Cancelable request;
    private TransFragment transFragment;
    private LoginReceiver loginReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        titleView.setText(getResources().getString(R.string.bar_title_score_detail));
        setupRecycler();
        return view;
    }

    @Override
    protected void onTransitionEnd() {
        // Starts the first load only after the enter transition, not in onCreateView.
        loadData(false);
    }

    private void setupRecycler() {
        recyclerView.setHasFixedSize(true);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL);
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new ScoreDetailAdapter(getActivity());
        adapter.setItemClickListener(this);
        adapter.setLoadMoreEnabled(true);
        recyclerView.setLoadListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void loadData(final boolean isMore) {
        requestPage(isMore, false);
    }

    private void requestPage(final boolean isMore, boolean isDialog) {
        // Example: after page 3 was parsed, load-more asks for page 4; before any page was parsed
        // it asks for page 1, and a refresh always asks for page 1.
        if (message == null) {
            pageNo = 1;
        } else {
            pageNo = message.getPageNo();
            pageNo++;
        }
        if (!isMore) {
            pageNo = 1;
        }
        RequestParams request = ApiRequests.scoreDetailRequest(getActivity(), pageNo);
        this.request = x.http().post(request, new ResponseCallback(getActivity(), true, isDialog) {
            @Override
            public void success(int result, String resultString) {
                // Stops the indicators before the attached check, so they stop even for a late
                // reply.
                recyclerView.finishRefresh();
                recyclerView.finishLoadMore();
                if (getActivity() == null) {
                    return;
                }
                switch (result) {
                    case 0:
                        // Overwritten on every success, load-more included, so the next page
                        // number follows the latest answer.
                        message = JSON.parseObject(resultString, ScoreDetailMessage.class);
                        if (isMore) {
                            List<ScoreDetail> more = message.getData();
                            // A load-more answer without a list, or before any first page, is dropped.
                            if (details == null || more == null) {
                                return;
                            }
                            // Trims the overlap between the loaded tail and the new page before
                            // appending.
                            removeDuplicates(details, more);
                            details.addAll(more);
                        } else {
                            // A refresh replaces the list object, which is why setDetails rebinds
                            // it below.
                            details = message.getData();
                        }
                        adapter.setDetails(details);
                        // Load-more stays on while the server reports more pages.
                        recyclerView.setLoadEnabled(message.isMore());
                        adapter.notifyDataSetChanged();
                        break;
                    case 20000:
                        registerLoginReceiver();
                        break;
                    case 50000:
                        getActivity().getSupportFragmentManager().popBackStack();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void registerLoginReceiver() {
        if (getActivity() == null) {
            return;
        }
        // Creates and registers the receiver only once, so one login broadcast cannot cause
        // several retries.
        if (loginReceiver == null) {
            loginReceiver = new LoginReceiver();
            getActivity().registerReceiver(loginReceiver, new IntentFilter("com.solranor.intent.action.login"));
        }
    }

    // Drops leading entries of the new page whose ids match the tail of the loaded list
    private void removeDuplicates(List<ScoreDetail> left, List<ScoreDetail> right) {
        // Walks back from the last loaded item while the head of right matches. Example: left ids
        // [7, 8] and right ids [8, 9]: 8 matches 8 and is removed, then 7 does not match 9, so the
        // walk stops and right is left as [9].
        int position = left.size() - 1;
        while (position >= 0) {
            if (right.size() == 0) {
                break;
            }
            if (left.get(position).getId() == right.get(0).getId()) {
                right.remove(0);
            }else {
                break;
            }
            position--;
        }
    }

    @Override
    public void onItemClick(int position) {
        if (details == null) {
            return;
        }
        ScoreDetail detail = details.get(position);
        if (detail == null) {
            return;
        }
        if (transFragment == null) {
            transFragment = new TransFragment();
        }
        transFragment.setQuery(StringUtils.defaultIfEmpty(detail.getSubject(), ""));
        addFragment(transFragment, null);
    }

    @Override
    public void onLoadMore() {
        loadData(true);
    }

    @Override
    public void onRefresh() {
        loadData(false);
    }

    @Event(R.id.iv_back)
    private void backClick(View view) {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the newest request if it is still live when the view goes away.
        if (request != null && !request.isCancelled()) {
            request.cancel();
        }
        if (loginReceiver != null) {
            // Unregisters the receiver and clears the field, so a new view can register a fresh
            // one.
            getActivity().unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
    }

    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A successful login retries page 1 with a progress dialog; a missing or false extra
            // leaves the screen.
            if (intent.getBooleanExtra("IS_SUCCESS_LOGIN", false)) {
                requestPage(false, true);
            }else {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }
}
