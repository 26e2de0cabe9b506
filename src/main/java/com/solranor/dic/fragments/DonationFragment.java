/*
 * Shows the donation screen: a horizontal list of donations plus an amount picker, a
 * payment-channel picker and a pay button. Once the enter transition ends, it loads the current
 * user's own donation and the first page of the list. Further pages are requested from
 * `lastDonationId`, which each response updates. Both requests write into the shared `donations`
 * list, and the user's own donation is kept at index 0. A pay click checks the inputs, starts the
 * payment and registers a one-shot receiver for the result broadcast; a success broadcast reloads
 * the list, and any receiver still registered is removed in `onDestroy`.
 */
package com.solranor.dic.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solranor.dic.R;
import com.solranor.dic.account.AccountDao;
import com.solranor.dic.activities.BrowserActivity;
import com.solranor.dic.adapters.DividerItemDecoration;
import com.solranor.dic.adapters.DonationAdapter;
import com.solranor.dic.api.ApiRequests;
import com.solranor.dic.api.ResponseCallback;
import com.solranor.dic.bean.Account;
import com.solranor.dic.bean.DonateMessage;
import com.solranor.dic.bean.Donation;
import com.solranor.saqrag.MyLinearLayoutManager;
import com.solranor.dic.utils.ToastUtils;
import com.solranor.pagerrecycler.view.RefreshRecycler;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_donation)
public class DonationFragment extends BaseFragment implements RefreshRecycler.LoadListener {
    /**
     * Supplies the amount; `payClick` accepts only values from 1 to 500.
     */
    private RewardSelector amountPicker;
    private BroadcastReceiver payReceiver;
    /**
     * Supplies the payment type, which `PayManager.isValidPayType` checks before any payment
     * starts.
     */
    private PayMethodSelector channelPicker;
    private DonationAdapter adapter;
    /**
     * Latest parsed "mine" response, re-inserted at the head of `donations` whenever a first page
     * replaces the list.
     */
    private Donation ownDonation;
    /**
     * Id of the last item in the most recent page, used as the cursor for the next paged request;
     * 0 when that page came back empty.
     */
    private int lastDonationId;
    /**
     * Backing list handed to the adapter; both network callbacks mutate it, so its order is the
     * display order.
     */
    private List<Donation> donations = new ArrayList<>();
    @ViewInject(R.id.ll_top)
    private LinearLayout topLayout;
    @ViewInject(R.id.tv_bar_title)
    private TextView titleView;
    @ViewInject(R.id.rv_pay_list)
    private RefreshRecycler payList;
    @ViewInject(R.id.iv_done)
    private ImageView doneButton;
    @ViewInject(R.id.iv_return)
    private ImageView returnButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The two-argument `getColor` with a theme exists only from API 23, so older devices use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            topLayout.setBackgroundColor(getResources().getColor(R.color.pay_background, null));
        } else {
            topLayout.setBackgroundColor(getResources().getColor(R.color.pay_background));
        }
        titleView.setText(getString(R.string.bar_title_donation));
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setClickable(true);
        doneButton.setImageResource(R.drawable.donate_help);
        doneButton.setBackgroundResource(R.drawable.selector_donate_bar);
        returnButton.setBackgroundResource(R.drawable.selector_donate_bar);

        // Both selectors are built from the inflated root view, so they must be created after
        // `super.onCreateView` has injected the views.
        amountPicker = new RewardSelector(getActivity(), view);
        channelPicker = new PayMethodSelector(view);
        setupRecycler();
        return view;
    }

    /**
     * The first load waits until the enter transition has finished instead of starting in
     * `onCreateView`.
     */
    @Override
    protected void onTransitionEnd() {
        refreshDonations(false);
    }

    private void setupRecycler() {
        payList.setHasFixedSize(true);
        // Horizontal linear layout, so donations scroll sideways and the divider decoration is
        // also horizontal.
        payList.setLayoutManager(new MyLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        payList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL));
        adapter = new DonationAdapter(getActivity());
        // The footer is enabled because this list loads more pages through `onLoadMore`.
        adapter.setFooterEnabled(true);
        payList.setLoadListener(this);
        payList.setAdapter(adapter);
    }

    /**
     * For a paged load, only the next page is fetched. A full refresh sends the "mine" request and
     * the first-page request together, and either response may arrive first; both callbacks keep
     * the own donation at index 0.
     */
    private void refreshDonations(boolean loadMore) {
        if (loadMore) {
            fetchDonations(true);
        } else {
            fetchOwnDonation();
            fetchDonations(false);
        }
    }

    /**
     * When `paged` is true the request carries `lastDonationId` and the results are appended.
     * Otherwise the list is rebuilt as the own donation (if known) followed by the first page.
     */
    private void fetchDonations(final boolean paged) {
        RequestParams params;
        if (paged) {
            params = ApiRequests.donateSelectPagedRequest(getActivity(), lastDonationId);
        } else {
            params = ApiRequests.donateSelectRequest(getActivity());
        }
        x.http().post(params, new ResponseCallback(getActivity(), true, false, true) {
            @Override
            public void success(int resultCode, String result) {
                LogUtil.e("selected: " + result);
                // A non-zero result code leaves the list and the adapter untouched.
                if (resultCode == 0) {
                    DonateMessage msg = JSON.parseObject(result, DonateMessage.class);
                    if (msg != null) {
                        List<Donation> list = msg.getData();
                        if (list != null) {
                            if (paged) {
                                donations.addAll(list);
                            } else {
                                // The list is rebuilt from scratch so that a pull-to-refresh does
                                // not duplicate earlier pages.
                                donations.clear();
                                if (ownDonation != null) {
                                    donations.add(ownDonation);
                                }
                                donations.addAll(list);
                            }
                            // Example: a page whose items have ids 41, 40 and 39 sets the cursor
                            // to 39; an empty page resets it to 0.
                            lastDonationId = list.size() == 0 ? 0 : list.get(list.size() - 1).getId();
                        }
                        // The server's `more` flag switches load-more on or off, and the pending
                        // load-more spinner is closed either way.
                        payList.setLoadEnabled(msg.isMore());
                        payList.finishLoadMore();
                    }
                    adapter.setDonations(donations);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Fetches the current user's own donation. Both spinners are stopped before the result code is
     * checked, so a failed response still ends the refresh.
     */
    private void fetchOwnDonation() {
        RequestParams params = ApiRequests.donateMineRequest(getActivity());
        x.http().post(params, new ResponseCallback(getActivity(), true, false, true) {
            @Override
            public void success(int resultCode, String result) {
                payList.finishLoadMore();
                payList.finishRefresh();
                if (resultCode == 0) {
                    ownDonation = JSON.parseObject(result, Donation.class);
                    // If the head item already belongs to the same user (matching `getBainu_id`),
                    // it is replaced rather than duplicated; otherwise the new record is inserted
                    // in front.
                    if (donations.size() >= 1 && donations.get(0).getUser().getBainu_id() == ownDonation.getUser().getBainu_id()) {
                        donations.remove(0);
                    }
                    donations.add(0, ownDonation);
                    adapter.setDonations(donations);
                }
            }
        });
    }

    @Event(R.id.tv_pay)
    private void payClick(View view) {
        int amount = amountPicker.getAmount();
        int payType = channelPicker.getPayType();

        // Rejects amounts outside 1 to 500 with a toast before any payment call; for example, 0 or
        // 501 stops here.
        if (amount < 1 || amount > 500) {
            ToastUtils.showVerticalToast(getActivity(), getString(R.string.select_true_pay_count), Toast.LENGTH_SHORT);
            return;
        }

        PayManager manager = new PayManager();
        // The channel is validated only after the amount, so an invalid amount always shows the
        // amount message first.
        if (!manager.isValidPayType(payType)) {
            ToastUtils.showVerticalToast(getActivity(), getString(R.string.select_true_pay_channel), Toast.LENGTH_SHORT);
            return;
        }

        AccountDao accountDao = new AccountDao();
        Account account = accountDao.getCurrentAccount();
        // Payment starts only for a logged-in account; without one the click does nothing and no
        // receiver is registered.
        if (account != null) {
            long userId = account.getBainu_id();
            manager.startPay(getActivity(), String.valueOf(userId), payType, amount);

            // One-shot receiver: it unregisters itself on the first broadcast and clears the
            // field, so `onDestroy` will not unregister it a second time.
            payReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    context.unregisterReceiver(this);
                    // Only the exact success action refreshes the list; every other action,
                    // including the error action, shows the error toast.
                    if (intent.getAction().equals("ACTION_PAY_SUCCESS")) {
                        refreshDonations(false);
                        ToastUtils.showSuccessToast(getActivity());
                    } else {
                        ToastUtils.showErrorToast(getActivity());
                    }
                    payReceiver = null;
                }
            };
            // The filter takes both the success and the error action, so either outcome reaches
            // the receiver above.
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_PAY_SUCCESS");
            filter.addAction("ACTION_PAY_ERROR");
            getActivity().registerReceiver(payReceiver, filter);
        }
    }

    @Event(R.id.iv_return)
    private void backClick(View view) {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Event(R.id.iv_done)
    private void helpClick(View view) {
        openHelpPage();
    }

    /**
     * A payment still pending when the fragment is destroyed leaves `payReceiver` set, and it is
     * unregistered here so the activity does not keep a receiver that points at this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (payReceiver != null) {
            getActivity().unregisterReceiver(payReceiver);
            payReceiver = null;
        }
    }

    /**
     * Opens the donation help page in `BrowserActivity` by passing the URL in the "adUrl" extra,
     * with a custom slide animation.
     */
    private void openHelpPage() {
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        intent.putExtra("adUrl", ApiRequests.donateUrl());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    /**
     * Callback from `RefreshRecycler`: appends the next page, starting after `lastDonationId`.
     */
    @Override
    public void onLoadMore() {
        refreshDonations(true);
    }

    /**
     * Pull-to-refresh reloads both the own donation and the first page.
     */
    @Override
    public void onRefresh() {
        refreshDonations(false);
    }
}
