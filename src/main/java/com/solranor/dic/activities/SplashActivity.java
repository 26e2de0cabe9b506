/*
 * Shows a full-screen portrait launch screen and then forwards to HomeActivity, or forwards at
 * once when opened from a link whose query carries a word. If a launch-ad image path is stored in
 * shared preferences, the image is loaded into the background; on success the ad shows for 3000 ms
 * with a close button and a click-through to BrowserActivity, and on a load error home opens after
 * 500 ms. With no stored path, home opens after 1000 ms. Every delayed navigation is one Handler
 * message with what 0, so each user action removes it before navigating, and onDestroy removes it
 * too.
 */
package com.solranor.dic.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.d.b.b_2;
import com.solranor.dic.R;
import com.solranor.dic.utils.ScreenUtils;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class SplashActivity extends AppCompatActivity {

    private SharedPreferences prefs;

    /**
     * Any message reaching this callback opens home. Only what 0 is ever sent, through
     * scheduleHome, so removeMessages(0) cancels every pending timeout.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            openHome();
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        b_2.a(false);
        //如果有参数，则直接进入HomeActivity
        Uri uri = getIntent().getData();
        // A link launch skips the task-root check and the layout entirely, so no splash is drawn.
        if (uri != null) {
            String query = uri.getQueryParameter("");
            if (!TextUtils.isEmpty(query)) {
                openHomeWithWord(query);
                return;
            }
        }

        //如果主页面不是Activity的root，则关闭当前Activity
        if (!isTaskRoot()) {
            // A second instance that is not the task root just closes, leaving the existing task
            // in front.
            finish();
            return;
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView, or Android throws, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash);

        // When an ad path exists, the image callback schedules navigation itself, so the default
        // 1000 ms delay is only used without one.
        boolean hasAd = showLaunchAd();

        if (!hasAd) {
            scheduleDefaultHome();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e("resultCode: " + resultCode);
        // 2345 is the request code used when the ad opens BrowserActivity, so home opens whatever
        // result code comes back.
        if (requestCode == 2345) {
            openHome();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout so openHome does not run after the activity is gone.
        handler.removeMessages(0);
    }

    /**
     * A null or empty word opens home without the web_start_word extra. Finishing afterwards keeps
     * Back from returning to the splash.
     */
    private void openHomeWithWord(String word) {
        // 直接进入主页
        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        if (!TextUtils.isEmpty(word)) {
            intent.putExtra("web_start_word", word);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.trans_out, R.anim.trans_out);
        finish();
    }

    private void openHome() {
        openHomeWithWord(null);
    }

    private void scheduleHome(long duration) {
        handler.sendEmptyMessageDelayed(0, duration);
    }

    /**
     * 显示广告
     *
     * @return true: 有广告图片， false: 没有广告图片
     */
    private boolean showLaunchAd() {
        // Kept in a field because the ad click listener reads LAUNCH_AD_URL from it later.
        prefs = getSharedPreferences("Net_interface_Share", MODE_PRIVATE);
        String imagePath = prefs.getString("LAUNCH_AD_IMAGE_PATH", "");

        boolean hasAd = !TextUtils.isEmpty(imagePath);
        if (hasAd) {
            // The image is cropped to the full screen size because it replaces the whole splash
            // background.
            ImageOptions options = new ImageOptions.Builder()
                    .setCrop(true)
                    .setSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
                    .build();
            x.image().loadDrawable(imagePath, options, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable result) {
                    final RelativeLayout iv_launch = (RelativeLayout) findViewById(R.id.iv_launch);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        iv_launch.setBackground(result);
                    } else {
                        iv_launch.setBackgroundDrawable(result);
                    }

                    // 广告展示3秒中.
                    iv_launch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancels the 3000 ms timeout first, so home does not open while the
                            // browser is showing or open twice.
                            handler.removeMessages(0);

                            String adUrl = prefs.getString("LAUNCH_AD_URL", "");
                            if (TextUtils.isEmpty(adUrl)) {
                                openHome();
                            } else {
                                Intent intent = new Intent(SplashActivity.this, BrowserActivity.class);
                                intent.putExtra("adUrl", adUrl);
                                intent.putExtra("IS_LAUNCH_AD", true);
                                intent.putExtra("HAS_ANIM_OF_START_ACTIVITY", false);
                                intent.setFlags(0);
                                startActivityForResult(intent, 2345);
                            }
                        }
                    });
                    final ImageView ivKillAd = (ImageView) findViewById(R.id.iv_kill_ad);
                    ivKillAd.setVisibility(View.VISIBLE);
                    ivKillAd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handler.removeMessages(0);
                            openHome();
                        }
                    });
                    // Hides the default branding views so only the ad image is visible.
                    findViewById(R.id.splash_company).setVisibility(View.GONE);
                    findViewById(R.id.splash_icon).setVisibility(View.GONE);
                    scheduleHome(3000);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed load still leaves the app moving on, after a short 500 ms delay.
                    scheduleHome(500);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }

        return hasAd;
    }

    private void scheduleDefaultHome() {
        scheduleHome(1000);
    }

}
