// Stand-in for the Bainu messaging app (a host program, package com.solranor.im): its entry screen
// takes the launch the Bainu SDK starts and answers with the broadcast com.solranor.im.action.response.
// A login (BainuRequestType 2) gets type 0 and an authorization code that the server stand-in knows;
// a share gets type 0 and is kept as the last share request. Tests register it and hand it the launch
// with src/test/java/com/solranor/im/BainuApp.
package com.solranor.im.bainuSdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solranor.stubserver.DicServer;
import com.solranor.stubserver.Store;

public class BNEntryActivity extends Activity {

    private static Bundle lastShareRequest;

    /** The extras of the last share request received, or null. */
    public static Bundle getLastShareRequest() {
        return lastShareRequest;
    }

    public static void clearLastShareRequest() {
        lastShareRequest = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle request = getIntent().getExtras();
        Intent response = new Intent("com.solranor.im.action.response");
        response.putExtra("BainuShareErrorType", 0);
        if (request.getInt("BainuRequestType") == 2) {
            // The user signed in to the Bainu app is the seeded user.
            response.putExtra("BainuShareErrorMessage", DicServer.store().issueAuthCode(Store.USER_ID));
        } else {
            lastShareRequest = request;
        }
        sendBroadcast(response);
        finish();
    }
}
