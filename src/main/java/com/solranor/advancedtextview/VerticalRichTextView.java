/*
 * Builds a VerticalTextView whose layout is a TextColumn and which supports drawables. Styled
 * attributes give the maximum drawable size, the padding and the placeholder colour, and the
 * constructor passes them to the TextColumn. Later setters pass their changes straight to the
 * TextColumn.
 */
package com.solranor.advancedtextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.solranor.R;

public class VerticalRichTextView extends VerticalTextView implements View.OnFocusChangeListener, TextMenu.MenuActionListener {

    private int maxDrawableSize;
    private int drawablePadding;
    private int drawablePlaceholderColor;

    public VerticalRichTextView(Context ctx) {
        this(ctx, null);
    }

    public VerticalRichTextView(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public VerticalRichTextView(Context ctx, AttributeSet attrs, int style) {
        super(ctx, attrs, style);
        TypedArray attr = ctx.obtainStyledAttributes(attrs, R.styleable.VerticalRichTextView, style, 0);
        // Defaults to 0 when the attribute is absent; getDimensionPixelOffset truncates the
        // dimension instead of rounding it.
        maxDrawableSize = attr.getDimensionPixelOffset(R.styleable.VerticalRichTextView_drawableMaxSize, 0);
        // The default 14 is taken as raw pixels, not dp; getDimensionPixelSize rounds and keeps
        // any non-zero size at least one pixel.
        drawablePadding = attr.getDimensionPixelSize(R.styleable.VerticalRichTextView_drawablePadding, 14);
        drawablePlaceholderColor = attr.getColor(R.styleable.VerticalRichTextView_drawablePlaceHolder, Color.LTGRAY);
        // The cast requires the superclass constructor to have already filled layout, which here
        // means through createLayout returning a TextColumn.
        TextColumn tc = (TextColumn) layout;
        tc.setTargetWidth(maxDrawableSize);
        tc.setInnerPadding(drawablePadding);
        tc.setPlaceholderColor(drawablePlaceholderColor);
        // Recycling after the last read returns the TypedArray to the system pool; it must not be
        // read after this.
        attr.recycle();
    }

    @Override
    protected TextBlock createLayout(VerticalTextView textView, int widthMeasure, String text, float textSize) {
        // Overridden so every layout built for this view is a TextColumn, which all the casts in
        // this class rely on.
        return new TextColumn(textView, widthMeasure, text, textSize);
    }

    public void setDrawableAspectRatio(float ratio) {
        ((TextColumn) this.layout).setScale(ratio);
    }

    public Rect getEmptyRect() {
        return ((TextColumn) this.layout).getInsetRect();
    }

    public void setMaxDrawableSize(int maxDrawableSize) {
        // Updates both the stored field and the live TextColumn, so getMaxDrawableSize matches
        // what the layout uses.
        this.maxDrawableSize = maxDrawableSize;
        ((TextColumn) this.layout).setTargetWidth(maxDrawableSize);
    }

    public int getMaxDrawableSize() {
        return maxDrawableSize;
    }
}
