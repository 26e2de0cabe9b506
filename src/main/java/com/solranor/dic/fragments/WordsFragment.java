/*
 * Shows a paged word list loaded from requests that subclasses build, under a title that falls
 * back to the app name. The first page loads when the transition ends and on refresh; load more
 * asks for the page after the last response's pageNo, optionally with the last word's id as
 * offset. A code 0 response replaces the list on a first page, or is appended after dropping items
 * that repeat its tail; code 20000 waits for a login broadcast and 50000 pops the back stack.
 * Tapping a word opens a reused TransFragment, and onDestroyView cancels the pending request and
 * unregisters the login receiver.
 */
package com.solranor.dic.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solranor.dic.R;
import com.solranor.dic.adapters.DividerItemDecoration;
import com.solranor.dic.adapters.WordAdapter;
import com.solranor.dic.api.ResponseCallback;
import com.solranor.dic.bean.SearchMessage;
import com.solranor.dic.bean.Word;
import com.solranor.saqrag.MyLinearLayoutManager;
import com.solranor.dic.utils.StringUtils;
import com.solranor.pagerrecycler.view.RefreshRecycler;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_words)
public abstract class WordsFragment extends BaseFragment implements WordAdapter.WordItemClickListener, RefreshRecycler.LoadListener {

    @ViewInject(R.id.rv_words)
    RefreshRecycler wordList;

    @ViewInject(R.id.tv_bar_title)
    private TextView titleView;

    private List<Word> words;
    private WordAdapter adapter;
    private SearchMessage searchResult;
    private int pageNo = 1;

    private Callback.Cancelable requestHandle;
    private TransFragment transFragment;

    /**
     * Returning null makes a load only end the refresh, without a request.
     */
    public abstract RequestParams buildRequestParams();

    public abstract String getTitle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        titleView.setText(StringUtils.defaultIfEmpty(getTitle(), getResources().getString(R.string.app_name)));
        initRecycler();
        return view;
    }

    @Override
    protected void onTransitionEnd() {
        // The first page is loaded only after the enter transition ends, not in onCreateView.
        loadPage(false);
    }

    /**
     * 返回false则使用page加载，返回true使用offset方式加载
     */
    public boolean usesOffsetPaging() {
        // Subclasses override this to send the last word's id as offset with load-more requests.
        return false;
    }

    private void loadPage(final boolean loadMore) {
        requestPage(loadMore, false);
    }

    private void requestPage(final boolean loadMore, final boolean toLogin) {
        // pageNo follows the last parsed response: after a response with pageNo 3, load more asks
        // for 4; refresh and the first load always ask for 1.
        if (searchResult == null) {
            pageNo = 1;
        } else {
            pageNo = searchResult.getPageNo();
            pageNo ++;
        }
        if(!loadMore) {
            pageNo = 1;
        }
        RequestParams params = buildRequestParams();
        if(params == null) {
            // No request is made, so the refresh indicator is stopped here.
            wordList.finishRefresh();
        } else {
            if (usesOffsetPaging() && words != null && words.size() > 0 && loadMore) {
                params.addParameter("offset", words.get(words.size() - 1).getId());
            }
            params.addParameter("page_no", pageNo);
            // Only the latest request handle is kept for onDestroyView to cancel.
            requestHandle = x.http().post(params, new ResponseCallback(getActivity(), true, toLogin) {
                @Override
                public void success(int code, String result) {
                    LogUtil.e("success: " + result);
                    // Both indicators stop before the activity check, so they end even when the
                    // fragment is detached.
                    wordList.finishRefresh();
                    wordList.finishLoadMore();
                    if (getActivity() == null)
                        return;
                    if(code != 0) {
                        // Other non-zero codes only stop the indicators.
                        if(code == 20000) {
                            registerLoginReceiver();
                        } else if (code == 50000) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                        return;
                    }
                    // searchResult is replaced on every parsed response, so it sets the next
                    // pageNo even when the load-more branch below drops the list.
                    searchResult = JSON.parseObject(result, SearchMessage.class);
                    if (searchResult != null) {
                        if (loadMore) {
                            List<Word> list = searchResult.getData();
                            // A load-more result without a list, or with no first page, is dropped.
                            if(words == null || list == null)
                                return;
                            removeDuplicates(words, list);
                            words.addAll(list);
                        } else {
                            // A first page replaces the list, which is null if the response has no
                            // data.
                            words = searchResult.getData();
                        }
                        adapter.setWords(words);
                        // 设置加载更多是否可用
                        wordList.setLoadEnabled(searchResult.isMore());
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void registerLoginReceiver() {
        if (getActivity() == null)
            return;
        // The receiver is registered at most once and stays until onDestroyView, so each later
        // login broadcast reloads page 1.
        if(loginReceiver == null) {
            loginReceiver = new LoginReceiver();
            getActivity().registerReceiver(loginReceiver, new IntentFilter("com.solranor.intent.action.login"));
        }
    }

    private LoginReceiver loginReceiver;

    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getBooleanExtra("IS_SUCCESS_LOGIN", false)) {
                // A successful login retries the first page with toLogin true; a failed one leaves
                // the screen.
                requestPage(false, true);
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * 删除重复项目,当有新加载的列表中出现和内容和旧列表最后一项相同项目时删除新列表项目，
     * 直至不在相同
     *
     * @param oldWords 旧列表
     * @param newWords 新列表
     */
    private void removeDuplicates(List<Word> oldWords, List<Word> newWords) {
        // Walks the old list from its end while the new list's head has the same id, removing the
        // head each time; e.g. old ids ending 7, 8 and new ids 8, 9: 8 matches and is removed,
        // then 7 and 9 differ, leaving 9.
        for(int i = oldWords.size() - 1; i >= 0; i--) {
            if(newWords.size() == 0 || oldWords.get(i).getId() != newWords.get(0).getId())
                break;
            newWords.remove(0);
        }
    }

    private void initRecycler() {
        wordList.setHasFixedSize(true);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        wordList.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        wordList.addItemDecoration(itemDecoration);
        adapter = new WordAdapter(getActivity());
        adapter.setItemClickListener(this);
        adapter.setItemClickable(true);
        wordList.setLoadListener(this);
        wordList.setAdapter(adapter);
    }

    @Override
    public void onLoadMore() {
        loadPage(true);
    }

    @Override
    public void onRefresh() {
        loadPage(false);
    }


    @Override
    public void onItemClick(int position) {
        // A null or empty list ignores taps; position is used directly as an index into words.
        if(words == null || words.size() == 0)
            return;
        String text = words.get(position).getSubject();
        // One TransFragment is reused, getting the tapped word's subject or an empty string.
        if(transFragment == null)
            transFragment = new TransFragment();
        transFragment.setQuery(StringUtils.defaultIfEmpty(text, ""));

        addFragment(transFragment, null);
    }

    public void setItemLongClickListener(WordAdapter.WordItemLongClickListener mListener) {
        adapter.setItemLongClickListener(mListener);
    }

    @Event(R.id.iv_back)
    private void backClick(View view) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Pops a back-stack entry when there is one, otherwise closes the activity.
        if (fragmentManager.getBackStackEntryCount() > 0)
            fragmentManager.popBackStack();
        else
            getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the pending request keeps its callback from touching this fragment's views
        // after they are gone.
        if (requestHandle != null && !requestHandle.isCancelled())
            requestHandle.cancel();
        if(loginReceiver != null) {
            // Cleared after unregistering so a recreated view can register a new receiver.
            getActivity().unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
    }
}
