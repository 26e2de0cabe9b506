/*
 * Shows a paged score ranking from the server and opens a user's detail screen on tap.
 * loadData(true) asks for page 0 and replaces scores, while loadData(false) asks for pageNo + 1
 * and appends to it. Both store the page number the server reports, and the next load-more builds
 * on that number. Load-more stays available only while the server reports more pages. A tap either
 * pops back to an existing UserDetailFragment found by tag or adds a new one tagged with the
 * user's id.
 */
package com.solranor.dic.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solranor.dic.R;
import com.solranor.dic.adapters.DividerItemDecoration;
import com.solranor.dic.adapters.HomeAdapter;
import com.solranor.dic.adapters.ScoreRankAdapter;
import com.solranor.dic.api.ApiRequests;
import com.solranor.dic.api.ResponseCallback;
import com.solranor.dic.bean.Score;
import com.solranor.dic.bean.ScoreMessage;
import com.solranor.saqrag.MyLinearLayoutManager;
import com.solranor.pagerrecycler.view.RefreshRecycler;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_score_rank)
public class ScoreRankFragment extends BaseFragment implements HomeAdapter.WordClickListener, RefreshRecycler.LoadListener {

    @ViewInject(R.id.tv_bar_title) private TextView titleView;
    @ViewInject(R.id.rv_rank) RefreshRecycler recyclerView;
    private ScoreRankAdapter adapter;
    /**
     * The page number from the last reply; it starts at 0, the same page a refresh requests.
     */
    private int pageNo = 0;
    private List<Score> scores;
    private Callback.Cancelable request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        titleView.setText(getResources().getString(R.string.bar_extend_score_rank));
        setupRecycler();
        return view;
    }

    @Override
    protected void onTransitionEnd() {
        // The first load is a refresh and runs after the enter transition.
        loadData(true);
    }

    private void setupRecycler(){
        recyclerView.setHasFixedSize(true);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL);
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new ScoreRankAdapter(getActivity());
        adapter.setWordClickListener(this);
        adapter.setLoadMoreEnabled(true);
        recyclerView.setLoadListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void loadData(final boolean isRefresh) {
        // Example: with pageNo 2 after a reply, load-more requests page 3; a refresh always
        // requests page 0.
        RequestParams request = isRefresh ? ApiRequests.scoreRankRequest(getActivity(), 0, null) : ApiRequests.scoreRankRequest(getActivity(), pageNo + 1, null);
        this.request = x.http().post(request, new ResponseCallback(getActivity(), true, false) {
            @Override
            public void success(int result, String resultString) {
                LogUtil.e("ScoreRank: " + resultString);
                // Stops the indicators before the attached check, so they stop even for a late
                // reply.
                recyclerView.finishRefresh();
                recyclerView.finishLoadMore();
                if (getActivity() == null) {
                    return;
                }
                // Only code 0 updates the list; any other code just stops the indicators.
                switch (result) {
                    case 0:
                        ScoreMessage message = JSON.parseObject(resultString, ScoreMessage.class);
                        // A reply that parses to null is dropped.
                        if (message == null) {
                            return;
                        }
                        if(isRefresh) {
                            scores = message.getData();
                        } else {
                            List<Score> more = message.getData();
                            // A load-more answer without a list, or before any list, is dropped.
                            if (scores == null || more == null) {
                                return;
                            }
                            scores.addAll(more);
                        }
                        // Taken from the reply on refresh as well, so load-more follows the
                        // server's numbering.
                        pageNo = message.getPageNo();
                        adapter.setScores(scores);
                        // Load-more stays on while the server reports more pages.
                        recyclerView.setLoadEnabled(message.isMore());
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }

    @Event(R.id.iv_back)
    private void backClick(View view) {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a request still in flight when the view is torn down.
        if (request != null && !request.isCancelled()) {
            request.cancel();
        }
    }

    @Override
    public void onWordClick(int position) {
        if (scores == null || scores.get(position) == null) {
            return;
        }
        // Builds the tag from a fixed prefix and the user's id, the same tag addFragment uses
        // below, so each user has at most one detail fragment tagged this way.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("UserDetailFragment" + scores.get(position).getBainu_id());
        if (fragment != null) {
            // Pops inclusively back to the fragment's recorded child back stack entry; when the
            // value is -1, nothing is popped.
            if (((UserDetailFragment) fragment).childBackStackId != -1) {
                getActivity().getSupportFragmentManager().popBackStack(((UserDetailFragment) fragment).childBackStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } else {
            UserDetailFragment userDetailFragment = new UserDetailFragment();
            userDetailFragment.setUserId(scores.get(position).getBainu_id());
            addFragment(userDetailFragment, "UserDetailFragment" + scores.get(position).getBainu_id());
        }
    }

    @Override
    public void onLoadMore() {
        loadData(false);
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }
}
