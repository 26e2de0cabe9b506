/*
 * Asks for a whole number from 1 to 500 and passes it to a PriseListener. Closing the dialog
 * reports 0 instead. One shared click handler serves both image buttons: close notifies the
 * listener and dismisses, while any other click validates the EditText saved in onCreateView.
 * Valid input dismisses the dialog with the value; invalid input shows a toast and leaves the
 * dialog open. showDialog sets the listener and shows the dialog only when the context is an
 * Activity.
 */
package com.solranor.dic.views;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.solranor.dic.R;
import com.solranor.dic.utils.ToastUtils;

import org.xutils.x;

public class PriseInputDialog extends DialogFragment {

    /**
     * The handler reads input, which onCreateView assigns. Clicks can only come from views created
     * there, so input is already set when this runs.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.close) {
                if (listener != null) {
                    // 0 tells the listener the dialog closed without a value, because valid input
                    // can never produce 0.
                    listener.onPriseSelected(0);
                }
                PriseInputDialog.this.dismiss();
            } else {
                Editable editable = input.getText();
                if (TextUtils.isEmpty(editable)) {
                    showInputError();
                } else {
                    // The text is trimmed before parsing, so " 42 " is accepted as 42. Input such
                    // as "4.5", "abc" or a number beyond the int range throws, and the catch
                    // treats it as bad input.
                    String text = String.valueOf(editable).trim();
                    try {
                        int price = Integer.valueOf(text);
                        // The range is inclusive: 1 and 500 are accepted, while 0 and 501 show the
                        // error.
                        if (price < 1 || price > 500) {
                            showInputError();
                        } else {
                            if(listener!=null) {
                                listener.onPriseSelected(price);
                            }
                            PriseInputDialog.this.dismiss();
                        }
                    } catch (Exception e) {
                        showInputError();
                    }
                }
            }
        }
    };
    private PriseListener listener;
    private EditText input;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_input_prise, container);
        input = (EditText) view.findViewById(R.id.prise);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        ImageView confirm = (ImageView) view.findViewById(R.id.confirm);
        close.setOnClickListener(clickListener);
        confirm.setOnClickListener(clickListener);
        return view;
    }

    public void showDialog(Context context, PriseListener listener) {
        if (context != null) {
            this.listener = listener;
            if (context instanceof Activity) {
                // Non-cancelable, so only the close and confirm buttons end the dialog.
                setCancelable(false);
                show(((Activity) context).getFragmentManager(), "errorDialog");
            }
        }
    }

    private void showInputError() {
        ToastUtils.showVerticalToast(x.app(), "", Toast.LENGTH_SHORT);
    }

    public interface PriseListener {
        void onPriseSelected(int prise);
    }
}
