package com.solranor.dic.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.xutils.x;

public class VersionUtils {

    public static String getAppVersionName() {
        Context context = x.app();
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;

        String versionName = "Not found";

        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static int versionToCode(String versionName) {
        String[] versions = versionName.split("\\.");

        int result = -1;

        if (versions.length == 3) {
            result = Integer.valueOf(versions[0]) * 10000 + Integer.valueOf(versions[1]) * 100 + Integer.valueOf(versions[2]);
        } else if (versions.length == 2) {
            result = Integer.valueOf(versions[0]) * 10000 + Integer.valueOf(versions[1]) * 100;
        } else if (versions.length == 1) {
            result = Integer.valueOf(versions[0]) * 10000;
        }

        return result;
    }

}
