// Stand-in for the WeChat SDK's WXAPIFactory (not served by any registry). WeChat itself is not
// here: the API keeps the last request it was sent (lastRequest) and answers a pay order the way
// WeChat does, by opening the app's wxapi.WXEntryActivity with a pay answer (type 5), unpaid
// (error code -2) unless a test has called setPaid(true).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    public static BaseReq lastRequest;

    private static boolean paid = false;

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastRequest = req;
                // Only a pay order gets an answer, opened at once without the WeChat app and
                // whatever its fields or sign hold; a share request is just kept.
                if (req instanceof PayReq) {
                    context.startActivity(new Intent()
                            .setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                            .putExtra("_wxapi_command_type", 5)
                            .putExtra("_wxapi_baseresp_errcode", paid ? 0 : -2));
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("_wxapi_command_type")) {
                    return false;
                }
                handler.onResp(new BaseResp(intent.getIntExtra("_wxapi_command_type", 0),
                        intent.getIntExtra("_wxapi_baseresp_errcode", -1)));
                return true;
            }
        };
    }
}
