/*
 * Robolectric tests for the keyboard settings screen, the style picker and the user dictionary.
 * Each test types through KeyboardScreen and opens KeyboardSettingActivity from the intent that
 * the keyboard's settings button starts. It then clicks rows by adapter position and checks saved
 * preferences or the candidates the keyboard shows next. Row positions are fixed constants, so a
 * change in row order breaks these tests.
 */
package com.solranor.keyboard.activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.solranor.R;
import com.solranor.advancedtextview.Screen;
import com.solranor.keyboard.KeyboardScreen;
import com.solranor.keyboard.data.PrefUtils;

import dalvik.system.CloseGuard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class KeyboardSettingActivityTest {
    // rows of the settings list: gap, style, sound, vibrate, gap, keep user dictionary, manage it, gap
    static final int STYLE = 1, SOUND = 2, VIBRATE = 3, KEEP = 5, MANAGE = 6;
    // e, ed (not in db.db) and eji (in it), in the glyphs the native stand-in gives
    static final String E = "\uE270", ED = "\uE270\uE30E", EJI = "\uE270\uE318\uE279";

    @Before
    public void setUp() throws Exception {
        KeyboardScreen.reset();
    }

    /** The settings screen as the keyboard's settings button opens it. */
    private KeyboardSettingActivity openSettings(KeyboardScreen screen) {
        // The click only records an intent on the shadow activity. Building the settings activity
        // from that intent starts it as the button would.
        screen.keyboardView.findViewById(R.id.button_keyboard_setting).performClick();
        Intent intent = shadowOf(screen.activity).getNextStartedActivity();
        KeyboardSettingActivity settings = Robolectric.buildActivity(KeyboardSettingActivity.class, intent).setup().get();
        Screen.idle(0);
        return settings;
    }

    private static RecyclerView list(KeyboardSettingActivity settings, int id) {
        Screen.idle(0);
        // Searches under container because the settings screen shows its lists there. The main
        // list and the style list are told apart by id.
        return settings.findViewById(R.id.container).findViewById(id);
    }

    private static void clickRow(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling after the click lets the screen swap in whatever the row opens before the next
        // lookup.
        Screen.idle(0);
    }

    private static CheckBox check(RecyclerView list, int position) {
        return (CheckBox) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_check);
    }

    @Test
    public void settingsButtonOpensTheScreenThatTogglesSoundVibrationAndKeepUserDictionary() throws Exception {
        KeyboardScreen screen = new KeyboardScreen(false);
        KeyboardSettingActivity settings = openSettings(screen);
        RecyclerView rows = list(settings, R.id.list);
        // The defaults are sound off and vibration on, the same as the keyboard test expects.
        assertFalse(check(rows, SOUND).isChecked());
        assertTrue(check(rows, VIBRATE).isChecked());
        check(rows, SOUND).performClick();
        check(rows, VIBRATE).performClick();
        check(rows, KEEP).performClick();
        assertEquals(7, rows.getAdapter().getItemCount());

        // btn_left finishes the screen. Each preference is loaded with a default opposite to the
        // expected value, so an unsaved toggle fails the check.
        settings.findViewById(R.id.btn_left).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(PrefUtils.loadBoolean(settings, "keyboard_sound", false));
        assertFalse(PrefUtils.loadBoolean(settings, "keyboard_vibrate", true));
        assertFalse(PrefUtils.loadBoolean(settings, "keep_user_dictionary", true));
    }

    @Test
    public void styleSelectionSavesTheStyleAndTheKeyboardDrawsInIt() throws Exception {
        KeyboardScreen screen = new KeyboardScreen(false);
        KeyboardSettingActivity settings = openSettings(screen);
        // The STYLE row opens the style list on the same screen, and its item 3 saves
        // KeyboardDark.
        clickRow(list(settings, R.id.list), STYLE);
        clickRow(list(settings, R.id.keyboard_style_list), 3);
        assertEquals("KeyboardDark", PrefUtils.loadString(settings, "keyboard_style_name", null));

        // Built on its own without an intent. Clicking item 2 there overwrites the saved name with
        // KeyboardBlue.
        KeyboardStyleSelectActivity select = Robolectric.buildActivity(KeyboardStyleSelectActivity.class).setup().get();
        RecyclerView styles = select.findViewById(R.id.keyboard_style_list);
        Screen.idle(0);
        styles.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("KeyboardBlue", PrefUtils.loadString(select, "keyboard_style_name", null));
        // the preview has no field to write to: its quick-phrase strip is hidden with its tool buttons
        assertEquals(View.GONE, select.findViewById(R.id.keyboard_preview).findViewById(R.id.follower_selector).getVisibility());

        // After a reload the keyboard and its bar draw in KeyboardBlue's colours, the later of the
        // two saves.
        screen.keyboardView.reloadPreferences(screen.activity);
        assertEquals(0xFF1565C0, ((ColorDrawable) screen.keyboard().getBackground()).getColor());
        assertEquals(0xFF0D47A1, ((ColorDrawable) screen.keyboardView.findViewById(R.id.bar).getBackground()).getColor());
    }

    @Test
    public void userDictionaryLearnsCommittedWordsAndItsScreenListsAndClearsThem() throws Exception {
        KeyboardScreen screen = new KeyboardScreen(false);
        // e, a second letter and -58 commit "ed", which the user dictionary learns. Typing e again
        // lists the pending E first.
        screen.press(0x1821, 0x1833, -58);
        screen.press(0x1821);
        // typed "e": the learned "ed" comes before the database's "eji"
        assertEquals(asList(E, ED, EJI), KeyboardScreen.words(screen.candidateList()));

        // The manage screen, built on its own, lists the single learned word in the first child of
        // content_area.
        ManageUserDictionaryActivity manage = Robolectric.buildActivity(ManageUserDictionaryActivity.class).setup().get();
        Screen.idle(0);
        assertEquals(asList(ED), KeyboardScreen.words((RecyclerView) ((ViewGroup) manage.findViewById(R.id.content_area)).getChildAt(0)));

        KeyboardSettingActivity settings = openSettings(screen);
        clickRow(list(settings, R.id.list), MANAGE);
        // After MANAGE, the container's first child is the word list.
        RecyclerView words = (RecyclerView) ((ViewGroup) settings.findViewById(R.id.container)).getChildAt(0);
        assertEquals(asList(ED), KeyboardScreen.words(words));
        // btn_right clears the dictionary, and the list is empty at once.
        settings.findViewById(R.id.btn_right).performClick();
        assertEquals(asList(), KeyboardScreen.words(words));
        // -68 drops the pending e. A new e then offers only the database word after E.
        screen.press(-68, 0x1821);
        assertEquals(asList(E, EJI), KeyboardScreen.words(screen.candidateList()));
    }

    @Test
    public void userDictionaryLookupsWithoutAStoredWordCloseTheirCursors() throws Exception {
        KeyboardScreen screen = new KeyboardScreen(false);
        // Tracking is on only around the two lookups, so errors from other code are not collected.
        CloseGuard.setEnabled(true); // open resources keep where they were opened
        // typing "e" searches the user dictionary, committing it looks its code up: neither finds a word
        screen.press(0x1821, -58);
        CloseGuard.setEnabled(false);
        // A cursor left unclosed from UserDictionaryHelper fails the test, with the stack trace as
        // the message.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            String trace = Log.getStackTraceString(open);
            assertFalse(trace, trace.contains("AbstractCursor.close") && trace.contains("UserDictionaryHelper"));
        }
    }

    @Test
    public void keepUserDictionaryTakesEffectOnLeavingTheSettings() throws Exception {
        KeyboardScreen screen = new KeyboardScreen(false);
        KeyboardSettingActivity settings = openSettings(screen);
        check(list(settings, R.id.list), KEEP).performClick();
        // The setting applies only on leaving the screen, so btn_left is clicked before any
        // typing.
        settings.findViewById(R.id.btn_left).performClick();
        // With keeping off, the committed "ed" is not learned, so e offers only E and EJI.
        screen.press(0x1821, 0x1833, -58, 0x1821);
        assertEquals(asList(E, EJI), KeyboardScreen.words(screen.candidateList()));

        // on again, a committed word is learned again
        settings = openSettings(screen);
        check(list(settings, R.id.list), KEEP).performClick();
        settings.findViewById(R.id.btn_left).performClick();
        // -68 drops the pending e before "ed" is typed and committed again.
        screen.press(-68, 0x1821, 0x1833, -58, 0x1821);
        assertEquals(asList(E, ED, EJI), KeyboardScreen.words(screen.candidateList()));
    }
}
