/*
 * Tests the update flow against the stub server. On home, a newer version is downloaded and a
 * dialog offers to install it. VersionActivity shows the version and its description, and its
 * button downloads the APK. A reply made forced through store.minVersion hides the positive button
 * and sends the user to VersionActivity, which downloads at once. If storage permission is then
 * refused, the dialog opens the download address instead. Before each test, permissions are
 * granted and an active Wi-Fi connection is set up, and each test runs after that.
 */
package com.solranor.dic.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.bug.saqrag.update.UpdateManager;
import com.solranor.advancedtextview.Screen;
import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.dic.AppState;
import com.solranor.dic.AppTestSupport;
import com.solranor.dic.R;
import com.solranor.dic.views.ErrorDialog;
import com.solranor.stubserver.DicServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class VersionActivityTest extends AppTestSupport {

    private static final String APK = DicServer.DIC + "/download/dic-1.1.0.apk";

    @Before
    public void onWifiWithPermissions() {
        // Granting these up front keeps runtime permission checks from stopping the download.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network, under which the tests expect the download to go
        // ahead.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The dialog the activity shows, once it is there. */
    private static View dialog(Activity activity) {
        // A one-item array lets the lambda hand back the view. The loop keeps the last ErrorDialog
        // that has a view, and the wait ends once one appears.
        View[] found = new View[1];
        idleUntil(() -> {
            for (Fragment fragment : activity.getFragmentManager().getFragments()) {
                if (fragment instanceof ErrorDialog && fragment.getView() != null) {
                    found[0] = fragment.getView();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void tap(View view) {
        // Taps the middle of the view through Screen.tap.
        Screen.tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    private static String text(View view, int id) {
        // String.valueOf turns the CharSequence into a String for comparison.
        return String.valueOf(((VerticalTextView) view.findViewById(id)).getText());
    }

    @Test
    public void aNewerVersionIsDownloadedOnHomeAndInstalledWhenTheUserAgrees() {
        // Reset so that the count checked below reflects only this test's home start.
        AppState.newVersionCount = 0;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View dialog = dialog(home);
        // Exactly one newer version was found on this start.
        assertEquals(1, AppState.newVersionCount);
        assertEquals(home.getString(R.string.down_complete_if_install), text(dialog, R.id.vt_dialog));

        tap(dialog.findViewById(R.id.vb_positive));
        // Agreeing starts a VIEW intent with the APK MIME type, which is the install request.
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void theVersionPageShowsTheNewVersionAndItsButtonDownloadsIt() {
        VersionActivity version = Robolectric.buildActivity(VersionActivity.class).setup().get();
        // The page shows the version name, a newline, then the store's description.
        String shown = "1.1.0\n" + store.versionDescription;
        idleUntil(() -> shown.equals(text(version.getWindow().getDecorView(), R.id.vt_version_description)));
        View update = version.findViewById(R.id.vb_update);
        assertEquals(View.VISIBLE, update.getVisibility());

        tap(update);
        idleUntil(() -> UpdateManager.isApkDownloaded(app, APK));
    }

    @Test
    public void aForcedUpdateReplyOpensTheVersionPageWhichDownloadsAtOnce() {
        // Setting the minimum to the new version makes the server's reply a forced update.
        store.minVersion = "1.1.0";
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View dialog = dialog(home);
        // A forced update offers no positive button; the negative one is relabelled as update.
        assertEquals(View.GONE, dialog.findViewById(R.id.vb_positive).getVisibility());
        assertEquals(home.getString(R.string.update), text(dialog, R.id.vb_negative));

        tap(dialog.findViewById(R.id.vb_negative));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("IsForceUpdate", false));
        // Nothing is downloaded until the version page itself is opened with IsForceUpdate.
        assertFalse(UpdateManager.isApkDownloaded(app, APK));
        Robolectric.buildActivity(VersionActivity.class, intent).setup();
        idleUntil(() -> UpdateManager.isApkDownloaded(app, APK));
    }

    @Test
    public void aForcedUpdateWithoutTheStoragePermissionOpensTheDownloadAddress() {
        store.minVersion = "1.1.0";
        // Overrides the grant from the setup method for write access only.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(dialog(home).findViewById(R.id.vb_negative));
        VersionActivity version = Robolectric.buildActivity(VersionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        tap(version.findViewById(R.id.vb_update));
        // Robolectric shows no system prompt, so the denial is delivered to the activity directly.
        version.onRequestPermissionsResult(7838, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // After the denial a dialog appears, and its negative button opens the APK address with a
        // VIEW intent.
        tap(dialog(version).findViewById(R.id.vb_negative));
        Intent browse = shadowOf(version).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(APK, String.valueOf(browse.getData()));
    }
}
