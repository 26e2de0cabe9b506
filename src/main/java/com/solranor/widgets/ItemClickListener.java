package com.solranor.widgets;

import android.view.View;

public interface ItemClickListener {
    /**
     * Listener for item-click callbacks
     * @param v         The view clicked
     * @param position  The item position
     */
    void onItemClick(View v, int section, int position);
}
