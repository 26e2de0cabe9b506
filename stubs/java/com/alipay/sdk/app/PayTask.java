// Stand-in for the Alipay SDK's PayTask (not served by any registry). Alipay is not here: pay()
// answers like an order the user did not pay (resultStatus 6001), unless a test has called
// setPaid(true), then like a paid one (resultStatus 9000, success="true").
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Unlike the SDK's pay(), which opens Alipay's payment screens, this one shows nothing and returns
 * at once.
 */
public class PayTask {

    private static boolean paid = false;

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String payInfo) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={};result={}";
    }
}
