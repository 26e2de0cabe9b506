/*
 * Runs a login through the Bainu app and reports the outcome to the rest of the app with a
 * broadcast. login checks the activity and calls loginWithBainu, which clears stored pushes and
 * then either asks Bainu for an authorization code or prompts the user to install Bainu. The code
 * comes back through the share callback and is exchanged with the server through
 * ApiRequests.authorizationRequest. The returned account is saved as current, and the push alias
 * is set. A Bainu error, a server error, the install prompt and a saved account each end in
 * sendLoginResult.
 */
package com.solranor.dic.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.solranor.bainu.BainuApi;
import com.solranor.bainu.BainuApiFactory;
import com.solranor.bainu.ShareRequest;
import com.solranor.dic.R;
import com.solranor.dic.account.AccountDao;
import com.solranor.dic.account.PushDao;
import com.solranor.dic.api.ApiRequests;
import com.solranor.dic.api.ResponseCallback;
import com.solranor.dic.bean.Account;
import com.solranor.dic.views.ErrorDialog;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginHelper {

    /**
     * Set from the first non-empty code; while it is non-null, later codes are ignored, and
     * nothing resets it, so a second login on the same instance sends no request.
     */
    private String pendingAuthCode = null;

    public void login(Activity activity) {
        // Null or finishing activities are ignored, since the dialog, toasts and broadcast all
        // need a live activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        loginWithBainu(activity);
    }

    private void loginWithBainu(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        final BainuApi bainuApi = BainuApiFactory.getInstance();
        final AccountDao accountDao = new AccountDao();

        // clear stored pushes
        PushDao pushDao = new PushDao();
        // Pushes are cleared before the outcome is known, so even a failed or cancelled login
        // empties them.
        pushDao.deleteAllPushes();

        if (bainuApi.isInstalled()) {
            ShareRequest request = new ShareRequest();
            // Sent with requestType set; the answer arrives through onError, where code 0 carries
            // the authorization code in errMsg.
            request.requestType = true;
            request.setCallback(new ShareRequest.ShareCallback() {
                @Override
                public void onError(int errCode, String errMsg) {
                    // The callback may arrive after the activity has closed, in which case nothing
                    // is done.
                    if (activity.isFinishing()) {
                        return;
                    }
                    if (errCode == 0) {
                        if (!TextUtils.isEmpty(errMsg)) {
                            LogUtil.e("Message: " + errMsg);
                            // Stops a repeated code from starting a second server exchange.
                            if (pendingAuthCode == null) {
                                pendingAuthCode = errMsg;

                                RequestParams entity = ApiRequests.authorizationRequest(activity, "", pendingAuthCode);
                                x.http().post(entity, new ResponseCallback(activity, true, true, true, false) {
                                    @Override
                                    public void success(int errCode, String body) {
                                        if (activity.isFinishing()) {
                                            return;
                                        }
                                        if (errCode == 0) {
                                            // The body is parsed as an Account and marked current
                                            // before saving; a null parse result does nothing, not
                                            // even a broadcast.
                                            Account account = JSON.parseObject(body, Account.class);
                                            if (account != null) {
                                                account.setIsCurrent(true);
                                                accountDao.saveAccount(account);

                                                ToastUtils.showVerticalToast(activity, activity.getString(R.string.login_success), Toast.LENGTH_SHORT);

                                                sendLoginResult(activity, true);

                                                com.d.b.b_2.c(String.valueOf(account.getBainu_id()));

                                                // The alias is the Bainu id as a decimal string, so
                                                // pushes can be addressed to this account.
                                                MiPushClient.setAlias(activity.getApplicationContext(), String.valueOf(account.getBainu_id()), null);
                                            }
                                        } else {
                                            // A nonzero server code reports failure without
                                            // showing a toast here.
                                            sendLoginResult(activity, false);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        // Any nonzero Bainu code shows the login error toast and reports failure.
                        ToastUtils.showVerticalToast(activity, activity.getString(R.string.log_in_err), Toast.LENGTH_SHORT);
                        sendLoginResult(activity, false);
                    }
                }
            });

            bainuApi.share(request);
        } else {
            ErrorDialog.showConfirmDialog(activity,
                    x.app().getString(R.string.need_install_bainu),
                    x.app().getString(R.string.install),
                    x.app().getString(R.string.no),
                    new ErrorDialog.ErrorDialogListener() {

                        @Override
                        public void onResult(boolean confirm) {

                            if (confirm) {
                                openUrl(StringUtils.defaultIfEmpty(bainuApi.getDownloadUrl(), ""), activity);
                            }

                            // Reported as failed whether or not the user chose to install, since
                            // no login took place.
                            sendLoginResult(activity, false);
                        }
                    });
        }
    }

    /**
     * Broadcasts the fixed login action with a boolean extra that receivers read under
     * IS_SUCCESS_LOGIN; nothing is sent once the activity is finishing.
     */
    private void sendLoginResult(Activity activity, boolean isSuccess) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.solranor.intent.action.login");
        intent.putExtra("IS_SUCCESS_LOGIN", isSuccess);
        activity.sendBroadcast(intent);
    }

    private void openUrl(String url, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The launch happens only when some activity resolves the intent, so an address that
        // nothing can open is ignored instead of throwing.
        if (AppUtils.isIntentResolvable(intent)) {
            activity.startActivity(intent);
        }
    }

}
