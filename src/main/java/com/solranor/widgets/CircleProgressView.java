/*
 * Draws a filled pie wedge clockwise from the top, sized by a percentage where 100 is a full
 * circle; setProgress stores the value and invalidates the view to redraw it.
 */
package com.solranor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private float progress;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.parseColor("#aaffffff"));
        paint.setStyle(Paint.Style.FILL);
        bounds = new RectF();
    }

    public void setProgress(float percentage) {
        progress = percentage;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        bounds.set(0,0, canvas.getWidth(), canvas.getHeight());
        // The sweep is 360 * progress / 100 from -90 degrees; for example, 25 gives a 90-degree
        // quarter, and useCenter true makes it a pie slice.
        canvas.drawArc(bounds, -90, 360f * progress / 100,true, paint);
    }
}
