/*
 * Keeps a horizontal, non-reversed LinearLayoutManager, but stops IndexOutOfBoundsException thrown
 * during layout from propagating, and turns off predictive item animations.
 */
package com.solranor.horizontallistview;

import android.content.Context;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class HorizontalLayoutManager extends LinearLayoutManager {

    public HorizontalLayoutManager(Context context){
        super(context, HORIZONTAL, false);
    }

    // 忽略布局时抛出的IndexOutOfBoundsException
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The exception is only printed; the layout pass ends in whatever state super reached
            // before throwing.
            e.printStackTrace();
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false means RecyclerView runs no predictive pre-layout pass for item changes
        // under this manager.
        return false;
    }
}
