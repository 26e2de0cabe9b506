// Stand-in for the Xiaomi push SDK's MiPushClient (not served by any registry): the calls the app
// makes, doing nothing; no push service is reached.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void setAlias(Context context, String alias, String category) {
    }

    public static void unsetAlias(Context context, String alias, String category) {
    }

    public static void clearNotification(Context context) {
    }
}
