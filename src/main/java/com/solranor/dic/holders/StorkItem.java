/*
 * Inflates the stroke row layout and wraps it in a holder that binds no data, so the row shows
 * only what the layout defines; callers take the holder from getHolder.
 */
package com.solranor.dic.holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solranor.dic.R;

public class StorkItem {

    private StrokeHolder holder;

    public StorkItem(Context context, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_stroke, parent, false);
        holder = new StrokeHolder(v);
    }

    public StrokeHolder getHolder() {
        return holder;
    }

    public class StrokeHolder extends RecyclerView.ViewHolder {

        /**
         * Package-private constructor, so only code in this package, such as the enclosing item,
         * creates holders.
         */
        StrokeHolder(View itemView) {
            super(itemView);
        }

    }

}
