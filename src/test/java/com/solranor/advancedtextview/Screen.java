/*
 * Robolectric helpers that put one view on screen, feed it touches and record what it draws. show
 * waits for EmojiCache's background preload, puts the view at a fixed size inside a FrameLayout
 * and runs the main looper so that layout is done before any test touches it. tap and longPress
 * are built from touch, then move the looper clock on so that delayed click and long-press
 * callbacks fire. draw replays the view onto a Canvas subclass whose overridden calls append Marks
 * in drawing order, and find picks the first Mark by its what string.
 */
package com.solranor.advancedtextview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.solranor.emoji.EmojiCache;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Test helper: an activity showing one view, touches on it, and a canvas that records what it draws. */
public final class Screen {

    public static <T extends View> T show(T view, int width, int height) throws InterruptedException {
        // EmojiCache learns its codes on a thread of its own: wait for the last one
        long until = System.currentTimeMillis() + 10000;
        // Polls every 10 ms; once ten seconds pass without the code, the assertTrue fails the test
        // rather than looping forever.
        while (!EmojiCache.getInstance(view.getContext()).hasEmoji("[2744]")) {
            assertTrue("emoji preload", System.currentTimeMillis() < until);
            Thread.sleep(10);
        }
        // The FrameLayout gives the view exactly width x height pixels, so tests can aim touches
        // and check drawn bounds in those units.
        FrameLayout root = new FrameLayout(view.getContext());
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        ((Activity) view.getContext()).setContentView(root);
        // Running the looper with no delay handles the pending layout and draw passes, so the view
        // has its size before show returns.
        idle(0);
        return view;
    }

    public static Activity activity() {
        // setup() takes the activity through create, start, resume and visible, so views set as
        // its content can be laid out and drawn.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static void idle(int millis) {
        // Moves Robolectric's main looper clock on by millis and runs every message due by then; 0
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and meta state is 0; every call makes a fresh
        // event, so a gesture is a series of calls.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycling returns the event to MotionEvent's pool after dispatch, so the view must not
        // keep a reference to it.
        event.recycle();
    }

    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // The 1000 ms idle lets any posted click or double-tap timeout run before the caller
        // checks the result.
        idle(1000);
    }

    public static void longPress(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Holding for 1000 ms before the up goes past the long-press timeout, so the long press
        // fires rather than a click.
        idle(1000);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle(0);
    }

    /** What was drawn: text on a path (at the path's bounds, with its paint's text size), a bitmap (at its target) or a rectangle. */
    public static class Mark {
        /**
         * Holds the drawn text, or "bitmap" or "rect" for the other calls; color and size stay 0
         * where the call supplies none.
         */
        public final String what;
        public final RectF at;
        public final int color;
        public final Bitmap bitmap;
        public final float size;

        Mark(String what, RectF at, int color, Bitmap bitmap, float size) {
            this.what = what;
            this.at = at;
            this.color = color;
            this.bitmap = bitmap;
            this.size = size;
        }
    }

    public static List<Mark> draw(View view) {
        final List<Mark> marks = new ArrayList<>();
        // The canvas is backed by a real bitmap of the view's size, so draw calls that aren't
        // overridden still run but are not recorded.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawTextOnPath(String text, Path path, float h, float v, Paint paint) {
                RectF at = new RectF();
                // computeBounds with exact=true gives the box of the path the text follows, not of
                // the glyphs themselves.
                path.computeBounds(at, true);
                marks.add(new Mark(text, at, paint.getColor(), null, paint.getTextSize()));
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                // Only the drawBitmap overload with a Rect source and a RectF target is recorded;
                // its target is kept as given.
                marks.add(new Mark("bitmap", dst, 0, bitmap, 0));
            }

            @Override
            public void drawRect(Rect r, Paint paint) {
                // Both drawRect overloads record "rect" with the paint's colour, so tests find
                // caret, highlight, background and placeholder boxes by that name.
                marks.add(new Mark("rect", new RectF(r), paint.getColor(), null, 0));
            }

            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                marks.add(new Mark("rect", new RectF(left, top, right, bottom), paint.getColor(), null, 0));
            }
        };
        view.draw(canvas);
        return marks;
    }

    public static Mark find(List<Mark> marks, String what) {
        for (Mark mark : marks) {
            // Matches the whole string exactly, so tests must name the run as it was drawn, for
            // example "two\n" with its newline.
            if (mark.what.equals(what)) {
                return mark;
            }
        }
        return null;
    }
}
