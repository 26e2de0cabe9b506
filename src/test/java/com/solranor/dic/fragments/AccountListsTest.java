/*
 * Exercises the lists the account page opens for the logged-in seeded user: score detail,
 * favourites, published words and translated words. Before each test, setup leaves the account
 * page on screen. Each test taps a row of that page's settings list to push a page and waits for
 * its paged list to hold an expected number of data rows. It then checks row texts, loads further
 * pages, deletes a row, or opens the word page a row leads to. Checks against the store confirm
 * that a delete made in the UI reached the server side.
 */
package com.solranor.dic.fragments;

import static com.solranor.dic.fragments.Pages.MONGOL;
import static com.solranor.dic.fragments.Pages.MORI;
import static com.solranor.dic.fragments.Pages.NOM;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solranor.advancedtextview.Screen;
import com.solranor.dic.R;
import com.solranor.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountListsTest extends AccountTestSupport {

    /**
     * The account page's settings list, set before each test. By adapter position, row 1 opens
     * score detail, 2 favourites, 3 published words and 4 translated words, as the tests use them.
     */
    private RecyclerView rows;

    @Before
    public void openAccountLoggedIn() {
        // The order matters: the account must be stored before home is built so that home sees a
        // logged-in user, and openAccount needs the home field that openHome sets.
        logIn();
        openHome();
        rows = openAccount().getView().findViewById(R.id.rv_setting);
    }

    /** Long-presses a data row, picks "delete" in the menu that opens and waits for the rows left. */
    private void delete(RecyclerView list, int position, int rowsLeft) {
        // Data position 0 is adapter position 1, because the pull-to-refresh header takes adapter
        // position 0.
        row(list, position + 1).performLongClick();
        idleFor(100);
        // The menu is a platform DialogFragment, so it is looked up by its tag on the activity's
        // platform fragment manager, not on the support one.
        View delete = ((android.app.DialogFragment) home.getFragmentManager().findFragmentByTag("pop_dialog"))
                .getView().findViewById(R.id.vt_delete);
        Screen.tap(delete, 1, 1);
        // The delete goes through the server and the list reloads, so the helper waits on the
        // data-row count rather than for a fixed time.
        idleUntil(() -> dataRows(list) == rowsLeft);
    }

    @Test
    public void scoreDetailPagesThroughMyScoresAndOpensTheirWords() {
        tapRow(rows, 1);
        RecyclerView list = listWith(shown(ScoreDetailFragment.class), R.id.rv_words, 10);
        assertEquals("\u1826\u182D\u182111", rowText(list, 0, R.id.vt_title));

        // The first page holds 10 rows, and one swipe to the end brings the count to 14, so data
        // row 11 comes from the second page.
        loadMore(list, 14);
        assertEquals("horse", rowText(list, 11, R.id.vt_title));
        assertEquals(MORI, rowText(list, 11, R.id.vt_sub_title));
        assertEquals(MONGOL, wordOfRow(list, 13));
    }

    @Test
    public void scoreDetailAndTranslatedListsPageOnUntilTheServerHasNoMore() {
        // Ten more translations by the user stretch score detail to three pages: 10 rows, then 20,
        // then 24. The translated list gets a full page of 10 plus one more row.
        for (int i = 1; i <= 10; i++) {
            store.addTranslation(store.wordBySubject(MORI).id, "horse " + i, "", Store.USER_ID);
        }
        tapRow(rows, 1);
        RecyclerView details = listWith(shown(ScoreDetailFragment.class), R.id.rv_words, 10);
        loadMore(details, 20);
        loadMore(details, 24);
        swipeAfterLastPage(details);

        back(AccountFragment.class);
        tapRow(rows, 4);
        RecyclerView translated = listWith(shown(TranslatedFragment.class), R.id.rv_words, 10);
        loadMore(translated, 11);
        // Data row 10 is the first row of the translated list's second page.
        assertEquals("horse", rowText(translated, 10, R.id.vt_title));
        swipeAfterLastPage(translated);
    }

    @Test
    public void favouritesListAndALongPressDeletesOne() {
        tapRow(rows, 2);
        RecyclerView list = listWith(shown(FavoriteFragment.class), R.id.rv_words, 2);
        assertEquals(NOM, rowText(list, 0, R.id.tv_word));

        delete(list, 0, 1);
        // Only the user's own favourites are counted in the store: two before the delete, one
        // after, so the delete reached the server.
        assertEquals(1, store.favorites.stream().filter(f -> f.bainuId == Store.USER_ID).count());
        assertEquals(MORI, wordOfRow(list, 0));
    }

    @Test
    public void publishedListAndALongPressDeletesOne() {
        tapRow(rows, 3);
        RecyclerView list = listWith(shown(PublishedFragment.class), R.id.rv_words, 10);
        assertEquals("\u1826\u182D\u182111", rowText(list, 0, R.id.tv_word));

        delete(list, 0, 9);
        // Once deleted, the word can no longer be found by its subject, and the next word moves up
        // to data row 0.
        assertEquals(null, store.wordBySubject("\u1826\u182D\u182111"));
        assertEquals("\u1826\u182D\u182110", wordOfRow(list, 0));
    }

    @Test
    public void translatedListOpensTheWord() {
        tapRow(rows, 4);
        RecyclerView list = listWith(shown(TranslatedFragment.class), R.id.rv_words, 1);
        assertEquals("horse", rowText(list, 0, R.id.vt_title));
        assertEquals(MORI, rowText(list, 0, R.id.vt_sub_title));
        assertEquals(MORI, wordOfRow(list, 0));
    }
}
