/*
 * Robolectric tests that type through KeyboardScreen and check the editor text, the candidate list
 * and side effects. They cover database candidates and follow-ups for Mongolian letters, the
 * English layout's shift, symbols and delete, delete repeating while held, and sound and vibration
 * settings. They also cover the emoji panel and sticker tabs, and typing after the word database
 * failed to copy. Every test starts from KeyboardScreen.reset(), so the database is present and
 * the copy counts as ok unless the test itself breaks it. Expected words are compared as glyph
 * strings.
 */
package com.solranor.keyboard;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solranor.R;
import com.solranor.advancedtextview.Screen;
import com.solranor.emoji.EmojiCache;
import com.solranor.keyboard.activities.StickerStoreActivity;
import com.solranor.keyboard.data.DatabaseInitializer;
import com.solranor.keyboard.data.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ZugaKeyboardViewTest {
    // words of the bundled db.db, in the glyphs the native stand-in gives: sa, sain, saran, bainu, aba, ta
    static final String SA = "\uE2FD\uE264", SAIN = "\uE2FD\uE264\uE279\uE2B1", SARAN = "\uE2FD\uE264\uE322\uE264\uE2B1";
    static final String BAINU = "\uE2C1\uE264\uE279\uE2B1\uE283", ABA = "\uE264\uE2C1\uE264", TA = "\uE308\uE264";
    static final String E = "\uE270", MUNGGUL = "\uE2F1\uE283\uE2BB\uE2E1\uE283\uE2F7";

    @Before
    public void setUp() throws Exception {
        KeyboardScreen.reset();
    }

    @Test
    public void mongolianLettersGetDatabaseCandidatesAndCommitWithFollowUps() throws Exception {
        KeyboardScreen screen = new KeyboardScreen(false);
        // After two letters the letters are still pending. The Latin spelling shows in LatinText,
        // the candidates come from the database, and the editor stays empty.
        screen.press(0x1830, 0x1820);
        assertEquals("sa", ((TextView) screen.candidateView.findViewById(R.id.LatinText)).getText().toString());
        assertEquals(asList(SA, SAIN, SARAN), KeyboardScreen.words(screen.candidateList()));
        assertEquals("", screen.text());

        // Tapping position 1 commits SAIN plus a space, and the list then switches to the words
        // that follow SAIN.
        KeyboardScreen.tapItem(screen.candidateList(), 1);
        assertEquals(SAIN + " ", screen.text());
        assertEquals(asList(BAINU, ABA), KeyboardScreen.words(screen.candidateList()));
        // Here -58 commits the first follow-up, BAINU, with a space. The list then holds TA, the
        // follow-up of BAINU.
        screen.press(-58);
        assertEquals(SAIN + " " + BAINU + " ", screen.text());
        assertEquals(asList(TA), KeyboardScreen.words(screen.candidateList()));
    }

    @Test
    public void englishShiftSymbolsDeleteReturnHideAndPopupVariants() throws Exception {
        KeyboardScreen screen = new KeyboardScreen(false);
        screen.keyboardView.findViewById(R.id.key_switch_en).performClick();
        // The expected "hI" matches 6399 acting as a shift toggle: 'h' stays lowercase, shift is
        // on for 'i', and the second 6399 leaves the long-pressed 'e' lowercase.
        screen.press('h', 6399, 'i', 6399);
        // The long press picks a popup variant of 'e', which the assertion expects to be è.
        screen.longPress('e');
        assertEquals("hI\u00e8", screen.text());
        // Of the digits '1' and '2', the -68 removes '2' and -13 adds a newline. The presses -321
        // and -123 add no text, which gives the expected "1\n" ending.
        screen.press(-321, '1', '2', -123, -68, -13);
        assertEquals("hI\u00e81\n", screen.text());
        // -3 hides the whole keyboard view.
        screen.press(-3);
        assertEquals(View.GONE, screen.keyboardView.getVisibility());
    }

    @Test
    public void aCancelledLongPressOnDeleteStopsRepeating() throws Exception {
        KeyboardScreen screen = new KeyboardScreen(false);
        screen.keyboardView.findViewById(R.id.key_switch_en).performClick();
        // Eight letters give a held delete enough to remove while it repeats.
        screen.press('a', 'b', 'c', 'd', 'e', 'f', 'g', 'h');
        Key delete = screen.key(-68);
        Screen.touch(screen.keyboard(), MotionEvent.ACTION_DOWN, delete.getBounds().exactCenterX(), delete.getBounds().exactCenterY());
        // Holding for 700 ms of looper time lets the repeat start. The expected length, above 0
        // and under 7 of the 8 letters, means at least two letters went but not all of them.
        Screen.idle(700);
        // The gesture ends with CANCEL instead of UP. The next check requires that the repeat
        // stops on a cancel too.
        Screen.touch(screen.keyboard(), MotionEvent.ACTION_CANCEL, delete.getBounds().exactCenterX(), delete.getBounds().exactCenterY());
        String left = screen.text();
        assertTrue(left, left.length() > 0 && left.length() < 7);
        // Another 500 ms must leave the text unchanged, or the repeat is still running.
        Screen.idle(500);
        assertEquals(left, screen.text());
    }

    @Test
    public void keySoundAndVibrationFollowTheSettings() throws Exception {
        KeyboardScreen screen = new KeyboardScreen(false);
        // soundPool is a private field; it is read so that the shadow can report which sound
        // resources were played.
        Field soundPool = Keyboard.class.getDeclaredField("soundPool");
        soundPool.setAccessible(true);
        SoundPool sounds = (SoundPool) soundPool.get(screen.keyboard());
        Vibrator vibrator = (Vibrator) screen.activity.getSystemService(Context.VIBRATOR_SERVICE);
        // defaults: no sound, vibration
        screen.press(-58);
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.key_press_modifier));
        assertTrue(shadowOf(vibrator).isVibrating());
        // Advancing 100 ms lets the vibration from the first press run out, so the last
        // isVibrating check reflects only the later presses.
        Screen.idle(100);

        PrefUtils.saveBoolean(screen.activity, "keyboard_sound", true);
        PrefUtils.saveBoolean(screen.activity, "keyboard_vibrate", false);
        // Saved settings take effect only when reloadPreferences runs.
        screen.keyboardView.reloadPreferences(screen.activity);
        // -58 must play the modifier sound and -68 the delete sound, with vibration now off.
        screen.press(-58, -68);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.key_press_modifier));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.key_press_delete));
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void emojiPanelInsertsAndDeletesAndTheQuickPhraseStripInsertsItsWord() throws Exception {
        KeyboardScreen screen = new KeyboardScreen(false);
        screen.keyboardView.findViewById(R.id.emoji_edit_switch).performClick();
        // Opening the emoji panel hides the letter keyboard.
        assertEquals(View.GONE, screen.keyboard().getVisibility());
        Screen.idle(0);
        RecyclerView grid = (RecyclerView) screen.keyboardView.findViewById(R.id.emoji_grid);
        // Clicking item 0 twice inserts its code twice. Emoji go into the text as bracketed hex
        // codes.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("[1f600][1f600]", screen.text());
        // Position 27 deletes the last emoji as a whole bracketed code, not one character of it.
        grid.findViewHolderForAdapterPosition(27).itemView.performClick();
        assertEquals("[1f600]", screen.text());

        // The quick-phrase strip is the first child of follower_selector. Its item 1 inserts BAINU
        // followed by a space.
        RecyclerView strip = (RecyclerView) ((ViewGroup) screen.keyboardView.findViewById(R.id.follower_selector)).getChildAt(0);
        KeyboardScreen.tapItem(strip, 1);
        assertEquals("[1f600]" + BAINU + " ", screen.text());
    }

    @Test
    public void anEmojiIsDecodedBeforeThePreloadReachesIt() throws Exception {
        // Clearing the EmojiCache singleton means no preload has run yet. getBitmap must then
        // decode the bitmap on demand and not return null.
        Field instance = EmojiCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        assertNotNull(EmojiCache.getInstance(app).getBitmap(app, "[2744]"));
    }

    @Test
    public void largeEmojiShowsTheStickerTabsAndTheStoreTabOpensTheStore() throws Exception {
        KeyboardScreen screen = new KeyboardScreen(true);
        screen.keyboardView.findViewById(R.id.emoji_edit_switch).performClick();
        RecyclerView tabs = (RecyclerView) screen.keyboardView.findViewById(R.id.emoji_tab);
        ViewPager pager = (ViewPager) screen.keyboardView.findViewById(R.id.emoji_pager);
        Screen.idle(0);
        // With large emoji on there are three tabs and fifteen pager pages. Tab 1 jumps to page 8.
        assertEquals(3, tabs.getAdapter().getItemCount());
        assertEquals(15, pager.getAdapter().getCount());
        tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(8, pager.getCurrentItem());
        Screen.idle(0);

        // The last tab, position 2, starts StickerStoreActivity instead of changing the page.
        tabs.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent store = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(StickerStoreActivity.class.getName(), store.getComponent().getClassName());
        // The store is built from the recorded intent. Its content's first child holds only the
        // under-build text.
        StickerStoreActivity activity = Robolectric.buildActivity(StickerStoreActivity.class, store).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView page = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(activity.getString(R.string.sticker_store_under_build), page.getText().toString());
    }

    @Test
    public void defaultFollowUpsSurviveClearedCandidates() throws Exception {
        KeyboardScreen screen = new KeyboardScreen(false);
        // "e" has no row in db.db: its follow-ups are the words of chat_word_selector_source
        screen.press(0x1821, -58);
        assertEquals(asList(SAIN, BAINU, TA, MUNGGUL), KeyboardScreen.words(screen.candidateList()));
        // The delete clears the candidates and hides the strip.
        screen.press(-68);
        assertFalse(screen.candidateView.isShowing());
        // Typing and committing e again must bring back the same defaults, so clearing the
        // candidates must not drop the default list.
        screen.press(0x1821, -58);
        assertEquals(E + " " + E + " ", screen.text());
        assertEquals(asList(SAIN, BAINU, TA, MUNGGUL), KeyboardScreen.words(screen.candidateList()));
    }

    @Test
    public void deleteDropsTheLastPendingLetterAndReturnCommitsTheLatinSpelling() throws Exception {
        KeyboardScreen screen = new KeyboardScreen(false);
        // The third letter is typed and then removed by -68, so the candidates fall back to those
        // of the first two letters.
        screen.press(0x1830, 0x1820, 0x1822, -68);
        assertEquals(asList(SA, SAIN, SARAN), KeyboardScreen.words(screen.candidateList()));
        // -13 with letters pending commits their Latin spelling plus a space, not a glyph word,
        // and it closes the candidate strip.
        screen.press(-13);
        assertEquals("sa ", screen.text());
        assertFalse(screen.candidateView.isShowing());
    }

    @Test
    public void aFailedDatabaseCopyIsReportedAndTheKeyboardStillTypes() throws Exception {
        // a file where the database folder goes: copying the word database fails
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "databases");
        new File(folder, "db.db").delete();
        folder.delete();
        // Both deletes must succeed for createNewFile to return true, so this assertion confirms
        // the blocking file is in place.
        assertTrue(folder.createNewFile());
        DatabaseInitializer.initializeAsync(RuntimeEnvironment.getApplication());
        // initializeAsync works off the main thread, so this polls for up to 5 seconds of wall
        // time. The loop stops as soon as isCopyOk turns false.
        for (long until = System.currentTimeMillis() + 5000; DatabaseInitializer.isCopyOk() && System.currentTimeMillis() < until; ) {
            Thread.sleep(10);
        }
        assertFalse(DatabaseInitializer.isCopyOk());

        KeyboardScreen screen = new KeyboardScreen(false);
        screen.press(0x1830, 0x1820);
        // Even without the copied database, typing still offers SA, now as the only candidate.
        assertEquals(asList(SA), KeyboardScreen.words(screen.candidateList()));
    }
}
