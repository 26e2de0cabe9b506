/*
 * Draws a vertical progress bar. The whole canvas is painted in the background colour, then a bar
 * in the progress colour is drawn from the bottom up, with a height proportional to progress taken
 * as a percentage.
 */
package com.solranor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class VerticalProgressView extends View {

    private int backgroundColor = Color.parseColor("#cccccc");
    private int progressColor = Color.parseColor("#3d6891");
    /**
     * Percentage expected in 0 to 100; nothing clamps it.
     */
    private float progress;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF progressRect;

    public VerticalProgressView(Context context) {
        this(context, null);
    }

    public VerticalProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        progressRect = new RectF();
    }

    public void setProgress(float progress){
        this.progress = progress;
        // invalidate schedules onDraw, so each new value is shown on the next frame.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The size is read from the canvas, not from getWidth and getHeight.
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        paint.setColor(backgroundColor);
        float bottom = height;
        canvas.drawRect(0, 0, width, bottom, paint);
        paint.setColor(progressColor);
        // Example: progress 25 with height 200 gives progressHeight 50 and top 150, so the lower
        // quarter is filled.
        float progressHeight = progress / 100 * bottom;
        float top = bottom - progressHeight;

        canvas.drawRect(0, top, width, bottom, paint);

    }
}
