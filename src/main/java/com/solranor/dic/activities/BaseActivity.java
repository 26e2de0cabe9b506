/*
 * Common base for the app's screens, set up in onCreate: it injects views and events through
 * xUtils, picks the opening animation, locks portrait, styles the system action bar, makes the
 * status bar translucent and tinted, and sets swipe-back from a stored preference. Each
 * setContentView override then pads the ll_top view by the status bar height, so content starts
 * below the translucent bar. The back key and the shared iv_return handler finish the screen with
 * the pop animation unless shouldUseExitAnim returns false. Analytics is told about every resume
 * and pause. Subclasses supply getTopContainer, the view to pad for the tint.
 */
package com.solranor.dic.activities;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.analytics.agent.AnalyticsAgent;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.solranor.dic.R;

import org.xutils.view.annotation.Event;
import org.xutils.x;

public abstract class BaseActivity extends PermissionActivity {
    /**
     * Set in setupActionBar; it is null when the theme has no action bar, and hideActionBar then
     * does nothing.
     */
    private ActionBar actionBar;

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; a missing resource gives id
        // 0 and this method returns 0, which callers treat as no padding.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void hideActionBar() {
        if (actionBar != null) {
            actionBar.hide();

            // After the bar is hidden the tint is applied again with no explicit container, so
            // getTopContainer decides what gets padded.
            setupStatusBarTint(null);
        }
    }

    /**
     * Should use pop exit animation
     */
    public boolean shouldUseExitAnim() {
        // Returning false makes the back key and the return button close with no_trans instead of
        // the pop animation.
        return true;
    }

    /**
     * Returns the view to pad below the status and navigation bars in setupStatusBarTint;
     * returning null skips that padding and only the tint is applied.
     */
    public abstract ViewGroup getTopContainer();

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Padding is applied after each way of setting content, because ll_top exists only once
        // the layout is in place.
        applyTopPadding();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyTopPadding();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        applyTopPadding();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The home arrow pops a fragment back-stack entry when there is one, and finishes
                // the activity only when the stack is empty.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    finish();
                }
                return false;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    // 按钮的点击事件拦截&home页面另外处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Matched by simple class name, so the screen named HomeActivity keeps the default back
        // behavior while every other screen finishes itself here and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && !getClass().getSimpleName().equals("HomeActivity")) {
            finish();

            if (shouldUseExitAnim()) {
                overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
            } else {
                overridePendingTransition(R.anim.no_trans, R.anim.no_trans);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run right after super.onCreate: it applies the @ContentView layout and fills the
        // @ViewInject fields that subclasses use at the start of their own onCreate.
        x.view().inject(this);

        // disable home activity anim trans
        if (!getClass().getSimpleName().equals("HomeActivity") &&
                getIntent().getBooleanExtra("HAS_ANIM_OF_START_ACTIVITY", true)) {
            // Other screens animate in unless the starting intent sets HAS_ANIM_OF_START_ACTIVITY
            // to false; HomeActivity always opens without animation.
            overridePendingTransition(R.anim.trans_in, R.anim.trans_in);
        } else {
            overridePendingTransition(R.anim.no_trans, R.anim.no_trans);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// set portrait

        setupActionBar();
        setupStatusBarTint(null);
        SharedPreferences preferences = x.app().getSharedPreferences("SHARE_SETTING", MODE_PRIVATE);
        // Swipe-back is on by default when SETTING_IS_SWIPE_RETURN has never been stored.
        boolean isSwipeReturn = preferences.getBoolean("SETTING_IS_SWIPE_RETURN", true);
        if (isSwipeReturn) {
            setSwipeBackEnable(true);
        } else {
            setSwipeBackEnable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onPause(this);
    }


    /**
     * Handles iv_return for any subclass layout that has that view, unless the subclass later sets
     * its own click listener on it.
     */
    @Event(R.id.iv_return)
    private void returnClick(View view) {
        finish();
        if (shouldUseExitAnim()) {
            overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
        } else {
            overridePendingTransition(R.anim.no_trans, R.anim.no_trans);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Adds or clears only the translucent-status bit, leaving the window's other flags
            // unchanged.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    // padding status bar && action bar
    @SuppressWarnings("deprecation")
    private void applyTopPadding() {
        // 相应透明状态栏的windowtop的padding的更改
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Before KitKat the status bar is opaque, so any top padding is removed; from KitKat
            // on, the translucent bar overlaps content and the top view is pushed down by its
            // height.
            View topLayout = findViewById(R.id.ll_top);
            if (topLayout != null) {
                topLayout.setPadding(0, 0, 0, 0);
            }
        } else {
            int statusBarHeight = getStatusBarHeight();
            View topLayout = findViewById(R.id.ll_top);
            if (statusBarHeight > 0 && topLayout != null) {
                topLayout.setPadding(0, statusBarHeight, 0, 0);
            }
        }
    }

    // custom actionbar
    private void setupActionBar() {
        // Uses the framework ActionBar, which is null for themes without one; that is why every
        // use is guarded.
        actionBar = getActionBar(); // use system actionbar instead of appcompat actionbar
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar, null)));
            } else {
                actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar)));
            }
            actionBar.setDisplayShowHomeEnabled(false);// hide.. the icon
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // setHomeAsUpIndicator exists only from API 18.
                actionBar.setHomeAsUpIndicator(R.drawable.bar_back);
            }
        }
    }

    private void setupStatusBarTint(ViewGroup v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);

            // A container passed in takes precedence; otherwise the subclass's getTopContainer is
            // used.
            ViewGroup root = v == null ? getTopContainer() : v;
            SystemBarTintManager mTintManager = new SystemBarTintManager(this);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setNavigationBarTintEnabled(true);
            SystemBarTintManager.SystemBarConfig config = mTintManager.getConfig();
            mTintManager.setTintColor(Color.alpha(255));
            if (root != null) {
                //需要顶部状态栏染色的对象
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mTintManager.setTintColor(getResources().getColor(R.color.action_bar, null) - 0x1000000);
                } else {
                    mTintManager.setTintColor(getResources().getColor(R.color.action_bar) - 0x1000000);
                }
                // The padding comes from the tint manager's inset values, so the container's
                // content clears the status bar at the top and the navigation bar at the bottom.
                root.setPadding(0, config.getPixelInsetTop(true), 0, config.getPixelInsetBottom());
            }

        }
    }
}
