/*
 * Pulls new push messages from the server page by page and updates local state and the UI for each
 * page. The static pendingCallback acts as a single in-flight flag: fetchPushes does nothing while
 * a request is outstanding, and the callback clears the flag when it finishes. Each non-empty page
 * is marked in PushDao, announced with a broadcast and added to AppState.unreadPushCount, and may
 * vibrate the device. When the server reports more, the next request starts from the id of the
 * first push in the page.
 */
package com.solranor.dic.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.solranor.dic.AppState;
import com.solranor.dic.account.PushDao;
import com.solranor.dic.api.ApiRequests;
import com.solranor.dic.api.ResponseCallback;
import com.solranor.dic.bean.Push;
import com.solranor.dic.bean.PushMessage;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class PushFetcher {

    /**
     * Non-null while a request is in flight; it is static, so every caller in the process shares
     * it.
     */
    static ResponseCallback pendingCallback = null;

    /**
     * offset goes to ApiRequests.messageRequest; follow-up pages pass a push id here.
     */
    public static void fetchPushes(final int offset) {
        // check if there is a pending request
        if (pendingCallback == null) {
            // fetch push messages from server
            RequestParams entity = ApiRequests.messageRequest(x.app(), offset);
            pendingCallback = new ResponseCallback(x.app(), false, false, false) {
                @Override
                public void success(int errCode, String body) {
                    // Server errors, empty bodies, null parse results and empty pages all skip
                    // straight to clearing the flag below.
                    if (errCode == 0 && !TextUtils.isEmpty(body)) {
                        // parse push messages
                        PushMessage msg = JSON.parseObject(body, PushMessage.class);
                        if (msg != null) {
                            List<Push> pushes = msg.getData();
                            if (pushes != null && !pushes.isEmpty()) {
                                // update database
                                PushDao pushDao = new PushDao();
                                pushDao.markPushesRead(pushes);

                                // send broadcast to update ui
                                Intent intent = new Intent();
                                intent.setAction("com.solranor.intent.action.push");
                                x.app().sendBroadcast(intent);

                                // update unread push count
                                AppState.unreadPushCount += pushes.size();

                                // check if we need to vibrate
                                SharedPreferences sharedPreferences =
                                        x.app().getSharedPreferences("SHARE_SETTING", Context.MODE_PRIVATE);

                                // Defaults to true, so vibration stays on until the setting is
                                // turned off.
                                boolean vibrateOnForeground = sharedPreferences
                                        .getBoolean("PUSH_IS_FOREGROUND_VIBRATE", true);

                                // Vibrates only when this process is in the foreground, as judged
                                // by AppUtils.isAppInBackground.
                                if (!AppUtils.isAppInBackground(x.app()) && vibrateOnForeground) {
                                    Vibrator vibrator = (Vibrator) x.app().getSystemService(Service.VIBRATOR_SERVICE);
                                    long[] pattern = {10, 50};
                                    // The pattern waits 10 ms and then vibrates for 50 ms; -1
                                    // plays it once without repeating.
                                    vibrator.vibrate(pattern, -1);
                                }

                                // check if there is more to fetch
                                if (msg.isMore()) {
                                    // The first element's id becomes the next offset, so the
                                    // server's ordering decides which end of the page that is.
                                    Push lastPush = pushes.get(0);
                                    if (lastPush != null) {
                                        // try to fetch more pushes
                                        if (pendingCallback != null) {
                                            // The flag must be cleared before the recursive call,
                                            // or fetchPushes would see a request in flight and
                                            // return without fetching.
                                            pendingCallback = null;
                                        }
                                        fetchPushes(lastPush.getId());
                                    }
                                }
                            }
                        }
                    }

                    // Clears the in-flight flag so a later fetchPushes call can start a new
                    // request.
                    if (pendingCallback != null) {
                        pendingCallback = null;
                    }
                }
            };
            x.http().post(entity, pendingCallback);
        }
    }
}
