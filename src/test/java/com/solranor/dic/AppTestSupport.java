package com.solranor.dic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.solranor.bainu.BainuApiFactory;
import com.solranor.dic.account.DbConfig;
import com.solranor.stubserver.DicServer;
import com.solranor.stubserver.Store;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

/**
 * Base of the app's job tests: a fresh seeded server stand-in, and DicApplication set up again for
 * this test's Application (xUtils and the Bainu SDK keep the first one they were given in static fields).
 */
public abstract class AppTestSupport {

    protected Application app;
    protected Store store;

    @Before
    public void startAppWithServer() throws Exception {
        DicServer.start();
        store = DicServer.reset();
        app = RuntimeEnvironment.getApplication();
        clearStatic(x.Ext.class, "app");
        clearStatic(BainuApiFactory.class, "instance");
        app.onCreate();
    }

    @After
    public void closeDatabase() throws Exception {
        x.getDb(DbConfig.daoConfig).close();
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper, letting background requests finish, until the condition holds (10 s at most). */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 1000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets every pending request and delayed message run for the given time. */
    public static void idleFor(long millis) {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Clicks a view whose click xUtils binds (@Event): xUtils drops a click that comes within 300 ms
     * (wall clock) of the one before, as a double tap, so this waits that long first.
     */
    public static void clickEvent(View view) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
