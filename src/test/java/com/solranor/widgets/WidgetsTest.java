/*
 * Robolectric tests with native graphics for custom widgets: they read drawn pixels, the pressed
 * colour filter, click delivery and the drawn label. render() measures and lays out a view at an
 * exact size and draws it into an ARGB bitmap, so the pixels come from the view's own drawing.
 */
package com.solranor.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.solranor.advancedtextview.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Each test instance gets its own activity from Screen.
     */
    private final Activity activity = Screen.activity();

    private static Bitmap render(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void progressViewsDrawTheirProgress() {
        VerticalProgressView bar = new VerticalProgressView(activity);
        bar.setProgress(25);
        Bitmap drawn = render(bar, 10, 200);
        // The two samples sit on either side of y=150, a quarter of 200 up from the bottom. The
        // fill colour is below that line and the track colour above it.
        assertEquals(Color.parseColor("#3d6891"), drawn.getPixel(5, 160));
        assertEquals(Color.parseColor("#cccccc"), drawn.getPixel(5, 140));

        CircleProgressView circle = new CircleProgressView(activity);
        circle.setProgress(25);
        drawn = render(circle, 100, 100);
        // a quarter from twelve o'clock: the upper right quadrant only
        assertEquals(0xaa, Color.alpha(drawn.getPixel(75, 25)));
        assertEquals(0, Color.alpha(drawn.getPixel(25, 25)));
        assertEquals(0, Color.alpha(drawn.getPixel(75, 75)));
    }

    @Test
    public void clickImageButtonTintsWhilePressedAndClicksOnATap() throws Exception {
        ClickImageButton button = new ClickImageButton(activity);
        button.setBackground(new ColorDrawable(Color.BLUE));
        final int[] clicks = new int[1];
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { clicks[0]++; }
        });
        Screen.show(button, 50, 50);

        Screen.touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        // Pressing sets a colour filter on the background, and releasing clears it.
        assertNotNull(button.getBackground().getColorFilter());
        Screen.touch(button, MotionEvent.ACTION_UP, 10, 10);
        assertNull(button.getBackground().getColorFilter());
        // View posts its click on ACTION_UP, so the looper must run before the listener has been
        // called.
        Screen.idle(1000);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void verticalButtonShowsItsLabel() throws Exception {
        VerticalButton button = new VerticalButton(activity, null);
        button.setText("OK");
        Screen.show(button, 60, 120);

        // Screen.find locates the drawn "OK" text, and the label must be drawn in that colour.
        Screen.Mark label = Screen.find(Screen.draw(button), "OK");
        assertEquals(0xFF222222, label.color);
    }
}
