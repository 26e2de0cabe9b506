/*
 * Reads the app's version name and turns dotted version names into integers that can be compared.
 */
package com.solranor.dic.utils;

import com.solranor.bainu.util.PackageInfoUtils;

import org.xutils.x;

public class VersionUtils {

    public static String getAppVersionName() {
        return PackageInfoUtils.getVersionName(x.app());
    }

    /**
     * Weights the parts as major*10000 + minor*100 + patch, so "2.3.4" gives 20304 and "2.3" gives
     * 20300, while more than three parts gives -1. Parts are not range-checked, so minor and patch
     * must stay below 100 to keep the ordering, and a non-numeric part throws
     * NumberFormatException.
     */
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
