package com.solranor.dic.fragments;

import static com.solranor.dic.AppTestSupport.idleFor;
import static com.solranor.dic.AppTestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.dic.R;
import com.solranor.dic.activities.HomeActivity;
import com.solranor.dic.utils.SessionManager;
import com.solranor.dic.views.ErrorDialog;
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
        return (SearchFragment) home.getSupportFragmentManager().findFragmentByTag("SEARCH_FRAGMENT");
    }

    /** Types into the search page's box and waits for the reply to search/s. */
    public static ListView type(SearchFragment search, String text) {
        ((TextView) search.getView().findViewById(R.id.et_search)).setText(text);
        idleFor(400);
        return (ListView) search.getView().findViewById(R.id.lv_search);
    }

    /** Taps row i of a list view. */
    public static void pick(ListView list, int i) {
        shadowOf(list).performItemClick(i);
        idleFor(100);
    }

    /** The word page the search page opened, once its search/q reply is shown. */
    public static TransFragment wordPage(HomeActivity home) {
        idleUntil(() -> {
            TransFragment page = (TransFragment) home.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_TRANS");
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
        View view = root.findViewById(id);
        return String.valueOf(view instanceof TextView ? ((TextView) view).getText() : ((VerticalTextView) view).getText());
    }

    /** The dialog the app shows last (ErrorDialog: the app's confirm and error dialogs). */
    public static ErrorDialog dialog(Activity activity) {
        ErrorDialog last = null;
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            last = f instanceof ErrorDialog && f.isAdded() ? (ErrorDialog) f : last;
        }
        return last;
    }

    /** The text of the latest toast: the app's vertical toast, or its success toast. */
    public static String toast() {
        View view = ShadowToast.getLatestToast().getView();
        return String.valueOf(view instanceof TextView ? ((TextView) view).getText() : ((VerticalTextView) view).getText());
    }
}
