/*
 * Tests the word page in Robolectric: counts, description, paged translations, votes and vetoes,
 * the menu, and links to user pages. It also tests adding an unknown word from the search box.
 * Vote state is read from the row icons' source drawables and compared with the store's vote and
 * veto sets.
 */
package com.solranor.dic.fragments;

import static com.solranor.dic.fragments.Pages.MONGOL;
import static com.solranor.dic.fragments.Pages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solranor.dic.AppTestSupport;
import com.solranor.dic.R;
import com.solranor.dic.account.AccountDao;
import com.solranor.dic.activities.BrowserActivity;
import com.solranor.dic.activities.HomeActivity;
import com.solranor.im.BainuApp;
import com.solranor.pagerrecycler.adapter.RefreshRecyclerAdapter;
import com.solranor.stubserver.Store;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransFragmentTest extends AppTestSupport {

    private static int translations(View page) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.rv_translation);
        // Counts loaded translations through the adapter's data count rather than the list's child
        // views.
        return ((RefreshRecyclerAdapter) list.getAdapter()).getDataCount();
    }

    /** A row's "votes/vetoes", "+" marking the one whose icon is highlighted (this user's). */
    private static String votes(View row) {
        // Each icon is identified by the resource its drawable came from. For example, "1+/0"
        // means one vote, highlighted as this user's, and no vetoes.
        int vote = shadowOf(((ImageView) row.findViewById(R.id.iv_vote)).getDrawable()).getCreatedFromResId();
        int veto = shadowOf(((ImageView) row.findViewById(R.id.iv_veto)).getDrawable()).getCreatedFromResId();
        return text(row, R.id.tv_vote_count) + (vote == R.drawable.icon_vote_highligted ? "+" : "") + "/"
                + text(row, R.id.tv_vete_count) + (veto == R.drawable.icon_veto_highlighted ? "+" : "");
    }

    @Test
    public void theWordPageShowsTheWordItsCountsDescriptionAndTranslationsAndOpensTheWiki() throws Exception {
        HomeActivity home = Pages.home();
        View page = Pages.openWord(home, MONGOL).getView();
        assertEquals(MONGOL, text(page, R.id.tv_subject));
        // The counts show 1 view, 0 favourites and 12 translations, but only 10 translations load
        // first. Swiping to the end loads the other 2.
        assertEquals("1", text(page, R.id.tv_view));
        assertEquals("0", text(page, R.id.tv_collect));
        assertEquals("12", text(page, R.id.tv_trans));
        TextView description = (TextView) page.findViewById(R.id.tv_word_desc);
        assertEquals("The Mongols and their land", description.getText().toString());
        Pages.tap(page.findViewById(R.id.tv_open));
        // The open label expands the description to unlimited lines and switches to the close
        // text.
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());
        assertEquals(app.getString(R.string.close), text(page, R.id.tv_open));

        assertEquals(10, translations(page));
        RecyclerView list = (RecyclerView) page.findViewById(R.id.rv_translation);
        swipeToEnd(list);
        idleUntil(() -> translations(page) == 12);

        Pages.tap(page.findViewById(R.id.iv_audio));
        // The audio icon opens the browser on the wiki page for the URI-encoded subject.
        Intent wiki = shadowOf(home).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), wiki.getComponent().getClassName());
        assertEquals("http://dictionary.example/wiki?word=" + Uri.encode(MONGOL), wiki.getStringExtra("adUrl"));
    }

    /** From the home search box, an unknown word and its add row, the no-such-word dialog's yes, and the description page. */
    private AddWordDescFragment addWord(HomeActivity home, String subject) {
        ListView list = Pages.type(Pages.search(home), subject);
        // An unknown subject yields one row, which offers to add it. Picking that row and
        // answering yes opens the description page.
        assertEquals(1, list.getAdapter().getCount());
        Pages.pick(list, 0);
        Pages.answerYes(home);
        // At this point the description page is the fourth fragment in the manager's list.
        AddWordDescFragment add = (AddWordDescFragment) home.getSupportFragmentManager().getFragments().get(3);
        assertEquals(subject, text(add.getView(), R.id.tv_word));
        return add;
    }

    @Test
    public void anUnknownWordIsOfferedAndAddedWithItsDescription() throws Exception {
        String unknown = "\u1820\u182A\u1824";
        Pages.logIn();
        HomeActivity home = Pages.home();
        AddWordDescFragment add = addWord(home, unknown);
        ((TextView) add.getView().findViewById(R.id.et_desc)).setText("father");
        // The bar's back button submits the description, and both the word page and the store then
        // show it.
        Pages.tap(add.getView().findViewById(R.id.iv_bar_back));
        View page = Pages.wordPage(home).getView();
        assertEquals(unknown, text(page, R.id.tv_subject));
        assertEquals("father", text(page, R.id.tv_word_desc));
        assertEquals("father", store.wordBySubject(unknown).description);
    }

    @Test
    public void anEmptyReplyToAddingAWordClosesTheWordPageOnly() throws Exception {
        Pages.logIn();
        // The store answers the add request with an empty reply.
        store.emptyReplies.add("user/add");
        HomeActivity home = Pages.home();
        Pages.tap(addWord(home, "\u1820\u182A\u1824").getView().findViewById(R.id.iv_bar_back));
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        // The idle lets transitions end before counting fragments. Two fragments remain, the
        // second being search, so only the word page closed.
        idleFor(800);
        assertEquals(app.getString(R.string.un_known_err), Pages.toast());
        List<Fragment> shown = home.getSupportFragmentManager().getFragments();
        assertEquals(2, shown.size());
        assertTrue(shown.get(1) instanceof SearchFragment);
    }

    @Test
    public void voteAndVetoExcludeEachOtherOnThePageAndTheServer() throws Exception {
        Pages.logIn();
        View page = Pages.openWord(Pages.home(), MONGOL).getView();
        Store.Translation first = store.translationsOf(1).get(0);
        // This user starts out having voted for the first translation.
        assertEquals("1+/0", votes(Pages.row(page, 0)));
        Pages.row(page, 0).findViewById(R.id.iv_veto).performClick();
        // The row switches at once, and the test then waits for the server's veto set to fill
        // while its vote set empties. Voting again swaps back the same way.
        assertEquals("0/1+", votes(Pages.row(page, 0)));
        idleUntil(() -> !first.vetoes.isEmpty());
        assertEquals(Set.of(), first.votes);
        assertEquals(Set.of(Store.USER_ID), first.vetoes);

        Pages.row(page, 0).findViewById(R.id.iv_vote).performClick();
        assertEquals("1+/0", votes(Pages.row(page, 0)));
        idleUntil(() -> !first.votes.isEmpty());
        assertEquals(Set.of(Store.USER_ID), first.votes);
        assertEquals(Set.of(), first.vetoes);
    }

    @Test
    public void aRefusedVoteIsTakenBackAndALoggedOutUserIsAskedToLogIn() throws Exception {
        BainuApp.install();
        HomeActivity home = Pages.home();
        View page = Pages.openWord(home, MONGOL).getView();
        // Logged out, a vote opens the login dialog and the row stays at 0/0. Answering yes starts
        // a Bainu login that saves an account with USER_ID as its Bainu id.
        Pages.row(page, 1).findViewById(R.id.iv_vote).performClick();
        idleUntil(() -> Pages.dialog(home) != null);
        assertEquals("0/0", votes(Pages.row(page, 1)));
        Pages.answerYes(home);
        assertTrue(BainuApp.answerLaunch());
        idleUntil(() -> new AccountDao().getCurrentAccount() != null);
        assertEquals(Store.USER_ID, new AccountDao().getCurrentAccount().getBainu_id());

        // Removing the third of word 1's stored translations gets the veto on row 1 refused.
        store.translations.remove(store.translationsOf(1).get(2));
        // The toast count is taken first so the wait sees a new toast. After that toast the row is
        // back at 0/0.
        int toasts = ShadowToast.shownToastCount();
        Pages.row(page, 1).findViewById(R.id.iv_veto).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("0/0", votes(Pages.row(page, 1)));
    }

    private static boolean shown(HomeActivity home, String tag) {
        // User pages are tagged UserDetailFragment plus the user's id, and a found fragment must
        // also be visible.
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    @Test
    public void theMenuAddsAFavouriteAndAuthorAndPublisherOpenTheirPages() throws Exception {
        Pages.logIn();
        HomeActivity home = Pages.home();
        View page = Pages.openWord(home, MONGOL).getView();
        Pages.menu(page, R.id.vt_favorite);
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(app.getString(R.string.toast_success), Pages.toast());
        // The menu's favourite shows the success toast and stores a favourite for word 1.
        assertEquals(1, store.favorites.get(2).wordId);

        // The row icon opens the page of user USER_ID + 1. After going back, ll_word opens the
        // page of USER_ID.
        Pages.row(page, 0).findViewById(R.id.iv_icon).performClick();
        idleFor(800);
        assertTrue(shown(home, "UserDetailFragment" + (Store.USER_ID + 1)));
        home.onBackPressed();
        idleFor(800);
        Pages.tap(page.findViewById(R.id.ll_word));
        idleFor(800);
        assertTrue(shown(home, "UserDetailFragment" + Store.USER_ID));
    }
}
