/*
 * Shows a borderless, title-less dialog with a single delete action and reports a tap on it to a
 * listener supplied by the caller. showDialog creates the fragment, attaches the listener and
 * shows it. onCreateView inflates the layout and sends clicks to onClick, which dismisses the
 * dialog and then calls the listener with code 0.
 */
package com.solranor.dic.views;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.dic.R;

public class DeleteFavouriteDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Public so that showDialog can assign it directly. When it is null, a tap still dismisses the
     * dialog but reports nothing.
     */
    public DeleteListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The title bar is removed only when the dialog has a window. The request comes before
            // the layout is inflated.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_delete_favourite, container);
        VerticalTextView delete = (VerticalTextView) view.findViewById(R.id.vt_delete);
        delete.setOnClickListener(this);
        return view;
    }

    public static void showDialog(Activity activity, DeleteListener l) {
        DeleteFavouriteDialog deleteFavouriteDialog = new DeleteFavouriteDialog();
        deleteFavouriteDialog.listener = l;
        deleteFavouriteDialog.show(activity.getFragmentManager(), "pop_dialog");
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the callback runs, so the listener is called while the
        // dialog is already closing.
        dismiss();
        if (listener != null) {
            switch (v.getId()) {
                case R.id.vt_delete:
                    listener.onSelected(0);
                    break;
            }
        }
    }

    public interface DeleteListener {
        void onSelected(int type);
    }
}
