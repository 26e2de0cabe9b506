/*
 * Robolectric tests of adding and editing a translation against the stub server. Each logs in
 * through Pages, opens a word page from the home screen, builds the editing activity from the
 * intent home sent and writes text through Pages' keyboard screens. After Done it waits for that
 * activity to finish, then checks both the word page's rows and what the server's Store recorded.
 */
package com.solranor.dic.activities;

import static com.solranor.dic.fragments.Pages.MORI;
import static com.solranor.dic.fragments.Pages.NOM;
import static com.solranor.dic.fragments.Pages.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.solranor.advancedtextview.Screen;
import com.solranor.advancedtextview.TextBlock;
import com.solranor.dic.AppTestSupport;
import com.solranor.dic.R;
import com.solranor.dic.fragments.Pages;
import com.solranor.keyboard.KeyboardScreen;
import com.solranor.stubserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class AddTransActivityTest extends AppTestSupport {

    @Test
    public void aTranslationWrittenInTheEditorIsSentAndShownOnTheWordPage() throws Exception {
        Pages.logIn();
        HomeActivity home = Pages.home();
        View page = Pages.openWord(home, NOM).getView();
        Pages.menu(page, R.id.vt_delete);
        // The menu on the word page starts AddTransActivity, which is built from that intent so it
        // gets the word's extras.
        AddTransActivity add = Robolectric.buildActivity(AddTransActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(NOM, text(add.findViewById(R.id.ll_top), R.id.tv_bar_title));
        add.findViewById(R.id.iv_done).performClick();
        // Done with nothing written is refused with the no_null toast.
        assertEquals(app.getString(R.string.no_null), Pages.toast());

        Pages.tap(add.findViewById(R.id.vt_add_trans));
        // Tapping the field opens the writing screen, whose bar title is bar_title_add_trans.
        assertEquals(app.getString(R.string.bar_title_add_trans), text(Pages.write(add, "volume").getWindow().getDecorView(), R.id.tv_bar_title));
        Pages.tap(add.findViewById(R.id.vt_description));
        Pages.write(add, "bound");
        // Writing the description doesn't touch the translation field, which still holds volume.
        assertEquals("volume", text(add.getWindow().getDecorView(), R.id.vt_add_trans));
        add.findViewById(R.id.iv_done).performClick();
        // Waits for the activity to finish, then 200 ms more so the word page can show the new
        // translation.
        idleUntil(add::isFinishing);
        idleFor(200);
        // The count goes from 1 to 2, and the new translation is the second row.
        assertEquals("2", text(page, R.id.tv_trans));
        assertEquals("volume", text(Pages.row(page, 1), R.id.vt_delete));
        assertEquals("bound", text(Pages.row(page, 1), R.id.vt_description));
        // The server's record carries the logged-in user's id.
        assertEquals(Store.USER_ID, store.translationsOf(store.wordBySubject(NOM).id).get(1).bainuId);
    }

    @Test
    public void theDescriptionOfOnesOwnTranslationIsFixed() throws Exception {
        Pages.logIn();
        HomeActivity home = Pages.home();
        View page = Pages.openWord(home, MORI).getView();
        Pages.tap(Pages.row(page, 0).findViewById(R.id.vt_fix_desc));
        // The fix screen opens with the translation's existing text, horse, filled in.
        FixTransDescActivity fix = Robolectric.buildActivity(FixTransDescActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("horse", text(fix.getWindow().getDecorView(), R.id.vt_add_trans));
        Pages.tap(fix.findViewById(R.id.vt_description));
        Pages.write(fix, "animal");
        fix.findViewById(R.id.iv_done).performClick();
        idleUntil(fix::isFinishing);
        idleFor(200);
        assertEquals("animal", text(Pages.row(page, 0), R.id.vt_description));
        assertEquals("animal", store.translationsOf(store.wordBySubject(MORI).id).get(0).description);
    }

    /**
     * Native graphics give the editor real pixel positions for the tap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTapInTheEditorPutsTheCursorBeforeTheTappedCharacter() throws Exception {
        Pages.logIn();
        HomeActivity home = Pages.home();
        Pages.menu(Pages.openWord(home, NOM).getView(), R.id.vt_delete);
        AddTransActivity add = Robolectric.buildActivity(AddTransActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Pages.tap(add.findViewById(R.id.vt_description));
        KeyboardScreen keys = Pages.editor(shadowOf(add).getNextStartedActivity());
        keys.press('b', 'i', 'r', 'd', 'd', -58, 'o', 'w', 'l');
        // the drawn start of character 5, the space
        TextBlock.TextPoint at = keys.editText.getPositionForOffset(5);
        Screen.tap(keys.editText, at.getX() + 5, at.getY() + 1);
        // The tap lands 5 px into character 5 and still puts the caret before it, at 5.
        assertEquals(5, keys.editText.getSelectionStart());
        keys.press(-68);
        assertEquals("bird owl", keys.text());
    }
}
