// Stand-in for the UnionPay SDK's UPPayAssistEx (not served by any registry). UnionPay is not here:
// startPay opens UPPayActivity for a result (request code 10), which answers the paying activity's
// onActivityResult with pay_result "fail", unless a test has called setPaid(true), then "success".
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {

    static boolean paid = false;

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        ((Activity) context).startActivityForResult(new Intent(context, UPPayActivity.class), 10);
        return 0;
    }
}
