/*
 * Builds a menu view with four actions (delete, share, favourite, report) and maps each tapped
 * item to an integer code for one listener. It is not a fragment: createView inflates a detached
 * view that the caller must add to a container. createView also stores the listener that onClick
 * reads later, so clicks report nothing until createView has run with a listener.
 */
package com.solranor.dic.views;

import android.content.Context;
import android.view.View;

import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.dic.R;

public class EditTransMenu implements View.OnClickListener {

    public EditTransListener listener;

    public View createView(Context context, EditTransListener listener) {
        // The view is inflated with a null parent, so it has no layout parameters until the caller
        // attaches it.
        View view = View.inflate(context, R.layout.dialog_edit_trans, null);
        VerticalTextView delete = (VerticalTextView) view.findViewById(R.id.vt_delete);
        VerticalTextView favorite = (VerticalTextView) view.findViewById(R.id.vt_favorite);
        VerticalTextView share = (VerticalTextView) view.findViewById(R.id.vt_share);
        VerticalTextView report = (VerticalTextView) view.findViewById(R.id.vt_report);
        delete.setOnClickListener(this);
        report.setOnClickListener(this);
        favorite.setOnClickListener(this);
        share.setOnClickListener(this);
        this.listener = listener;
        return view;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The codes follow the switch, not the order in which the listeners were wired: delete
            // gives 0, share 1, favorite 2 and report 3. For example, a tap on the report item
            // calls onActionSelected(3).
            switch (v.getId()) {
                case R.id.vt_delete:
                    listener.onActionSelected(0);
                    break;
                case R.id.vt_share:
                    listener.onActionSelected(1);
                    break;
                case R.id.vt_favorite:
                    listener.onActionSelected(2);
                    break;
                case R.id.vt_report:
                    listener.onActionSelected(3);
                    break;
            }
        }
    }

    public interface EditTransListener {
        void onActionSelected(int type);
    }
}
