/*
 * Shows the account screen as a list of rows: a user row with nickname, profile and avatar, count
 * rows for score, favorites, published and translated entries, a push row, a donation row, and
 * settings, help and version rows split by stork rows. On view creation it first shows the profile
 * JSON cached in preferences. When an account is logged in, it then asks the server for fresh
 * data, and parses the answer into a Mine that updateItemValues copies into the rows by fixed
 * index. Row clicks open child fragments or activities by those same indices, several behind a
 * login check. A broadcast receiver, registered with the view and unregistered in onDestroyView,
 * reacts to login and push broadcasts.
 */
package com.solranor.dic.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solranor.dic.AppState;
import com.solranor.dic.R;
import com.solranor.dic.account.AccountDao;
import com.solranor.dic.activities.BrowserActivity;
import com.solranor.dic.activities.EditContentActivity;
import com.solranor.dic.activities.VersionActivity;
import com.solranor.dic.adapters.DividerItemDecoration;
import com.solranor.dic.adapters.ItemAdapter;
import com.solranor.dic.bean.Mine;
import com.solranor.dic.bean.Settings;
import com.solranor.dic.adapter.BaseAdapterItem;
import com.solranor.dic.adapter.ImageTitlePushAdapterItem;
import com.solranor.dic.adapter.StorkAdapterItem;
import com.solranor.dic.adapter.UserAdapterItem;
import com.solranor.dic.api.ApiRequests;
import com.solranor.dic.api.ResponseCallback;
import com.solranor.saqrag.MyLinearLayoutManager;
import com.solranor.dic.utils.LoginHelper;
import com.solranor.dic.utils.StringUtils;
import com.solranor.dic.utils.VersionUtils;
import com.solranor.dic.views.ErrorDialog;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 账户Fragment
 */
@ContentView(R.layout.item_title_bar_recycler)
public class AccountFragment extends BaseFragment implements BaseAdapterItem.OnItemClickListener {
    @ViewInject(R.id.rv_setting)
    private RecyclerView settingsList;
    @ViewInject(R.id.tv_bar_title)
    private TextView titleView;

    /**
     * Parsed profile data. It is null when logged out or when no cached JSON exists. The 20000
     * answer in requestMine creates an empty one only to carry the needLogin flag.
     */
    private Mine mine;
    /**
     * Holds the last server answer for the profile under NET_INTERFACE_MINE. The screen can show
     * it before a request returns, and can skip redraws when the answer has not changed.
     */
    private SharedPreferences netPrefs;
    /**
     * Receives the favorite and publish push flags copied from the server settings; BaseFragment
     * reads its swipe setting from the same SHARE_SETTING file.
     */
    private SharedPreferences settingPrefs;
    /**
     * Kept so onDestroyView can cancel an in-flight profile request; only the latest request
     * started by requestMine is tracked.
     */
    private Callback.Cancelable mineRequest;
    private ItemAdapter adapter;
    private LoginPushReceiver loginReceiver;
    /**
     * Row models in display order. updateItemValues, onItemClick and the push receiver all address
     * rows by index (0 user, 1 to 4 counts, 5 push, 11 version), so inserting or reordering rows
     * in initItems means changing all three.
     */
    private ArrayList<BaseAdapterItem> items;

    //子页面Fragment
    private TranslatedFragment translatedFragment;
    private ScoreDetailFragment scoreDetailFragment;
    private FavoriteFragment favoriteFragment;
    private PublishedFragment publishedFragment;
    private PushFragment pushFragment;
    private SettingFragment settingFragment;
    private DonationFragment donationFragment;
    private TestFragment testFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super injects the layout and fills the @ViewInject fields, so titleView and settingsList
        // can be used only after this call.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        titleView.setText(getResources().getString(R.string.bar_account));

        netPrefs = getActivity().getSharedPreferences("Net_interface_Share", Context.MODE_PRIVATE);
        settingPrefs = getActivity().getSharedPreferences("SHARE_SETTING", Context.MODE_PRIVATE);
        // setupList must run before refreshMine, because applyMine and updateItemValues write into
        // items and call adapter.notifyDataSetChanged, which needs the adapter built here.
        setupList();
        registerLoginReceiver();
        refreshMine();

        return view;
    }

    //刷新主页
    private void refreshMine() {
        // The cached JSON is applied at once, before the asynchronous request answers. When no
        // account exists, the cache is cleared so an earlier user's data is not shown, and
        // applyMine("") resets the user row.
        String json = netPrefs.getString("NET_INTERFACE_MINE", "");
        if (new AccountDao().getCurrentAccount() != null) {
            requestMine(false);
        } else {
            json = "";
            netPrefs.edit().putString("NET_INTERFACE_MINE", json).apply();
        }
        applyMine(json);
    }

    //请求主页数据
    private void requestMine(final boolean isSingle) {
        RequestParams params = ApiRequests.myWordsRequest(getActivity());
        // The handle is stored so onDestroyView can cancel the request; isSingle is passed to
        // ResponseCallback unchanged.
        mineRequest = x.http().post(params, new ResponseCallback(getActivity(), true, isSingle) {
            @Override
            public void success(int errorCode, String response) {
                // The answer can arrive after the fragment has left its activity; returning here
                // keeps the code below from using preferences and resources with no context.
                if (getActivity() == null)
                    return;
                switch (errorCode) {
                    case 0:
                        //请求成功
                        String json = netPrefs.getString("NET_INTERFACE_MINE", "");
                        // Comparing with the cached string skips a parse and a full redraw when
                        // the server sends the same JSON, for example when the screen is reopened
                        // with unchanged counts.
                        if (!json.equals(response)) {
                            netPrefs.edit().putString("NET_INTERFACE_MINE", response).apply();
                            applyMine(response);
                        }
                        break;
                    // Error code 20000 keeps the shown data but marks mine as needing login. If
                    // mine was null, a blank Mine is created, so updateItemValues then fills the
                    // rows from that empty object.
                    case 20000:
                        //需要登录
                        if (mine == null)
                            mine = new Mine();
                        mine.setNeedLogin(true);
                        updateItemValues();

                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }


    //应用主页数据
    private void applyMine(String json) {
        // An empty string means no data: mine is cleared and updateItemValues resets only the user
        // row.
        if (TextUtils.isEmpty(json)) {
            mine = null;
            updateItemValues();
        } else {
            try {
                // A parse failure is only logged and leaves mine at its previous value, which the
                // lines below then redraw.
                mine = JSON.parseObject(json, Mine.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mine != null) {
                // Freshly parsed data counts as logged in, which clears any needLogin flag left by
                // an earlier 20000 answer.
                mine.setNeedLogin(false);
                updateItemValues();
                adapter.notifyDataSetChanged();

                // The server's push settings are mirrored into the settings preferences under the
                // PUSH_IS_* keys. When settings are absent, the stored flags keep their old
                // values.
                Settings settings = mine.getSettings();
                if (settings != null) {
                    SharedPreferences.Editor editor = settingPrefs.edit();
                    editor.putBoolean("PUSH_IS_FAVORITE_CHECKED", settings.isFavorite());
                    editor.putBoolean("PUSH_IS_PUBLISH_CHECKED", settings.isPublish());
                    editor.apply();
                }
            }
        }

    }

    //更新ItemView
    private void updateItemValues() {
        // Returns when the rows are not built yet, that is before setupList has run.
        if (items == null || items.isEmpty())
            return;
        // With mine null, only the user row changes: the nickname becomes the login prompt, the
        // subtitle empty and the image URL just the "!200" suffix. The count rows keep their last
        // values.
        if (mine == null) {
            ((UserAdapterItem) items.get(0)).setNickname(getString(R.string.click_to_login)).setSubtitle("").setImageUrl("!200");
        } else {
            ((UserAdapterItem) items.get(0)).setNickname(StringUtils.defaultIfEmpty(mine.getName(), getString(R.string.click_to_login))).setSubtitle(mine.getProfile()).setImageUrl(mine.getAvatar() + "!200");
            ((ImageTitlePushAdapterItem) items.get(1)).setCountText(String.valueOf(mine.getScore()));
            ((ImageTitlePushAdapterItem) items.get(2)).setCountText(String.valueOf(mine.getFavorites()));
            ((ImageTitlePushAdapterItem) items.get(3)).setCountText(String.valueOf(mine.getPublish()));
            ((ImageTitlePushAdapterItem) items.get(4)).setCountText(String.valueOf(mine.getTranslations()));
            ((ImageTitlePushAdapterItem) items.get(5)).setPushCount(AppState.unreadPushCount);
            ((ImageTitlePushAdapterItem) items.get(11)).setCountText(VersionUtils.getAppVersionName()).setPushCount(AppState.newVersionCount);
        }
    }

    /**
     * Builds 13 rows: 0 user, 1 to 6 icon rows, 7 separator, 8 settings, 9 help, 10 separator, 11
     * version, 12 separator. Rows 1 to 4 and 11 are given true and a starting text, the others
     * false and null.
     */
    private void initItems() {
        items = new ArrayList<>();
        //头像item
        items.add(new UserAdapterItem(getString(R.string.click_to_login), null, null, this));

        items.add(new ImageTitlePushAdapterItem(R.drawable.account_score, getString(R.string.account_score), 0, true, String.valueOf(0), this));
        items.add(new ImageTitlePushAdapterItem(R.drawable.account_favourite, getString(R.string.account_favourite), 0, true, String.valueOf(0), this));
        items.add(new ImageTitlePushAdapterItem(R.drawable.account_published, getString(R.string.account_published), 0, true, String.valueOf(0), this));
        items.add(new ImageTitlePushAdapterItem(R.drawable.account_translated, getString(R.string.account_translated), 0, true, String.valueOf(0), this));
        items.add(new ImageTitlePushAdapterItem(R.drawable.account_push, getString(R.string.account_notification), AppState.unreadPushCount, false, null, this));
        items.add(new ImageTitlePushAdapterItem(R.drawable.account_donation, getString(R.string.donate), 0, false, null, this));
        items.add(new StorkAdapterItem());


        items.add(new ImageTitlePushAdapterItem(R.drawable.account_setting, getString(R.string.account_setting), 0, false, null, this));
        items.add(new ImageTitlePushAdapterItem(R.drawable.account_help, getString(R.string.account_help), 0, false, null, this));
        items.add(new StorkAdapterItem());
        items.add(new ImageTitlePushAdapterItem(R.drawable.account_version, getString(R.string.account_version), AppState.newVersionCount, true, VersionUtils.getAppVersionName(), this));
        items.add(new StorkAdapterItem());

    }

    private void setupList() {
        // setHasFixedSize lets RecyclerView skip resizing itself when row contents change through
        // the notify calls used in this class.
        settingsList.setHasFixedSize(true);
        settingsList.setLayoutManager(new MyLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        settingsList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL));
        adapter = new ItemAdapter(getActivity());
        // initItems must run first so that setItems receives a filled list.
        initItems();
        adapter.setItems(items);
        settingsList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(int position) {
        // Positions match the indices built in initItems; separator positions 7, 10 and 12 fall to
        // default and do nothing.
        switch (position) {
            case 0:
                openEditProfile();
                break;
            case 1:
                //我的积分明细
                if (scoreDetailFragment == null)
                    scoreDetailFragment = new ScoreDetailFragment();
                openFragmentChecked(scoreDetailFragment, true);
                break;
            case 2:
                //我的最爱
                if (favoriteFragment == null)
                    favoriteFragment = new FavoriteFragment();
                openFragmentChecked(favoriteFragment, true);
                break;
            case 3:
                //我的贡献
                if (publishedFragment == null)
                    publishedFragment = new PublishedFragment();
                openFragmentChecked(publishedFragment, true);
                break;
            case 4:
                //我的翻译
                if (translatedFragment == null)
                    translatedFragment = new TranslatedFragment();
                openFragmentChecked(translatedFragment, true);
                break;
            case 5:
                //推送消息
                AppState.unreadPushCount = 0;
                getActivity().sendBroadcast(new Intent("com.solranor.intent.action.push"));
                if (pushFragment == null)
                    pushFragment = new PushFragment();
                openFragmentChecked(pushFragment, true);
                break;
            case 6:
                //捐赠
                if (donationFragment == null)
                    donationFragment = new DonationFragment();
                openFragmentChecked(donationFragment, true);
                break;
            //其他
            case 8:
                //偏好设置
                if (settingFragment == null)
                    settingFragment = new SettingFragment();
                openFragment(settingFragment);
                break;
            case 9:
                //帮助
                openBrowser();
                break;
            case 11:
                //版本
                openVersion();
                break;
            case 13:
                if (testFragment == null)
                    testFragment = new TestFragment();
                openFragment(testFragment);
                break;
            default:
                break;
        }
    }

    private void openBrowser() {
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        // The help page URL from ApiRequests is passed under the adUrl extra.
        intent.putExtra("adUrl", ApiRequests.helpUrl());
        startActivity(intent);
        // Called right after startActivity so that the trans_in and trans_out animations apply to
        // this launch.
        getActivity().overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    private void openVersion() {
        Intent intent = new Intent(getActivity(), VersionActivity.class);
        startActivity(intent);
    }

    //编辑个人资料
    private void openEditProfile() {
        // Logged-out users are sent to login instead. Logged-in users edit their profile text in
        // EditContentActivity, prefilled with the current profile once mine is loaded.
        if(getActivity() != null){
            if(new AccountDao().getCurrentAccount()==null){
                //需要登录
                new LoginHelper().login(getActivity());
            }else{
                //用户信息
                Intent intent = new Intent(getActivity(), EditContentActivity.class);
                intent.putExtra("requestCode", 123);
                intent.putExtra("mIsAllowEmptyContent", true);
                if (mine != null)
                    intent.putExtra("DEFAULT_CONTENT", mine.getProfile());
                // Request code 123 must match the check in onActivityResult.
                getActivity().startActivityForResult(intent, 123);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The row is updated locally before the upload, and the upload's
        // answer is ignored.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("RESULT_CONTENT");
            ((UserAdapterItem) items.get(0)).setSubtitle(result);
            adapter.notifyItemChanged(0);
            uploadProfile(result);
            // mine is updated too, so a later openEditProfile prefills the new text; when mine is
            // null, only the row shows it.
            if (mine != null)
                mine.setProfile(result);
        }
    }

    //上传资料
    private void uploadProfile(String profile) {
        // Posts the new profile text; the callback does nothing with the answer.
        RequestParams params = ApiRequests.profileRequest(getActivity(), profile);
        x.http().post(params, new ResponseCallback(getActivity(), false, false, false) {
            @Override
            public void success(int errorCode, String response) {

            }
        });
    }

    //打开子页面
    private void openFragment(BaseFragment fragment) {
        // A null page or one already added is ignored, so repeated taps while the page is showing
        // add nothing.
        if (fragment != null && !fragment.isAdded()) {
            addFragment(fragment, null);
        }
    }

    //打开子页面，并判断登陆状态
    private void openFragmentChecked(final BaseFragment fragment, boolean needLogin) {
        // With needLogin and no account, a confirm dialog is shown instead of the page. Yes starts
        // login. No sends a login broadcast without IS_SUCCESS_LOGIN, which the receiver below
        // treats as a failed login and pops the back stack.
        if (needLogin && new AccountDao().getCurrentAccount() == null) {
            ErrorDialog.showConfirmDialog(getActivity(), StringUtils.defaultIfEmpty(getString(R.string.need_login), ""),
                    getString(R.string.yes), getString(R.string.no), new ErrorDialog.ErrorDialogListener() {
                        @Override
                        public void onResult(boolean result) {
                            if (result)
                                new LoginHelper().login(getActivity());
                            else
                                getActivity().sendBroadcast(new Intent("com.solranor.intent.action.login"));
                        }
                    });
        } else {
            openFragment(fragment);
        }

    }

    //注册登陆广播接收者
    private void registerLoginReceiver() {
        if (getActivity() == null)
            return;
        // The null check keeps the receiver from being registered twice. onDestroyView unregisters
        // it and nulls the field, so the next onCreateView registers a fresh one.
        if (loginReceiver == null) {
            loginReceiver = new LoginPushReceiver();
            IntentFilter filter = new IntentFilter("com.solranor.intent.action.login");
            filter.addAction("com.solranor.intent.action.push");
            getActivity().registerReceiver(loginReceiver, filter);
        }
    }


    //登陆及推送广播接收者
    private class LoginPushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored.
            if (TextUtils.isEmpty(action))
                return;
            //登陆广播
            if (action.equals("com.solranor.intent.action.login")) {
                // A successful login refreshes the profile. Any other login broadcast, including
                // the one from a declined login dialog, pops the back stack up to and including
                // the entry recorded in HomeFragment.lastTransactionId.
                boolean isSuccessLogin = intent.getBooleanExtra("IS_SUCCESS_LOGIN", false);
                if (isSuccessLogin) {
                    requestMine(false);
                } else {
                    getActivity().getSupportFragmentManager().popBackStack(HomeFragment.lastTransactionId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
            //Push广播
            else if (action.equals("com.solranor.intent.action.push")) {
                // The badges on rows 5 and 11 are refreshed from AppState, and only those two rows
                // are redrawn.
                if (items == null || items.isEmpty())
                    return;

                ((ImageTitlePushAdapterItem) items.get(5)).setPushCount(AppState.unreadPushCount);
                ((ImageTitlePushAdapterItem) items.get(11)).setPushCount(AppState.newVersionCount);
                adapter.notifyItemChanged(5);
                adapter.notifyItemChanged(11);
            }
        }
    }

    @Event(R.id.iv_back)
    private void backClick(View view) {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the request stops its callback from writing into rows whose view is gone.
        if (mineRequest != null && !mineRequest.isCancelled()) {
            mineRequest.cancel();
        }
        // The receiver was registered on the activity, so it is unregistered there; nulling the
        // field lets registerLoginReceiver register again when the view is recreated.
        if (loginReceiver != null) {
            getActivity().unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
    }
}
