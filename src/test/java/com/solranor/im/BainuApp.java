// Test helper for the Bainu app stand-in (stubs/java/com/solranor/im/bainuSdk/BNEntryActivity). It uses
// Robolectric, so it lives with the tests: install() makes the app "installed" in Robolectric's package
// manager, answerLaunch() hands the stand-in the launch the Bainu SDK started.
package com.solranor.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.solranor.bainu.BainuApi;
import com.solranor.bainu.BainuApiFactory;
import com.solranor.im.bainuSdk.BNEntryActivity;
import com.solranor.stubserver.DicServer;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Holds only static helpers. They act on Robolectric's application and main looper and are called
 * on the test thread between steps.
 */
public class BainuApp {

    /**
     * answerLaunch compares a launch's component with this one using equals, so both the package
     * and the class must match.
     */
    public static final ComponentName ENTRY =
            new ComponentName("com.solranor.im", "com.solranor.im.bainuSdk.BNEntryActivity");

    /**
     * Makes the explicit component com.solranor.im/.bainuSdk.BNEntryActivity resolvable, then lets
     * the Bainu SDK (set up by the Application with BainuApiFactory.init) finish its registration
     * with the server stand-in: a failed one is retried every second on the main looper.
     */
    public static void install() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(ENTRY);
        // Clearing the last share request keeps a request from an earlier test from being read.
        BNEntryActivity.clearLastShareRequest();
        DicServer.start();
        BainuApi api = BainuApiFactory.getInstance();
        // Runs up to 1000 rounds, each idling 100 ms of looper time. That allows about 100 s of
        // looper time, room for roughly 100 of the once-a-second retries, before giving up.
        for (int i = 0; api.getDownloadUrl() == null; i++) {
            if (i == 1000) {
                throw new IllegalStateException("the Bainu SDK did not register with the server stand-in");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives threads outside the looper time to answer.
            Thread.sleep(10);
        }
    }

    /**
     * If the latest started activity is the Bainu entry screen, runs the stand-in on that intent
     * and idles the main looper so its answer reaches the SDK. Returns whether there was a launch.
     */
    public static boolean answerLaunch() {
        Application app = RuntimeEnvironment.getApplication();
        // Peeking first leaves any other launch queued for later assertions, and only a matching
        // launch is consumed.
        Intent launch = shadowOf(app).peekNextStartedActivity();
        if (launch == null || !ENTRY.equals(launch.getComponent())) {
            return false;
        }
        shadowOf(app).getNextStartedActivity();
        // Only onCreate runs, on the captured intent.
        Robolectric.buildActivity(BNEntryActivity.class, launch).create();
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }
}
