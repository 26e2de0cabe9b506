/*
 * Tests ReportActivity as it is reached from a word page on the home screen. A word and then one
 * of its translations are each reported. Each report waits for the option list, checks the default
 * choice and layout, writes a description through EditContentActivity and taps done. At the end
 * the test compares the two reports the stub Store recorded, field by field, in the order they
 * were sent.
 */
package com.solranor.dic.activities;

import static com.solranor.dic.fragments.Pages.MONGOL;
import static com.solranor.dic.fragments.Pages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.solranor.dic.AppTestSupport;
import com.solranor.dic.R;
import com.solranor.dic.fragments.Pages;
import com.solranor.stubserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest extends AppTestSupport {

    /** Row i of the report list: 0 the title, 1..4 the options, 5 the write row. */
    private static View row(ReportActivity report, int i) {
        RecyclerView list = (RecyclerView) report.findViewById(R.id.rv_report);
        // A view holder exists only for laid-out rows, so the list scrolls to the row and idles
        // before the lookup; without that, an off-screen row would give null.
        list.scrollToPosition(i);
        idleFor(100);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static boolean checked(ReportActivity report, int option) {
        return ((RadioButton) row(report, option).findViewById(R.id.rb_report)).isChecked();
    }

    /** Waits for the options, writes the description in the editor and taps done. */
    private ReportActivity report(HomeActivity home, String description) throws Exception {
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Six items means the title, four options and the write row are all loaded.
        idleUntil(() -> ((RecyclerView) report.findViewById(R.id.rv_report)).getAdapter().getItemCount() == 6);
        assertEquals("Offensive", text(row(report, 2), R.id.vt_report));
        // Option 1 is chosen by default, which is why the word report records option 1.
        assertTrue(checked(report, 1));
        // The next column starts one pixel past the first one's right edge, leaving a gap for the
        // divider; for example, if row 1 ends at x 100, row 2 starts at 101.
        assertEquals(row(report, 1).getRight() + 1, row(report, 2).getLeft()); // a divider between the columns
        // Tapping the write row opens the editor. Pages.write fills it in and returns it, and the
        // description then shows in the write row.
        Pages.tap(row(report, 5));
        EditContentActivity editor = Pages.write(report, description);
        assertEquals(app.getString(R.string.bar_title_report), text(editor.getWindow().getDecorView(), R.id.tv_bar_title));
        assertEquals(description, text(row(report, 5), R.id.vt_report_description));
        return report;
    }

    @Test
    public void aWordAndATranslationAreReportedWithAReasonAndADescription() throws Exception {
        Pages.logIn();
        HomeActivity home = Pages.home();
        View page = Pages.openWord(home, MONGOL).getView();
        Pages.menu(page, R.id.vt_report);
        ReportActivity word = report(home, "typo");
        Pages.tap(word.findViewById(R.id.iv_done));
        idleUntil(word::isFinishing);

        // The report icon on the first translation row reports that translation rather than the
        // word.
        Pages.tap(Pages.row(page, 0).findViewById(R.id.iv_report));
        ReportActivity translation = report(home, "wrong");
        Pages.tap(row(translation, 3));
        // The options act as a single choice: checking 3 clears the default 1.
        assertTrue(checked(translation, 3) && !checked(translation, 1));
        Pages.tap(translation.findViewById(R.id.iv_done));
        idleUntil(translation::isFinishing);

        assertEquals(2, store.reports.size());
        Store.Report first = store.reports.get(0), second = store.reports.get(1);
        // A word report carries -1 as its translation id, together with the default option 1 and
        // its description.
        assertEquals("1 -1 1 typo", first.wordId + " " + first.transId + " " + first.option + " " + first.description);
        // The translation report has the same word id plus the id of the word's first translation
        // in the store, with option 3.
        assertEquals("1 " + store.translationsOf(1).get(0).id + " 3 wrong",
                second.wordId + " " + second.transId + " " + second.option + " " + second.description);
    }
}
