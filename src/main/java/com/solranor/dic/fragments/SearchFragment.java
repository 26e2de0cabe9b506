/*
 * Drives a search screen: while the box is empty, the list shows stored History subjects newest
 * first, plus a section of hot-search tags. Once text is typed, each change sends a server search,
 * and the result subjects replace the list. wordList is the one list given to SearchAdapter in
 * both modes: refreshHistoryData refills it from historyList, refreshSearchData refills it from
 * words, and showingSuggestions records which of the two ran last. Tapping a row or a tag, or
 * pressing the keyboard action, goes through showTranslation. It adds a TransFragment on the back
 * stack and hides this fragment, so going back fires onHiddenChanged, which reloads history.
 */
package com.solranor.dic.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.hhl.library.FlowTagLayout;
import com.hhl.library.OnTagClickListener;
import com.solranor.dic.R;
import com.solranor.dic.account.DbConfig;
import com.solranor.dic.activities.BaseActivity;
import com.solranor.dic.adapters.HotSearchAdapter;
import com.solranor.dic.adapters.SearchAdapter;
import com.solranor.dic.api.ApiRequests;
import com.solranor.dic.api.ResponseCallback;
import com.solranor.dic.bean.History;
import com.solranor.dic.bean.SearchMessage;
import com.solranor.dic.bean.Word;
import com.solranor.dic.utils.StringUtils;
import com.solranor.dic.utils.ToastUtils;
import com.solranor.dic.views.SearchEditText;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.fragment_search)
public class SearchFragment extends BaseFragment implements AbsListView.OnScrollListener, SearchAdapter.SearchItemDeleteListener {

    @ViewInject(R.id.lv_search)
    private ListView lv_search;

    @ViewInject(R.id.et_search)
    private SearchEditText et_search;

    @ViewInject(R.id.fl_hot_search)
    private FlowTagLayout fl_hot_search;

    @ViewInject(R.id.ll_hot_search)
    private LinearLayout ll_hot_search;

    @ViewInject(R.id.tv_hot_search)
    private TextView tv_hot_search;

    /** 搜索结果 */
    private List<Word> words;

    /** 搜索的显示 */
    private List<String> wordList = new ArrayList<>();

    /** 历史记录集合 */
    private List<History> histories;

    /**
     * Built in initRecyclerView; queryHistory, the text watcher and onItemDelete all call into it,
     * so it has to exist before any of them run.
     */
    private SearchAdapter adapter;

    private BaseActivity activity;

    /**
     * One TransFragment is reused for every lookup, and showTranslation does nothing while this
     * instance is still added.
     */
    private TransFragment transFragment;

    /** 热搜的json数据 */
    private String hotSearch;

    /** 网络搜索热搜接口返回的数据解析后的集合 */
    private List<String> netHot;

    /**
     * Keeps the last hot-search JSON under the key netInterfaceHotSearch, so tags can be drawn at
     * once before the server answers.
     */
    private SharedPreferences sp_net_interface;

    /**
     * True when wordList holds search results and false when it holds history; list taps pass it
     * as isNet, so only result rows give TransFragment setForceRefresh(true).
     */
    private boolean showingSuggestions;

    private HotSearchAdapter hotSearchAdapter;

    /**
     * Updated by the text watcher on every change; a search reply that arrives after the box was
     * emptied sees true and is discarded instead of overwriting the history list.
     */
    private boolean inputIsNull;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the fragment is shown again, for example when the back stack pops the
        // transaction from showTranslation that hid it; history is re-read from the database, and
        // the hot section and keyboard come back.
        if (!hidden) {
            ll_hot_search.setVisibility(View.VISIBLE);
            queryHistory();
            showInput(true);
        }
    }

    /**
     * Rows from the last successful read in queryHistory, the source that refreshHistoryData
     * copies subjects from.
     */
    private List<History> historyList;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        netHot = new ArrayList<>();
        sp_net_interface = getActivity().getSharedPreferences("Net_interface_Share", Context.MODE_PRIVATE);
        activity = (BaseActivity) getActivity();
        lv_search.setOnScrollListener(this);
        showInput(true);
        // true also fetches fresh hot-search data from the server after the cached copy is drawn.
        loadHotSearch(true);
        // initRecyclerView must run before queryHistory, which calls adapter methods; showInput
        // above only posts a step that runs 200 ms later, after the adapter exists.
        initRecyclerView();
        queryHistory();
    }

    /**
     * 查询数据库的"历史"数据，转化成显示的格式集合，更新adapter
     */
    private void queryHistory() {
        try {
            DbManager db = x.getDb(DbConfig.daoConfig);
            // true sorts by create_time descending, newest first; if the read throws, historyList
            // keeps its earlier rows and the list is rebuilt from those.
            historyList = db.selector(History.class).orderBy("create_time", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        refreshHistoryData();
        adapter.setMode(1);
        adapter.setItems(wordList);
        adapter.setItemDeleteListener(this);
        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新历史记录的数据
     */
    private void refreshHistoryData() {
        // Until a read has succeeded, this returns without touching wordList, so the adapter keeps
        // whatever wordList already held.
        if (historyList == null || wordList == null) {
            return;
        }
        wordList.clear();
        showingSuggestions = false;
        for (History his : historyList) {
            wordList.add(his.getSubject());
        }
    }

    @Override
    public void onItemDelete(int position) {
        if (wordList == null) {
            return;
        }
        // position indexes wordList directly and must be below its size.
        String word = wordList.get(position);
        if (TextUtils.isEmpty(word)) {
            return;
        }
        // Deletes every History row whose subject equals the word, so duplicate rows for one
        // subject all go at once.
        WhereBuilder whereBuilder = WhereBuilder.b("subject", "=", word);
        try {
            DbManager db = x.getDb(DbConfig.daoConfig);
            db.delete(History.class, whereBuilder);
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            // The row leaves the list in finally, even when the delete throws; remove(Object)
            // drops only the first matching entry.
            if (wordList.contains(word)) {
                wordList.remove(word);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取热搜
     */
    private void loadHotSearch(boolean getNet) {
        // 加载本地的json
        hotSearch = sp_net_interface.getString("netInterfaceHotSearch", "");
        // An empty cache skips this block and leaves the tag section as it was, until the network
        // reply stores data and calls back here.
        if (!TextUtils.isEmpty(hotSearch)) {
            parseHotSearch(hotSearch);

            fl_hot_search.setMaxLineCount(2);
            // Each call that finds cached data builds a new adapter and listener, so the tags
            // always come from the netHot just parsed.
            hotSearchAdapter = new HotSearchAdapter(getActivity());
            fl_hot_search.setAdapter(hotSearchAdapter);
            fl_hot_search.setOnTagClickListener(new OnTagClickListener() {
                @Override
                public void onItemClick(FlowTagLayout parent, View view, int position) {
                    // Ignores a tag position outside netHot, since netHot can be refilled by a
                    // later parse.
                    if (netHot == null || netHot.size() <= position) {
                        return;
                    }
                    String word = netHot.get(position);
                    showTranslation(word, true);
                }
            });
            // Header and tags are hidden together when parsing kept no subject, e.g. when every
            // hot subject is longer than six characters.
            if (netHot == null || netHot.isEmpty()) {
                tv_hot_search.setVisibility(View.GONE);
                fl_hot_search.setVisibility(View.GONE);
            } else {
                tv_hot_search.setVisibility(View.VISIBLE);
                fl_hot_search.setVisibility(View.VISIBLE);
            }
            hotSearchAdapter.setWords(netHot);
        }
        if (hotSearchAdapter != null) {
            hotSearchAdapter.notifyDataSetChanged();
        }
        // Only the call from onViewCreated passes true; the reply's call passes false, so one
        // fetch never triggers another.
        if (getNet) {
            getHotSearchInNet();
        }
    }

    /**
     * 网络获取热搜
     */
    private void getHotSearchInNet() {
        RequestParams params = ApiRequests.hotRequest(getActivity());
        x.http().post(params, new ResponseCallback(getActivity(), false, false, false) {
            @Override
            public void success(int resultCode, String json) {
                // The reply can arrive after the fragment has left its activity; in that case
                // nothing is stored or drawn.
                if (getActivity() == null) {
                    return;
                }
                switch (resultCode) {
                    case 0:
                        // The JSON is stored on result code 0 but drawn now only when nothing was
                        // cached at first; otherwise the new tags appear the next time
                        // onViewCreated reads the cache.
                        sp_net_interface.edit().putString("netInterfaceHotSearch", json).apply();
                        if (TextUtils.isEmpty(hotSearch)) {
                            loadHotSearch(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Fills netHot with hot subjects of at most six characters, in server order, stopping at ten.
     * Example: 15 words, 11 of them with six characters or fewer, give the first 10 of those 11. A
     * null message or null data leaves netHot with its previous entries.
     */
    private void parseHotSearch(String json) {

        SearchMessage hotSearchMessage = JSON.parseObject(json, SearchMessage.class);
        if (hotSearchMessage == null) {
            return;
        }
        List<Word> words = hotSearchMessage.getData();
        if (words == null) {
            return;
        }

        netHot.clear();
        for (int i = 0; i < words.size(); i++) {
            Word word = words.get(i);
            if (word.getSubject().length() <= 6) {
                netHot.add(word.getSubject());
                if (netHot.size() >= 10) {
                    return;
                }
            }
        }
    }

    /**
     * 方法描述：显示键盘
     */
    private void showInput(final boolean isShow) {
        // Focus is taken right away, so the keyboard request in the delayed step has a focused
        // view to attach to.
        et_search.setFocusable(true);
        et_search.setFocusableInTouchMode(true);
        et_search.requestFocus();

        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                InputMethodManager inputManager = (InputMethodManager) et_search
                        .getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (isShow) {
                    inputManager.showSoftInput(et_search, 0);
                } else {
                    inputManager.showSoftInput(et_search, 0);
                }
                // Setting the text fires the text watcher; a null or empty query becomes "", which
                // takes the empty-input branch and shows history. The text is then selected, so
                // the next keystroke replaces it.
                setSearchText(query);
                return false;

            }
        });
        // Runs the keyboard and text step 200 ms later, on the looper of the thread that called
        // showInput.
        handler.sendEmptyMessageDelayed(0, 200);
    }

    /**
     * 方法描述：点击之后的操作，显示翻译页
     */
    private void showTranslation(String word, boolean isNet) {
        // Empty words, such as whitespace-only input after trimming, stop here with no navigation.
        if (TextUtils.isEmpty(word)) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);

        if (transFragment == null) {
            transFragment = new TransFragment();
        }
        // A second quick tap finds the shared TransFragment still added and returns, because
        // adding an already added fragment makes FragmentManager throw.
        if (transFragment.isAdded()) {
            return;
        }
        transFragment.setQuery(word);
        transFragment.setForceRefresh(isNet);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.trans_in,
                R.anim.trans_out, R.anim.pop_in, R.anim.pop_out);
        fragmentTransaction.addToBackStack(null);
        // Hiding instead of replacing keeps this view, its text and its list alive; popping this
        // back stack entry shows it again and triggers onHiddenChanged(false).
        fragmentTransaction.hide(this);
        fragmentTransaction.add(R.id.frame_layout_home, transFragment, "FRAGMENT_TAG_TRANS");
        // commitAllowingStateLoss lets the commit run even after the activity saved its state,
        // where commit would throw; such a transaction can be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Text that showInput's delayed step puts in the box; setSearchText turns null into "".
     */
    private String query;

    /**
     * Allows one search request at a time: set false when a request is sent, and true again when
     * its success callback runs.
     */
    private boolean sendFinish = true;

    /**
     * 监听edittext变化
     */
    @Event(value = R.id.et_search, type = TextWatcher.class, setter = "addTextChangedListener", method = "onTextChanged")
    private void onTextChangedEvent(final CharSequence string, int start, int before, int count) {
        // Empty or whitespace-only text switches to history mode: hot tags are shown, old results
        // are dropped and wordList is rebuilt from historyList.
        if (TextUtils.isEmpty(string) || String.valueOf(string).trim().equals("")) {
            inputIsNull = true;
            ll_hot_search.setVisibility(View.VISIBLE);
            if (words != null) {
                words.clear();
            }
            refreshHistoryData();
            adapter.setMode(1);
            adapter.setItems(wordList);
            adapter.notifyDataSetChanged();
            return;
        }
        inputIsNull = false;
        ll_hot_search.setVisibility(View.GONE);

        // Redraws the previous results at once; they stay on screen until the new reply arrives.
        adapter.setMode(0);
        refreshSearchData();
        adapter.setItems(wordList);
        adapter.notifyDataSetChanged();
        // While a request is in flight, later changes send nothing, and the reply catches up.
        // Example: typing a then ab sends only a; when its reply comes, a differs from ab, so the
        // watcher reruns for ab and the reply for a is discarded.
        if (sendFinish) {
            sendFinish = false;
            final String keyword = String.valueOf(string).trim();
            RequestParams params = ApiRequests.searchRequest(getActivity(), keyword);
            x.http().post(params, new ResponseCallback(getActivity(), false, false, false) {
                @Override
                public void success(int resultCode, String json) {
                    sendFinish = true;
                    // Text was emptied while waiting, so the reply is discarded and the keyword
                    // highlight is reset.
                    if (inputIsNull) {
                        if (words != null) {
                            words.clear();
                        }
                        adapter.setSearchKeyword(null);
                        return;
                    }
                    if (getActivity() == null) {
                        return;
                    }
                    // Typed on while this request ran: search again for the text shown now.
                    if (!keyword.equals(String.valueOf(et_search.getText()).trim())) {
                        // This sends a fresh request, because sendFinish was set back to true at
                        // the top of this callback.
                        onTextChangedEvent(et_search.getText(), 0, 0, 0);
                        return;
                    }
                    switch (resultCode) {
                        case 0:
                        // Result codes 0 and 10000 are handled alike; any other code leaves the
                        // list unchanged.
                        case 10000: {
                            SearchMessage searchMessage = JSON.parseObject(json, SearchMessage.class);
                            if (searchMessage == null) {
                                return;
                            }
                            int t = searchMessage.getT();
                            // t 0 takes the returned words as results; t 1 empties them and hands
                            // the typed text to the adapter as keyword; any other t keeps the
                            // previous words.
                            if (t == 0) {
                                words = searchMessage.getWords();
                                adapter.setSearchKeyword(null);
                            } else if (t == 1) {
                                if (words != null) {
                                    words.clear();
                                }
                                // Uses string captured at the call; it matches the box text here
                                // because the mismatch check above passed.
                                adapter.setSearchKeyword(String.valueOf(string).trim());
                            }
                            refreshSearchData();
                            adapter.setMode(0);
                            adapter.setItems(wordList);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * 用搜索结果刷新显示的数据
     */
    private void refreshSearchData() {
        // Rebuilds wordList from words, or leaves it empty when words is null, and marks it as
        // results so taps pass true as isNet.
        wordList.clear();
        showingSuggestions = true;
        if (words != null) {
            for (Word word : words) {
                wordList.add(word.getSubject());
            }
        }
    }

    /**
     * 数据更新适配器
     */
    private void initRecyclerView() {
        adapter = new SearchAdapter(getActivity());
        lv_search.setAdapter(adapter);
    }

    /*
     * listView的监听事件
     */
    @Event(value = R.id.lv_search, type = AdapterView.OnItemClickListener.class)
    private void listItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 with an empty wordList translates the typed text itself, e.g. after a t 1
        // reply emptied the results.
        if (position == 0 && wordList.size() == 0) {
            showTranslation(String.valueOf(et_search.getText()).trim(), showingSuggestions);
        } else if (position < wordList.size()) {
            showTranslation(wordList.get(position), showingSuggestions);
        } else {
            // Any position at or past wordList's size, in either mode, deletes every History row
            // and empties the list. Example: with three entries, position 3 clears all history.
            try {
                DbManager db = x.getDb(DbConfig.daoConfig);
                db.delete(History.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            wordList.clear();
            if (histories != null) {
                histories.clear();
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 让软键盘的搜索键生效
     */
    @Event(value = R.id.et_search, type = TextView.OnEditorActionListener.class, setter = "setOnEditorActionListener", method = "onEditorAction")
    private boolean searchClick(TextView v, int actionId, KeyEvent event) {
        // Acts on the keyboard's send action or an Enter key; when the event is null, as for
        // editor actions, it counts as key-up.
        if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            switch (event != null ? event.getAction() : KeyEvent.ACTION_UP) {
                // Enter arrives as down then up; only up acts, and returning true for both
                // consumes them.
                case KeyEvent.ACTION_DOWN:
                    break;
                case KeyEvent.ACTION_UP:
                    // 点击搜索键之后的操作
                    Editable text = et_search.getText();
                    // The check uses the untrimmed text, so "   " passes here and is then stopped
                    // in showTranslation once trimmed to empty.
                    if (TextUtils.isEmpty(text)) {
                        ToastUtils.showVerticalToast(getActivity(), "", Toast.LENGTH_LONG);
                        break;
                    }
                    showTranslation(text.toString().trim(), true);
                    break;
                default:
                    break;

            }
            return true;
        }
        return false;
    }

    private void setSearchText(String text) {
        et_search.setSelectAllOnFocus(true);
        et_search.setText(StringUtils.defaultIfEmpty(text, ""));
        et_search.selectAll();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.hideActionBar();
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The decor view's token closes the keyboard whichever view holds focus.
            imm.hideSoftInputFromWindow(getActivity().getWindow()
                    .getDecorView().getWindowToken(), 0);
        }
    }

    @Event(value = R.id.tv_return)
    private void backClick(View v) {
        getActivity().getSupportFragmentManager().popBackStack();
    }


    @Event(value = R.id.et_search, type = SearchEditText.RightClickListener.class, setter = "setRightClickListener", method = "onRightClick")
    private void deleteTextEvent() {
        // Clearing the box fires the text watcher's empty branch, which restores history and the
        // hot section.
        et_search.setText("");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Only the start of a touch-driven scroll closes the keyboard; flings and the idle state
        // are ignored.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

}
