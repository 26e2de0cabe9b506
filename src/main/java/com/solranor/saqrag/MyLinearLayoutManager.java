/*
 * Adds nothing to LinearLayoutManager: its one constructor passes the context, orientation and
 * reverse-layout flag straight to the parent.
 */
package com.solranor.saqrag;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The LinearLayoutManager that the app's lists use (RefreshRecycler keeps only a LinearLayoutManager).
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
