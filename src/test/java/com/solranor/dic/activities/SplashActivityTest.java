/*
 * Tests app startup through SplashActivity. When the application is created it keeps a stable
 * 36-character device UUID, sets itself as the xutils app and fetches a download URL. With no ad,
 * the splash hands over to HomeActivity after exactly one second. A launch ad cached in the files
 * dir and shared preferences replaces the icon and holds the splash past three seconds until it is
 * tapped or closed. A VIEW link that carries a word forwards to HomeActivity opened on that word.
 */
package com.solranor.dic.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solranor.bainu.BainuApiFactory;
import com.solranor.dic.AppTestSupport;
import com.solranor.dic.R;
import com.solranor.stubserver.DicServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestSupport {

    private static final String HELP = DicServer.DIC + "/help.html";

    /** The manifest's launcher activity, started as Android starts it. */
    private SplashActivity launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private Intent launcherIntent() {
        // Uses the package manager's launch intent, so the activity is reached through the
        // manifest's launcher filter.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static void idle(long millis) {
        // Advances the main looper's clock so callbacks posted with a delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Robolectric removes each started intent as it is read, so a second call sees only later
        // starts; null means nothing was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** A launch ad as the home page stores it for the next start: an image file and the ad's link. */
    private void cacheLaunchAd() throws Exception {
        // The image goes into the app's files dir and its path into the prefs, where the splash
        // looks for a cached ad.
        File image = new File(app.getFilesDir(), "launchAd.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.getSharedPreferences("Net_interface_Share", Context.MODE_PRIVATE).edit()
                .putString("LAUNCH_AD_IMAGE_PATH", image.getPath()).putString("LAUNCH_AD_URL", HELP).apply();
    }

    private SplashActivity launchWithAd() {
        SplashActivity splash = launch(launcherIntent());
        // The close button turning visible marks the moment the ad is on screen.
        idleUntil(() -> splash.findViewById(R.id.iv_kill_ad).getVisibility() == View.VISIBLE);
        return splash;
    }

    @Test
    public void theAppStartsAndTheSplashHandsOverToHomeAfterASecond() {
        String uuid = app.getSharedPreferences("Net_interface_Share", Context.MODE_PRIVATE).getString("DeviceUUID", "");
        // A UUID already exists before onCreate is called again; 36 characters is the hyphenated
        // 8-4-4-4-12 form.
        assertEquals(36, uuid.length());
        // Calling onCreate a second time must keep the same UUID rather than make a new one.
        app.onCreate();
        assertEquals(uuid, app.getSharedPreferences("Net_interface_Share", Context.MODE_PRIVATE).getString("DeviceUUID", ""));
        assertEquals(app, x.app());
        idleUntil(() -> BainuApiFactory.getInstance().getDownloadUrl() != null);

        SplashActivity splash = launch(launcherIntent());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_icon).getVisibility());
        // At 900 ms nothing has started; the further 100 ms brings the clock to 1000 ms, when home
        // is started and the splash finishes.
        idle(900);
        assertNull(started(splash));
        idle(100);
        assertEquals(HomeActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aTapOnTheLaunchAdOpensItInTheBrowserAndComesBackHome() throws Exception {
        cacheLaunchAd();
        SplashActivity splash = launchWithAd();
        assertEquals(View.GONE, splash.findViewById(R.id.splash_icon).getVisibility());
        // With an ad showing, the splash still hasn't moved on at 2900 ms.
        idle(2900);
        assertNull(started(splash));

        splash.findViewById(R.id.iv_launch).performClick();
        // The ad is opened for a result, and the splash waits for that result instead of running
        // its own timer to home.
        Intent browser = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(HELP, browser.getStringExtra("adUrl"));
        idle(3000);
        assertFalse(splash.isFinishing());

        // Only the browser's result, even a cancelled one, sends the splash on to home.
        shadowOf(splash).receiveResult(browser, Activity.RESULT_CANCELED, null);
        assertEquals(HomeActivity.class.getName(), started(splash));
    }

    @Test
    public void theLaunchAdsCloseButtonGoesHomeAtOnce() throws Exception {
        cacheLaunchAd();
        SplashActivity splash = launchWithAd();
        splash.findViewById(R.id.iv_kill_ad).performClick();
        // Closing the ad starts home at once, and the idle that follows proves no second start
        // comes from a timer.
        assertEquals(HomeActivity.class.getName(), started(splash));
        idle(3000);
        assertNull(started(splash));
    }

    @Test
    public void aLinkWithAWordOpensHomeOnThatWord() {
        // The word is carried as the query after "?=", with an empty key, and is URL-encoded.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("solranordic://word?=" + Uri.encode("\u182E\u1823\u1837\u1822")));
        SplashActivity splash = launch(view);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // The word page loads asynchronously, so the test waits until the subject view exists and
        // shows the word.
        idleUntil(() -> activity.findViewById(R.id.tv_subject) != null
                && "\u182E\u1823\u1837\u1822".equals(((TextView) activity.findViewById(R.id.tv_subject)).getText().toString()));
    }
}
