/*
 * Draws a small popup panel of up to six alternative key entries in a grid of three columns and at
 * most two rows, with one cell highlighted. setPopups computes the list width from itemWidth at
 * that moment, so setItemSize must come first. getLeftOffset reads the location from setLocation
 * to keep the panel's full-height column on screen. setSelection and moveSelection move the
 * highlight, and getCurrentSelection returns the entry under it.
 */
package com.solranor.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.solranor.DensityUtils;

import java.util.Arrays;

public class PopupList extends View {

    /**
     * Entries shown, at most six: row 0 holds indices 0-2 and row 1 holds indices 3-5.
     */
    private Key.KeyPopup[] popups;
    private Paint panelPaint;
    private Paint highlightPaint;
    private TextPaint textPaint;
    private RectF itemRect;
    private RectF panelRect;
    private int itemWidth;
    private int itemHeight;
    private int selection;
    /**
     * When 2, labels are drawn along a vertical path; any other value draws them horizontally.
     */
    private int direction;
    @ColorInt
    private int panelColor;

    private Path path;
    private int listWidth;

    private int listHeight;
    private int locationLeft;
    private int locationTop;
    private int screenWidth;
    private int cornerRadius;

    public PopupList(Context context) {
        this(context, null);
    }

    public PopupList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/qagan"));
        this.path = new Path();
        this.itemRect = new RectF();
        this.panelRect = new RectF();
        this.highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.panelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerRadius = DensityUtils.dpToPx(context, 2);
    }

    /**
     * Null or empty input is ignored and the previous entries stay. Example: with itemWidth 40,
     * two entries give listWidth 80 and five give 120. The height is always three item heights,
     * whatever the count.
     */
    public void setPopups(Key.KeyPopup... popups) {
        if (popups == null || popups.length == 0) {
            return;
        } else if (popups.length > 6) {
            this.popups = Arrays.copyOfRange(popups, 0, 6);
        } else {
            this.popups = popups;
        }

        if (popups.length > 3) {
            listWidth = itemWidth * 3;
        } else {
            listWidth = itemWidth * this.popups.length;
        }
        listHeight = (int) (itemHeight * 3.0);
        requestLayout();
        invalidate();
    }

    public void setBackground(@ColorInt int color) {
        this.panelColor = color;
        panelPaint.setColor(color);
    }

    public void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setTextSize(float size) {
        this.textPaint.setTextSize(size);
        invalidate();
    }

    public void setTextColor(int color) {
        this.textPaint.setColor(color);
        invalidate();
    }

    public void setHighLightColor(int color) {
        highlightPaint.setColor(color);
        invalidate();
    }

    /**
     * Clamps into 0..length-1, so 9 with five entries becomes 4. popups must already be set.
     */
    public void setSelection(int selection) {
        this.selection = selection;

        if (this.selection >= popups.length)
            this.selection = popups.length - 1;
        if (this.selection < 0)
            this.selection = 0;
        invalidate();
    }

    public int getListWidth() {
        return listWidth;
    }

    public Key.KeyPopup getCurrentSelection() {
        return popups[selection];
    }

    /**
     * The measure specs are ignored; the view always asks for the size computed in setPopups.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (popups != null && popups.length > 3) {
            listWidth = itemWidth * 3;
        }

        setMeasuredDimension(listWidth, listHeight);
    }

    /**
     * Example: locationLeft 1000, listWidth 120 and screenWidth 1080 give 40, the overflow past
     * the right edge. locationLeft 200 with itemWidth 40 gives (120-40)/2 = 40, which centers the
     * key's column under the list. Otherwise the result is 0.
     */
    public int getLeftOffset() {
        int leftOffset = 0;
        if (locationLeft + listWidth > screenWidth) {
            //go to left
            leftOffset = (locationLeft + listWidth - screenWidth);
        } else if (locationLeft - (listWidth - itemWidth) / 2 > 0) {
            //go to center
            leftOffset = ((listWidth - itemWidth) >> 1);
        }
        return leftOffset;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (popups == null || popups.length == 0) return;

        int startX = 0;
        int startY = 0;

        int leftOffset = getLeftOffset();

        //draw panel
        if (panelColor != Color.TRANSPARENT) {
            // The panel is drawn only for a non-transparent color. It is a column one item wide
            // spanning the full list height at the offset, plus a box over the entry rows that is
            // one row high for up to three entries and two rows high otherwise.
            panelRect.set(startX + leftOffset, startY, startX + leftOffset + itemWidth, startY + listHeight);
            canvas.drawRoundRect(panelRect, cornerRadius, cornerRadius, panelPaint);

            if (popups.length > 3) {
                panelRect.set(startX, startY, startX + listWidth, startY + 2 * itemHeight);
                canvas.drawRoundRect(panelRect, cornerRadius, cornerRadius, panelPaint);
            } else {
                panelRect.set(startX, startY, startX + listWidth, startY + itemHeight);
                canvas.drawRoundRect(panelRect, cornerRadius, cornerRadius, panelPaint);
            }
        }

        canvas.translate(0, 0);
        //draw highlight
        if (popups.length > 1) {
            // The cell's column is selection % 3, and its row is 1 from index 3 on. For example,
            // selection 4 with 40-pixel items gives left 40 and top itemHeight. A single entry
            // gets no highlight.
            int paddingLeft = (selection % 3 * itemWidth);
            int paddingTop = 0;
            if (selection > 2) {
                paddingTop = itemHeight;
            }
            itemRect.set(startX + paddingLeft, paddingTop + startY, startX + paddingLeft + itemWidth, startY + paddingTop + itemHeight);
            canvas.drawRoundRect(itemRect, cornerRadius, cornerRadius, highlightPaint);
        }

        if (direction == 2) {
            // Each label runs downward along a line through its column center, shifted by the
            // negative font bottom. dy centers the label's measured length within the item height.
            // The path is rewound after each draw so the separate lines don't join.
            int baselineShift = -textPaint.getFontMetricsInt().bottom;

            int index = 0;

            //draw text for each items
            for (Key.KeyPopup popup : popups) {
                int columnIndex = index % 3;

                int x = startX + (columnIndex + 1) * itemWidth - itemWidth / 2 + baselineShift;
                int y = startY;

                if (index > 2) {
                    y += itemHeight;
                }

                int dy = (itemHeight - (int) textPaint.measureText(popup.text)) / 2;
                path.moveTo(x, y + dy);
                path.lineTo(x, y + listHeight);
                canvas.drawTextOnPath(popup.text, path, 0, 0, textPaint);
                path.rewind();
                index++;
            }
        } else {
            int index = 0;
            for (Key.KeyPopup popup : popups) {
                // Each label is centered on its column by its measured width. The baseline sits at
                // half the item height plus the font's bottom metric, and one item height lower
                // for the second row.
                float x = startX + (index % 3 + 1) * itemWidth - itemWidth / 2 - textPaint.measureText(popup.text) / 2;
                float y = startY + itemHeight / 2 + textPaint.getFontMetricsInt().bottom;

                if (index > 2)
                    y += itemHeight;
                canvas.drawText(popup.text, x, y, textPaint);

                index++;
            }
        }


        canvas.translate(-startX, -startY);
    }

    public int getListHeight() {
        return listHeight;
    }

    public void setLocation(int locationLeft, int locationTop) {
        this.locationLeft = locationLeft;
        this.locationTop = locationTop;
    }

    public int getLocationLeft() {
        return locationLeft;
    }

    public int getLocationTop() {
        return locationTop;
    }

    /**
     * Returns true whenever dx or dy is nonzero, even when the highlight can't move. Horizontal
     * moves don't cross between rows at indices 2 and 3, and dy moves a whole row only when there
     * are more than three entries. Example: selection 1, dy 1 with five entries gives 4; selection
     * 4, dx 1 gives 5, which is clamped to 4.
     */
    public boolean moveSelection(int dx, int dy) {
        if (dx != 0 || dy != 0) {
            if (selection == 3 && dx < 0 || selection == 2 && dx > 0)
                return true;
            else {
                selection += dx;

                if (popups.length > 3) {
                    selection += 3 * dy;
                }

                if (selection >= popups.length)
                    selection = popups.length - 1;
                if (selection < 0)
                    selection = 0;
                invalidate();
                return true;
            }
        }
        return false;
    }


}
