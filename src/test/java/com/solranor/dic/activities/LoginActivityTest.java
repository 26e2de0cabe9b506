/*
 * Tests LoginActivity on its own. It covers the local checks on phone and password, each with its
 * own toast. It covers a good login whose stored user carries the server's token as its password,
 * and a login through the BainuApp class. It also checks that the agreement link opens
 * BrowserActivity. current() and the Store values come from AccountTestSupport and the stub
 * server, so a login is seen only when the signed-in user appears.
 */
package com.solranor.dic.activities;

import static com.solranor.dic.fragments.Pages.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.solranor.dic.R;
import com.solranor.dic.fragments.AccountTestSupport;
import com.solranor.im.BainuApp;
import com.solranor.stubserver.Store;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AccountTestSupport {

    private LoginActivity login;

    @Before
    public void openLogin() {
        // nothing in the app opens this screen
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void enter(String phone, String password) {
        ((EditText) login.findViewById(R.id.login_user)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(password);
    }

    /**
     * Looks up every view in the window showing the label's text and clicks only the clickable
     * ones, so a title with the same words is skipped. It then idles 200 ms so the work started by
     * the click can run.
     */
    private void click(int label) {
        ArrayList<View> found = new ArrayList<>();
        login.getWindow().getDecorView().findViewsWithText(found, login.getString(label), View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isClickable()) {
                view.performClick();
            }
        }
        idleFor(200);
    }

    @Test
    public void aGoodPairLogsInWithTheHashedPasswordAndCloses() {
        enter(Store.USER_PHONE, Store.USER_PASSWORD);
        click(R.string.bar_title_login);

        // Logging in goes through the stub server, so the test waits until a current user exists.
        idleUntil(() -> current() != null);
        assertEquals(Store.USER_ID, current().getBainu_id());
        // The stored password is the server's Store.USER_TOKEN, not the text typed into the field.
        assertEquals(Store.USER_TOKEN, current().getPassword());
        assertTrue(login.isFinishing());
    }

    @Test
    public void eachBadEntryGetsItsToastAndTheScreenStays() {
        enter("", Store.USER_PASSWORD);
        click(R.string.bar_title_login);
        assertEquals(login.getString(R.string.longin_user_null), toast());

        enter(Store.USER_PHONE, "");
        click(R.string.bar_title_login);
        assertEquals(login.getString(R.string.longin_pwd_null), toast());

        // A phone with a dash fails the numeric check locally, before any request is sent.
        enter("138-0000", Store.USER_PASSWORD);
        click(R.string.bar_title_login);
        assertEquals(login.getString(R.string.login_user_not_num), toast());

        // A well-formed pair passes every local check and goes to the server, which rejects it.
        // The 1000 ms idle gives the reply time to arrive before the test checks that no user was
        // stored and the screen is still open.
        enter(Store.USER_PHONE, "wrong");
        click(R.string.bar_title_login);
        idleFor(1000);
        assertNull(current());
        assertFalse(login.isFinishing());
    }

    @Test
    public void theBainuButtonLogsInThroughBainuAndCloses() throws Exception {
        // Makes the other app look installed, so the button launches it rather than offering a
        // download.
        BainuApp.install();
        click(R.string.login_with_bainu);

        assertTrue(BainuApp.answerLaunch());
        idleUntil(() -> current() != null);
        assertEquals(Store.USER_ID, current().getBainu_id());
        assertTrue(login.isFinishing());
    }

    @Test
    public void theAgreementLinkOpensItInTheBrowser() {
        click(R.string.protocol);

        // The started intent is replayed into a real BrowserActivity so the test can check the
        // address that activity actually loads.
        Intent started = shadowOf(login).getNextStartedActivity();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, started).setup().get();
        WebView page = browser.findViewById(R.id.wv_ad);
        assertEquals("http://dictionary.example/protocol.html", shadowOf(page).getLastLoadedUrl());
    }
}
