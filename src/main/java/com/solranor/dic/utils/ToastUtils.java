/*
 * Shows toasts with custom layouts: the given text in a vertical text view, or fixed success and
 * error layouts with a short duration. Each call inflates a fresh view and builds a new Toast, so
 * nothing is cached between calls.
 */
package com.solranor.dic.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.dic.R;

public class ToastUtils {

    public static void showVerticalToast(Context context, String text, int duration) {
        // The root of this layout must be a VerticalTextView, or the cast fails.
        VerticalTextView verticalTextView = (VerticalTextView) View.inflate(context, R.layout.layout_vertical_toast, null);
        verticalTextView.setText(text);

        Toast toast = new Toast(context);
        toast.setView(verticalTextView);
        // duration is passed straight to Toast, so callers supply Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration(duration);
        toast.show();
    }

    public static void showSuccessToast(Context context) {
        View contentView = View.inflate(context, R.layout.layout_vertical_toast_success, null);
        Toast toast = new Toast(context);
        toast.setView(contentView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showErrorToast(Context context) {
        View contentView = View.inflate(context, R.layout.layout_vertical_toast_error, null);
        Toast toast = new Toast(context);
        toast.setView(contentView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

}
