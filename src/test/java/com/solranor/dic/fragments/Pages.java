/*
 * Static helpers that fragment tests use to act as a user does. They log in, open home, search for
 * a word and open its page, read text from plain and vertical text views, tap while respecting the
 * click debounce, answer dialogs and menus, and type into the editor activity. Each helper idles
 * the main looper through AppTestSupport so that server replies land before it returns. They build
 * on one another: openWord chains search, type, pick and wordPage, and write chains editor with
 * handing the result back to the activity that started it.
 */
package com.solranor.dic.fragments;

import static com.solranor.dic.AppTestSupport.idleFor;
import static com.solranor.dic.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solranor.advancedtextview.Screen;
import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.dic.R;
import com.solranor.dic.activities.EditContentActivity;
import com.solranor.dic.activities.HomeActivity;
import com.solranor.dic.utils.SessionManager;
import com.solranor.dic.views.ErrorDialog;
import com.solranor.keyboard.KeyboardScreen;
import com.solranor.stubserver.Store;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Test helper: the home screen, its search page, and a word page reached through them, as a user does. */
public final class Pages {

    public static final String MONGOL = "\u182E\u1823\u1829\u182D\u1823\u182F";
    public static final String MORI = "\u182E\u1823\u1837\u1822";
    public static final String NOM = "\u1828\u1823\u182E";

    /** Stores the seeded user 10001 as the current account. */
    public static void logIn() {
        // Passes SessionManager a JSON reply holding the seeded user's id and token with result
        // code 0, so the account is saved the way a login reply saves it.
        new SessionManager().saveLoginResult(RuntimeEnvironment.getApplication(), 0,
                "{\"bainu_id\":" + Store.USER_ID + ",\"password\":\"" + Store.USER_TOKEN + "\"}");
    }

    public static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleFor(200);
        return home;
    }

    /** Taps the home search box. */
    public static SearchFragment search(HomeActivity home) {
        home.findViewById(R.id.et_search).performClick();
        idleFor(600);
        // Returns null if the search page has not been added by the end of the wait.
        return (SearchFragment) home.getSupportFragmentManager().findFragmentByTag("SEARCH_FRAGMENT");
    }

    /** Types into the search page's box and waits for the reply to search/s (suggestions, or the add row). */
    public static ListView type(SearchFragment search, String text) {
        ((TextView) search.getView().findViewById(R.id.et_search)).setText(text);
        ListView list = (ListView) search.getView().findViewById(R.id.lv_search);
        // The count turns positive on either kind of reply: suggestions, or the single add row.
        idleUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** Taps row i of a list view. */
    public static void pick(ListView list, int i) {
        // Fires the list's item click for position i.
        shadowOf(list).performItemClick(i);
        idleFor(100);
    }

    /** The word page the search page opened, once its search/q reply is shown. */
    public static TransFragment wordPage(HomeActivity home) {
        idleUntil(() -> {
            TransFragment page = (TransFragment) home.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_TRANS");
            // The word page counts as shown only once its word layout is visible, which happens
            // after its query is answered.
            return page != null && page.getView() != null && page.getView().findViewById(R.id.ll_word).isShown();
        });
        return (TransFragment) home.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_TRANS");
    }

    /** Searches a word from the home screen, picks it among the suggestions and returns its page. */
    public static TransFragment openWord(HomeActivity home, String subject) {
        pick(type(search(home), subject), 0);
        return wordPage(home);
    }

    /** The text of a TextView or a VerticalTextView. */
    public static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    private static String text(View view) {
        // Any view that is neither kind fails the cast. String.valueOf turns the CharSequence into
        // a String.
        return String.valueOf(view instanceof TextView ? ((TextView) view).getText() : ((VerticalTextView) view).getText());
    }

    /** Translation i of the page's list (its adapter position is i + 1: the pull header comes first). */
    public static View row(View page, int i) {
        idleFor(100);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.rv_translation);
        // Fails with a NullPointerException if row i is not laid out after the 100 ms wait.
        return list.findViewHolderForAdapterPosition(i + 1).itemView;
    }

    /**
     * Taps a view as a user does, at least 300 ms after the last tap (xUtils drops a click that comes
     * sooner): a vertical text view by touch, others by a click.
     */
    public static void tap(View view) throws InterruptedException {
        // The sleep comes before each tap, so two taps in a row are always at least 300 ms apart.
        Thread.sleep(300);
        if (view instanceof VerticalTextView) {
            Screen.tap(view, 2, 2);
        } else {
            view.performClick();
        }
        idleFor(100);
    }

    /** Opens the page's menu and taps one of its entries. */
    public static void menu(View page, int entry) throws InterruptedException {
        tap(page.findViewById(R.id.iv_done));
        // The menu opens as a popup window, so its entry is found in the application's latest
        // popup.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry));
    }

    /** The dialog the app shows last (ErrorDialog: the app's confirm and error dialogs). */
    public static ErrorDialog dialog(Activity activity) {
        ErrorDialog last = null;
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            // Keeps the last added ErrorDialog in the manager's order, skipping dismissed ones.
            // The result is null when there is none.
            last = f instanceof ErrorDialog && f.isAdded() ? (ErrorDialog) f : last;
        }
        return last;
    }

    /** Waits for the app's confirm dialog, checks its confirm button reads "yes" and taps it. */
    public static void answerYes(Activity activity) {
        idleUntil(() -> dialog(activity) != null);
        View yes = dialog(activity).getView().findViewById(R.id.vb_positive);
        // Checks the label before tapping, so a different dialog fails the test instead of being
        // confirmed.
        assertEquals(activity.getString(R.string.yes), text(yes));
        Screen.tap(yes, 2, 2);
    }

    /** The text of the latest toast: the app's vertical toast, or its success toast. */
    public static String toast() {
        // Both kinds of toast view are read through text(View), which handles TextView and
        // VerticalTextView.
        return text(ShadowToast.getLatestToast().getView());
    }

    /** The editor the request started, its field tapped and its keyboard switched to English. */
    public static KeyboardScreen editor(Intent request) throws Exception {
        EditContentActivity editor = Robolectric.buildActivity(EditContentActivity.class, request).setup().get();
        KeyboardScreen keys = new KeyboardScreen(editor);
        // The field is tapped first so that the keyboard attaches to it. The keyboard is then
        // switched to English so that press types Latin characters.
        Screen.tap(keys.editText, 5, 5);
        keys.keyboardView.findViewById(com.solranor.R.id.key_switch_en).performClick();
        return keys;
    }

    /**
     * The editor the activity just started: types the text in it, taps done and hands the result
     * back. Returns the editor, finished.
     */
    public static EditContentActivity write(Activity from, String text) throws Exception {
        // Takes the intent the activity started last, which must be the editor's request.
        Intent request = shadowOf(from).getNextStartedActivity();
        KeyboardScreen keys = editor(request);
        for (char c : text.toCharArray()) {
            keys.press(c);
        }
        keys.activity.findViewById(R.id.iv_done).performClick();
        // The editor's result code and intent are handed back to the starting activity as the
        // result of the same request.
        shadowOf(from).receiveResult(request, shadowOf(keys.activity).getResultCode(), shadowOf(keys.activity).getResultIntent());
        idleFor(100);
        return (EditContentActivity) keys.activity;
    }
}
