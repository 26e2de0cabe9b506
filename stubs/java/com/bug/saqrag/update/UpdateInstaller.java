// Stand-in for the app-update library's UpdateInstaller (not served by any registry): opens the
// APK that UpdateManager downloaded from a URL in the system installer.
package com.bug.saqrag.update;

import android.content.Context;

public class UpdateInstaller {

    public static boolean install(Context context, String url) {
        return UpdateManager.installApk(context, url);
    }
}
