/*
 * Logs SDK errors at error level under one tag, wrapping each message in banner lines so it stands
 * out in logcat.
 */
package com.solranor.bainu.util;

import android.util.Log;

public class Logger {

    public static void log(String msg) {
        msg = "\nBainuSdkErr---->\nBainuSdkErr---->\nBainuSdkErr---->\nBainuSdkErr---->\nBainuSdkErr---->" + msg
                + "\n<------BainuSdkErr\n<------BainuSdkErr\n<------BainuSdkErr\n<------BainuSdkErr";
        Log.e("BainuSdk", msg);
    }
}
