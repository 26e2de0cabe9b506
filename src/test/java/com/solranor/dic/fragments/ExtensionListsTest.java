/*
 * Opens the three extension entries of the home screen without logging in: latest words,
 * untranslated words and the score rank. It checks their paging, the end of each list, and the
 * rank page's medals and user detail. Each test taps an entry, waits through the
 * AccountTestSupport helpers for the page and its first 10 rows, then loads further pages or taps
 * rows into deeper pages.
 */
package com.solranor.dic.fragments;

import static com.solranor.dic.fragments.Pages.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.solranor.dic.R;
import com.solranor.dic.activities.ShowPhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtensionListsTest extends AccountTestSupport {

    @Before
    public void showHome() {
        // No login happens, so these pages are exercised as a guest.
        openHome();
    }

    private void tapExtension(int id) {
        home.findViewById(id).performClick();
    }

    private static int medal(View row) {
        ImageView rank = row.findViewById(R.id.iv_rank);
        // Returns the drawable resource the medal was created from, or 0 when the medal is hidden,
        // so rows past the third compare against 0.
        return rank.getVisibility() == View.VISIBLE ? shadowOf(rank.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void latestAndUntranslatedWordsLoadPageByPage() {
        tapExtension(R.id.rl_home_extend_hot_words);
        RecyclerView latest = listWith(shown(LatestWordsFragment.class), R.id.rv_words, 10);
        assertEquals("\u1826\u182D\u182116", rowText(latest, 0, R.id.tv_word));
        // The first page holds 10 rows and the next page brings the list to 20. Data row 15 then
        // lies on the second page.
        loadMore(latest, 20);
        assertEquals("\u1826\u182D\u18211", rowText(latest, 15, R.id.tv_word));

        back(HomeFragment.class);
        tapExtension(R.id.rl_home_extend_untrans_words);
        RecyclerView untranslated = listWith(shown(UnTransFragment.class), R.id.rv_words, 10);
        // Untranslated words end at 16 rows, and the last row shows a translation count of "0".
        loadMore(untranslated, 16);
        assertEquals("0", rowText(untranslated, 15, R.id.tv_trans_count));
    }

    @Test
    public void untranslatedWordsAndTheScoreRankStopAfterTheirLastPage() {
        tapExtension(R.id.rl_home_extend_untrans_words);
        RecyclerView untranslated = listWith(shown(UnTransFragment.class), R.id.rv_words, 10);
        loadMore(untranslated, 16);
        swipeAfterLastPage(untranslated);

        back(HomeFragment.class);
        tapExtension(R.id.rl_home_extend_score_rank);
        RecyclerView rank = listWith(shown(ScoreRankFragment.class), R.id.rv_rank, 10);
        // The score rank ends at 13 rows, after a second page of 3.
        loadMore(rank, 13);
        swipeAfterLastPage(rank);
    }

    @Test
    public void scoreRankGivesMedalsAndOpensAUsersDetail() {
        tapExtension(R.id.rl_home_extend_score_rank);
        RecyclerView rank = listWith(shown(ScoreRankFragment.class), R.id.rv_rank, 10);
        // Adapter positions 1 to 3 are the first three data rows, because position 0 is the pull
        // header.
        assertEquals(R.drawable.score_rank_first, medal(row(rank, 1)));
        assertEquals(R.drawable.score_rank_second, medal(row(rank, 2)));
        assertEquals(R.drawable.score_rank_third, medal(row(rank, 3)));
        assertEquals(0, medal(row(rank, 4)));
        loadMore(rank, 13);

        // Adapter position 2 is the second-ranked user. The photo check below ties that user to id
        // 10007.
        tapRow(rank, 2);
        RecyclerView rows = shown(UserDetailFragment.class).getView().findViewById(R.id.rv_setting);
        // Row 0 of the user detail is filled only once its request is answered, so the test waits
        // for the name to appear.
        idleUntil(() -> "Gerel".equals(text(row(rows, 0), R.id.vt_name)));
        tapRow(rows, 0);
        Intent photo = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowPhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(store.users.get(10007L).avatar, photo.getStringExtra("photo_url"));

        // Rows 2 and 3 of the user detail open that user's published and translated lists, holding
        // 5 rows and 1 row.
        tapRow(rows, 2);
        assertEquals("\u1826\u182D\u182116", rowText(listWith(shown(PublishedFragment.class), R.id.rv_words, 5), 0, R.id.tv_word));
        back(UserDetailFragment.class);
        tapRow(rows, 3);
        assertEquals("Mongol, sense 6", rowText(listWith(shown(TranslatedFragment.class), R.id.rv_words, 1), 0, R.id.vt_title));
    }
}
