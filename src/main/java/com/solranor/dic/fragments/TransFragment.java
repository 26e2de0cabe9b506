/*
 * Shows one word with its translations in a horizontal, paged list, and lets the user vote, veto,
 * report, edit descriptions, add translations, favorite or share. Loading starts in
 * onTransitionEnd and onRefresh through reloadWord; its response goes through handleResponse into
 * applyResult, which binds the header with bindWordHeader and replaces or extends mTranslations,
 * while onLoadMore asks for the next page and merges it. When the search finds nothing, the user
 * may add a description in a child fragment, and that text comes back through onResult to addWord.
 * Broadcast receivers are registered before other activities start, and their results flow back
 * into applyResult or the current translation; onDestroyView cancels pending requests and
 * unregisters whatever is still registered.
 */
package com.solranor.dic.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.dic.R;
import com.solranor.dic.activities.AddTransActivity;
import com.solranor.dic.activities.BrowserActivity;
import com.solranor.dic.activities.FixTransDescActivity;
import com.solranor.dic.activities.ReportActivity;
import com.solranor.dic.adapters.DividerItemDecoration;
import com.solranor.dic.adapters.TransAdapter;
import com.solranor.dic.api.ApiRequests;
import com.solranor.dic.api.ResponseCallback;
import com.solranor.dic.bean.SearchMessage;
import com.solranor.dic.bean.Translation;
import com.solranor.dic.bean.Word;
import com.solranor.dic.utils.ImageOptionsUtils;
import com.solranor.saqrag.MyLinearLayoutManager;
import com.solranor.dic.utils.ResultCallback;
import com.solranor.dic.utils.StringUtils;
import com.solranor.dic.utils.ToastUtils;
import com.solranor.dic.views.EditTransMenu;
import com.solranor.dic.views.ErrorDialog;
import com.solranor.pagerrecycler.view.RefreshRecycler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_trans)
public class TransFragment extends BaseFragment implements View.OnTouchListener, TransAdapter.TransItemClickListener,
        ResultCallback<String>, RefreshRecycler.LoadListener

{

    /**
     * Shows the word's subject; bindWordHeader writes the same text into the bar title.
     */
    @ViewInject(R.id.tv_subject)
    private TextView tvSubject;

    /**
     * Horizontal list of translations. Pull-to-refresh calls onRefresh, and reaching the end calls
     * onLoadMore once applyResult has enabled loading.
     */
    @ViewInject(R.id.rv_translation)
    private RefreshRecycler rvTranslations;

    /**
     * 头像
     */
    @ViewInject(R.id.iv_icon)
    private CircleImageView ivIcon;

    /**
     * 词条搜索次数
     */
    @ViewInject(R.id.tv_view)
    private TextView tvSearchNum;

    /**
     * Favorite count of the word, filled by bindWordHeader from getFavorite_count().
     */
    @ViewInject(R.id.tv_collect)
    private TextView tvCollectNum;

    /**
     * 翻译数量
     */
    @ViewInject(R.id.tv_trans)
    private TextView tvTransNum;

    /**
     * 标题栏标题
     */
    @ViewInject(R.id.tv_bar_title)
    private TextView tvBarTitle;

    /**
     * 该词条数据面板
     */
    @ViewInject(R.id.ll_word)
    private RelativeLayout llWord;

    /**
     * 暂无翻译提示
     */
    @ViewInject(R.id.vt_no_translated)
    private VerticalTextView vtTranslatedHint;

    /**
     * 菜单按钮
     */
    @ViewInject(R.id.iv_done)
    private ImageView ivMenu;

    /**
     * 头部栏，菜单弹窗的锚点
     */
    @ViewInject(R.id.ll_top)
    private LinearLayout llTop;

    /**
     * 分享弹窗的父布局
     */
    @ViewInject(R.id.ll_pop_parent)
    private FrameLayout llPopParent;

    /**
     * 该词条描述
     */
    @ViewInject(R.id.tv_word_desc)
    private TextView tvWordDesc;

    /**
     * 该词条描述切换显示
     */
    @ViewInject(R.id.tv_open)
    private TextView tvWordDescToggle;

    /**
     * 词条描述面板
     */
    @ViewInject(R.id.ll_word_desc)
    private LinearLayout llWordDescLayout;

    /**
     * 翻译列表所在的布局，调整列表上边距
     */
    @ViewInject(R.id.rl_recycler)
    private RelativeLayout rlTranslations;

    /**
     * 页码
     */
    private int mPage = 1;
    /**
     * 搜索词条
     */
    private Word mWord;
    /**
     * 搜索字符串
     */
    private String query;
    /**
     * 是否强制刷新
     */
    private boolean forceRefresh = false;

    /**
     * 翻译列表
     */
    private List<Translation> mTranslations;
    /**
     * 翻译适配器
     */
    private TransAdapter mTransAdapter;

    /**
     * 用于监听该词条描述的宽度
     */
    private ViewTreeObserver descTreeObserver;
    /**
     * Kept in a field so that the same instance can be added in measureDescription and later
     * removed, either by itself or in onDestroyView.
     */
    private DescWidthListener descWidthListener;

    /**
     * 用于监听父词条面板的高度
     */
    private ViewTreeObserver wordBarTreeObserver;
    /**
     * Kept for the same reason as descWidthListener: observeBarLayout adds it, and it is removed
     * on its first pre-draw or in onDestroyView.
     */
    private BarLayoutListener barLayoutListener;

    /**
     * 用于添加翻译或修改翻译描述后更新列表
     */
    private TransUpdateReceiver transBR;

    /**
     * 菜单栏
     */
    private PopupWindow menuEditTrans;

    /**
     * 当前操作的翻译
     */
    private Translation currentTrans;

    /**
     * 用于用户登录后显示添加含义页面
     */
    private LoginReceiver loginBR;

    /**
     * 是否加载数据中，加载中不切换词条描述的展开收起
     */
    private boolean isLoading = false;

    /**
     * Handles of in-flight requests, cancelled in onDestroyView so their callbacks do not run
     * against a destroyed view; reloadWord sets this one.
     */
    private Callback.Cancelable refreshCallback;
    /**
     * Set by onLoadMore; each new page request overwrites it, so only the latest one can be
     * cancelled.
     */
    private Callback.Cancelable loadMoreCallback;

    /**
     * Receives the description typed in the AddWordDescFragment that showAddWordDesc creates with
     * this fragment as its callback, and sends it to the server with the current query.
     */
    @Override
    public void onResult(String result) {
        addWord(result);
    }

    /**
     * Must be set before reloadWord runs; with an empty or null query, reloadWord, onLoadMore and
     * the help button send no request.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Only the next reloadWord reads this flag and then resets it to false, so each call forces a
     * single refresh.
     */
    public void setForceRefresh(boolean isRefresh) {
        forceRefresh = isRefresh;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view from super.onCreateView is returned unchanged; the injected fields are used
        // right after it, so they must be set by then.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The header panel and the no-translation hint stay hidden until applyResult has a word to
        // bind.
        llWord.setVisibility(View.GONE);
        vtTranslatedHint.setVisibility(View.GONE);
        // The bar's right button becomes the menu opener handled by onMenuClick.
        ivMenu.setVisibility(View.VISIBLE);
        ivMenu.setImageResource(R.drawable.bar_more);
        ivMenu.setClickable(true);
        initListView();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //设置标题栏不可获得焦点
        tvBarTitle.setFocusable(false);
    }

    /**
     * 发送请求并显示返回的词条
     */
    public void addWord(String description) {
        // An empty or null query is sent as an empty string instead of null.
        RequestParams requestParams = ApiRequests.addWordRequest(getActivity(),
                StringUtils.defaultIfEmpty(query, ""), description);
        // On code 0 the body is parsed and applied like a search result when getT() is 0; any
        // other getT() value shows its getM() text, or a generic error, and closes this page. Code
        // 20000 only registers the login receiver, whose broadcast later opens the description
        // form or closes the page. Any other code pops the back stack without a message.
        x.http().post(requestParams, new ResponseCallback(getActivity(), true, true) {
            @Override
            public void success(int code, String result) {
                // The activity may be gone by the time the response arrives; showError then does
                // nothing, because it checks the activity as well.
                if (getActivity() == null) {
                    showError();
                    return;
                }
                if (code == 0) {
                    if (TextUtils.isEmpty(result)) {
                        showError();
                        return;
                    }
                    SearchMessage searchMessage = JSON.parseObject(result, SearchMessage.class);
                    if (searchMessage == null) {
                        showError();
                    } else if (searchMessage.getT() == 0) {
                        applyResult(result, false);
                    } else {
                        ToastUtils.showVerticalToast(getActivity(),
                                StringUtils.defaultIfEmpty(searchMessage.getM(),
                                        getString(R.string.un_known_err)),
                                Toast.LENGTH_SHORT);
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                } else if (code == 20000) {
                    registerLoginReceiver();
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        FragmentManager manager = activity.getSupportFragmentManager();
                        if (manager != null) {
                            manager.popBackStack();
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 词条描述展开时，触摸列表则收起词条描述
        if (tvWordDesc.getMaxLines() > 1) {
            // getMaxLines() above 1 means the description was expanded to Integer.MAX_VALUE lines.
            // Null is passed because the toggle method does not use its view.
            openOrCloseWordDescClick(null);
        }
        // Returning false leaves the event unconsumed, so the list still scrolls and handles
        // clicks.
        return false;
    }

    @Event(R.id.iv_audio)
    private void wordHelpClick(View view) {
        // Opens BrowserActivity on the wiki URL built from the query and passes a javascript:
        // snippet under EXTRA_JA with it; without a query nothing happens.
        if (!TextUtils.isEmpty(query)) {
            Intent intent = new Intent();
            intent.putExtra("adUrl", ApiRequests.wikiUrl(query));
            intent.putExtra("EXTRA_JA", "javascript:$('.wrap .wrap-ft').remove();$('.wrap .wrap-hd').remove();");
            intent.setClass(getActivity(), BrowserActivity.class);
            startActivity(intent);
        }
    }

    @Event(value = R.id.iv_back)
    private void backClick(View view) {
        goBack();
    }

    /**
     * 初始化列表view和控件属性
     */
    private void initListView() {
        // Both the MyLinearLayoutManager and the divider decoration are horizontal, so
        // translations sit side by side.
        rvTranslations.setHasFixedSize(true);
        rvTranslations.setLayoutManager(new MyLinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        //添加分割线
        rvTranslations.addItemDecoration(new DividerItemDecoration(getActivity(),
                LinearLayoutManager.HORIZONTAL));
        //设置监听器
        rvTranslations.setLoadListener(this);
        // The adapter starts empty and receives its list from applyResult; mode 0 and compact are
        // settings read by TransAdapter.
        mTransAdapter = new TransAdapter(getActivity());
        mTransAdapter.setOnClickListener(this);
        mTransAdapter.setMode(0);
        mTransAdapter.setCompact(true);
        rvTranslations.setAdapter(mTransAdapter);
        // The touch listener lets a touch on the list collapse an expanded description (see
        // onTouch).
        rvTranslations.setOnTouchListener(this);
        rvTranslations.setClickable(true);
    }

    /**
     * 发送请求，重新加载当前词条
     */
    private void reloadWord() {
        // isLoading blocks the description toggle until the response arrives. The page counter
        // restarts at 1 because a reload replaces the whole list.
        isLoading = true;
        mPage = 1;
        if (!TextUtils.isEmpty(query)) {
            RequestParams requestParams = ApiRequests.searchQueryRequest(getActivity(), query, mPage, forceRefresh);
            //每次使用都只生效一次
            forceRefresh = false;
            // The handle is kept for cancellation. finishRefresh and clearing isLoading run for
            // every code, but only code 0 with a live activity goes on to handleResponse.
            refreshCallback = x.http().post(requestParams, new ResponseCallback(getActivity(), false, false) {
                @Override
                public void success(int code, String result) {
                    rvTranslations.finishRefresh();
                    isLoading = false;
                    if (getActivity() != null) {
                        if (code == 0) {
                            handleResponse(code, query, result);
                        }
                    }
                }
            });
        }
    }

    /**
     * An empty body shows a generic error and closes the page. A getT() of 1 asks whether to add
     * the word: yes opens the description form, no closes the page. A getT() of 0 applies the
     * result, and other values show getM() or a generic error and close the page. A null parse
     * does nothing.
     */
    private void handleResponse(int code, final String query, String result) {
        if (TextUtils.isEmpty(result)) {
            ToastUtils.showVerticalToast(getActivity(),
                    getString(R.string.un_known_err),
                    Toast.LENGTH_SHORT);
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            SearchMessage searchMessage = JSON.parseObject(result, SearchMessage.class);
            if (searchMessage != null) {
                int key = searchMessage.getT();
                if (key == 1) {
                    ErrorDialog.showConfirmDialog(getActivity(), getString(R.string.no_word), getString(R.string.yes), getString(R.string.no), new ErrorDialog.ErrorDialogListener() {
                        @Override
                        public void onResult(boolean confirm) {
                            if (confirm) {
                                showAddWordDesc(query);
                            } else {
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        }
                    });
                } else if (key == 0) {
                    applyResult(result, false);
                } else {
                    ToastUtils.showVerticalToast(getActivity(), StringUtils.
                                    defaultIfEmpty(searchMessage.getM(), getString(R.string.un_known_err)),
                            Toast.LENGTH_SHORT);
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        }
    }

    /**
     * 显示所搜索词添加描述的fragment
     */
    private void showAddWordDesc(String query) {
        // The new fragment gets the query as its word and this fragment as its result callback,
        // which is how onResult later reaches addWord.
        AddWordDescFragment addTransFragment = new AddWordDescFragment();
        addTransFragment.setWord(query);
        addTransFragment.setCallback(TransFragment.this);
        addFragment(addTransFragment, null);
    }

    /**
     * 注册登录广播
     */
    private void registerLoginReceiver() {
        // Registers at most once: while loginBR is set, repeated 20000 responses add no more
        // receivers. onDestroyView unregisters it.
        if (getActivity() != null) {
            if (loginBR == null) {
                loginBR = new LoginReceiver();
                getActivity().registerReceiver(loginBR, new IntentFilter("com.solranor.intent.action.login"));
            }
        }
    }

    /**
     * 显示未知异常
     */
    private void showError() {
        // Without an activity nothing happens; otherwise a generic error toast is shown and the
        // top back-stack entry is popped.
        if (getActivity() != null) {
            ToastUtils.showVerticalToast(getActivity(),
                    getString(R.string.un_known_err),
                    Toast.LENGTH_SHORT);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onItemClick(int type, final Translation trans, int position) {
        // The item is read from mTranslations by position and kept in currentTrans, which the
        // request callbacks and TransUpdateReceiver change later.
        currentTrans = mTranslations.get(position);
        switch (type) {
            //赞同
            case 0:
                // Vote (type 0): the request is posted first, then the state is toggled locally at
                // once. The callback runs later and, on a nonzero code, toggles the vote again to
                // undo the local change.
                RequestParams voteRequest = ApiRequests.voteRequest(getActivity(), String.valueOf(trans.getId()), String.valueOf(mWord.getId()));
                //请求失败时恢复状态
                x.http().post(voteRequest, new ResponseCallback(getActivity(), true, false) {
                    @Override
                    public void success(int code, String result) {
                        // Runs after the local toggle below, so on failure it flips the
                        // already-toggled state back; for example, 6 and voted returns to 5 and
                        // not voted.
                        if (getActivity() != null && code != 0) {
                            int vote = currentTrans.getVote_count();
                            if (currentTrans.isVote()) {
                                currentTrans.setVote_count(vote - 1);
                                currentTrans.setVote(false);
                            } else {
                                currentTrans.setVote_count(vote + 1);
                                currentTrans.setVote(true);
                            }
                            mTransAdapter.notifyDataSetChanged();
                        }
                    }
                });
                // Example: vote_count 5, not voted, vetoed with veto_count 2, becomes vote_count
                // 6, voted, not vetoed, veto_count 1. Voting again drops it to 5 and unvoted and
                // leaves the veto alone.
                int vote = currentTrans.getVote_count();
                if (currentTrans.isVote()) {
                    currentTrans.setVote_count(vote - 1);
                    currentTrans.setVote(false);
                } else {
                    currentTrans.setVote_count(vote + 1);
                    currentTrans.setVote(true);
                    if (currentTrans.isVeto()) {
                        currentTrans.setVeto(false);
                        int veto = currentTrans.getVeto_count();
                        currentTrans.setVeto_count(veto - 1);
                    }
                }
                // The same object is set back at its position and the list is handed to the
                // adapter again before the redraw.
                mTranslations.set(position, currentTrans);
                mTransAdapter.setTranslations(mTranslations);
                mTransAdapter.notifyDataSetChanged();
                break;
            //反对
            case 1:
                // Veto (type 1) mirrors the vote case with the two flags swapped: toggle locally
                // now, and toggle back in the callback when the code is nonzero.
                RequestParams vetoRequest = ApiRequests.vetoRequest(getActivity(), String.valueOf(trans.getId()), String.valueOf(mWord.getId()));
                //请求失败时恢复状态
                x.http().post(vetoRequest, new ResponseCallback(getActivity(), true, false) {
                    @Override
                    public void success(int code, String result) {
                        if (getActivity() != null) {
                            if (code != 0) {
                                int veto = currentTrans.getVeto_count();
                                if (currentTrans.isVeto()) {
                                    currentTrans.setVeto_count(veto - 1);
                                    currentTrans.setVeto(false);
                                } else {
                                    currentTrans.setVeto_count(veto + 1);
                                    currentTrans.setVeto(true);
                                }
                            }
                            // Here the adapter redraws on every response while the activity
                            // exists, not only on failure.
                            mTransAdapter.notifyDataSetChanged();
                        }
                    }
                });
                // Vetoing a voted translation also clears the vote and lowers vote_count by one,
                // so the two flags are not both set after a local veto.
                int veto = currentTrans.getVeto_count();
                if (currentTrans.isVeto()) {
                    currentTrans.setVeto_count(veto - 1);
                    currentTrans.setVeto(false);
                } else {
                    currentTrans.setVeto_count(veto + 1);
                    currentTrans.setVeto(true);
                    if (currentTrans.isVote()) {
                        currentTrans.setVote(false);
                        int vote_count = currentTrans.getVote_count();
                        currentTrans.setVote_count(vote_count - 1);
                    }
                }
                mTranslations.set(position, currentTrans);
                mTransAdapter.setTranslations(mTranslations);
                mTransAdapter.notifyDataSetChanged();
                break;
            //举报翻译
            case 2:
                // Report (type 2) passes the word id, the translation id and the translation text,
                // or an empty string, to ReportActivity.
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("wordId", mWord.getId());
                intent.putExtra("transId", trans.getId());
                intent.putExtra("reportTitle", StringUtils.defaultIfEmpty(trans.getTrans_content(), ""));
                startActivity(intent);
                break;
            //查看翻译作者
            case 3:
                // Author (type 3) runs only for a positive author id. If a UserDetailFragment
                // tagged UserDetailFragment plus that id exists, the back stack is popped down to
                // its childBackStackId, inclusive, unless that id is -1; otherwise a new one is
                // added under that tag.
                if (currentTrans.getBainu_id() > 0) {
                    Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("UserDetailFragment" + currentTrans.getBainu_id());
                    if (fragment != null) {
                        if (((UserDetailFragment) fragment).childBackStackId != -1) {
                            getActivity().getSupportFragmentManager().popBackStack(((UserDetailFragment) fragment).childBackStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    } else {
                        UserDetailFragment userDetailFragment = new UserDetailFragment();
                        userDetailFragment.setUserId(currentTrans.getBainu_id());
                        addFragment(userDetailFragment, "UserDetailFragment" + currentTrans.getBainu_id());
                    }
                }
                break;
            //修改翻译描述
            case 4:
                //注册广播
                if (transBR == null) {
                    transBR = new TransUpdateReceiver();
                }
                // Edit description (type 4): the receiver is registered before
                // FixTransDescActivity starts so that its broadcast is caught. TransUpdateReceiver
                // unregisters itself on the first broadcast.
                getActivity().registerReceiver(transBR, new IntentFilter(FixTransDescActivity.actionFixTransDesc));
                Intent intent1 = new Intent(getContext(), FixTransDescActivity.class);
                intent1.putExtra("word", mWord);
                intent1.putExtra("translation", trans.getTrans_content());
                intent1.putExtra("trans_desc", trans.getDescription());
                intent1.putExtra("transId", trans.getId());
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Without a query there is nothing to page, so the load-more state is simply closed.
        if (TextUtils.isEmpty(query)) {
            rvTranslations.finishLoadMore();
        } else {
            // mPage is raised before sending, and a nonzero code lowers it again: from page 1, a
            // failed request leaves mPage at 1 and the next attempt asks for page 2 again. On
            // success, applyResult overwrites mPage with getPageNo().
            RequestParams params = ApiRequests.searchPagedRequest(getActivity(), query, ++mPage);
            loadMoreCallback = x.http().post(params, new ResponseCallback(getActivity(), true, false) {
                @Override
                public void success(int code, String result) {
                    rvTranslations.finishLoadMore();
                    if (getActivity() != null) {
                        if (code == 0) {
                            applyResult(result, true);
                        } else {
                            --mPage;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        reloadWord();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list is cleared and both pending requests are cancelled so that late callbacks find
        // no stale data. Each receiver is unregistered only if still set, because
        // TransUpdateReceiver clears transBR after firing and Android throws when a receiver is
        // unregistered twice.
        if (mTranslations != null) {
            mTranslations.clear();
        }
        if (refreshCallback != null && !refreshCallback.isCancelled()) {
            refreshCallback.cancel();
        }
        if (loadMoreCallback != null && !loadMoreCallback.isCancelled()) {
            loadMoreCallback.cancel();
        }
        //解绑广播
        if (loginBR != null) {
            getActivity().unregisterReceiver(loginBR);
            loginBR = null;
        }
        //解绑广播
        if (transBR != null) {
            getActivity().unregisterReceiver(transBR);
            transBR = null;
        }
        // Removes pre-draw listeners that are still waiting because their view never drew.
        if (descTreeObserver != null) {
            descTreeObserver.removeOnPreDrawListener(descWidthListener);
        }
        if (wordBarTreeObserver != null) {
            wordBarTreeObserver.removeOnPreDrawListener(barLayoutListener);
        }
    }

    @Override
    protected void onTransitionEnd() {
        // The first load of the word starts here, through the same reloadWord that pull-to-refresh
        // uses.
        reloadWord();
    }

    /**
     * 解析请求成功获得的返回
     *
     * @param result 返回结果
     * @param more   是否加载更多
     */
    private void applyResult(String result, boolean more) {
        // Accepts either a search response whose getWord() holds the word or, when that is null, a
        // body that parses directly as a Word. With neither, showError closes the page.
        if (!TextUtils.isEmpty(result)) {
            SearchMessage searchMessage = JSON.parseObject(result, SearchMessage.class);
            if (searchMessage != null) {
                mWord = searchMessage.getWord();
                //解析不到词条时，再尝试直接解析词条
                if (mWord == null) {
                    mWord = JSON.parseObject(result, Word.class);
                }
                if (mWord == null) {
                    showError();
                    return;
                }
                //非空则添加显示
                bindWordHeader();
                //加载更多则合并去重结果
                if (more) {
                    // When appending, a page without translation data leaves the list as it is;
                    // otherwise any overlap with the end of the current list is trimmed before
                    // appending. This path needs mTranslations to exist already from an earlier
                    // non-append result.
                    if (mWord.getTranslations() != null && mWord.getTranslations().getData() != null) {
                        //新加载的翻译
                        List<Translation> addTrans = mWord.getTranslations().getData();
                        //去重
                        removeDuplicates(mTranslations, addTrans);
                        mTranslations.addAll(addTrans);
                    }
                } else {
                    // On a non-append result the list is replaced by the new data; if
                    // getTranslations() is null, the previous list is kept.
                    if (mWord.getTranslations() != null) {
                        mTranslations = mWord.getTranslations().getData();
                    }
                }
                //列表适配器数据更新
                if (mTranslations == null || mTranslations.size() == 0) {
                    // An empty result shows the no-translation hint and leaves the adapter, paging
                    // and refresh state untouched.
                    vtTranslatedHint.setVisibility(View.VISIBLE);
                } else {
                    vtTranslatedHint.setVisibility(View.GONE);
                    mTransAdapter.setTranslations(mTranslations);
                    if (mWord.getTranslations() != null) {
                        // Load-more stays enabled only while isMore() is true, and mPage follows
                        // the server's page number, so the next onLoadMore asks for the page after
                        // it.
                        rvTranslations.setLoadEnabled(mWord.getTranslations().isMore());
                        mPage = mWord.getTranslations().getPageNo();
                    } else {
                        rvTranslations.setLoadEnabled(false);
                    }
                    mTransAdapter.notifyDataSetChanged();
                    rvTranslations.finishRefresh();
                }
            }
        }
    }

    //根据id去重翻译
    private void removeDuplicates(List<Translation> old, List<Translation> add) {
        //从旧列表末尾与新列表开头比较，去掉重复项
        for (int i = old.size() - 1; i >= 0; --i) {
            // Walks old backward from its last item and drops the head of add while the ids match,
            // stopping once add is empty. Example: old ids [1,2,3] with add [3,4,5] drops 3, then
            // 2 against 4 stops, leaving [4,5]. With add [2,3,4], the first check, 3 against 2,
            // stops at once and nothing is dropped.
            if (add.size() == 0) {
                break;
            }
            if (old.get(i).getId() == add.get(0).getId()) {
                add.remove(0);
            } else {
                break;
            }
        }
    }

    /**
     * 绑定该词条数据
     */
    private void bindWordHeader() {
        //头部所有布局可见
        llWord.setVisibility(View.VISIBLE);
        // The bar title and the subject view both show the subject, or an empty string when it is
        // null or empty.
        tvBarTitle.setText(StringUtils.defaultIfEmpty(mWord.getSubject(), ""));
        //搜寻词名
        tvSubject.setText(StringUtils.defaultIfEmpty(mWord.getSubject(), ""));
        //绑定头像
        if (mWord.getBainu_id() > 0 && mWord.getUser() != null) {
            // The avatar loads only for a positive author id with a user object; otherwise the
            // launcher icon is set, which also replaces an avatar left from an earlier word.
            x.image().bind(ivIcon, mWord.getUser().getAvatar(), ImageOptionsUtils.getAvatarImageOptions());
        } else {
            ivIcon.setImageResource(R.mipmap.ic_launcher);
        }
        //搜索次数
        tvSearchNum.setText(String.valueOf(mWord.getSearch_count()));
        //收藏次数
        tvCollectNum.setText(String.valueOf(mWord.getFavorite_count()));
        //翻译个数
        tvTransNum.setText(String.valueOf(mWord.getTrans_count()));
        //根据词条描述显示或隐藏描述面板
        String wordDesc = mWord.getDescription();
        // With no description, the text and its toggle are hidden, and no measuring or margin
        // listener is set up, so the list margin keeps whatever value it had.
        if (TextUtils.isEmpty(wordDesc)) {
            if (tvWordDesc.getVisibility() != View.GONE) {
                tvWordDesc.setVisibility(View.GONE);
            }
            if (tvWordDescToggle.getVisibility() != View.GONE) {
                tvWordDescToggle.setVisibility(View.GONE);
            }
        } else {
            if (tvWordDesc.getVisibility() != View.VISIBLE) {
                tvWordDesc.setVisibility(View.VISIBLE);
            }
            // The text is set before measureDescription because the toggle decision measures this
            // text.
            tvWordDesc.setText(wordDesc);
            //计算描述宽度，决定是否显示展开收起按钮
            measureDescription();
            //设置监听以设置翻译列表的高度
            observeBarLayout();
        }
    }

    /**
     * 设置监听父布局绘制，以调整翻译列表margin
     */
    private void observeBarLayout() {
        // Listener and observer are created once and reused; the listener is added again on each
        // bind that has a description and removes itself after one pre-draw.
        if (barLayoutListener == null) {
            barLayoutListener = new BarLayoutListener();
        }
        if (wordBarTreeObserver == null) {
            wordBarTreeObserver = llWord.getViewTreeObserver();
        }
        wordBarTreeObserver.addOnPreDrawListener(barLayoutListener);
    }

    /**
     * 若已初始化则直接显示时是同步的，没初始化则是异步的
     */
    private void measureDescription() {
        // getWidth() is 0 before layout, so the measured width is tried next. If both are 0, the
        // view has not been measured and the check waits for the next pre-draw; otherwise the
        // toggle updates right away.
        int width = tvWordDesc.getWidth();
        if (width == 0) {
            width = tvWordDesc.getMeasuredWidth();
        }
        if (width == 0) {
            if (descTreeObserver == null) {
                descTreeObserver = tvWordDesc.getViewTreeObserver();
            }
            if (descWidthListener == null) {
                descWidthListener = new DescWidthListener();
            }
            descTreeObserver.addOnPreDrawListener(descWidthListener);
        } else {
            updateToggleVisibility(width);
        }
    }

    /**
     * 更新展开收起按钮显示与否
     */
    private boolean updateToggleVisibility(int width) {
        //文字可显示长度
        int available = width - tvWordDesc.getPaddingLeft() - tvWordDesc.getPaddingRight();
        // Compares the text's width on one line with the space inside the paddings. Example: width
        // 600 with padding 16 on each side gives 568, so text measuring 700 shows the toggle and
        // 500 hides it.
        float wordWidth = tvWordDesc.getPaint().measureText(tvWordDesc.getText().toString());
        //超出可显示长度
        if (wordWidth > available) {
            if (tvWordDescToggle.getVisibility() != View.VISIBLE) {
                tvWordDescToggle.setVisibility(View.VISIBLE);
            }
        } else {
            if (tvWordDescToggle.getVisibility() != View.GONE) {
                tvWordDescToggle.setVisibility(View.GONE);
            }
        }
        // Always returns true so that, when used as an onPreDraw result, the pending frame is
        // drawn.
        return true;
    }

    @Event(R.id.ll_word)
    private void onUserClick(View v) {
        // Same lookup as the author case in onItemClick, but for the word's own author id; a tap
        // on the header does nothing while no word is loaded or the id is not positive.
        if (mWord != null && mWord.getBainu_id() > 0) {
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("UserDetailFragment" + mWord.getBainu_id());
            if (fragment != null) {
                if (((UserDetailFragment) fragment).childBackStackId != -1) {
                    getActivity().getSupportFragmentManager().popBackStack(((UserDetailFragment) fragment).childBackStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            } else {
                UserDetailFragment userDetailFragment = new UserDetailFragment();
                userDetailFragment.setUserId(mWord.getBainu_id());
                addFragment(userDetailFragment, "UserDetailFragment" + mWord.getBainu_id());
            }
        }
    }

    /**
     * 展开或收起词条描述
     */
    @Event(value = R.id.tv_open)
    private void openOrCloseWordDescClick(View v) {
        //数据加载中不切换
        if (!isLoading) {
            // Max lines of 1 means collapsed. Expanding lifts the line limit and stacks text and
            // toggle vertically, with the text full width and the toggle at the end. Collapsing
            // restores only one line and the horizontal orientation; the changed layout params
            // stay in place.
            if (tvWordDesc.getMaxLines() == 1) {
                tvWordDesc.setMaxLines(Integer.MAX_VALUE);
                tvWordDescToggle.setText(getString(R.string.close));
                llWordDescLayout.setOrientation(LinearLayout.VERTICAL);
                ViewGroup.LayoutParams layoutParams = tvWordDesc.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                tvWordDesc.setLayoutParams(layoutParams);
                LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) tvWordDescToggle.getLayoutParams();
                lParams.gravity = Gravity.END;
                tvWordDescToggle.setLayoutParams(lParams);
            } else {
                tvWordDesc.setMaxLines(1);
                tvWordDescToggle.setText(getString(R.string.open));
                llWordDescLayout.setOrientation(LinearLayout.HORIZONTAL);
            }
        }
    }

    @Event(R.id.iv_done)
    private void onMenuClick(View view) {
        // A new menu view is built on each click. A chosen action first dismisses the popup and is
        // then ignored while no word with a subject is loaded.
        View menuView = new EditTransMenu().createView(getActivity(), new EditTransMenu.EditTransListener() {
            @Override
            public void onActionSelected(int action) {
                if (menuEditTrans != null) {
                    menuEditTrans.dismiss();
                }
                if (mWord == null || TextUtils.isEmpty(mWord.getSubject())) {
                    return;
                }
                switch (action) {
                    //添加翻译
                    case 0:
                        //注册广播
                        if (transBR == null) {
                            transBR = new TransUpdateReceiver();
                        }
                        // Add translation (action 0): the receiver listens for ADD_TRANS_ACTION
                        // before AddTransActivity starts, and its broadcast replaces the list
                        // through applyResult.
                        getActivity().registerReceiver(transBR, new IntentFilter("ADD_TRANS_ACTION"));
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), AddTransActivity.class);
                        intent.putExtra("word", mWord);
                        startActivityForResult(intent, 0);
                        break;
                    //分享
                    case 1:
                        showSharePopup();
                        break;
                    //收藏
                    case 2:
                        RequestParams params = ApiRequests.addFavoriteRequest(getActivity(), mWord.getId());
                        // Favorite (action 2) shows a success toast only for code 0 while the
                        // activity exists.
                        x.http().post(params, new ResponseCallback(getActivity(), true, true) {
                            @Override
                            public void success(int code, String result) {
                                if (getActivity() != null) {
                                    if (code == 0) {
                                        ToastUtils.showSuccessToast(getActivity());
                                    }
                                }
                            }
                        });
                        break;
                    //举报词条
                    case 3:
                        Intent intent1 = new Intent(getActivity(), ReportActivity.class);
                        intent1.putExtra("wordId", mWord.getId());
                        intent1.putExtra("reportTitle", StringUtils.defaultIfEmpty(mWord.getSubject(), ""));
                        startActivity(intent1);
                        break;
                    default:
                        break;
                }
            }
        });
        // measure(0, 0) passes unspecified specs, so the menu measures to its own size before it
        // is shown; that gives the width used for the x offset.
        menuView.measure(0, 0);
        // The PopupWindow is built once and reused. Being focusable and outside-touchable with a
        // transparent background lets a tap outside dismiss it.
        if (menuEditTrans == null) {
            menuEditTrans = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            menuEditTrans.setFocusable(true);
            menuEditTrans.setOutsideTouchable(true);
            menuEditTrans.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        int popupWidth = menuEditTrans.getContentView().getMeasuredWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //获取屏幕的宽度
        int xPos = dm.widthPixels - popupWidth - 20;
        // The offset pushes the menu toward the right edge: with a 1080-pixel screen and a
        // 300-pixel menu, xPos is 1080 - 300 - 20 = 760, shown 20 pixels below the top bar.
        if (llTop != null) {
            menuEditTrans.showAsDropDown(llTop, xPos, 20);
        }
    }

    /**
     * 弹出分享词条窗口
     */
    private void showSharePopup() {
        // Sharing needs a loaded word with a subject; the popup receives its id and subject and
        // appears at the bottom of llPopParent with the share animation style.
        if (mWord == null || TextUtils.isEmpty(mWord.getSubject())) {
            return;
        }
        SharePopup sharePopup = new SharePopup(getActivity(), mWord.getId(), mWord.getSubject());
        sharePopup.setAnimationStyle(R.style.share_pop_style);
        sharePopup.showAtLocation(llPopParent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 返回键返回或者虚拟按键返回
     */
    private void goBack() {
        // Pops this fragment manager's back stack when it has entries; with an empty back stack,
        // the whole activity is finished instead.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }

    /**
     * 接收是否登录状态的广播
     */
    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A successful login opens the description form for the current query; anything else,
            // including a missing extra, closes the page.
            if (intent.getBooleanExtra("IS_SUCCESS_LOGIN", false)) {
                showAddWordDesc(query);
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }


    /**
     * Handles one broadcast per registration: it unregisters itself and clears transBR first, so
     * the next add or edit registers a fresh receiver and onDestroyView skips it.
     */
    private class TransUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            context.unregisterReceiver(this);
            transBR = null;
            if (intent.getAction().equals("ADD_TRANS_ACTION")) {
                String transJson = intent.getStringExtra("transJson");
                // The literal string null is treated like an empty extra; any other non-empty body
                // replaces the list as a non-append result.
                if (!TextUtils.isEmpty(transJson) && !transJson.equals("null")) {
                    applyResult(transJson, false);
                }
            } else if (intent.getAction().equals(FixTransDescActivity.actionFixTransDesc)) {
                // The edit is applied to currentTrans, the item last clicked in onItemClick, and
                // an empty new description is stored as null.
                currentTrans.setDescription(StringUtils.defaultIfEmpty(intent.getStringExtra("trans_desc"), null));
                mTransAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 监听该词条描述的宽度
     */
    private class DescWidthListener implements ViewTreeObserver.OnPreDrawListener {

        @Override
        public boolean onPreDraw() {
            // Removed before measuring so that it runs once per addition; by pre-draw the view has
            // been measured, so getMeasuredWidth() holds the real width.
            if (descTreeObserver != null) {
                descTreeObserver.removeOnPreDrawListener(descWidthListener);
            }
            int width = tvWordDesc.getMeasuredWidth();
            return updateToggleVisibility(width);
        }
    }

    /**
     * 监听该词条面板绘制，以修改翻译列表margin
     */
    private class BarLayoutListener implements ViewTreeObserver.OnPreDrawListener {

        @Override
        public boolean onPreDraw() {
            if (wordBarTreeObserver != null) {
                //只监听一次
                wordBarTreeObserver.removeOnPreDrawListener(barLayoutListener);
            }
            // The list's top margin is set to the header's measured height so the list starts
            // right below the header panel; the cast throws ClassCastException if the parent is
            // not a FrameLayout.
            int barHeight = llWord.getMeasuredHeight();
            //父布局是FrameLayout
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rlTranslations.getLayoutParams();
            params.setMargins(0, barHeight, 0, 0);
            rlTranslations.setLayoutParams(params);
            return true;
        }
    }

}
