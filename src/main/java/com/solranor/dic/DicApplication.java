/*
 * Runs app startup: it resets StrictMode, initializes the share SDK and xUtils, ensures a
 * persistent device UUID exists, and registers for push only in the main process.
 */
package com.solranor.dic;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.solranor.bainu.BainuApiFactory;

import java.util.List;
import java.util.UUID;

import org.xutils.x;

public class DicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            // An empty builder replaces any VM policy in force with one that detects nothing.
            StrictMode.setVmPolicy(builder.build());
        }

        BainuApiFactory.init(this, "YOUR_BAINU_APP_ID");

        x.Ext.init(this);

        // 首次启动时生成设备UUID
        SharedPreferences preferences = getSharedPreferences("Net_interface_Share", Context.MODE_PRIVATE);
        String uuid = preferences.getString("DeviceUUID", "");
        // The empty-string default marks a missing value, so the UUID is generated once and reused
        // on later launches.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("DeviceUUID", uuid).apply();
        }

        // onCreate runs in every process the app starts, so this guard keeps push registration to
        // the main one.
        if (isMainProcess()) {
            MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
    }

    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        // A process counts as main only when its pid is ours and its name equals the package name;
        // a secondary process such as pkg:remote fails the name test.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
