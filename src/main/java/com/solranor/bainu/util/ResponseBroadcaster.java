/*
 * Reports a share error by broadcasting an intent that carries the error code and message. No
 * package or component is set, so delivery goes by action match.
 */
package com.solranor.bainu.util;

import android.content.Context;
import android.content.Intent;

public class ResponseBroadcaster {

    public static void sendError(Context context, int errCode, String errString) {
        Intent intent = new Intent();
        intent.putExtra("BainuShareErrorType", errCode);
        intent.putExtra("BainuShareErrorMessage", errString);
        intent.setAction("com.solranor.im.action.response");
        context.sendBroadcast(intent);
    }
}
