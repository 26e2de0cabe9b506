// Stand-in for the flow-tag library's OnTagClickListener (not served by any registry): told which
// tag of a FlowTagLayout was tapped.
package com.hhl.library;

import android.view.View;

public interface OnTagClickListener {

    void onItemClick(FlowTagLayout parent, View view, int position);
}
