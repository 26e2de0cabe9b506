/*
 * Main screen of the dictionary: a search field, a user avatar, a push badge and a list of hot
 * words whose header holds a rotating ad pager. On creation it fills the list and the ad header
 * from JSON cached in SharedPreferences, then refreshes both over the network, caching and
 * redrawing only when a response differs from the cache. It also refreshes the stored account,
 * manages the cached launch-ad settings and registers a receiver that updates the badge and the
 * avatar. Taps on words, header entries, the search box and the avatar open other fragments or a
 * browser. Destroying this view finishes the host activity.
 */
package com.solranor.dic.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.solranor.autochangepager.view.AutoPagerGroup;
import com.solranor.autochangepager.view.ImageLoaderRegistry;
import com.solranor.dic.AppState;
import com.solranor.dic.R;
import com.solranor.dic.account.AccountDao;
import com.solranor.dic.activities.BrowserActivity;
import com.solranor.dic.adapters.DividerItemDecoration;
import com.solranor.dic.adapters.HomeAdapter;
import com.solranor.dic.api.ApiRequests;
import com.solranor.dic.api.ResponseCallback;
import com.solranor.dic.bean.Account;
import com.solranor.dic.bean.Advertisement;
import com.solranor.dic.bean.LaunchAd;
import com.solranor.dic.bean.SearchMessage;
import com.solranor.dic.bean.Word;
import com.solranor.dic.utils.ImageOptionsUtils;
import com.solranor.dic.utils.LaunchAdDownloader;
import com.solranor.saqrag.MyLinearLayoutManager;
import com.solranor.dic.utils.StringUtils;
import com.solranor.dic.views.SearchEditText;
import com.solranor.pagerrecycler.bean.HeaderPic;
import com.solranor.pagerrecycler.view.RefreshRecycler;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements AutoPagerGroup.OnPageClickListener, HomeAdapter.ExtendListener, HomeAdapter.WordClickListener, RefreshRecycler.LoadListener {

    @ViewInject(R.id.rv_need_translate)
    private RefreshRecycler translateList;
    @ViewInject(R.id.et_search)
    private SearchEditText searchEdit;
    @ViewInject(R.id.iv_user)
    private ImageView userAvatar;
    @ViewInject(R.id.tv_push)
    private TextView pushBadge;

    /**
     * Word list shared with the adapter; `showTimeline` replaces it and `onLoadMore` appends to
     * it, so it stays null until the first non-empty timeline arrives.
     */
    private List<Word> words;
    private HomeAdapter adapter;
    /**
     * Parsed ad list; `onPageClick` indexes it by the pager position, so its order must match
     * `headerPics`.
     */
    private List<Advertisement> ads;
    private TransFragment transFragment;
    private SearchFragment searchFragment;
    private AccountDao accountStore;
    private SharedPreferences prefs;
    /**
     * Static, so the value stored by `onUserClick` outlives this fragment instance.
     */
    public static int lastTransactionId = -1;
    private ActionReceiver actionReceiver;
    private boolean isLoading;
    private ScoreRankFragment scoreRankFragment;
    private AccountFragment accountFragment;
    private LatestWordsFragment latestWordsFragment;
    private UnTransFragment unTransFragment;
    private SearchMessage searchMessage;
    /**
     * Image URLs for the header pager, rebuilt from `ads` on every `showHeaderPics` call.
     */
    private List<HeaderPic> headerPics = new ArrayList<>();
    private int adCount = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Swipe-back is turned off because this is the root screen.
        getSwipeBackLayout().setEnableGesture(false);
        // Routes pager image loading through xUtils' image binder; this must be set before the
        // header pictures are shown.
        ImageLoaderRegistry.setImageLoader(new ImageLoaderRegistry.ImageLoader() {
            @Override
            public void load(ImageView imageView, String url) {
                x.image().bind(imageView, url);
            }
        });

        accountStore = new AccountDao();
        searchEdit.setFocusable(false);
        // Holds the cached timeline JSON, the cached cycle-ad JSON and the launch-ad keys.
        prefs = getActivity().getSharedPreferences("Net_interface_Share", Context.MODE_PRIVATE);
        // The list and adapter must exist before `loadTimeline` and `fetchCircleAd`, because both
        // may draw cached data into the adapter straight away.
        setupList();
        fetchAccount();
        loadTimeline(true);
        fetchCircleAd();
        updatePushBadge();
        registerActionReceiver();
        // Sets the push alias to the account's `getBainu_id`, so pushes can be targeted at this
        // user.
        Account account = accountStore.getCurrentAccount();
        if (account != null) {
            MiPushClient.setAlias(getActivity(), String.valueOf(account.getBainu_id()), null);
        }
        MiPushClient.clearNotification(getActivity());
        com.d.b.b_2.b(true);

        // 从浏览器跳转过来，直接查词
        String startingWord = getActivity().getIntent().getStringExtra("web_start_word");
        // Opens the translation page directly when the activity was started with the
        // "web_start_word" extra.
        if (!TextUtils.isEmpty(startingWord)) {
            translateWord(startingWord);
        }

        fetchLaunchAd();
        return view;
    }

    /**
     * Keeps the launch-ad cache in step with the server. A failure or an empty result clears the
     * stored image path and URL. Otherwise the click URL is stored, and an image whose URL differs
     * from the stored one triggers a download before the new URL is recorded.
     */
    private void fetchLaunchAd() {
        RequestParams params = ApiRequests.launchAdRequest(getActivity());
        x.http().post(params, new ResponseCallback(getActivity(), false, false, false) {
            @Override
            public void success(int resultCode, String result) {
                if (resultCode == 0) {
                    LaunchAd launchAd = JSON.parseObject(result, LaunchAd.class);
                    if (launchAd == null) { // 没有开机页广告，清空缓存
                        prefs.edit().putString("LAUNCH_AD_IMAGE_PATH", "").putString("LAUNCH_AD_IMAGE_URL", "").apply();
                    } else {
                        // 保存广告链接地址
                        prefs.edit().putString("LAUNCH_AD_URL", StringUtils.defaultIfEmpty(launchAd.getUrl(), "")).apply();

                        // 如果有新的广告图片，下载开机页广告
                        if (!prefs.getString("LAUNCH_AD_IMAGE_URL", "").equals(launchAd.getImage_url())) {
                            // Example: if "a.png" is stored and the server now returns "b.png",
                            // the download starts and "b.png" is stored; a second response with
                            // "b.png" downloads nothing.
                            downloadLaunchAd(launchAd);
                            prefs.edit().putString("LAUNCH_AD_IMAGE_URL", StringUtils.defaultIfEmpty(launchAd.getImage_url(), "")).apply();
                        }
                    }
                } else {
                    prefs.edit().putString("LAUNCH_AD_IMAGE_PATH", "").putString("LAUNCH_AD_IMAGE_URL", "").apply();
                }
            }
        });
    }

    /**
     * Only constructs a `LaunchAdDownloader` for the given ad.
     */
    private void downloadLaunchAd(LaunchAd launchAd) {
        new LaunchAdDownloader(launchAd);
    }

    /**
     * The badge is shown while the sum of new-version and unread-push counts is above zero; for
     * example, 0 + 2 shows it and 0 + 0 hides it.
     */
    private void updatePushBadge() {
        if (AppState.newVersionCount + AppState.unreadPushCount > 0) {
            pushBadge.setVisibility(View.VISIBLE);
        } else {
            pushBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Guards against a second registration when `actionReceiver` already exists, and does nothing
     * while the fragment is detached.
     */
    private void registerActionReceiver() {
        if (getActivity() == null || actionReceiver != null) {
            return;
        }
        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter("com.solranor.intent.action.push");
        filter.addAction("com.solranor.intent.action.login");
        getActivity().registerReceiver(actionReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAvatar();
    }

    /**
     * Rebinds the avatar from the stored account with the "!100" suffix appended to the URL.
     */
    private void refreshAvatar() {
        super.onResume();
        Account account = accountStore.getCurrentAccount();
        String avatarUrl = account != null ? account.getAvatar() : "";
        x.image().bind(userAvatar, avatarUrl + "!100", ImageOptionsUtils.getAvatarImageOptions());
    }

    /**
     * Vertical list with a divider. The adapter gets its header, word and extend listeners before
     * it is attached, and it starts with the `words` that are current at this point.
     */
    private void setupList() {
        translateList.setHasFixedSize(true);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        translateList.setLayoutManager(layoutManager);
        translateList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        translateList.setLoadListener(this);
        adapter = new HomeAdapter(getActivity());
        adapter.setHeaderClickListener(this);
        adapter.setWordClickListener(this);
        adapter.setWords(words);
        adapter.setExtendListener(this);
        // Extend mode 1 is used below KitKat and mode 2 from KitKat on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            adapter.setExtendMode(1);
        } else {
            adapter.setExtendMode(2);
        }
        // The footer is disabled; the load-more state follows the server's `more` flag in
        // `showTimeline` and `onLoadMore`.
        adapter.setFooterEnabled(false);
        translateList.setAdapter(adapter);
    }

    /**
     * Runs only when a current account is stored. It fetches the account again, saves it as
     * current and rebinds the avatar when the response includes one.
     */
    private void fetchAccount() {
        accountStore = new AccountDao();
        Account account = accountStore.getCurrentAccount();
        if (account != null) {
            RequestParams params = ApiRequests.connectRequest(getActivity());
            x.http().post(params, new ResponseCallback(getActivity(), false, false, false) {
                @Override
                public void success(int resultCode, String result) {
                    // Failed or empty responses keep the stored account unchanged.
                    if (resultCode != 0 || TextUtils.isEmpty(result)) {
                        return;
                    }

                    Account jsonAccount = JSON.parseObject(result, Account.class);
                    if (jsonAccount != null) {
                        jsonAccount.setIsCurrent(true);
                        accountStore.saveAccount(jsonAccount);
                        String avatar = jsonAccount.getAvatar();
                        if (avatar != null) {
                            x.image().bind(userAvatar, avatar + "!100", ImageOptionsUtils.getAvatarImageOptions());
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the cached cycle-ad JSON first, then fetches again and redraws only when the response
     * differs from the cache.
     */
    private void fetchCircleAd() {
        String adResult = prefs.getString("NET_INTERFACE_CIRCLE_AD", "");
        showCircleAds(adResult);

        RequestParams params = ApiRequests.cycleAdRequest(getActivity());
        x.http().post(params, new ResponseCallback(getActivity(), false, false, false) {
            @Override
            public void success(int resultCode, String result) {
                // An identical response is skipped, so the pager is not rebuilt when nothing has
                // changed.
                if (resultCode != 0 || prefs.getString("NET_INTERFACE_CIRCLE_AD", "").equals(result)) {
                    return;
                }
                prefs.edit().putString("NET_INTERFACE_CIRCLE_AD", result).apply();
                showCircleAds(result);
            }
        });
    }

    /**
     * An empty string, as returned for a missing cache key, leaves the ads and the header
     * unchanged.
     */
    private void showCircleAds(String result) {
        if (!TextUtils.isEmpty(result)) {
            ads = JSON.parseObject(result, SearchMessage.class).getAd();
            showHeaderPics();
        }
    }


    /**
     * With `doCache` true (first load) the cached timeline is drawn before the request. With false
     * (pull-to-refresh) only the network result can redraw, and the refresh spinner is stopped
     * when the response arrives.
     */
    private void loadTimeline(final boolean doCache) {
        String cachedString = prefs.getString("NET_INTERFACE_TIME_LINE", "");
        // Whether the cache is empty is passed into the response callback's flags.
        boolean emptyCached = TextUtils.isEmpty(cachedString);
        if (doCache) {
            showTimeline(cachedString);
        }

        RequestParams params = ApiRequests.hotRequest(getActivity());
        isLoading = true;
        x.http().post(params, new ResponseCallback(getActivity(), false, emptyCached, emptyCached) {
            @Override
            public void success(int resultCode, String result) {
                isLoading = false;
                if (!doCache) {
                    translateList.finishRefresh();
                }
                // A response equal to the cached JSON is not saved or redrawn; during a refresh
                // the spinner has already been stopped above.
                if (resultCode != 0 || prefs.getString("NET_INTERFACE_TIME_LINE", "").equals(result)) {
                    return;
                }
                prefs.edit().putString("NET_INTERFACE_TIME_LINE", result).apply();
                showTimeline(result);
            }
        });
    }

    /**
     * Replaces `words` with the parsed list and points the adapter at it, so any pages loaded
     * earlier are dropped.
     */
    private void showTimeline(String result) {
        if (!TextUtils.isEmpty(result)) {
            searchMessage = JSON.parseObject(result, SearchMessage.class);
            words = searchMessage.getData();
            adapter.setWords(words);
            translateList.setLoadEnabled(searchMessage.isMore());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the header pictures from `ads` in the same order, records the count and refreshes
     * adapter position 1.
     */
    private void showHeaderPics() {
        headerPics.clear();
        adCount = ads.size();
        for (Advertisement advertisement : ads) {
            HeaderPic pic = new HeaderPic();
            pic.setUrl(advertisement.getImage_url());
            headerPics.add(pic);
        }
        adapter.setHeaderPics(headerPics);
        adapter.notifyItemChanged(1);
    }


    /**
     * Requests the next page using the id of the last loaded word as the "offset". With no loaded
     * words it only closes the spinner.
     */
    @Override
    public void onLoadMore() {
        if (words == null || words.size() < 1) {
            translateList.finishLoadMore();
            return;
        }

        RequestParams params = ApiRequests.hotRequest(getActivity());
        Word lastWord = words.get(words.size() - 1);
        params.addParameter("offset", lastWord.getId());
        x.http().post(params, new ResponseCallback(getActivity(), true, false) {

            @Override
            public void success(int resultCode, String result) {
                if (resultCode == 0) {
                    searchMessage = JSON.parseObject(result, SearchMessage.class);
                    List<Word> more = searchMessage.getData();
                    if (words != null && more != null) {
                        // Drops the repeated head of the new page before appending, so a word
                        // already shown is not added twice.
                        removeDuplicates(words, more);
                        words.addAll(more);
                    }
                    translateList.setLoadEnabled(searchMessage.isMore());
                }
                translateList.finishLoadMore();
            }
        });
    }

    /**
     * Walks `first` from its end and removes the head of `second` while the ids match, stopping at
     * the first mismatch or when `second` is empty. Example: `first` ending in ids 11, 10 and
     * `second` = 10, 9 removes 10 and then stops, because 11 does not equal 9.
     */
    private void removeDuplicates(List<Word> first, List<Word> second) {
        for (int i = first.size() - 1; i >= 0; i--) {
            if (second.size() == 0 || first.get(i).getId() != second.get(0).getId()) {
                break;
            }
            second.remove(0);
        }
    }

    /**
     * Pull-to-refresh reloads the timeline from the network without redrawing the cache.
     */
    @Override
    public void onRefresh() {
        loadTimeline(false);
    }


    /**
     * Extend positions open different fragments: 0 the latest words, 1 the untranslated words, 2
     * the score ranking. Each fragment is created once and reused.
     */
    @Override
    public void onExtendClick(int position) {
        // 积分排行
        if (position == 2) {
            if (scoreRankFragment == null) {
                scoreRankFragment = new ScoreRankFragment();
            }
            addFragment(scoreRankFragment, null);

        } else if (position == 0) { // 最新词条
            if (latestWordsFragment == null) {
                latestWordsFragment = new LatestWordsFragment();
            }
            addFragment(latestWordsFragment, null);

        } else if (position == 1) { // 待译词条
            if (unTransFragment == null) {
                unTransFragment = new UnTransFragment();
            }
            addFragment(unTransFragment, null);
        }
    }

    /**
     * The pager position indexes `ads` directly. Clicks do nothing when no ads are loaded or the
     * ad has no URL.
     */
    @Override
    public void onPageClick(int position) {
        if (ads == null || ads.size() == 0) {
            return;
        }

        String url = ads.get(position).getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        intent.putExtra("adUrl", url);
        startActivity(intent);
    }

    /**
     * The position indexes `words`; the word's subject becomes the query, and an empty subject
     * opens nothing.
     */
    @Override
    public void onWordClick(int position) {
        Word word = words.get(position);
        if (word != null) {
            translateWord(StringUtils.defaultIfEmpty(word.getSubject(), ""));
        }
    }

    /**
     * Reuses a single `TransFragment` and sets its query before it is added, so the page opens on
     * the requested word.
     */
    private void translateWord(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        if (transFragment == null) {
            transFragment = new TransFragment();
        }
        transFragment.setQuery(keyword);
        addFragment(transFragment, null);
    }

    @Event(value = R.id.et_search, type = View.OnClickListener.class)
    private void etSearchOnClick(View view) {
        openSearch();
    }

    /**
     * Adds the search fragment into the home frame under the tag "SEARCH_FRAGMENT" and on the back
     * stack. The `isAdded` check prevents a second add when the box is tapped again.
     */
    private void openSearch() {
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
        }
        if (!searchFragment.isAdded()) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.addToBackStack(null);
            transaction.add(R.id.frame_layout_home, searchFragment, "SEARCH_FRAGMENT");
            transaction.commit();
        }
    }

    /**
     * Stores the value returned by `addFragment` in the static `lastTransactionId`.
     */
    @Event(value = R.id.iv_user, type = View.OnClickListener.class)
    private void onUserClick(View view) {
        if (accountFragment == null) {
            accountFragment = new AccountFragment();
        }
        lastTransactionId = addFragment(accountFragment, "HomeFragment");
    }

    /**
     * Unregisters the action receiver while the activity is still available, then finishes the
     * activity, so leaving this view ends the whole screen.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (actionReceiver != null) {
            getActivity().unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
        getActivity().finish();
    }

    /**
     * Exposes the lazily created account fragment; it is null until the avatar has been tapped.
     */
    public Fragment getAccountFragment() {
        return accountFragment;
    }


    /**
     * Receives the push and login actions registered in `registerActionReceiver`: a push updates
     * the badge, a login reloads the avatar, and a missing action is ignored.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("com.solranor.intent.action.push")) {
                updatePushBadge();
            } else if (action.equals("com.solranor.intent.action.login")) {
                refreshAvatar();
            }
        }
    }
}
