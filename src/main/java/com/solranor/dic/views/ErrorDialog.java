/*
 * Shows a message dialog with a negative button and an optional positive button, and reports the
 * result through ErrorDialogListener.onResult. Both static factories create the fragment, copy
 * their arguments into fields through init and then show it. onCreateView reads those fields later
 * to fill the layout, so init must run before the fragment is displayed. showConfirmDialog adds
 * the fragment with commitAllowingStateLoss, so it can be called after the activity has saved its
 * state. showErrorDialog uses show and never supplies a positive label.
 */
package com.solranor.dic.views;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.dic.R;
import com.solranor.widgets.VerticalButton;

public class ErrorDialog extends DialogFragment {

    private ErrorDialogListener listener;
    /**
     * Starts out empty. init replaces it with whatever the caller passes, including null.
     */
    private String message = "";
    private String positiveText;
    private String negativeText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if(window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses the dialog before notifying the listener. Any click whose
                // id is not the positive button counts as a negative result.
                dismiss();
                if (listener != null) {
                    if (v.getId() == R.id.vb_positive) {
                        listener.onResult(true);
                    } else {
                        listener.onResult(false);

                    }
                }
            }
        };
        View view = inflater.inflate(R.layout.dialog_error, container);
        VerticalTextView textView = (VerticalTextView) view.findViewById(R.id.vt_dialog);
        textView.setText(message);
        VerticalButton positive = (VerticalButton) view.findViewById(R.id.vb_positive);
        VerticalButton negative = (VerticalButton) view.findViewById(R.id.vb_negative);
        // A missing negative label becomes empty text. The negative button is still shown and
        // still responds to taps.
        if (TextUtils.isEmpty(negativeText)) {
            negativeText = "";
        }
        negative.setText(negativeText);
        negative.setOnClickListener(onClickListener);
        // A null or empty positive label hides the positive button entirely. This is why
        // showErrorDialog always produces a dialog with one button.
        if (TextUtils.isEmpty(positiveText)) {
            positive.setVisibility(View.GONE);
        } else {
            positive.setVisibility(View.VISIBLE);
            positive.setText(positiveText);
            positive.setOnClickListener(onClickListener);
        }
        return view;
    }

    private void init(String message, String positiveText, ErrorDialogListener listener, String negativeText) {
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.listener = listener;
    }

    public static ErrorDialog showConfirmDialog(Activity activity, String message, String positiveText, String negativeText, ErrorDialogListener listener) {
        if (activity == null) {
            return null;
        } else {
            final ErrorDialog errorDialog = new ErrorDialog();
            errorDialog.init(message, positiveText, listener, negativeText);
            // Non-cancelable, so back presses and touches outside the dialog do not close it. The
            // buttons are left to dismiss it.
            errorDialog.setCancelable(false);
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            transaction.add(errorDialog, "progress bar");
            transaction.commitAllowingStateLoss();
            return errorDialog;
        }
    }


    public static ErrorDialog showErrorDialog(Context context, String message, ErrorDialogListener listener) {
        if (context != null) {
            ErrorDialog errorDialog = new ErrorDialog();
            errorDialog.init(message, null, listener, null);
            // With a context that is not an Activity, the dialog is built and returned but never
            // shown.
            if (context instanceof Activity) {
                errorDialog.setCancelable(false);
                errorDialog.show(((Activity) context).getFragmentManager(), "errorDialog");
            }
            return errorDialog;
        } else {
            return null;
        }
    }

    public interface ErrorDialogListener {
        void onResult(boolean isPositive);
    }
}
