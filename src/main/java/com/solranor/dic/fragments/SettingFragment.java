/*
 * Shows the settings list in a RecyclerView; SettingAdapter reports taps back through onWordClick.
 * Position 1 adds a PushSettingFragment, and position 2 asks for confirmation and then logs out;
 * other positions do nothing. Logging out posts the logout request without waiting for it and
 * unsets the push alias of the stored account. It then clears that account, broadcasts the login
 * action and pops the back stack down to HomeFragment.lastTransactionId inclusive.
 */
package com.solranor.dic.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.solranor.dic.R;
import com.solranor.dic.account.AccountDao;
import com.solranor.dic.adapters.DividerItemDecoration;
import com.solranor.dic.adapters.HomeAdapter;
import com.solranor.dic.adapters.SettingAdapter;
import com.solranor.dic.api.ApiRequests;
import com.solranor.dic.api.IgnoreResultCallback;
import com.solranor.dic.bean.Account;
import com.solranor.saqrag.MyLinearLayoutManager;
import com.solranor.dic.views.ErrorDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.fragment_setting)
public class SettingFragment extends BaseFragment implements HomeAdapter.WordClickListener{

    @ViewInject(value = R.id.tv_bar_title)
    private TextView bar_title;

    @ViewInject(value = R.id.rv_setting)
    private RecyclerView rv_setting;

    private SettingAdapter adapter;

    private Callback.Cancelable cancelable;

    private PushSettingFragment pushSettingFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // bar_title and rv_setting are used right after this call, so they must be set by the time
        // the base class returns the view.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        bar_title.setText(getString(R.string.bar_title_setting));

        initRecyclerView();

        return view;
    }

    private void initRecyclerView() {
        // Tells RecyclerView that its own size does not depend on the adapter's contents, so item
        // changes do not force a full layout of the list.
        rv_setting.setHasFixedSize(true);
        rv_setting.setLayoutManager(new MyLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rv_setting.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL));
        adapter = new SettingAdapter(getActivity());
        // This fragment is the adapter's listener, and onWordClick below receives its taps.
        adapter.setListener(this);
        rv_setting.setAdapter(adapter);
    }

    /*
     * 点击事件
     * */
    @Override
    public void onWordClick(int position) {
        switch (position) {
            case 1:
                toMessageSettingFragment();
                break;
            case 2:
                logout();
                break;
            default:
                break;
        }
    }

    /*
     * 消息提醒页
     */
    private void toMessageSettingFragment() {
        // One PushSettingFragment is created on first use and reused for every later tap.
        if (pushSettingFragment == null) {
            pushSettingFragment = new PushSettingFragment();
        }
        addFragment(pushSettingFragment, null);
    }

    /**
     * 退出登录
     */
    private void logout() {
        ErrorDialog.showConfirmDialog(getActivity(), getActivity().getString(R.string.confirm_log_out), getActivity().getString(R.string.yes), getActivity().getString(R.string.no), new ErrorDialog
                .ErrorDialogListener() {
            @Override
            public void onResult(boolean yes) {
                if (yes) {
                    // The request parameters are built before the account is cleared below; the
                    // post runs asynchronously, so the local logout goes ahead without waiting for
                    // the server.
                    RequestParams params = ApiRequests.logoutRequest(getActivity());
                    x.http().post(params, new IgnoreResultCallback(getActivity(), false, false));
                    AccountDao accountDao = new AccountDao();
                    Account currentAccount = accountDao.getCurrentAccount();
                    // The push alias is the account's id value as a string; when no account is
                    // stored, this step is skipped.
                    if (currentAccount != null) {
                        MiPushClient.unsetAlias(getActivity().getApplicationContext(), String.valueOf(currentAccount.getBainu_id()), null);
                    }
                    accountDao.clearCurrentAccount();
                    getActivity().sendBroadcast(new Intent("com.solranor.intent.action.login"));
                    // POP_BACK_STACK_INCLUSIVE pops every entry above, and including, the
                    // transaction with that id, so this screen and every screen opened after
                    // HomeFragment's recorded transaction close.
                    getActivity().getSupportFragmentManager().popBackStack(HomeFragment.lastTransactionId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        });
    }


    @Event(value = R.id.iv_back)
    private void returnClick(View v) {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the request held in cancelable, if there is one and it is not already cancelled.
        if (cancelable != null && !cancelable.isCancelled())
            cancelable.cancel();
    }
}
