/*
 * An editable VerticalTextView: it reports editable by default and stores a mode and a large-emoji
 * flag, which this class only holds and returns.
 */
package com.solranor.advancedtextview;

import android.content.Context;
import android.util.AttributeSet;

import com.solranor.R;

public class VerticalEditText extends VerticalTextView {

    /**
     * Shared static value; this class does not read it, and setMode alone sets mode.
     */
    public static int defaultMode = 3;
    private int mode;
    private boolean largeEmojiEnabled;

    public VerticalEditText(Context ctx) {
        this(ctx, null);
    }

    public VerticalEditText(Context ctx, AttributeSet attrs) {
        // Passes R.attr.VerticalEditTextStyle as the default style attribute, so themes can style
        // this view apart from its base.
        this(ctx, attrs, R.attr.VerticalEditTextStyle);
    }

    public VerticalEditText(Context ctx, AttributeSet attrs, int style) {
        super(ctx, attrs, style);
    }

    @Override
    protected boolean getDefaultEditable() {
        return true;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isLargeEmojiEnabled() {
        return this.largeEmojiEnabled;
    }

    public void setLargeEmojiEnabled(boolean enabled) {
        this.largeEmojiEnabled = enabled;
    }

}
