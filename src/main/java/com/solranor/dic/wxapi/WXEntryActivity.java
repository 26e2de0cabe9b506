/*
 * Handles WeChat SDK callbacks delivered by intent: onCreate creates and registers the API, then
 * passes the launching intent to handleIntent, which calls onReq or onResp here. A response of
 * type 5 becomes a success or error broadcast depending on errCode, and either callback closes the
 * activity.
 */
package com.solranor.dic.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.xutils.common.util.LogUtil;

/**
 * 微信付款成功之后的界面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // 如果没回调onResp，八成是这句没有写
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtil.e(baseReq.toString());
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtil.e("resp: " + baseResp);
        // 5: 微信支付的回调类型
        if (baseResp.getType() == 5) {
            int errorCode = baseResp.errCode;
            LogUtil.e("errorCode: " + errorCode);
            // Only errCode 0 counts as success; every other code sends ACTION_PAY_ERROR.
            if (errorCode == 0) {
                sendBroadcast(new Intent("ACTION_PAY_SUCCESS"));
            } else {
                sendBroadcast(new Intent("ACTION_PAY_ERROR"));
            }
        }

        // Runs for every response type, so responses that are not type 5 close the screen without
        // any broadcast.
        finish();
    }
}
