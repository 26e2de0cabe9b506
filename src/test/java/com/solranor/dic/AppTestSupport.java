/*
 * Before each test the stub server is started and reset, the static app fields of xUtils and the
 * Bainu factory are cleared and xUtils' click timer is zeroed; only then does onCreate run, so it
 * sets them again for the current Application. After each test the database opened through
 * DbConfig is closed. The static helpers move Robolectric's paused main looper forward in 10 ms
 * steps with real sleeps between, so that work on background threads can post its results back.
 */
package com.solranor.dic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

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
        // reset returns the seeded Store, which tests read to check what the app sent.
        store = DicServer.reset();
        app = RuntimeEnvironment.getApplication();
        clearStatic(x.Ext.class, "app");
        clearStatic(BainuApiFactory.class, "instance");
        // xUtils drops a click that comes within 300 ms of the one before, the last test's click too
        Field lastClick = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        // onCreate runs last, once the statics are null, so it installs this test's Application
        // instead of keeping the previous one.
        app.onCreate();
    }

    @After
    public void closeDatabase() throws Exception {
        // Closes the database the app opened with the same DbConfig, once the test is over.
        x.getDb(DbConfig.daoConfig).close();
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        // Throws if the field isn't declared on owner, which fails the setup.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper, letting background requests finish, until the condition holds (30 s at most). */
    public static void idleUntil(BooleanSupplier condition) {
        // The condition is checked first, so one that already holds returns at once; 3000 rounds
        // with a 10 ms sleep each give the limit of about 30 s.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 3000) {
                throw new AssertionError("timed out");
            }
            // The looper's clock moves 10 ms and due messages run, while the sleep gives
            // background threads real time to finish.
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
        // t steps by 20 per round, counting the 10 ms of looper time and the 10 ms sleep, so
        // idleFor(2000) takes 100 rounds.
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
     * Drags the list towards its end, slowly enough that it settles without a fling, until its
     * last item is fully shown: the list then goes idle on its last item, as after a user's swipe.
     * It stops early when the list's rows change.
     */
    public static void swipeToEnd(RecyclerView list) {
        // The cast requires a LinearLayoutManager; the drag runs along whichever axis it lays out.
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        boolean vertical = layout.getOrientation() == LinearLayoutManager.VERTICAL;
        // Each drag starts 10 px inside the far edge and ends 10 px from the near one.
        float from = (vertical ? list.getHeight() : list.getWidth()) - 10;
        int count = list.getAdapter().getItemCount();
        // stops once the rows change (a load-more started, or its page came): more drags would fetch another page
        for (int i = 0; layout.findLastCompletelyVisibleItemPosition() < count - 1 && list.getAdapter().getItemCount() == count; i++) {
            if (i == 50) {
                throw new AssertionError("the list does not reach its end");
            }
            long t = SystemClock.uptimeMillis();
            // Down and two moves come 20 ms apart, then the last move and the up at the same point
            // 1000 ms later, so the speed at release is near zero and no fling starts.
            float[] steps = {from, from * 2 / 3, from / 3, 10, 10};
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                    MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
            for (int k = 0; k < steps.length; k++) {
                long when = t + (k < 3 ? k * 20 : 1000);
                MotionEvent event = MotionEvent.obtain(t, when, actions[k],
                        vertical ? 10 : steps[k], vertical ? steps[k] : 10, 0);
                list.dispatchTouchEvent(event);
                event.recycle();
            }
            // Runs whatever the drag posted before the loop checks the list again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
