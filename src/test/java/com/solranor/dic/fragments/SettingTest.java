/*
 * Tests the account page's settings flows in Robolectric, starting logged in with the account list
 * open. It covers the swipe-back toggle, row margins on a dense screen, logout, back navigation,
 * and the help and version rows.
 */
package com.solranor.dic.fragments;

import static com.solranor.dic.fragments.Pages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.solranor.dic.R;
import com.solranor.dic.activities.BrowserActivity;
import com.solranor.dic.activities.VersionActivity;
import com.solranor.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AccountTestSupport {

    /**
     * Opened fresh before each test, this list's rows are what the tests tap.
     */
    private RecyclerView accountRows;

    @Before
    public void openAccountLoggedIn() {
        logIn();
        openHome();
        accountRows = openAccount().getView().findViewById(R.id.rv_setting);
    }

    private RecyclerView openSettings() {
        tapRow(accountRows, 8);
        return shown(SettingFragment.class).getView().findViewById(R.id.rv_setting);
    }

    /** A swipe to the right from the left edge of the page. */
    private static void swipe(View page) {
        // The swipe uses four points at y = 300, spaced 20 ms apart. It goes down at x = 2 so it
        // starts at the left edge, makes two moves, and lifts at 80% of the page width.
        float[] xs = {2, 60, 160, page.getWidth() * 0.8f};
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(start, start + i * 20, action, xs[i], 300, 0);
            page.dispatchTouchEvent(event);
            // recycle hands each obtained event back to the MotionEvent pool.
            event.recycle();
        }
        idleFor(500);
    }

    @Test
    public void theSwipeBackToggleTakesEffectOnTheNextPage() {
        RecyclerView settings = openSettings();
        CheckBox swipeBack = row(settings, 0).findViewById(R.id.cb);
        assertTrue(swipeBack.isChecked());
        // Swipe back starts on, and clicking the row turns it off.
        row(settings, 0).performClick();
        assertFalse(swipeBack.isChecked());

        tapRow(settings, 1);
        swipe(shown(PushSettingFragment.class).getView());
        // With the toggle off, the push settings page ignores the swipe and stays on top. Turned
        // back on, the next such page closes on the same swipe.
        assertTrue(top() instanceof PushSettingFragment);

        back(SettingFragment.class);
        row(settings, 0).performClick();
        tapRow(settings, 1);
        swipe(shown(PushSettingFragment.class).getView());
        assertTrue(shown(SettingFragment.class) == top());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theRowsTakeTheirMarginOnceOnADenseScreen() {
        RecyclerView settings = openSettings();
        int m = app.getResources().getDimensionPixelSize(R.dimen.margin_two);
        // Expected margins: row 0 has only a left margin, row 1 has both, and row 2 has only a
        // right margin. Each is exactly margin_two pixels, and one string shows all three rows on
        // failure.
        assertEquals(m + " 0, " + m + " " + m + ", 0 " + m, margins(row(settings, 0)) + ", " + margins(row(settings, 1)) + ", " + margins(row(settings, 2)));
    }

    private static String margins(View row) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) row.getLayoutParams();
        return params.leftMargin + " " + params.rightMargin;
    }

    @Test
    public void logoutAfterItsConfirmClearsTheAccountAndGoesHome() {
        ImageView avatar = home.findViewById(R.id.iv_user);
        // The wait for the avatar image to load lets the later check see that image go.
        idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);

        tapRow(openSettings(), 2);
        // Settings row 2 logs out once its confirmation is answered yes.
        assertEquals(string(R.string.confirm_log_out), answer(home, true));

        // Logout clears the server token, leaves no current account and returns to home. The
        // account list's first row then asks the user to log in.
        idleUntil(() -> store.users.get(Store.USER_ID).token == null);
        assertNull(current());
        assertTrue(top() instanceof HomeFragment);
        idleUntil(() -> !(avatar.getDrawable() instanceof BitmapDrawable));
        RecyclerView rows = openAccount().getView().findViewById(R.id.rv_setting);
        assertEquals(string(R.string.click_to_login), text(row(rows, 0), R.id.vt_name));
    }

    @Test
    public void theSettingsTranslatedAndAccountPagesGoBackWithTheirBackButton() {
        openSettings();
        back(AccountFragment.class);
        tapRow(accountRows, 4);
        shown(TranslatedFragment.class);
        back(AccountFragment.class);
        back(HomeFragment.class);
    }

    @Test
    public void theHelpAndVersionRowsOpenTheirPages() {
        tapRow(accountRows, 9);
        // Row 9 starts the browser activity with the help page in its adUrl extra. Row 11 starts
        // the version activity.
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://dictionary.example/help.html", help.getStringExtra("adUrl"));

        tapRow(accountRows, 11);
        assertEquals(VersionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
