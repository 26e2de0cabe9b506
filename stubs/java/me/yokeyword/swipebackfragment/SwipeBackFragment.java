// Stand-in for the swipe-back library's SwipeBackFragment (not served by any registry): a support
// Fragment whose view, put in a SwipeBackLayout by attachToSwipeBack, is popped off the back stack
// by a swipe to the right from the left edge while the gesture is enabled.
package me.yokeyword.swipebackfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class SwipeBackFragment extends Fragment {

    private SwipeBackLayout swipeBackLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackLayout = new SwipeBackLayout(getActivity());
    }

    protected View attachToSwipeBack(View view) {
        swipeBackLayout.attach(view, new Runnable() {
            @Override
            public void run() {
                getFragmentManager().popBackStack();
            }
        });
        return swipeBackLayout;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackLayout.setEnableGesture(enable);
    }
}
