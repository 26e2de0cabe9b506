/*
 * Drives the donation page reached from the account page's settings list. It checks the list of
 * donations and its paging, the three payment channels, and the custom-amount dialog. openDonation
 * logs in through Pages, builds home and taps through to the pay list. Each test then taps amount
 * and channel buttons and the pay button, and reads back the order the store recorded and the
 * toast shown. The payment SDK classes expose static paid switches that tests flip to choose a
 * success or a failure answer. unpay resets them after every test so that no setting leaks into
 * the next test.
 */
package com.solranor.dic.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.solranor.dic.AppTestSupport;
import com.solranor.dic.R;
import com.solranor.dic.activities.BrowserActivity;
import com.solranor.dic.activities.HomeActivity;
import com.solranor.dic.api.ApiRequests;
import com.solranor.dic.views.PriseInputDialog;
import com.solranor.dic.wxapi.WXEntryActivity;
import com.solranor.stubserver.Store;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayActivity;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DonationFragmentTest extends AppTestSupport {

    /**
     * Kept so that a test can recreate the activity through it.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private RecyclerView list;

    @After
    public void unpay() {
        // The switches are static and outlive a single test, so each one is set back to unpaid.
        PayTask.setPaid(false);
        WXAPIFactory.setPaid(false);
        UPPayAssistEx.setPaid(false);
    }

    /** Logged in as the seeded user: home, the account page, its donation row. */
    private void openDonation() throws Exception {
        Pages.logIn();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        idleFor(200);
        Pages.tap(home.findViewById(R.id.iv_user));
        RecyclerView rows = (RecyclerView) home.findViewById(R.id.rv_setting);
        // Settings row 6 is the donation entry. It is scrolled into view first because only
        // laid-out rows have a view holder.
        rows.scrollToPosition(6);
        idleFor(100);
        Pages.tap(rows.findViewHolderForAdapterPosition(6).itemView);
        idleUntil(() -> home.findViewById(R.id.rv_pay_list) != null);
        list = (RecyclerView) home.findViewById(R.id.rv_pay_list);
        // 12 adapter items means the pull header at position 0 plus data rows 1 to 11. The check
        // on row 1 also waits for that row to hold the user's own donation.
        idleUntil(() -> list.getAdapter().getItemCount() == 12 && row(1).startsWith("Bayar"));
        // Clears the permission request so that payScreen and later getNextStartedActivity calls
        // see only the screens that paying opens.
        shadowOf(home).clearNextStartedActivities(); // the home screen's permission request
    }

    /** "name price" of the donation at this data position (the pull header is adapter position 0). */
    private String row(int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is created and bound, so any position can be read without scrolling and
        // without touching the list's own views.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return Pages.text(holder.itemView, R.id.vt_name) + " " + Pages.text(holder.itemView, R.id.tv_price);
    }

    private void click(int id) throws Exception {
        Pages.tap(home.findViewById(id));
    }

    private void pay() throws Exception {
        Pages.tap(home.findViewById(R.id.tv_pay));
    }

    /** Waits for a toast and returns its text. */
    private static String toast() {
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        return Pages.toast();
    }

    /** The order the server stand-in got last: "channel price by". */
    private String lastOrder() {
        // Reads the last order. It throws on an empty order list, so callers read it only after a
        // pay request has reached the store.
        Store.Order order = store.orders.get(store.orders.size() - 1);
        // For example, channel "alipay", price 1 and user 10001 give "alipay 1 by 10001".
        return order.channel + " " + order.price + " by " + order.bainuId;
    }

    /** Waits for the SDK stand-in's screen that pay opened, and takes it off the started list. */
    private Intent payScreen() {
        // Polls with peek, which leaves the intent in place, then takes it with
        // getNextStartedActivity, which removes it.
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void donationRowListsOwnDonationFirstThenTheOthersAndLoadsMore() throws Exception {
        openDonation();
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Bayar \u00a50", row(1));
        assertEquals("Temur \u00a560", row(2));
        assertEquals("Chinua \u00a515", row(11));

        // One swipe loads the next page, bringing the adapter to 14 items with data rows 12 and 13
        // appended.
        swipeToEnd(list);
        idleUntil(() -> list.getAdapter().getItemCount() == 14);
        assertEquals("Batu \u00a510", row(12));
        assertEquals("Altan \u00a55", row(13));
    }

    @Test
    public void donationsStopLoadingAfterTheLastPage() throws Exception {
        openDonation();
        swipeToEnd(list);
        idleUntil(() -> list.getAdapter().getItemCount() == 14);
        list.scrollToPosition(0);
        idleFor(100);
        synchronized (store) {  // the server stand-in answers no page before the check
            swipeToEnd(list);
            assertEquals(14, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void payByWeChatFailsUnpaidAndWhenPaidShowsSuccessAndTheNewDonation() throws Exception {
        openDonation();
        click(R.id.prise_5);
        click(R.id.pay_we);
        pay();
        // The WeChat entry activity is run with the pay screen's intent so that the app receives
        // the SDK's answer. While unpaid, that answer ends in the error toast.
        Robolectric.buildActivity(WXEntryActivity.class, payScreen()).setup();
        idleFor(100);
        assertEquals("wechat 5 by 10001", lastOrder());
        // The request sent to the SDK carries a prepay id made from the first order's id.
        assertEquals("wx-prepay-" + store.orders.get(0).id, ((PayReq) WXAPIFactory.lastRequest).prepayId);
        assertEquals(home.getString(R.string.toast_error), toast());

        WXAPIFactory.setPaid(true);
        pay();
        Intent answer = payScreen();
        // The order is marked paid in the store before the entry activity answers, so the
        // refreshed list shows the user's new donation in row 1.
        store.markPaid(store.orders.get(store.orders.size() - 1).id);
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        idleUntil(() -> row(1).equals("Bayar \u00a55"));
        assertEquals(home.getString(R.string.toast_success), toast());
    }

    @Test
    public void payByAlipayGoesByPayTasksAnswer() throws Exception {
        openDonation();
        // No amount or channel is tapped, so the page's defaults apply: the order shows channel
        // alipay and price 1.
        pay();
        assertEquals(home.getString(R.string.toast_error), toast());
        assertEquals("alipay 1 by 10001", lastOrder());

        // Reset so that toast() waits for the toast of the second payment instead of returning the
        // earlier one.
        ShadowToast.reset();
        PayTask.setPaid(true);
        pay();
        assertEquals(home.getString(R.string.toast_success), toast());
    }

    @Test
    public void payByUnionPayGoesByThePayResultHomeActivityGets() throws Exception {
        openDonation();
        click(R.id.prise_20);
        click(R.id.pay_uni);
        // Paying unpaid first and then paid checks both toasts. Each pass resets the toast so it
        // reads only its own.
        for (boolean paid : new boolean[] {false, true}) {
            UPPayAssistEx.setPaid(paid);
            ShadowToast.reset();
            pay();
            Intent request = payScreen();
            ShadowActivity unionPay = shadowOf(Robolectric.buildActivity(UPPayActivity.class, request).setup().get());
            // The UnionPay activity's result code and intent are handed to home as a result for
            // the original request, which is how home learns the outcome.
            shadowOf(home).receiveResult(request, unionPay.getResultCode(), unionPay.getResultIntent());
            assertEquals(home.getString(paid ? R.string.toast_success : R.string.toast_error), toast());
        }
        assertEquals("tcl 20 by 10001", lastOrder());
    }

    @Test
    public void customAmountIsTakenFromOneToFiveHundredAndClosingGoesBackToTheFixedOne() throws Exception {
        openDonation();
        click(R.id.iv_prise_other);
        // The custom-amount dialog is a platform fragment found by the tag "errorDialog".
        PriseInputDialog dialog = (PriseInputDialog) home.getFragmentManager().findFragmentByTag("errorDialog");
        EditText input = (EditText) dialog.getView().findViewById(R.id.prise);
        // 0 and 501 both lie outside 1 to 500. Each gives exactly one toast and leaves the dialog
        // open.
        for (String refused : new String[] {"0", "501"}) {
            ShadowToast.reset();
            input.setText(refused);
            dialog.getView().findViewById(R.id.confirm).performClick();
            idleFor(50);
            assertEquals(1, ShadowToast.shownToastCount());
            assertTrue(dialog.isAdded());
        }
        // 500, the upper bound, is accepted: the dialog closes and the price shown becomes 500.
        input.setText("500");
        dialog.getView().findViewById(R.id.confirm).performClick();
        idleFor(50);
        assertFalse(dialog.isAdded());
        assertEquals("\u00a5500", ((TextView) home.findViewById(R.id.tv_price_other)).getText().toString());
        pay();
        idleUntil(() -> !store.orders.isEmpty());
        assertEquals("alipay 500 by 10001", lastOrder());

        // Tapping the shown custom price reopens the dialog. Closing it brings back the "other"
        // icon, and the next order falls back to the default of 1.
        click(R.id.tv_price_other);
        dialog = (PriseInputDialog) home.getFragmentManager().findFragmentByTag("errorDialog");
        dialog.getView().findViewById(R.id.close).performClick();
        idleFor(50);
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_prise_other).getVisibility());
        pay();
        idleUntil(() -> store.orders.size() == 2);
        assertEquals("alipay 1 by 10001", lastOrder());
    }

    @Test
    public void closingTheCustomAmountDialogAfterTheScreenIsRecreatedOnlyClosesIt() throws Exception {
        openDonation();
        click(R.id.iv_prise_other);
        // recreate() destroys and rebuilds the activity. The dialog comes back from the fragment
        // manager, so it is looked up again from the new home before being closed.
        home = controller.recreate().get();
        idleFor(200);
        PriseInputDialog dialog = (PriseInputDialog) home.getFragmentManager().findFragmentByTag("errorDialog");
        dialog.getView().findViewById(R.id.close).performClick();
        idleFor(50);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void helpButtonOpensTheDonatePage() throws Exception {
        openDonation();
        Pages.tap(home.findViewById(R.id.iv_done));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView page = (WebView) browser.findViewById(R.id.wv_ad);
        assertEquals(ApiRequests.donateUrl(), shadowOf(page).getLastLoadedUrl());
    }
}
