/*
 * The launch runs in steps that depend on each other: it builds whichever activity the package's
 * launch intent names, waits for it to start another, builds that one from the intent it sent, and
 * waits until the home list holds a word card. The qualifiers fix a 360 x 640 dp screen, so the
 * printed bounds and the PNG have a known size. print walks the decor view depth first, one line
 * per view, and main lets the same run happen from a plain JVM through JUnitCore.
 */
package com.solranor.dic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.dic.activities.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android does: the server stand-in, the manifest's launcher activity
 * (SplashActivity), the main looper run until it has handed over to HomeActivity and the home page
 * shows its words; then prints the view tree and writes target/screenshots/home.png.
 * Not a test of the suite (its name doesn't match surefire's includes): see README "Start".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher extends AppTestSupport {

    @Test
    public void launch() throws Exception {
        // The launcher activity is read from the manifest rather than named here, so the run
        // starts wherever the manifest points.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // peekNextStartedActivity leaves the intent in place for getNextStartedActivity to take
        // next.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric doesn't start activities from intents, so HomeActivity is built from the
        // intent the launcher sent, extras included.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        idleUntil(() -> wordCards(home) > 0);
        // The extra 2 s lets the remaining requests and delayed messages finish, so the screenshot
        // shows a settled screen.
        idleFor(2000);

        View decor = home.getWindow().getDecorView();
        System.out.println("View tree of " + home.getClass().getSimpleName() + ":");
        print(decor, "");
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/home.png");
        // mkdirs creates target/screenshots when it is missing; its result is ignored, so a
        // failure would only show when the stream opens.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Word cards the home list shows. */
    private static int wordCards(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.rv_need_translate);
        int cards = 0;
        // list != null makes this return 0 before the list exists, so idleUntil keeps waiting.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView word = list.getChildAt(i).findViewById(R.id.tv_word);
            // Only rows whose tv_word holds text are counted; rows without one, or with empty
            // text, don't end the wait.
            cards += word != null && word.getText().length() > 0 ? 1 : 0;
        }
        return cards;
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // A view with an id shows its resource entry name, and falls back to the number when no
        // resource has that id.
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
        }
        // Text comes from either view type; views of neither type, or with empty text, get no
        // quoted part.
        CharSequence text = view instanceof TextView ? ((TextView) view).getText()
                : view instanceof VerticalTextView ? ((VerticalTextView) view).getText() : null;
        if (text != null && text.length() > 0) {
            line.append(" \"").append(text).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    /** `mvn -q test-compile exec:java`: runs launch() in this JVM. */
    public static void main(String[] args) {
        // Uses non-preinstrumented jars unless the property was already set on the command line.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when launch passed, so a script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
