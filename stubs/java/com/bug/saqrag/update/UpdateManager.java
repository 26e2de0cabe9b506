// Stand-in for the app-update library's UpdateManager (not served by any registry): reports the
// network type, downloads the APK at a URL into the app's files on a background thread (through
// HttpURLConnection, so the JVM's proxy settings apply), broadcasting DOWNLOAD_ACTION_PROGRESS
// (int extra DOWNLOAD_EXTRA_PROGRESS, percent) on the way and DOWNLOAD_ACTION_COMPLETE at the end,
// and opens a downloaded APK in the system installer.
package com.bug.saqrag.update;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {

    /**
     * @return 0 on Wi-Fi, 1 on another connected network, -1 when offline
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 0 : 1;
    }

    public static void startDownload(Context context, final String url, boolean auto,
                                     int largeIconRes, int smallIconRes, boolean showUi) {
        final Context app = context.getApplicationContext();
        final File apk = apkFile(app, url);
        new Thread() {
            @Override
            public void run() {
                File part = new File(apk.getPath() + ".part");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    int total = connection.getContentLength();
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int percent = -1;
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0 && done * 100 / total != percent) {
                                percent = (int) (done * 100 / total);
                                app.sendBroadcast(new Intent("DOWNLOAD_ACTION_PROGRESS")
                                        .putExtra("DOWNLOAD_EXTRA_PROGRESS", percent));
                            }
                        }
                    }
                    connection.disconnect();
                    if (part.renameTo(apk)) {
                        app.sendBroadcast(new Intent("DOWNLOAD_ACTION_COMPLETE"));
                    }
                } catch (Exception e) {
                    Log.e("UpdateManager", "download failed: " + url, e);
                    part.delete();
                }
            }
        }.start();
    }

    public static boolean isApkDownloaded(Context context, String url) {
        return apkFile(context, url).exists();
    }

    /**
     * @return false when there is no downloaded APK or no installer to open it
     */
    public static boolean installApk(Context context, String url) {
        File apk = apkFile(context, url);
        if (!apk.exists()) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static File apkFile(Context context, String url) {
        File dir = new File(context.getApplicationContext().getFilesDir(), "update");
        dir.mkdirs();
        return new File(dir, Integer.toHexString(url.hashCode()) + ".apk");
    }
}
