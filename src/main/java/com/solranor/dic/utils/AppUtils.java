/*
 * Two platform queries: whether this app's process is in the foreground, and whether any activity
 * can handle a given intent.
 */
package com.solranor.dic.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.xutils.x;

public class AppUtils {

    /**
     * Scans running processes for the one named after this package, and any importance other than
     * foreground counts as background. If the process is not listed, false is returned, so the app
     * is treated as being in the foreground.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Uses the application's PackageManager and returns true when at least one activity matches
     * with no query flags; callers check it before startActivity so a launch with no handler is
     * skipped.
     */
    public static boolean isIntentResolvable(final Intent intent) {
        final PackageManager packageManager = x.app().getPackageManager();
        final List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

}
