/*
 * Keeps a single selection across the views added to it: each view gets this group as its click
 * listener, and a click restyles the previous view as normal and the clicked one as selected.
 */
package com.solranor.dic.fragments;

import android.view.View;
import android.widget.TextView;

import com.solranor.dic.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class SelectionGroup implements View.OnClickListener {

    private List<View> views = new ArrayList<View>();
    /**
     * Null only until the first view is added.
     */
    private View selected;

    public void addView(View view) {
        view.setOnClickListener(this);
        this.views.add(view);
        // The first added view is selected at once through onClick, which subclasses may override.
        if(views.size() == 1)
            onClick(view);
    }

    public View getSelected() {
        return selected;
    }

    @Override
    public void onClick(View v) {
        if(selected != null) {
            selected.setSelected(false);
            selected.setBackgroundDrawable(x.app().getResources().getDrawable(R.drawable.shape_pay_btn_normal));
            if(selected instanceof TextView) {
                ((TextView) selected).setTextColor(x.app().getResources().getColor(R.color.pay_button_normal));
            }
        }
        v.setSelected(true);
        v.setBackgroundDrawable(x.app().getResources().getDrawable(R.drawable.shape_pay_btn_selected));
        if(v instanceof TextView) {
            ((TextView) v).setTextColor(x.app().getResources().getColor(R.color.pay_button_selected));
        }
        selected = v;
    }
}
