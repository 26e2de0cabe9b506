/*
 * Checks how HomeActivity moves between its pages. It checks opening straight onto a word passed
 * in the intent, exiting with a toast on the first back press and closing on a second press, and
 * returning from a word page to the home list. The back helper presses the key and then runs the
 * main looper for 100 ms. wordPage reads the subject view, so each test can wait on what the
 * screen shows rather than on internal state.
 */
package com.solranor.dic.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.solranor.dic.AppTestSupport;
import com.solranor.dic.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestSupport {

    /**
     * Used both as the subject put into the intent and as the text expected on the word page.
     */
    private static final String MORI = "\u182E\u1823\u1837\u1822";

    private static void back(HomeActivity home) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Lets fragment changes, toasts and delayed callbacks posted by the key press run before
        // the caller asserts.
        idleFor(100);
    }

    /** The subject the word page shows, "" while there is none. */
    private static String wordPage(HomeActivity home) {
        TextView subject = home.findViewById(R.id.tv_subject);
        // Returns "" rather than null when the view is missing or hidden, so callers can compare
        // with equals or isEmpty directly.
        return subject == null || !subject.isShown() ? "" : subject.getText().toString();
    }

    @Test
    public void startedForAWordItOpensThatWordsPage() {
        Intent intent = new Intent(app, HomeActivity.class).putExtra("fragmentType", 1).putExtra("EXTRA_SUBJECT", MORI);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The word page fills in asynchronously, so the test waits for the subject instead of
        // asserting at once.
        idleUntil(() -> MORI.equals(wordPage(home)));
        // The word page has taken the home list's place, so the list view is no longer in the
        // hierarchy.
        assertNull(home.findViewById(R.id.rv_need_translate));
    }

    @Test
    public void backOnHomeToastsFirstAndClosesOnASecondPressWithinOneAndAHalfSeconds() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        back(home);
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
        // Moving the clock 1500 ms past the first press makes the next press count as a new first
        // press: it toasts again and the activity stays open. The third press comes only 100 ms
        // later, inside the window, and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        back(home);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void backOnAnotherPageGoesBackToHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rv_need_translate);
        // Rows are bound after data arrives, so the test waits until position 3 has a view holder
        // before clicking it.
        idleUntil(() -> list.findViewHolderForAdapterPosition(3) != null);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        idleUntil(() -> !wordPage(home).isEmpty());

        // Back from a word page must pop to the list without the exit toast, which is why the
        // toast count stays 0.
        back(home);
        assertEquals("", wordPage(home));
        assertTrue(list.isShown());
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
    }
}
