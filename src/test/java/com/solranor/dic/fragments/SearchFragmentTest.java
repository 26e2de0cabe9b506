/*
 * Exercises the search page in Robolectric: typed suggestions, hot-word tags, and the history list
 * with its clear row. Each check compares the rows as shown, built through the list adapter, with
 * the History table read through xUtils and with the store's search counts.
 */
package com.solranor.dic.fragments;

import static com.solranor.dic.fragments.Pages.MONGOL;
import static com.solranor.dic.fragments.Pages.MORI;
import static com.solranor.dic.fragments.Pages.NOM;
import static com.solranor.dic.fragments.Pages.pick;
import static com.solranor.dic.fragments.Pages.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solranor.dic.AppTestSupport;
import com.solranor.dic.R;
import com.solranor.dic.account.DbConfig;
import com.solranor.dic.activities.HomeActivity;
import com.solranor.dic.bean.History;
import com.solranor.dic.views.SearchEditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest extends AppTestSupport {

    /** The rows of the search list as shown (suggestions, or history and its clear row). */
    private static List<String> rows(ListView list) {
        // Each row is built afresh through the adapter with no view to recycle. Suggestion rows
        // are bare TextViews, while history rows, the clear row included, keep their text in
        // tv_history.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = (TextView) (row instanceof TextView ? row : row.findViewById(R.id.tv_history));
            rows.add(String.valueOf(text.getText()));
        }
        return rows;
    }

    private static List<String> history() throws Exception {
        List<String> subjects = new ArrayList<>();
        // Returns subjects in save order; a null from findAll counts as an empty table.
        List<History> all = x.getDb(DbConfig.daoConfig).selector(History.class).findAll();
        for (History h : all == null ? new ArrayList<History>() : all) {
            subjects.add(h.getSubject());
        }
        return subjects;
    }

    private static void back(HomeActivity home) throws InterruptedException {
        Pages.tap(Pages.wordPage(home).getView().findViewById(R.id.iv_back));
        // The 800 ms idle lets the word page close before the list is read again.
        idleFor(800);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theSearchBoxIconsTakeTheirSizeOnceOnADenseScreen() {
        SearchEditText box = (SearchEditText) Pages.home().findViewById(R.id.et_search);
        int size = app.getResources().getDimensionPixelSize(R.dimen.image_size_zero);
        // Both the left and right drawables (indices 0 and 2) must be exactly image_size_zero
        // pixels on xhdpi, so density is applied only once. Both widths go into one string so a
        // failure shows both.
        assertEquals(size + " " + size, box.getCompoundDrawables()[0].getBounds().width() + " " + box.getCompoundDrawables()[2].getBounds().width());
    }

    @Test
    public void typingSuggestsWordsAndTheHistoryAndHotWordsOpenWordsToo() throws Exception {
        HomeActivity home = Pages.home();
        SearchFragment search = Pages.search(home);
        String clear = app.getString(R.string.clear_history);
        ViewGroup tags = (ViewGroup) search.getView().findViewById(R.id.fl_hot_search);
        // Hot words arrive asynchronously, so the test waits for the first tag, which is MONGOL.
        idleUntil(() -> tags.getChildCount() > 0);
        assertEquals(MONGOL, ((TextView) tags.getChildAt(0)).getText().toString());

        // The first two letters match MONGOL and MORI. Picking row 1 opens MORI and raises its
        // server search count to 1.
        ListView list = Pages.type(search, MONGOL.substring(0, 2));
        assertEquals(List.of(MONGOL, MORI), rows(list));
        pick(list, 1);
        assertEquals(MORI, text(Pages.wordPage(home).getView(), R.id.tv_subject));
        assertEquals(1, store.wordBySubject(MORI).searchCount);
        back(home);
        assertEquals(List.of(MORI, clear), rows(list));

        tags.getChildAt(0).performClick();
        assertEquals(MONGOL, text(Pages.wordPage(home).getView(), R.id.tv_subject));
        back(home);
        // History rows are listed newest first, and the clear row comes last.
        assertEquals(List.of(MONGOL, MORI, clear), rows(list));
        pick(list, 1);
        assertEquals(MORI, text(Pages.wordPage(home).getView(), R.id.tv_subject));
        // Picking MORI again added no second row, so the table keeps one row per subject.
        assertEquals(List.of(MORI, MONGOL), history());
    }

    @Test
    public void typingOnWhileASearchRunsSuggestsForTheTextShown() throws Exception {
        SearchFragment search = Pages.search(Pages.home());
        ((TextView) search.getView().findViewById(R.id.et_search)).setText(MONGOL.substring(0, 2));
        // The setText starts a two-letter search. Typing a third letter must leave only MONGOL, so
        // the earlier search's MONGOL-and-MORI answer doesn't overwrite it.
        assertEquals(List.of(MONGOL), rows(Pages.type(search, MONGOL.substring(0, 3))));
    }

    @Test
    public void aHistoryRowIsDeletedByItsIconAndAllByTheClearRow() throws Exception {
        for (String subject : List.of(MORI, NOM, MONGOL)) {
            History history = new History();
            history.setSubject(subject);
            x.getDb(DbConfig.daoConfig).save(history);
            // The pause keeps the saves apart in time, and the list then shows them newest first.
            Thread.sleep(5);
        }
        ListView list = (ListView) Pages.search(Pages.home()).getView().findViewById(R.id.lv_search);
        String clear = app.getString(R.string.clear_history);
        assertEquals(List.of(MONGOL, NOM, MORI, clear), rows(list));

        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_delete_history).performClick();
        assertEquals(List.of(MONGOL, MORI, clear), rows(list));
        assertEquals(List.of(MORI, MONGOL), history());

        // After NOM's row is deleted, the clear row is row 2. Picking it empties the table and
        // leaves only the clear row.
        pick(list, 2);
        assertEquals(List.of(clear), rows(list));
        assertEquals(List.of(), history());
    }
}
