/*
 * Draws a preview tile of a keyboard colour style: a background fill, a top strip, an accent dot
 * near the bottom-right, a faint white bar near the bottom and, when selected, a dark overlay with
 * the select icon centred on it. setColors and setSelected only store their values and call
 * invalidate; onDraw derives every shape from the canvas size.
 */
package com.solranor.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.solranor.R;

public class KeyStyleHolderView extends View {
    private boolean selected;
    private int topColor, accentColor;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable selectIcon;

    public KeyStyleHolderView(Context context) {
        this(context, null);
    }

    public KeyStyleHolderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyStyleHolderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        selectIcon = ContextCompat.getDrawable(context, R.drawable.icon_select_style);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    public void setColors(int topColor, int background, int accent) {
        setBackground(new ColorDrawable(background));
        this.topColor = topColor;
        this.accentColor = accent;

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        paint.setColor(topColor);
        canvas.drawRect(0, 0, width, height / 4, paint);

        paint.setColor(accentColor);
        // Example: height 320 gives height / 16 = 20 by integer division and a margin of 40, so
        // the dot of radius 20 is centred at (width - 40, 280).
        float margin = height / 16 + 20;
        float x = width - margin;
        float y = height - margin;
        canvas.drawCircle(x, y, height / 16, paint);

        paint.setColor(Color.WHITE);
        // setAlpha comes after setColor because setColor also replaces the alpha; 64 of 255 makes
        // the bar faint.
        paint.setAlpha(64);

        // hSize serves as both the multiplier of margin for the bar's side insets and the corner
        // radius. With height 320 the bar spans x from 80 to width - 80 and y from 270 to 290.
        float hSize = 2.0f;
        // The float drawRoundRect overload exists only from API 21, so older versions draw square
        // corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            canvas.drawRoundRect(hSize * margin, y + 10 - height / 16, width - hSize * margin,
                    height - 20 - 10, hSize, hSize, paint);
        else
            canvas.drawRect(hSize * margin, y + 10 - height / 16, width - hSize * margin,
                    height - 20 - 10, paint);

        if (selected) {
            paint.setColor(Color.BLACK);
            // The overlay uses the same alpha rule: setColor resets the alpha, so it is applied
            // again here.
            paint.setAlpha(64);
            canvas.drawRect(0, 0, width, height, paint);
            int side = height / 4;
            // Shifting right by one halves the free space, which centres a square icon a quarter
            // of the height on each side.
            int left = (width - side) >> 1;
            int top = (height - side) >> 1;
            selectIcon.setBounds(left, top, left + side, top + side);
            selectIcon.draw(canvas);
        }
    }
}
