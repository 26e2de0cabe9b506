/*
 * setScale sizes the inset from targetWidth and an aspect ratio, snapping insetWidth to whole line
 * pitches less innerPadding. relayout then gives each line that overlapsInset a width shortened by
 * insetHeight and innerPadding, getLineX moves those lines past the inset, and measure keeps the
 * block at least as wide as the inset. draw paints the text block and then fills getInsetRect with
 * placeholderPaint. The text size and line spacing setters rerun setScale with the stored ratio so
 * the inset follows the new pitch.
 */
package com.solranor.advancedtextview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * A block with a rectangle inset at the top-left padding corner, insetWidth across and
 * insetHeight along the lines. Lines beside it are shortened and start after it.
 */
public class TextColumn extends TextBlock {
    /**
     * Gap kept between the inset and the text, both across and along the lines.
     */
    private int innerPadding;
    private int targetWidth;
    private int insetWidth = 0;
    private int insetHeight = 0;
    /**
     * Ratio last passed to setScale; zero until setScale first runs.
     */
    private float scale;
    /**
     * A new Paint starts opaque black, so the inset is filled black until setPlaceholderColor.
     */
    private Paint placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextColumn(VerticalTextView view, int columnWidth, String text, float textSize) {
        super(view, columnWidth, text, textSize);
    }

    public void setInnerPadding(int innerPadding) {
        this.innerPadding = innerPadding;
    }

    public void setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
        // A new target resets the inset to ratio 1, a square.
        setScale(1f);
    }

    public void setScale(float ratio) {
        float lineHeight = getLineHeight() + getLineSpacing();
        this.scale = ratio;
        if(ratio >= 1f) {
            // The target is floored to whole pitches before innerPadding comes off: pitch 42,
            // target 200 and innerPadding 6 give 4 x 42 - 6 = 162, and ratio 1.5 gives insetHeight
            // 108.
            insetWidth = (int) (lineHeight * (int) (targetWidth / lineHeight)) - innerPadding;
            insetHeight = (int) (insetWidth / ratio);
        } else {
            // Below ratio 1 the target is scaled first: ratio 0.5 turns 200 into 100, floored to
            // 84, so insetWidth is 78 and insetHeight 156.
            insetWidth = (int) (targetWidth * ratio);
            insetWidth = (int) (lineHeight * (int) (insetWidth / lineHeight)) - innerPadding;
            insetHeight = (int) (insetWidth / ratio);
        }
        // Only a layout pass is requested; lines are not rebroken here.
        view.requestLayout();
    }

    @Override
    public void relayout(int columnWidth) {
        if(this.insetHeight == 0 && this.insetWidth == 0) {
            super.relayout(columnWidth);
            return;
        }

        if(TextUtils.isEmpty(text) || columnWidth <= 0) {
            clearLines();
            return;
        }

        if (padding != null) {
            columnWidth = (int) (columnWidth - (padding.getBottom()
                    + padding.getTop()));
        }

        clearLines();
        parseText(text);

        ArrayList<TextSegment> allRuns = new ArrayList<>();

        int offset = 0;
        int lineNumber = 0;
        // After the first paragraph, the first line of each later paragraph adds one extra
        // character to the running offset after its own length, so the lines after it start one
        // index later.
        boolean incrementOffset = false;
        for(ArrayList<TextSegment> paragraph : paragraphs) {
            allRuns.addAll(paragraph);
            TextLayout line;
            do {
                // Width depends on the line number, so lines across the inset get less room.
                line = new TextLayout(adjustWidth(columnWidth, lineNumber));
                paragraph = line.layout(paint, linkPaint, paragraph, offset, lineNumber);
                lines.add(line);
                lineNumber++;
                offset += line.getTextLength();

                if(incrementOffset) {
                    offset++;
                    incrementOffset = false;
                }

            } while(line.getTextLength() != 0 && paragraph.size() > 0);
            incrementOffset = true;
        }

        clearParagraphs();
        builder.setSegments(allRuns);

        if(hasMarkup()) {
            ArrayList<TextLinks.OffsetRange> ranges = markup.getRanges();
            ArrayList<TextLinks.OffsetRange> mapped = new ArrayList<>();
            for(TextLinks.OffsetRange range : ranges) {
                mapped.add(builder.mapRange(range));
            }
            markup.setRanges(mapped);
        }

        allRuns.clear();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after the text, so it covers anything laid under the inset.
        canvas.drawRect(getInsetRect(), placeholderPaint);
    }

    @Override
    protected void drawLines(Canvas canvas) {
        final int lineOffset = getTextOffset();
        for (int i = 0; i < lines.size(); i++) {
            final int xPos = getLineX(i);
            lines.get(i).draw(view.getContext(), canvas,
                    lineOffset + ((int) lineSpacing + getLineHeight()) * i, xPos);
            if((truncated && i == 0) || i == maxLines - 1) {
                break;
            }
        }
    }

    private int adjustWidth(int columnWidth, int lineNumber) {
        // Column 400 after padding, insetHeight 108 and innerPadding 6 leave 286 for a line beside
        // the inset.
        return overlapsInset(lineNumber)
                ? columnWidth - this.insetHeight - innerPadding : columnWidth;
    }

    @Override
    public int measure(int width) {
        int height;

        // Unlike TextBlock.measure, relayout runs only when there is text and the block is not
        // truncated.
        if(truncated || isEmpty()) {
            height = (int) (getLineHeight() + padding.getLeft() + padding.getRight());
        } else {
            relayout(width);

            int h;
            if(lines == null || lines.isEmpty()) {
                h = getLineHeight();
            } else {
                final int numLines = Math.min(maxLines, lineCount());
                h = numLines == -1 ? (int) ((((lineCount() * (getLineHeight() +
                        getLineSpacing()))) - getLineSpacing()))
                        : (int) ((numLines * (getLineHeight() + getLineSpacing()))
                        + (-getLineSpacing()) );
            }

            height = (int) (h + padding.getLeft() + padding.getRight());
        }

        // Lines narrower than inset plus innerPadding and left padding widen the block: one 38
        // line plus 20 padding gives 58, below 6 + 162 + 10, so 10 + 10 + 162 = 182 is returned.
        final float minWidth = innerPadding + insetWidth + padding.getLeft();
        return height < minWidth
                ? (int) (getPaddingLeft() + getPaddingRight() + insetWidth)
                : height;
    }


    /*
        Lines that run beside the inset rectangle start after it;
        the rest follow the vertical gravity.
     */
    @Override
    protected int getLineX(int idx) {
        boolean besideInset = overlapsInset(idx);
        final TextLayout line = lines.get(idx);
        final int textWidth = line.getWidth();
        int xPos;
        if(besideInset) {
            // Beside the inset, the area starts past insetHeight and the inner padding.
            int areaHeight = (int) (size - getPaddingBottom() - insetHeight - innerPadding);
            // For size 400, padding 10 at each end, insetHeight 108, innerPadding 6 and a 150-wide
            // line the area is 276: bottom gives 240, centered (276 - 150) / 2 + 124 = 187,
            // default 124.
            if(VerticalTextView.TextFlags.isBottom(gravity)) {
                xPos = areaHeight - textWidth + innerPadding + insetHeight;
            } else if(VerticalTextView.TextFlags.isCenterVertical(gravity)) {
                xPos = (int) ((areaHeight - textWidth) / 2 + insetHeight + innerPadding + getPaddingTop());
            } else {
                xPos = (int) (getPaddingTop() + insetHeight + innerPadding);
            }
        } else {
            // Past the inset, bottom aligns as in TextBlock, while centering halves the area
            // without adding top padding.
            int areaHeight = (int) (size - getPaddingBottom());
            if(VerticalTextView.TextFlags.isBottom(gravity)) {
                xPos = areaHeight - textWidth;
            } else if(VerticalTextView.TextFlags.isCenterVertical(gravity)) {
                xPos = (areaHeight - textWidth) / 2;
            } else {
                xPos = (int) getPaddingTop();
            }
        }
        return xPos;
    }

    @Override
    public boolean setTextSize(float size) {
        // super.setTextSize has already relaid out with the old inset; setScale then resizes it to
        // the new pitch and requests another layout.
        boolean changed = super.setTextSize(size);
        setScale(scale);
        return changed;
    }

    @Override
    public void setLineSpacing(float multiplier) {
        super.setLineSpacing(multiplier);
        setScale(scale);
    }

    // Whether the given line lies across the inset rectangle
    private boolean overlapsInset(int lineNumber) {
        return lineNumber * (getLineHeight() + lineSpacing) < innerPadding + insetWidth;
    }

    public Rect getInsetRect() {
        // insetWidth across from the left padding, insetHeight along from the top padding, in view
        // coordinates without scroll or text offset.
        int left = (int) padding.getLeft();
        int top = (int) padding.getTop();
        int bottom = (int) (padding.getTop() + insetHeight);
        int right = insetWidth + left;
        return new Rect(left, top, right, bottom);
    }

    public void setPlaceholderColor(int color) {
        // Only the paint changes; no redraw is requested.
        if(placeholderPaint.getColor() != color) {
            placeholderPaint.setColor(color);
        }
    }
}
