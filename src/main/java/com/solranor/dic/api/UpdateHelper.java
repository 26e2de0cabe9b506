/*
 * Decides whether to download or install an app update through UpdateManager. checkUpdate is the
 * silent path: if the APK is already downloaded it broadcasts DOWNLOAD_ACTION_COMPLETE, otherwise
 * it calls handleUpdate with auto set. installUpdate is the user-driven path: it sets a preference
 * flag, then either installs the downloaded APK or calls handleUpdate with auto cleared.
 * handleUpdate branches on the network type code, and only user-driven calls show toasts or the
 * confirmation prompt.
 */
package com.solranor.dic.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.bug.saqrag.update.UpdateManager;
import com.solranor.dic.R;
import com.solranor.dic.utils.ToastUtils;
import com.solranor.dic.views.ErrorDialog;

public class UpdateHelper {

    private void handleUpdate(Context context, String url, boolean auto) {
        // With auto set, only type 0 does anything, by starting a download; types 1 and others
        // stay silent. With auto cleared, type 0 downloads, type 1 prompts, and others show a
        // toast.
        switch (UpdateManager.getNetworkType(context)) {
            case 0:
                // The flag after the two icons is the inverse of auto, so it is true only for
                // user-started downloads.
                UpdateManager.startDownload(context, url, auto, R.mipmap.ic_launcher,
                        R.drawable.small_icon, !auto);
                if (!auto) {
                    ToastUtils.showVerticalToast(context, "", Toast.LENGTH_SHORT);
                }
                break;
            case 1:
                // ask before downloading
                if (!auto) {
                    promptUpdate(context, url);
                }
                break;
            default:
                if (!auto) {
                    ToastUtils.showVerticalToast(context, "", Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    private void promptUpdate(final Context context, final String url) {
        // The dialog needs an Activity. With any other context, nothing is shown and no download
        // starts.
        if (context instanceof Activity) {
            ErrorDialog.showConfirmDialog((Activity) context, context.getString(R.string.confirm_flow_update),
                    context.getString(R.string.update),
                    context.getString(R.string.no),
                    new ErrorDialog.ErrorDialogListener() {
                        @Override
                        public void onResult(boolean ok) {
                            if (ok) {
                                // A confirmed download uses the same arguments as the user-started
                                // branch of handleUpdate: auto false and the final flag true.
                                UpdateManager.startDownload(context, url, false,
                                        R.mipmap.ic_launcher, R.drawable.small_icon, true);
                                ToastUtils.showVerticalToast(context, "", Toast.LENGTH_SHORT);
                            }
                        }
                    });
        }
    }

    public void checkUpdate(Context context, String url) {
        if (!UpdateManager.isApkDownloaded(context, url)) {
            handleUpdate(context, url, true);
        } else {
            //已经下载完成，发送广播，通知UI更新
            Intent intent = new Intent("DOWNLOAD_ACTION_COMPLETE");
            context.sendBroadcast(intent);
        }
    }

    public void installUpdate(Context context, String url) {
        SharedPreferences pf = context.getSharedPreferences("SHARE_SETTING", Context.MODE_PRIVATE);
        // The flag is written before anything else, so it is set even when the APK is not yet
        // downloaded or the install fails.
        pf.edit().putBoolean("SETTING_UPDATE_IS_INSTALL", true).apply();
        if (UpdateManager.isApkDownloaded(context, url)) {
            // When installApk returns false, the code falls back to opening the update URL with an
            // ACTION_VIEW intent. Any exception, such as no app able to handle that intent, is
            // printed and swallowed.
            if (!UpdateManager.installApk(context, url)) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                    ToastUtils.showVerticalToast(context, "",
                            Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            handleUpdate(context, url, false);
        }
    }
}
