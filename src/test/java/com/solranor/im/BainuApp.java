// Test helper for the Bainu app stand-in (stubs/java/com/solranor/im/bainuSdk/BNEntryActivity). It uses
// Robolectric, so it lives with the tests: install() makes the app "installed" in Robolectric's package
// manager, answerLaunch() hands the stand-in the launch the Bainu SDK started.
package com.solranor.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.solranor.im.bainuSdk.BNEntryActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BainuApp {

    public static final ComponentName ENTRY =
            new ComponentName("com.solranor.im", "com.solranor.im.bainuSdk.BNEntryActivity");

    /** Makes the explicit component com.solranor.im/.bainuSdk.BNEntryActivity resolvable. */
    public static void install() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(ENTRY);
        BNEntryActivity.clearLastShareRequest();
    }

    /**
     * If the latest started activity is the Bainu entry screen, runs the stand-in on that intent
     * and idles the main looper so its answer reaches the SDK. Returns whether there was a launch.
     */
    public static boolean answerLaunch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = shadowOf(app).peekNextStartedActivity();
        if (launch == null || !ENTRY.equals(launch.getComponent())) {
            return false;
        }
        shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(BNEntryActivity.class, launch).create();
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }
}
