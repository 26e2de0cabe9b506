/*
 * Tests the account page opened from home, using AccountTestSupport helpers for navigation, rows,
 * dialogs and the current user. It covers logging in through the BainuApp class: a successful
 * reply, a refusal broadcast, and the install dialog shown when that app is absent. It checks that
 * the other rows ask for a login while logged out. It also checks the profile edit round trip,
 * which goes through EditContentActivity and ends both in the stub Store and on the page.
 */
package com.solranor.dic.fragments;

import static com.solranor.dic.fragments.Pages.text;
import static com.solranor.dic.fragments.Pages.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.solranor.advancedtextview.VerticalEditText;
import com.solranor.bainu.BainuApiFactory;
import com.solranor.dic.R;
import com.solranor.dic.activities.EditContentActivity;
import com.solranor.im.BainuApp;
import com.solranor.stubserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest extends AccountTestSupport {

    /**
     * Reassigned after each opening, because every visit builds a new account page.
     */
    private RecyclerView rows;

    private void openAccountLoggedOut() {
        openHome();
        rows = openAccount().getView().findViewById(R.id.rv_setting);
        // The first row asking for a login is the logged-out precondition each test relies on.
        assertEquals(string(R.string.click_to_login), text(row(rows, 0), R.id.vt_name));
    }

    @Test
    public void theFirstRowLogsInThroughBainu() throws Exception {
        BainuApp.install();
        openAccountLoggedOut();

        tapRow(rows, 0);
        // The assertion requires the launch to have been answered. Afterwards the user is stored,
        // a success toast shows, row 0 shows the stub user's name, and the home avatar becomes a
        // loaded bitmap.
        assertTrue(BainuApp.answerLaunch());
        idleUntil(() -> current() != null);

        assertEquals(Store.USER_ID, current().getBainu_id());
        assertEquals(Store.USER_TOKEN, current().getPassword());
        assertEquals(string(R.string.login_success), toast());
        idleUntil(() -> "Bayar".equals(text(row(rows, 0), R.id.vt_name)));
        ImageView avatar = home.findViewById(R.id.iv_user);
        idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aRefusalFromBainuToastsAndLeavesTheUserLoggedOut() throws Exception {
        BainuApp.install();
        openAccountLoggedOut();

        tapRow(rows, 0);
        // The tap launches BainuApp.ENTRY, and the start is recorded on the application context.
        assertEquals(BainuApp.ENTRY, shadowOf(app).getNextStartedActivity().getComponent());
        // A response broadcast with error type 2 and a message stands in for the other app
        // refusing.
        app.sendBroadcast(new Intent("com.solranor.im.action.response")
                .putExtra("BainuShareErrorType", 2).putExtra("BainuShareErrorMessage", "refused"));
        idleFor(300);

        assertEquals(string(R.string.log_in_err), toast());
        assertNull(current());
        assertTrue(top() instanceof HomeFragment);
    }

    @Test
    public void withoutBainuTheInstallDialogOpensItsDownload() throws Exception {
        // The download URL is fetched at startup, so the test waits for it before building the
        // expected intent.
        idleUntil(() -> BainuApiFactory.getInstance().getDownloadUrl() != null);
        Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse(BainuApiFactory.getInstance().getDownloadUrl()));
        // Registers a fake browser activity whose filter matches the download intent, so that VIEW
        // intent resolves to something.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("browser", "Browser"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("browser", "Browser"),
                filterFor(download));
        openAccountLoggedOut();

        tapRow(rows, 0);

        // The dialog's text must be need_install_bainu; answering it with true must start the
        // download address.
        assertEquals(string(R.string.need_install_bainu), answer(home, true));
        assertEquals(download.getData(), shadowOf(home).getNextStartedActivity().getData());
        assertNull(current());
        assertTrue(top() instanceof HomeFragment);
    }

    private static IntentFilter filterFor(Intent intent) {
        // Matches only the action, the DEFAULT category and the URI scheme, which is enough for
        // the download link to resolve.
        IntentFilter filter = new IntentFilter(intent.getAction());
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(intent.getData().getScheme());
        return filter;
    }

    @Test
    public void rowsOneToSixAskForALoginWhenLoggedOut() {
        openAccountLoggedOut();
        // Rows 1 to 6 each show the need-login dialog. Declining leaves HomeFragment on top, so
        // the account page is reopened before the next row.
        for (int position = 1; position <= 6; position++) {
            tapRow(rows, position);
            assertEquals(string(R.string.need_login), answer(home, false));
            assertTrue(top() instanceof HomeFragment);
            rows = openAccount().getView().findViewById(R.id.rv_setting);
        }
        assertNull(current());
    }

    @Test
    public void theProfileRowEditsTheProfileAndSendsIt() {
        logIn();
        openHome();
        rows = openAccount().getView().findViewById(R.id.rv_setting);
        idleUntil(() -> "Bayar".equals(text(row(rows, 0), R.id.vt_name)));
        // The count row shows 2 for the logged-in stub user.
        assertEquals("2", text(row(rows, 2), R.id.vt_count));

        tapRow(rows, 0);
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(EditContentActivity.class.getName(), edit.intent.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(EditContentActivity.class, edit.intent).setup().get();
        VerticalEditText field = editor.findViewById(R.id.ve_write_report);
        assertEquals("Translator from Hohhot", String.valueOf(field.getText()));
        field.setText("Lexicographer");
        editor.findViewById(R.id.iv_done).performClick();
        // The two activities are built separately, so the editor's result is passed back to home
        // by hand.
        shadowOf(home).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // The new profile must reach the server's user record first and then show in the first
        // row.
        idleUntil(() -> "Lexicographer".equals(store.users.get(Store.USER_ID).profile));
        idleUntil(() -> "Lexicographer".equals(text(row(rows, 0), R.id.vt_profile)));
    }
}
