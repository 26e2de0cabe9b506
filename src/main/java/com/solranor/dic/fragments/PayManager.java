/*
 * Turns an order into a payment with one of three providers and reports the outcome as a
 * broadcast. startPay stores the context, order id, pay type and amount in fields, then
 * requestPayment checks them, maps the pay type to a channel name and posts an order request. A
 * zero response code hands the response body to the Alipay, WeChat or UnionPay routine chosen by
 * the pay type. The handler turns error and success messages into ACTION_PAY_ERROR or
 * ACTION_PAY_SUCCESS broadcasts limited to this app's package; only a non-zero order code and the
 * Alipay result reach it here.
 */
package com.solranor.dic.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.solranor.dic.api.ApiRequests;
import com.solranor.dic.api.ResponseCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 支付管理器,统一支付宝,微信,银联支付.收到支付成功或失败消息后将发出广播
 */
public class PayManager {

    private Context context;

    private final int errorMessageCode = 0;
    private final int successMessageCode = 1;

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the manager, so the
     * manager must be created on a thread with a Looper; the Alipay worker thread relies on this
     * to get its result back onto that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case errorMessageCode :
                    // A null context means startPay was never called, so the message is dropped
                    // without a broadcast.
                    if(context != null)
                        context.sendBroadcast(new Intent("ACTION_PAY_ERROR").setPackage(context.getPackageName()));
                    break;
                case successMessageCode :
                    if(context != null)
                        context.sendBroadcast(new Intent("ACTION_PAY_SUCCESS").setPackage(context.getPackageName()));
                    break;
            }
            return false;
        }
    });

    private String orderId;
    private int payType;
    private int amount;

    public PayManager() {
        super();
    }

    public void startPay(Context context, String orderId, int payType, int amount) {
        // Each call overwrites all four fields; the order callback reads payType when the response
        // arrives, so a second call before then changes which routine handles the first response.
        this.context = context;
        this.orderId = orderId;
        this.payType = payType;
        this.amount = amount;
        requestPayment();
    }

    private void requestPayment() {
        // Invalid input returns silently with no broadcast, e.g. amount 0 or 501, pay type 3, or
        // an empty order id.
        if(context == null || TextUtils.isEmpty(orderId) ||
                !isValidAmount(amount) || !isValidPayType(payType))
            return;
        String channel = null;
        switch (payType) {
            case 0:
                channel = "alipay";
                break;
            case 1:
                channel = "wechat";
                break;
            case 2:
                // Pay type 2 is sent as channel "tcl" but is paid through UnionPay below.
                channel = "tcl";
                break;
        }

        if(TextUtils.isEmpty(channel))
            return;
        RequestParams params = ApiRequests.orderRequest(context, channel, orderId, amount);
        x.http().post(params, new ResponseCallback(context, true, true, true) {

            @Override
            public void success(int code, String result) {
                // A non-zero code is reported as a payment error; code 0 dispatches on payType as
                // read at response time.
                if(code != 0) {
                    if(handler != null)
                        handler.sendEmptyMessage(errorMessageCode);
                } else {
                    switch (payType) {
                        case 0 : // 支付宝支付
                            payWithAlipay(result);
                            break;
                        case 1 :
                            payWithWechat(result);
                            break;
                        case 2 :
                            payWithUnionPay(result);
                            break;
                    }
                }
            }
        });
    }

    public boolean isValidPayType(int payType) {
        // Accepts 0, 1 and 2, the values PayMethodSelector.getPayType returns for its three views;
        // its -1 for no selection fails here.
        return payType >= 0 && payType <= 2;
    }

    private boolean isValidAmount(int amount) {
        // Accepts 1 to 500 inclusive, the same range RewardSelector checks for a custom amount.
        return amount > 0 && amount <= 500;
    }

    private void payWithAlipay(String result) {
        // The worker thread casts the context to Activity for PayTask, so a non-Activity context
        // returns here without any broadcast.
        if(TextUtils.isEmpty(result) || context == null ||
                !(context instanceof Activity))
            return;
        String sign;
        String data;
        try {
            // The body must be JSON with string keys sign and data; a missing key throws
            // JSONException and ends the payment with no broadcast.
            JSONObject jsonObject = new JSONObject(result);
            sign = jsonObject.getString("sign");
            data = jsonObject.getString("data");
        } catch (JSONException e) {
            // json error
            e.printStackTrace();
            return;
        }

        String user = null;
        try {
            // The sign is URL-encoded as UTF-8 and appended in quotes after data, e.g. data a=1
            // and sign x+y give a=1&sign="x%2By".
            user = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(data);
        sb.append("&sign=");
        sb.append("\"" + user + "\"");
        LogUtil.e(sb.toString());
        final String payInfo = sb.toString();
        // PayTask.pay blocks until the Alipay flow finishes, so it runs on a new thread and
        // reports back through handler.
        new Thread() {
            public void run() {
                PayTask aliPay = new PayTask((Activity) context);
                String msg = aliPay.pay(payInfo);
                // Success needs both markers in the result string; any other result, including a
                // cancelled payment, is broadcast as an error.
                if (msg.contains("success=\"true\"")
                        && msg.contains("resultStatus={9000}")) {
                    handler.sendEmptyMessage(successMessageCode);
                } else {
                    handler.sendEmptyMessage(errorMessageCode);
                }

            }
        }.start();
    }

    private void payWithUnionPay(String result) {
        if(TextUtils.isEmpty(result) || context == null ||
                !(context instanceof Activity))
            return;
        String tn = null;
        boolean isTest = false;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // tn is read from the body; test is optional and, when true, selects mode "01" instead
            // of "00" in the startPay call.
            tn = jsonObject.getString("tn");
            if(jsonObject.has("test"))
                isTest = jsonObject.getBoolean("test");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UPPayAssistEx.startPay(context, null, null, tn, isTest ? "01" : "00");
    }

    private void payWithWechat(String result) {
        if(TextUtils.isEmpty(result) || context == null ||
                !(context instanceof Activity))
            return;
        // The API is created without an app id and then registered with one before the request is
        // sent.
        IWXAPI mWxApi = WXAPIFactory.createWXAPI(context, null);
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");

        PayReq req = new PayReq();
        try {
            // All seven keys must be present as strings; any missing key returns before sendReq,
            // so no request goes to WeChat.
            JSONObject jsonObject = new JSONObject(result);
            req.appId = jsonObject.getString("appid");
            req.partnerId = jsonObject.getString("partnerid");
            req.prepayId = jsonObject.getString("prepayid");
            req.nonceStr = jsonObject.getString("noncestr");
            req.timeStamp = jsonObject.getString("timestamp");
            req.packageValue = jsonObject.getString("package");
            req.sign = jsonObject.getString("sign");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        mWxApi.sendReq(req);

    }
}
