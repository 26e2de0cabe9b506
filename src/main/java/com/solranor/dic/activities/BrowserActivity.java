/*
 * Shows a web page in a WebView with JavaScript, DOM storage and app cache enabled. It loads the
 * "adUrl" extra if that is not empty, and otherwise a fixed default address. ProgressChromeClient
 * drives the progress bar from load progress, and ExtraUrlWebViewClient loads the "EXTRA_JA" extra
 * each time a page finishes. The back key first walks the WebView history before falling through
 * to BaseActivity's closing behavior. The WebView timers follow the activity's resume and pause.
 */
package com.solranor.dic.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solranor.dic.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_broswer)
public class BrowserActivity extends BaseActivity {
    @ViewInject(R.id.wv_ad)
    private WebView webView;
    @ViewInject(R.id.pb_ad)
    private ProgressBar progressBar;
    @ViewInject(R.id.iv_return)
    private ImageView closeButton;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitle();

        // Remote debugging of web contents is turned on only for debuggable builds on API 19 and
        // later, where the static method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && // 4.4以上
                0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        closeButton.setImageResource(R.drawable.close);

        String adURL = getIntent().getStringExtra("adUrl");

        setupWebViewCache();
        this.webView.setWebChromeClient(new ProgressChromeClient());
        this.webView.getSettings().setJavaScriptEnabled(true);

        boolean extraUrl = !TextUtils.isEmpty(adURL);
        this.webView.loadUrl(extraUrl ? adURL : "http://www.company.example");
        this.webView.setWebViewClient(new ExtraUrlWebViewClient());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while there is history; on the first page the key goes to
        // BaseActivity, which finishes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public ViewGroup getTopContainer() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumeTimers and pauseTimers act on every WebView in the process, not only this one.
        this.webView.resumeTimers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.webView.pauseTimers();
    }

    private void setupTitle() { // just do actionbar
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.app_name));
        }
    }

    private void setupWebViewCache() {
        this.webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) { // 4.3
            // The cache size limit is applied only below API 18.
            this.webView.getSettings().setAppCacheMaxSize(8388608L);
        }
        // App cache files go in the app's private cache directory.
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        this.webView.getSettings().setAppCachePath(appCachePath);
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setAppCacheEnabled(true);
    }


    private class ProgressChromeClient extends WebChromeClient {
        private ProgressChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value, such as 40 after a new navigation, shows
            // the bar again and sets it to 40.
            if (newProgress == 100) {
                BrowserActivity.this.progressBar.setVisibility(View.INVISIBLE);
            } else {
                if (View.INVISIBLE == BrowserActivity.this.progressBar.getVisibility()) {
                    BrowserActivity.this.progressBar.setVisibility(View.VISIBLE);
                }
                BrowserActivity.this.progressBar.setProgress(newProgress);
            }
        }
    }

    private class ExtraUrlWebViewClient extends WebViewClient {
        private ExtraUrlWebViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Read on every page finish, so the extra is loaded each time a page completes; a
            // missing or empty extra does nothing.
            String json_ja = BrowserActivity.this.getIntent().getStringExtra("EXTRA_JA");
            if (!TextUtils.isEmpty(json_ja)) {
                BrowserActivity.this.webView.loadUrl(json_ja);
            }
        }

    }

}
