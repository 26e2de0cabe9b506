/*
 * Holds one keyboard key: its size, code, labels, icon, background and popup choices are read from
 * XML attributes, with the row's values as fallbacks, and it draws itself onto a shared canvas.
 * The layout calls setLeft after construction to fix the key's position and hit rectangle, and
 * contains and getBounds depend on it. Popups start with the key's own label at index 0 and grow
 * as addPopup appends entries from nested XML. Text is drawn either horizontally, with an optional
 * secondary label stacked below, or as vertical columns along paths, chosen by direction.
 */
package com.solranor.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.TypedValue;
import android.util.Xml;

import com.solranor.R;

public class Key {
    private boolean highlighted;
    private int width;
    private int height;
    private int code;
    private String label;
    private String secondaryLabel;
    private boolean repeatable;

    private int left;
    private int top;

    // 1: horizontal label, 2: vertical label drawn along a path
    private int direction = 1;

    private Paint primaryPaint;
    private TextPaint secondaryPaint;

    /**
     * Reused for every vertical column and rewound before each one, so draw allocates no Path per
     * column.
     */
    private Path path;

    private int labelColor;
    private int secondaryLabelColor;
    private float labelSize;
    private float secondaryLabelSize;
    /**
     * Read like the width, but the key never uses it itself; it is only returned through
     * getHorizontalSpace.
     */
    private int horizontalSpace;
    private boolean showSecondaryLabel;

    /**
     * When a primary label exists, index 0 holds a popup with this key's code and label, and
     * addPopup appends after it; keys without a label keep this null.
     */
    private KeyPopup[] popups;
    private boolean popupEnabled;
    /**
     * Defaults to 1 when the attribute is absent; only callers read it, through
     * getDefaultPopIndex.
     */
    private int defaultPopIndex;

    /**
     * Resource id from the key's own keyBackground, else the row's, else 0 for no background.
     */
    private int backgroundResId;
    private Drawable background;

    /**
     * Null until setLeft runs; it is in the parent's coordinates, unlike the key-local coordinates
     * draw uses after translating.
     */
    private Rect bounds;

    private boolean stretchIcon;
    private boolean modifier;
    private Drawable icon;

    /**
     * Create a key and extract its attributes from the XML parser
     *
     * @param context the caller's context
     * @param pWidth  the available width for fractional sizes
     * @param pHeight the available height for fractional sizes
     * @param row     the associated row
     * @param parser  the XML parser
     */
    public Key(Context context, int pWidth, int pHeight, Keyboard.KeyRow row, XmlResourceParser parser) {

        // Every read below uses the row's value as its default, and the array is recycled only
        // once all attributes have been read.
        TypedArray a = context.getResources().obtainAttributes(Xml.asAttributeSet(parser), R.styleable.ZugaKeyboard);

        // Width, height and spacing may be dimensions or fractions of the available size; readSize
        // decides which.
        width = readSize(a, R.styleable.ZugaKeyboard_keyWidth, pWidth, row.keyWidth);
        height = readSize(a, R.styleable.ZugaKeyboard_keyHeight, pHeight, row.keyHeight);
        // The key takes the row's top; left is assigned later through setLeft.
        top = row.top;
        horizontalSpace = readSize(a, R.styleable.ZugaKeyboard_horizontalSpace, pWidth, row.horizontalSpace);
        code = a.getInt(R.styleable.ZugaKeyboard_code, 0);
        direction = a.getInt(R.styleable.ZugaKeyboard_direction, row.direction);
        
        label = a.getString(R.styleable.ZugaKeyboard_primaryLabel);
        labelColor = a.getColor(R.styleable.ZugaKeyboard_primaryLabelColor, row.primaryLabelColor);
        labelSize = a.getDimensionPixelSize(R.styleable.ZugaKeyboard_primaryLabelSize, row.primaryLabelSize);

        // On a fresh key popups is always null here, so the array is created with the label popup
        // in slot 0.
        if (label != null) {
            KeyPopup popup = new KeyPopup(code, label);
            if (popups == null) {
                popups = new KeyPopup[1];
            }
            popups[0] = popup;
        }

        primaryPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        primaryPaint.setColor(labelColor);
        primaryPaint.setTextSize(labelSize);

        path = new Path();

        // Popup
        popupEnabled = a.getBoolean(R.styleable.ZugaKeyboard_showPopUp, row.showPopUp);
        defaultPopIndex = a.getInteger(R.styleable.ZugaKeyboard_defaultPop, 1);

        // secondary label
        secondaryLabel = a.getString(R.styleable.ZugaKeyboard_secondaryLabel);
        secondaryLabelColor = a.getColor(R.styleable.ZugaKeyboard_secondaryLabelColor, row.secondaryLabelColor);
        secondaryLabelSize = a.getDimensionPixelSize(R.styleable.ZugaKeyboard_secondaryLabelSize, row.secondaryLabelSize);
        // The secondary label shows only when the flag, from the key or row, is set and a
        // secondary text exists.
        showSecondaryLabel = a.getBoolean(R.styleable.ZugaKeyboard_showSecondaryLabel, row.showSecondaryLabel) && secondaryLabel != null;

        // Vertical keys use a font loaded from assets and a label 5 px larger than configured,
        // re-applied to the paint because its size was already set.
        if (direction == 2) {
            primaryPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/qagan"));
            labelSize += 5;
            primaryPaint.setTextSize(labelSize);
        }

        // Horizontal keys with a visible secondary label enlarge it by 5 px before its paint is
        // built below.
        if (showSecondaryLabel && direction == 1) {
            secondaryLabelSize += 5;
        }

        secondaryPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        secondaryPaint.setColor(secondaryLabelColor);
        secondaryPaint.setTextSize(secondaryLabelSize);

        icon = a.getDrawable(R.styleable.ZugaKeyboard_keyIcon);
        stretchIcon = a.getBoolean(R.styleable.ZugaKeyboard_stretchIcon, false);

        repeatable = a.getBoolean(R.styleable.ZugaKeyboard_isRepeatable, false);
        modifier = a.getBoolean(R.styleable.ZugaKeyboard_isModifier, false);

        // peekValue exposes the raw reference so the resource id can be kept; a missing attribute
        // gives 0.
        TypedValue val = a.peekValue(R.styleable.ZugaKeyboard_keyBackground);
        backgroundResId = (val != null) ? val.resourceId : 0;

        if (backgroundResId == 0 && row.keyBackgroundRes != 0) {
            backgroundResId = row.keyBackgroundRes;
        }

        background = backgroundResId != 0 ? ContextCompat.getDrawable(context, backgroundResId) : null;
        a.recycle();
    }

    public float getLabelSize() {
        return labelSize;
    }

    public int getDefaultPopIndex() {
        return defaultPopIndex;
    }

    public void draw(Canvas canvas) {
        // Everything below draws in key-local coordinates; the translate is undone at the end so
        // the shared canvas is unchanged for the next key.
        canvas.translate(left, top);

        if (background != null) {
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }

        int originX = width / 2;
        int originY = height / 2;

        if (icon != null) {
            // The icon width is its height capped at the key width. For example, height 100,
            // width 40 and no stretch give iconHeight=60, iconWidth=40, and the bounds
            // (0,20,40,80).
            int iconHeight = (int) (stretchIcon ? icon.getIntrinsicHeight() : height * .6f);
            int iconWidth = Math.min(iconHeight, width);

            icon.setBounds(originX - (iconWidth / 2), originY - (iconHeight / 2), originX + (iconWidth / 2), originY + (iconHeight / 2));
            icon.draw(canvas);
        } else if (label != null) {
            if (direction == 1) {
                // Without a secondary label the baseline sits fmi.bottom below the centre and the
                // label is centred by half its measured width.
                Paint.FontMetricsInt fmi = primaryPaint.getFontMetricsInt();
                float labelLH = fmi.bottom - fmi.top;
                float labelX = originX - primaryPaint.measureText(label) / 2;
                float labelY = originY + fmi.bottom;

                if (showSecondaryLabel && secondaryLabel != null) {
                    Paint.FontMetricsInt sfmi = secondaryPaint.getFontMetricsInt();
                    float secondaryLabelLH = sfmi.bottom - sfmi.top;
                    // Both lines form a block of their combined line heights centred on originY,
                    // and subtracting the negative top moves from the block's top to the primary
                    // baseline. For example, originY 50, primary top -30 and bottom 8, and
                    // secondary top -20 and bottom 5 give labelY 48.5 and secondaryLabelY 76.5, so
                    // the block spans 18.5 to 81.5.
                    labelY = originY - (labelLH + secondaryLabelLH) / 2 - primaryPaint.getFontMetricsInt().top;
                    float secondaryLabelX = originX - secondaryPaint.measureText(secondaryLabel) / 2;
                    float secondaryLabelY = labelY + primaryPaint.getFontMetricsInt().bottom - sfmi.top;

                    canvas.drawText(secondaryLabel, secondaryLabelX, secondaryLabelY, secondaryPaint);
                }

                canvas.drawText(label, labelX, labelY, primaryPaint);
            } else {
                // Each newline-separated part becomes one vertical column.
                String[] labels = label.split("\n");
                int[][] offsets = new int[labels.length][2];

                Paint.FontMetricsInt fmi = primaryPaint.getFontMetricsInt();
                int lh = fmi.bottom - fmi.top;

                // Centres the columns across the key, counting each column as one line height
                // wide; the shift halves the int, rounding down.
                float columnsLeft = (width - lh * labels.length) >> 1;
                float maxWidth = 0;

                // calculate offsets for each text
                for (int i = 0; i < labels.length; i++) {
                    float tw = primaryPaint.measureText(labels[i]);

                    if (tw > maxWidth) {
                        maxWidth = tw;
                    }

                    // Column i is placed at columnsLeft + (i+1)*bottom + i*(-top). For example,
                    // bottom 8, top -22 and columnsLeft 20 give x=28 for column 0 and x=58 for
                    // column 1.
                    offsets[i][0] = (int) (fmi.bottom * (i + 1) + columnsLeft);

                    if (i > 0) {
                        offsets[i][0] += -fmi.top * (i);
                    }

                    // The second slot keeps the measured text width, used below to centre shorter
                    // columns along the longest.
                    offsets[i][1] = (int) tw;
                }

                // The longest column is centred vertically on originY.
                float my = originY - maxWidth / 2;


                if (showSecondaryLabel && secondaryLabel != null) {
                    Paint.FontMetricsInt sfmi = secondaryPaint.getFontMetricsInt();
                    float secondaryLabelLH = sfmi.bottom - sfmi.top;
                    // The columns plus one secondary line height are centred together, and the
                    // secondary baseline sits one line height below the columns.
                    my = originY - (secondaryLabelLH + maxWidth) / 2;
                    float secondaryLabelX = originX - secondaryPaint.measureText(secondaryLabel) / 2;
                    float secondaryLabelY = secondaryLabelLH + my + maxWidth;

                    canvas.drawText(secondaryLabel, secondaryLabelX, secondaryLabelY, secondaryPaint);
                }

                for (int i = 0; i < labels.length; i++) {
                    path.rewind();
                    // dx centres a shorter column along the longest: maxWidth 60 and width 40 give
                    // dx 10, so the text spans my+10 to my+50.
                    float dx = (maxWidth - offsets[i][1]) / 2;

                    path.moveTo(offsets[i][0], my + dx);
                    path.lineTo(offsets[i][0], my + maxWidth);

                    // The path runs downward, so each column's text is drawn rotated, reading from
                    // top to bottom.
                    canvas.drawTextOnPath(labels[i], path, 0, 0, primaryPaint);
                }
            }
        }

        canvas.translate(-left, -top);
    }

    public int getCode() {
        return code;
    }

    int getHorizontalSpace() {
        return horizontalSpace;
    }

    /**
     * Tints the current icon with SRC_ATOP or clears the tint; an icon must already be set.
     */
    void setIconHighlight(Drawable icon, int color, boolean highlighted) {
        this.highlighted = highlighted;

        if (highlighted) {
            this.icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } else {
            this.icon.clearColorFilter();
        }
    }

    public int getDirection() {
        return direction;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Dimensions become whole pixels, and fractions are taken of availableSize and rounded, so 10%
     * of 1080 gives 108. A missing attribute or any other value type falls back to defValue.
     */
    private int readSize(TypedArray a, int index, int availableSize, int defValue) {
        int size;

        TypedValue val = a.peekValue(index);

        if (val != null) {
            if (val.type == TypedValue.TYPE_DIMENSION) {
                size = a.getDimensionPixelOffset(index, defValue);
            } else if (val.type == TypedValue.TYPE_FRACTION) {
                size = Math.round(a.getFraction(index, availableSize, availableSize, defValue));
            } else {
                size = defValue;
            }
        } else {
            size = defValue;
        }

        return size;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    /**
     * Must run before contains or getBounds: it builds the hit rectangle from left and the top and
     * size fixed in the constructor.
     */
    void setLeft(int left) {
        this.left = left;
        bounds = new Rect(this.left, this.top, this.left + width, this.top + height);
    }

    /**
     * Requires popups to be non-null, which holds only for keys built with a primary label; each
     * call copies into an array one longer, so the label popup stays at index 0.
     */
    void addPopup(Resources res, XmlResourceParser parser) {
        KeyPopup popup = new KeyPopup(res, parser);

        KeyPopup[] k = new KeyPopup[popups.length + 1];

        System.arraycopy(popups, 0, k, 0, popups.length);
        k[popups.length] = popup;

        popups = k;
    }

    boolean contains(float x, float y) {
        // Coordinates are truncated to ints, and Rect.contains includes the left and top edges but
        // excludes the right and bottom.
        return bounds.contains((int) x, (int) y);
    }

    public String getLabel() {
        return label;
    }

    public Rect getBounds() {
        return bounds;
    }

    boolean isPopupEnabled() {
        return popupEnabled;
    }

    /**
     * Recolours the background in place for the drawable types handled here; for a
     * StateListDrawable only its second child changes, and only when there are more than two
     * children. Any other type is left unchanged.
     */
    public void setBackgroundColor(@ColorInt int newColor) {
        if (background instanceof ShapeDrawable) {
            ((ShapeDrawable) background).getPaint().setColor(newColor);
        } else if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(newColor);
        } else if (background instanceof ColorDrawable) {
            ((ColorDrawable) background).setColor(newColor);
        } else if (background instanceof StateListDrawable) {
            DrawableContainer.DrawableContainerState state = (DrawableContainer.DrawableContainerState) background.getConstantState();
            if (state != null) {
                Drawable[] children = state.getChildren();
                if (children.length > 2) {
                    ((GradientDrawable) children[1]).setColor(newColor);
                }
            }
        }
    }

    public static class KeyPopup {
        public int code;
        public String text;

        /**
         * Builds a popup from a nested XML element; code defaults to 0 and text may be null.
         */
        public KeyPopup(Resources res, XmlResourceParser parser) {
            TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.ZugaKeyboard);

            code = a.getInt(R.styleable.ZugaKeyboard_popCode, 0);
            text = a.getString(R.styleable.ZugaKeyboard_popText);

            a.recycle();
        }

        public KeyPopup(int code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    public KeyPopup[] getPopups() {
        return popups;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public void setColors(int primaryLabelColor, int secondaryLabelColor) {
        this.labelColor = primaryLabelColor;
        this.secondaryLabelColor = secondaryLabelColor;

        if (primaryPaint != null) {
            primaryPaint.setColor(labelColor);
        }

        if (secondaryPaint != null) {
            secondaryPaint.setColor(secondaryLabelColor);
        }
    }

    /**
     * Replaces the drawable that draw uses; backgroundResId keeps its old value.
     */
    public void setBackground(Drawable backDrawable) {
        background = backDrawable;
    }

    /**
     * Only horizontal keys with a label change case, and popups[0] keeps the text the constructor
     * gave it.
     */
    void setUpperCase(boolean upperCase) {
        // key code -58 keeps its label case
        if (code != -58 && direction == 1 && label != null) {
            if (upperCase) {
                label = label.toUpperCase();
            } else {
                label = label.toLowerCase();
            }
        }
    }
}
