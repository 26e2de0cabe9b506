// Stand-in for the analytics SDK's AnalyticsAgent (not served by any registry): the calls the app
// makes, doing nothing, so nothing leaves the device.
package com.analytics.agent;

import android.content.Context;

public class AnalyticsAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
