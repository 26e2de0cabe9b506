// Stand-in for the UnionPay payment screen (not served by any registry; declared in the manifest):
// it returns at once with pay_result "fail", or "success" after a test's UPPayAssistEx.setPaid(true).
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UPPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Never answers cancel here, only success or fail.
        setResult(RESULT_OK, new Intent().putExtra("pay_result", UPPayAssistEx.paid ? "success" : "fail"));
        finish();
    }
}
