/*
 * Base for tests that walk from the home screen into the account page and the pages it opens. A
 * test calls logIn, then openHome, which keeps the activity in the home field, then openAccount.
 * Every later helper reads the newest fragment of home's support fragment manager through top.
 * Helpers idle the main looper, either for fixed times that outlast the app's click debounce or
 * until a condition holds, so that server replies land before assertions run. Row helpers shift
 * data positions by one to step over the pull-to-refresh header.
 */
package com.solranor.dic.fragments;

import static com.solranor.dic.fragments.Pages.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solranor.advancedtextview.Screen;
import com.solranor.dic.AppTestSupport;
import com.solranor.dic.R;
import com.solranor.dic.account.AccountDao;
import com.solranor.dic.activities.HomeActivity;
import com.solranor.dic.bean.Account;
import com.solranor.dic.views.ErrorDialog;
import com.solranor.pagerrecycler.adapter.RefreshRecyclerAdapter;
import com.solranor.stubserver.Store;

import java.util.List;

import org.robolectric.Robolectric;

/** Home, the account page and the pages it opens, as a user reaches them. */
public abstract class AccountTestSupport extends AppTestSupport {


    /**
     * Set by openHome. Until then it is null, so top, shown, tapBar, back and wordOfRow all need
     * openHome first.
     */
    protected HomeActivity home;

    /** Stores the seeded user as the current account, as a finished login leaves it. */
    protected void logIn() {
        Account account = new Account();
        account.setBainu_id(Store.USER_ID);
        account.setPassword(Store.USER_TOKEN);
        // The avatar is taken from the seeded user in the store, so the saved account matches what
        // the server holds for that user.
        account.setAvatar(store.users.get(Store.USER_ID).avatar);
        // Marking the account as current is what lets current() find it through getCurrentAccount.
        account.setIsCurrent(true);
        new AccountDao().saveAccount(account);
    }

    protected static Account current() {
        return new AccountDao().getCurrentAccount();
    }

    protected HomeActivity openHome() {
        // setup() runs the activity through create, start and resume, and the idle lets its first
        // requests be answered.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleFor(300);
        // HomeActivity asks for its permissions first
        shadowOf(home).getNextStartedActivity();
        return home;
    }

    /** Taps the home avatar and waits for the account page. */
    protected AccountFragment openAccount() {
        // 700 ms outlasts the 300 ms window in which a click following an earlier one is dropped.
        idleFor(700);
        home.findViewById(R.id.iv_user).performClick();
        return shown(AccountFragment.class);
    }

    /** Taps a button of the newest page's title bar (xUtils drops a click within 300 ms of the last). */
    protected void tapBar(int id) {
        idleFor(700);
        top().getView().findViewById(id).performClick();
    }

    /** The newest page's back button; waits for the page of this type below it. */
    protected void back(Class<?> to) {
        tapBar(R.id.iv_back);
        // Going back pops the page asynchronously, so the helper waits on the type of the newest
        // fragment.
        idleUntil(() -> to.isInstance(top()));
    }

    /** Waits until a fragment of this type is the newest one on the home screen, and returns it. */
    protected <T extends Fragment> T shown(Class<T> type) {
        // Both checks are needed because a fragment can be the newest one before its view exists.
        // The extra 400 ms lets the page's first request and layout settle before the caller reads
        // it.
        idleUntil(() -> type.isInstance(top()) && top().getView() != null);
        idleFor(400);
        return type.cast(top());
    }

    protected Fragment top() {
        List<Fragment> fragments = home.getSupportFragmentManager().getFragments();
        // The newest fragment is the last one in the list. An empty list gives null instead of an
        // out-of-range index.
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /** The row at this adapter position, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        // A view holder exists only for a laid-out row, so the list is scrolled first and polled
        // until the row at this position is bound.
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row of a page's list (waiting out the rows' click debounce first). */
    protected static void tapRow(RecyclerView list, int position) {
        View row = row(list, position);
        // The wait of 1000 ms comes after scrolling, because rows drop a click that follows an
        // earlier one too soon.
        idleFor(1000);
        row.performClick();
        idleFor(100);
    }

    /** The data rows a paged list holds (its header and footer rows left out). */
    protected static int dataRows(RecyclerView list) {
        // getDataCount counts data only; getItemCount would also count the header row and any
        // loading row.
        return ((RefreshRecyclerAdapter) list.getAdapter()).getDataCount();
    }

    /** Waits for a page's list to show this many data rows. */
    protected static RecyclerView listWith(Fragment page, int id, int rows) {
        RecyclerView list = page.getView().findViewById(id);
        idleUntil(() -> dataRows(list) == rows);
        return list;
    }

    /** Text in the data row at this position (the list's first row is the pull-to-refresh header). */
    protected static String rowText(RecyclerView list, int position, int id) {
        return text(row(list, position + 1), id);
    }

    /** Swipes to the end of a paged list, which asks for the next page, and waits until it holds this many rows. */
    protected static void loadMore(RecyclerView list, int rows) {
        swipeToEnd(list);
        idleUntil(() -> dataRows(list) == rows);
    }

    /** Swipes a paged list from its start to its end again after its last page: no loading row, no page asked for. */
    protected void swipeAfterLastPage(RecyclerView list) {
        // The count includes every adapter item, so a loading row appearing after the swipe would
        // change it.
        int rows = list.getAdapter().getItemCount();
        list.scrollToPosition(0);
        idleFor(100);
        synchronized (store) {  // the server stand-in answers no page before the check
            swipeToEnd(list);
            // After the last page, a swipe must leave the item count exactly as it was before
            // scrolling back to the top.
            assertEquals(rows, list.getAdapter().getItemCount());
        }
    }

    /** Taps a data row and waits for the word page it opens; returns the subject shown. */
    protected String wordOfRow(RecyclerView list, int position) {
        // tapRow takes adapter positions, so the data position is shifted past the header.
        tapRow(list, position + 1);
        View page = shown(TransFragment.class).getView();
        // The subject is filled in only when the word page's request is answered, so the helper
        // waits for the text to be non-empty.
        idleUntil(() -> !text(page, R.id.tv_subject).isEmpty());
        return text(page, R.id.tv_subject);
    }

    /** Answers the confirm dialog shown on this activity; returns its message. */
    protected static String answer(Activity activity, boolean positive) {
        // The dialog is attached asynchronously, so the helper polls until Pages.dialog finds an
        // added one.
        idleUntil(() -> Pages.dialog(activity) != null);
        ErrorDialog dialog = Pages.dialog(activity);
        String message = text(dialog.getView(), R.id.vt_dialog);
        View button = dialog.getView().findViewById(positive ? R.id.vb_positive : R.id.vb_negative);
        // The button is touched at its centre, half its laid-out width and height: a 120 by 40
        // button is touched at (60, 20).
        Screen.tap(button, button.getWidth() / 2f, button.getHeight() / 2f);
        idleFor(100);
        return message;
    }

    protected String string(int id) {
        return app.getString(id);
    }
}
