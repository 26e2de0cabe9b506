// Stand-in for the system-bar tint library's SystemBarManager (not served by any registry): for a
// window with a translucent status (navigation) bar it lays a view of the tint colour over the
// status (navigation) bar area, and SystemBarConfig reports the pixel insets those bars take.
package com.systembar.tint;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class SystemBarManager {

    private final Activity activity;
    private final SystemBarConfig config;
    private View statusBarTintView;
    private View navigationBarTintView;

    public SystemBarManager(Activity activity) {
        this.activity = activity;
        config = new SystemBarConfig(activity);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (enabled && config.translucentStatus && statusBarTintView == null) {
            statusBarTintView = addTintView(config.statusBarHeight, Gravity.TOP);
        }
        if (statusBarTintView != null) {
            statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        if (enabled && config.translucentNavigation && navigationBarTintView == null) {
            navigationBarTintView = addTintView(config.navigationBarHeight, Gravity.BOTTOM);
        }
        if (navigationBarTintView != null) {
            navigationBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setTintColor(int color) {
        if (statusBarTintView != null) {
            statusBarTintView.setBackgroundColor(color);
        }
        if (navigationBarTintView != null) {
            navigationBarTintView.setBackgroundColor(color);
        }
    }

    public SystemBarConfig getConfig() {
        return config;
    }

    private View addTintView(int height, int gravity) {
        View view = new View(activity);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.gravity = gravity;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, params);
        return view;
    }

    public static class SystemBarConfig {

        private final boolean translucentStatus;
        private final boolean translucentNavigation;
        private final int statusBarHeight;
        private final int navigationBarHeight;
        private final int actionBarHeight;

        SystemBarConfig(Activity activity) {
            int flags = activity.getWindow().getAttributes().flags;
            translucentStatus = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
            translucentNavigation = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
            Resources res = activity.getResources();
            statusBarHeight = dimension(res, "status_bar_height");
            navigationBarHeight = dimension(res, "navigation_bar_height");
            TypedValue value = new TypedValue();
            actionBarHeight = activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)
                    ? TypedValue.complexToDimensionPixelSize(value.data, res.getDisplayMetrics()) : 0;
        }

        private static int dimension(Resources res, String name) {
            int id = res.getIdentifier(name, "dimen", "android");
            return id > 0 ? res.getDimensionPixelSize(id) : 0;
        }

        public int getPixelInsetTop(boolean withActionBar) {
            return (translucentStatus ? statusBarHeight : 0) + (withActionBar ? actionBarHeight : 0);
        }

        public int getPixelInsetBottom() {
            return translucentNavigation ? navigationBarHeight : 0;
        }
    }
}
