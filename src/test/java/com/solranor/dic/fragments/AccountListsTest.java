package com.solranor.dic.fragments;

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

    private static final String MONGOL = "\u182E\u1823\u1829\u182D\u1823\u182F";
    private static final String MORI = "\u182E\u1823\u1837\u1822";
    private static final String NOM = "\u1828\u1823\u182E";

    private RecyclerView rows;

    @Before
    public void openAccountLoggedIn() {
        logIn();
        openHome();
        rows = openAccount().getView().findViewById(R.id.rv_setting);
    }

    /** Long-presses a data row and picks "delete" in the menu that opens. */
    private void delete(RecyclerView list, int position) {
        row(list, position + 1).performLongClick();
        idleFor(100);
        View delete = ((android.app.DialogFragment) home.getFragmentManager().findFragmentByTag("pop_dialog"))
                .getView().findViewById(R.id.vt_delete);
        Screen.tap(delete, 1, 1);
    }

    @Test
    public void scoreDetailPagesThroughMyScoresAndOpensTheirWords() {
        tapRow(rows, 1);
        RecyclerView list = listWith(shown(ScoreDetailFragment.class), R.id.rv_words, 10);
        assertEquals("\u1826\u182D\u182111", rowText(list, 0, R.id.vt_title));

        loadMore(list, 14);
        assertEquals("horse", rowText(list, 11, R.id.vt_title));
        assertEquals(MORI, rowText(list, 11, R.id.vt_sub_title));
        assertEquals(MONGOL, openWord(list, 13));
    }

    @Test
    public void favouritesListAndALongPressDeletesOne() {
        tapRow(rows, 2);
        RecyclerView list = listWith(shown(FavoriteFragment.class), R.id.rv_words, 2);
        assertEquals(NOM, rowText(list, 0, R.id.tv_word));

        delete(list, 0);
        idleUntil(() -> dataRows(list) == 1);
        assertEquals(1, store.favorites.stream().filter(f -> f.bainuId == Store.USER_ID).count());
        assertEquals(MORI, openWord(list, 0));
    }

    @Test
    public void publishedListAndALongPressDeletesOne() {
        tapRow(rows, 3);
        RecyclerView list = listWith(shown(PublishedFragment.class), R.id.rv_words, 10);
        assertEquals("\u1826\u182D\u182111", rowText(list, 0, R.id.tv_word));

        delete(list, 0);
        idleUntil(() -> dataRows(list) == 9);
        assertEquals(null, store.wordBySubject("\u1826\u182D\u182111"));
        assertEquals("\u1826\u182D\u182110", openWord(list, 0));
    }

    @Test
    public void translatedListOpensTheWord() {
        tapRow(rows, 4);
        RecyclerView list = listWith(shown(TranslatedFragment.class), R.id.rv_words, 1);
        assertEquals("horse", rowText(list, 0, R.id.vt_title));
        assertEquals(MORI, rowText(list, 0, R.id.vt_sub_title));
        assertEquals(MORI, openWord(list, 0));
    }
}
