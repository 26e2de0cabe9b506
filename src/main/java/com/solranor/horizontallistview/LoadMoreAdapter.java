/*
 * Abstract base adapter holding a typed item list that starts empty; subclasses fill and read it.
 */
package com.solranor.horizontallistview;

import com.solranor.widgets.ListAdapter;

import java.util.ArrayList;

public abstract class LoadMoreAdapter<T> extends ListAdapter {

    protected final int noPosition = -111;
    protected ArrayList<T> items;
    private boolean loadingMore = false;
    public LoadMoreAdapter() {
        items = new ArrayList<>();
    }

}
