/*
 * Drives BrowserActivity with an intent that carries a page address under "adUrl" and a
 * javascript: URL under "EXTRA_JA". It checks that the web view loads the address first, then
 * loads the script once its WebViewClient reports that a page has finished. It also checks that
 * the back key steps back through the web history and finishes the activity only when no history
 * is left.
 */
package com.solranor.dic.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.solranor.dic.AppTestSupport;
import com.solranor.dic.R;
import com.solranor.stubserver.DicServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest extends AppTestSupport {

    /**
     * Sends a full press, a key down followed by a key up, so the activity sees the back key
     * whichever half it handles.
     */
    private static void back(BrowserActivity browser) {
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loadsItsUrlRunsTheScriptAfterEachPageAndGoesBackThroughTheHistoryFirst() {
        String wiki = DicServer.DIC + "/wiki?word=x", script = "javascript:$('.wrap .wrap-ft').remove()";
        Intent intent = new Intent(app, BrowserActivity.class).putExtra("adUrl", wiki).putExtra("EXTRA_JA", script);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView web = browser.findViewById(R.id.wv_ad);
        ShadowWebView page = shadowOf(web);
        assertEquals(wiki, page.getLastLoadedUrl());
        // Robolectric's web view never loads pages, so the page-finished callback is called here
        // by hand, and only after it should the script become the last loaded URL.
        page.getWebViewClient().onPageFinished(web, wiki);
        assertEquals(script, page.getLastLoadedUrl());

        // a link followed from the first page
        page.pushEntryToHistory(wiki);
        // Two history entries leave exactly one step to go back, so the first back press must call
        // goBack once and keep the activity open.
        page.pushEntryToHistory(DicServer.DIC + "/help.html");
        back(browser);
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(browser.isFinishing());
        // With the history stepped back to its first page, this press has nowhere left to go and
        // finishes the activity.
        back(browser);
        assertTrue(browser.isFinishing());
    }
}
