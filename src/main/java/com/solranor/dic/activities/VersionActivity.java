/*
 * Shows version information and drives an app update, in one of two modes chosen by the
 * IsForceUpdate extra. In forced mode it reads download_url from the FORCE_UPDATE_MESSAGE JSON
 * extra, starts the install through UpdateHelper right away and listens for progress broadcasts.
 * Otherwise it posts a version request, shows the returned version and description, and reveals
 * the update button only when the server version is newer. The button asks for storage write
 * permission and downloads when it is granted; when it is refused, the download URL goes to an
 * ACTION_VIEW intent instead. The progress receiver is registered at most once and unregistered in
 * onDestroy.
 */
package com.solranor.dic.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.dic.R;
import com.solranor.dic.api.ApiRequests;
import com.solranor.dic.api.ResponseCallback;
import com.solranor.dic.api.UpdateHelper;
import com.solranor.dic.bean.VersionMessage;
import com.solranor.dic.utils.StringUtils;
import com.solranor.dic.utils.ToastUtils;
import com.solranor.dic.utils.VersionUtils;
import com.solranor.widgets.VerticalButton;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_version)
public class VersionActivity extends BaseActivity {

    @ViewInject(R.id.vt_version_description)
    private VerticalTextView descriptionView;

    @ViewInject(R.id.vb_update)
    private VerticalButton updateButton;

    /**
     * Set only in forced mode. It is the fallback URL for startDownload and for the
     * permission-refused path when versionMessage is null.
     */
    private String downloadUrl;

    /**
     * Non-null only after a successful version response, so it is null throughout forced mode.
     */
    private VersionMessage versionMessage;

    @Override
    public ViewGroup getTopContainer() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In forced mode the button is visible at once, so the progress text written by the
        // receiver can be seen.
        if (getIntent().getBooleanExtra("IsForceUpdate", false)) {
            updateButton.setVisibility(View.VISIBLE);
            installForcedUpdate();
            registerProgressReceiver();
        } else {
            // INVISIBLE keeps the button's space in the layout until the response shows a newer
            // version.
            updateButton.setVisibility(View.INVISIBLE);
            loadVersion();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only in forced mode or after a normal-mode download has started,
        // hence the null check.
        if (progressReceiver != null) {
            unregisterReceiver(progressReceiver);
            progressReceiver = null;
        }
    }

    @Event(R.id.vb_update)
    private void updateClick(View view) {
        requestPermissionsIfNeeded(R.string.no_permission_update,
                new PermissionActivity.PermissionResultListener() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            startDownload();
                        } else {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // Prefers the server response's download link and otherwise uses
                                // the URL from the forced-update extra.
                                intent.setData(Uri.parse(versionMessage != null ? versionMessage.getDownload() : downloadUrl));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    private void installForcedUpdate() {
        try {
            // Any failure here, such as a missing extra or a missing download_url key, is caught
            // and only logged, and then no install starts.
            JSONObject object = new JSONObject(
                    getIntent().getStringExtra("FORCE_UPDATE_MESSAGE"));
            downloadUrl = object.getString("download_url");
            // An empty URL skips the install but still leaves the progress receiver registered by
            // onCreate.
            if (!TextUtils.isEmpty(downloadUrl)) {
                UpdateHelper helper = new UpdateHelper();
                helper.installUpdate(x.app(), downloadUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadVersion() {
        RequestParams params = ApiRequests.versionRequest(this);

        x.http().post(params, new ResponseCallback(this, true, true, true) {
            @Override
            public void success(int code, String message) {
                // The response can arrive after the user has left, so a finishing activity ignores
                // it.
                if (!isFinishing()) {
                    // Only code 0 is handled. Any other code leaves the description empty and the
                    // button invisible.
                    if (code == 0) {
                        versionMessage = JSON.parseObject(message, VersionMessage.class);
                        if (versionMessage != null) {
                            // Both branches write the same text. They differ only in whether the
                            // button shows and in the toast.
                            if (isNewerVersion(versionMessage.getClient_version())) {
                                descriptionView.setText(new StringBuilder()
                                        .append(StringUtils.defaultIfEmpty(versionMessage.getClient_version(), ""))
                                        .append("\n")
                                        .append(StringUtils.defaultIfEmpty(versionMessage.getDescription(), ""))
                                        .toString());
                                updateButton.setVisibility(View.VISIBLE);
                            } else {
                                descriptionView.setText(new StringBuilder()
                                        .append(StringUtils.defaultIfEmpty(versionMessage.getClient_version(), ""))
                                        .append("\n")
                                        .append(StringUtils.defaultIfEmpty(versionMessage.getDescription(), ""))
                                        .toString());
                                updateButton.setVisibility(View.INVISIBLE);
                                ToastUtils.showVerticalToast(VersionActivity.this, "", Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The comparison is strictly greater, so a server version equal to the installed one does not
     * count as newer.
     */
    private boolean isNewerVersion(String serverVersion) {
        return VersionUtils.versionToCode(serverVersion)
                > VersionUtils.versionToCode(VersionUtils.getAppVersionName());
    }

    private void startDownload() {
        if (versionMessage != null) {
            UpdateHelper helper = new UpdateHelper();
            helper.installUpdate(this,
                    StringUtils.defaultIfEmpty(versionMessage.getDownload(), ""));

            // Only the normal-mode branch registers here. In forced mode onCreate has already
            // registered the receiver.
            registerProgressReceiver();
        } else if (!TextUtils.isEmpty(downloadUrl)) {
            UpdateHelper helper = new UpdateHelper();
            helper.installUpdate(this, downloadUrl);
        }
    }

    private ProgressReceiver progressReceiver;

    /**
     * Rewrites the button label with the broadcast percentage. A progress of 45 gives the update
     * label, two spaces, then "45%". A missing extra shows 0%.
     */
    private class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateButton.setText(getString(R.string.update) + "  " +
                    intent.getIntExtra("DOWNLOAD_EXTRA_PROGRESS", 0) + "%");
        }
    }

    private void registerProgressReceiver() {
        // The guard stops a second registration, since both onCreate and startDownload call this
        // method.
        if (progressReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("DOWNLOAD_ACTION_PROGRESS");
            progressReceiver = new ProgressReceiver();
            registerReceiver(progressReceiver, intentFilter);
        }
    }
}
