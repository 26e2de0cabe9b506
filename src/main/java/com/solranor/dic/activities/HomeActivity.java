/*
 * Hosts the app's main screen. onCreate picks a home fragment or a translation fragment from the
 * launching intent, asks once for storage and phone-state permissions, registers a
 * download-complete receiver and posts a version check. The version check stores the parsed
 * VersionMessage, and the receiver later reads it to offer installing the downloaded update. The
 * receiver is registered in onCreate and released in onDestroy. On the home fragment, a second
 * back press within 1500 ms closes the activity. Results from other screens go to the account
 * fragment or are rebroadcast as payment success or error.
 */
package com.solranor.dic.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bug.saqrag.update.UpdateInstaller;
import com.solranor.dic.AppState;
import com.solranor.dic.R;
import com.solranor.dic.api.ApiRequests;
import com.solranor.dic.api.ResponseCallback;
import com.solranor.dic.api.UpdateHelper;
import com.solranor.dic.bean.VersionMessage;
import com.solranor.dic.fragments.HomeFragment;
import com.solranor.dic.fragments.TransFragment;
import com.solranor.dic.utils.PushFetcher;
import com.solranor.dic.utils.StringUtils;
import com.solranor.dic.utils.VersionUtils;
import com.solranor.dic.utils.ToastUtils;
import com.solranor.dic.views.ErrorDialog;
import com.solranor.keyboard.data.DatabaseInitializer;

import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_home)
public class HomeActivity extends BaseActivity {

    /**
     * Created lazily in setupFragment, and only when fragmentType is 0; otherwise it stays null,
     * and onActivityResult then stops early for request 123.
     */
    private HomeFragment homeFragment;

    /**
     * Created only for fragmentType 1, with its query taken from the EXTRA_SUBJECT extra.
     */
    private TransFragment transFragment;

    /**
     * Non-null between registerDownloadReceiver and onDestroy; the null check in onDestroy keeps
     * unregisterReceiver from running twice.
     */
    private DownloadCompleteReceiver downloadReceiver;

    /**
     * Assigned in onCreate before the receiver is registered, so the receiver and the permission
     * callback can both read it.
     */
    private SharedPreferences prefs;

    /**
     * Written by the version-check callback and read by DownloadCompleteReceiver; it stays null
     * until a response with code 0 arrives, so a completion broadcast before then shows no dialog.
     */
    private VersionMessage versionMessage;

    /**
     * Counts back presses while the home fragment is shown: 1 after the first press, and 2 closes
     * the activity; resetHandler sets it back to 0.
     */
    private int backPressCount = 0;

    // Resets the back-press counter so that a second press has to follow quickly to exit
    private Handler resetHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            backPressCount = 0;
            // Returning false lets the Handler's own handleMessage run as well; the reset itself
            // is already done here.
            return false;
        }
    });

    @Override
    public ViewGroup getTopContainer() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            // Home is added to the back stack in setupFragment, so a count of 1 means only home is
            // showing; a deeper stack, or a different first fragment, gets the default back
            // handling.
            if ((fm.getBackStackEntryCount() > 1)
                    || !(fragments.get(0) instanceof HomeFragment)) {
                handled = super.onKeyDown(keyCode, event);
            } else {
                LogUtil.e("fragment:" + fragments);
                // Example: a press at 0 ms gives 1 and queues a reset for 1500 ms; a press at 1000
                // ms gives 2 and finishes; a press at 2000 ms finds 0 again and starts over.
                backPressCount++;
                if (backPressCount == 1) {
                    ToastUtils.showVerticalToast(
                            this, "", Toast.LENGTH_SHORT);
                    resetHandler.sendEmptyMessageDelayed(0, 1500);
                } else if (backPressCount == 2)
                    finish();
                // Both the first and the second press are consumed, so the default back handling
                // never pops the home fragment.
                handled = true;
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DatabaseInitializer.initializeAsync(this);
        hideActionBar();
        setupFragment();

        prefs = this.getSharedPreferences("SHARE_SETTING", MODE_PRIVATE);
        // The flag starts true and the callback clears it whatever the outcome, so once a result
        // has been reported the prompt is not shown again.
        if (prefs.getBoolean("SETTING_IS_ASK_PERMISSION", true)) {
            // A resource id of 0 means a denial reports false at once, with no rationale dialog.
            requestPermissionsIfNeeded(0, new PermissionResultListener() {
                @Override
                public void onResult(boolean granted) {
                    prefs.edit().putBoolean("SETTING_IS_ASK_PERMISSION", false).apply();
                }
            }, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
            });
        }

        registerDownloadReceiver();
        // The response arrives later through the callback, so versionMessage is still null when
        // onCreate returns.
        checkVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only after creation.
        PushFetcher.fetchPushes(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 123 with RESULT_OK is passed to the account fragment inside homeFragment; if
        // either one is missing, the method returns before the payment check below.
        if (requestCode == 123
                && resultCode == Activity.RESULT_OK) {
            if (homeFragment == null) return;
            Fragment fragment = homeFragment.getAccountFragment();
            if (fragment == null) return;
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        // Whatever the request code, a pay_result extra becomes a broadcast: "success" sends
        // ACTION_PAY_SUCCESS, any other non-empty value sends ACTION_PAY_ERROR, and a missing or
        // empty value sends nothing.
        if (data != null) {
            Bundle bundle = data.getExtras();
            String payResult = bundle != null ? bundle.getString("pay_result") : null;
            if (!TextUtils.isEmpty(payResult)) {
                if (payResult.equals("success")) {
                    Intent intent = new Intent(
                            "ACTION_PAY_SUCCESS"); /* 发广播，通知充值成功 */
                    sendBroadcast(intent);
                } else {
                    Intent intent = new Intent(
                            "ACTION_PAY_ERROR");
                    sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * True only when the server version's code is strictly greater than the installed one; equal
     * codes count as not newer.
     */
    private boolean isNewerVersion(String newVersion) {
        return VersionUtils.versionToCode(newVersion) >
                VersionUtils.versionToCode(VersionUtils.getAppVersionName());
    }

    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter("DOWNLOAD_ACTION_COMPLETE");
        downloadReceiver = new DownloadCompleteReceiver();
        registerReceiver(downloadReceiver, filter);
    }

    private void setupFragment() {
        // A missing extra defaults to 0, the home screen. Values other than 0 and 1 add no
        // fragment, but the empty transaction is still committed.
        int fragmentType = getIntent().getIntExtra("fragmentType", 0);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (fragmentType) {
            case 0:
                getSwipeBackLayout().setEnableGesture(false);
                if (homeFragment == null) homeFragment = new HomeFragment();
                ft.addToBackStack(null);
                ft.add(R.id.frame_layout_home, homeFragment, "FRAGMENT_TAG_HOME");
                break;
            case 1:
                SharedPreferences preferences = x.app().getSharedPreferences("SHARE_SETTING", Context.MODE_PRIVATE);
                // Swipe-to-return follows the SETTING_IS_SWIPE_RETURN preference, which is enabled
                // when never set.
                boolean isSwipeReturn = preferences.getBoolean("SETTING_IS_SWIPE_RETURN", true);
                if (isSwipeReturn) setSwipeBackEnable(true);
                else setSwipeBackEnable(false);
                if (transFragment == null) transFragment = new TransFragment();
                String query = getIntent().getStringExtra("EXTRA_SUBJECT");
                // A missing subject becomes an empty query rather than null.
                transFragment.setQuery(StringUtils.defaultIfEmpty(query, ""));
                ft.setCustomAnimations(R.anim.trans_in, R.anim.trans_out);
                // Unlike home, the translation fragment is not put on the back stack.
                ft.add(R.id.frame_layout_home, transFragment, "FRAGMENT_TAG_TRANS");
                break;
        }
        ft.commit();
    }

    private void checkVersion() {
        RequestParams rp = ApiRequests.versionRequest(this);
        x.http().post(rp, new ResponseCallback(this, false, false, false) {
            @Override
            public void success(int retCode, String message) {
                // Only code 0 is acted on; any other code is ignored.
                switch (retCode) {
                    case 0:
                        versionMessage = JSON.parseObject(message, VersionMessage.class);
                        if (versionMessage != null) {
                            if (isNewerVersion(versionMessage.getClient_version())) {
                                // newVersionCount is set to 1 here or to 0 below, and the push
                                // broadcast goes out in both cases, so its listeners see the
                                // updated value.
                                AppState.newVersionCount = 1;
                                UpdateHelper helper = new UpdateHelper();
                                // A missing download URL is passed on as an empty string.
                                String download = StringUtils.defaultIfEmpty(
                                        versionMessage.getDownload(), "");
                                helper.checkUpdate(HomeActivity.this, download);
                            } else {
                                AppState.newVersionCount = 0;
                            }
                            sendBroadcast(new Intent("com.solranor.intent.action.push"));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog appears only when four things hold: a version response with a download
            // URL has arrived, the action matches, and SETTING_UPDATE_IS_INSTALL is still true
            // (its default).
            if (versionMessage != null &&
                    !TextUtils.isEmpty(versionMessage.getDownload()) &&
                    intent.getAction().equals("DOWNLOAD_ACTION_COMPLETE") &&
                    prefs.getBoolean("SETTING_UPDATE_IS_INSTALL", true)) {
                ErrorDialog.showConfirmDialog(HomeActivity.this, getString(R.string.down_complete_if_install), getString(R.string.update), getString(R.string.no), new ErrorDialog.ErrorDialogListener() {
                    @Override
                    public void onResult(boolean confirmed) {
                        // Confirming installs from the stored download value and keeps the
                        // preference true; declining stores false, so later completion broadcasts
                        // show no dialog.
                        if (confirmed) {
                            UpdateInstaller.install(HomeActivity.this, versionMessage.getDownload());
                            prefs.edit().putBoolean("SETTING_UPDATE_IS_INSTALL", true).apply();
                        } else {
                            prefs.edit().putBoolean("SETTING_UPDATE_IS_INSTALL", false).apply();
                        }
                    }
                });
            }
        }
    }
}
