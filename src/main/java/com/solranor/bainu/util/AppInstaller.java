/*
 * Checks for the Bainu app by asking the package manager whether an explicit intent to its entry
 * activity resolves, and fetches it by handing a download URL to whatever activity views it.
 */
package com.solranor.bainu.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class AppInstaller {

    /** Whether the Bainu app's entry screen, which the SDK launches, resolves on this device. */
    public static boolean isInstalled(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.solranor.im", "com.solranor.im.bainuSdk.BNEntryActivity");
        Bundle params = new Bundle();
        intent.putExtras(params);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The explicit component lets only that one activity match, so any non-empty result counts
        // as installed.
        int count = context.getPackageManager().queryIntentActivities(intent, 0).size();
        return count > 0;
    }

    /** Opens the Bainu download URL, which downloads the app and offers to install it. */
    public static void downloadAndInstall(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
