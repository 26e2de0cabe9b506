/*
 * Lays out and draws one block of vertical text: lines stack along x, and the characters of a line
 * run along y. relayout parses the string into paragraphs of emoji, plain and markup segments,
 * breaks each paragraph into TextLayout lines that fit the column length minus top and bottom
 * padding, hands all segments to the EditableText builder and remaps markup ranges through it.
 * Drawing, measuring, caret positions and tap hit tests all derive from one line pitch, lineHeight
 * plus lineSpacing, and from getTextOffset and getLineX. Outside relayout, padding is read without
 * a null check, so setPadding has to run before drawing or measuring.
 */
package com.solranor.advancedtextview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.solranor.emoji.EmojiCache;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered as the builder's change listener in the constructor; onTextChanged takes the
 * builder's string and lays the block out again.
 */
public class TextBlock implements EditableText.TextChangeListener {
    /**
     * Top and bottom insets apply along each line and shrink the column length in relayout; left
     * and right insets apply across the lines and are added to measured extents.
     */
    protected Padding padding;
    String text;
    /**
     * Column length along the lines before padding; relayout stores its argument here and later
     * relayouts reuse it.
     */
    int size;
    /**
     * Alignment flags tested through VerticalTextView.TextFlags: horizontal flags place the whole
     * set of lines in getTextOffset, vertical flags place each line in getLineX.
     */
    int gravity;
    TextPaint paint;
    EditableText builder;
    TextPaint linkPaint;
    /**
     * When set, drawLines stops after the first line and measure reports a single line.
     */
    boolean truncated = false;
    /**
     * Pixel gap added between consecutive lines; it moves and measures lines but plays no part in
     * line breaking.
     */
    float lineSpacing;
    VerticalTextView view;
    private int lineHeight;                        // height of one line from the font metrics
    /**
     * Filled by parseText and emptied at the end of relayout, so it only holds data during a
     * layout pass.
     */
    ArrayList<ArrayList<TextSegment>> paragraphs = new ArrayList<>();
    ArrayList<TextLayout> lines = new ArrayList<>();
    TextLinks markup;
    /**
     * Minus one means no limit; otherwise it caps lineCount, drawing, measuring and hit tests,
     * while relayout still lays out every line.
     */
    int maxLines = -1;
    protected boolean markupEnabled = false;
    /**
     * Markup range under the last tap, drawn by drawHighlight; null when nothing is highlighted.
     */
    private TextLinks.OffsetRange highlight;
    private Paint.FontMetricsInt fontMetrics;
    /**
     * Extent getContentWidth reports for null text; setPadding replaces the default 50 with top
     * plus bottom padding.
     */
    private int emptySize = 50;
    private Paint selectionPaint;
    private Paint highlightPaint;
    private Paint backgroundPaint;
    private int viewWidth;

    public TextBlock(VerticalTextView view, int columnWidth, String text, float textSize) {
        this.view = view;
        this.size = columnWidth;
        this.text = text;

        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setSubpixelText(true);

        builder = new EditableText();
        // The listener is attached before the first setText, so a change the builder reports
        // during it already reaches onTextChanged.
        builder.setChangeListener(this);
        builder.setText(text);

        selectionPaint = new Paint();
        selectionPaint.setAntiAlias(true);
        setSelectionColor(Color.parseColor("#704297ff"));

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);

        // Built from paint after the text size is set, so links start with the same size and
        // flags; setTextSize and setTypeface keep the two in step afterwards.
        linkPaint = new TextPaint(paint);

        // Metrics are read only once the text size is in place; lineHeight and getDescent depend
        // on them.
        updateMetrics();
    }

    /**
     * Returns true only if the color actually changed, creating the paint on first use; a new
     * Paint starts opaque black, so a first call with opaque black returns false.
     */
    boolean setBackgroundColor(int color) {
        boolean changed = false;
        if (backgroundPaint == null) {
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        if (backgroundPaint.getColor() != color) {
            backgroundPaint.setColor(color);
            changed = true;
        }
        return changed;
    }

    private void updateMetrics() {
        fontMetrics = paint.getFontMetricsInt();
        // top is negative above the baseline and bottom positive below it, so their absolute
        // values add up to the full line height: top -30 and bottom 8 give 38.
        lineHeight = Math.abs(fontMetrics.top) + Math.abs(fontMetrics.bottom);
    }

    public void setLinkColor(int color) {
        linkPaint.setColor(color);
    }

    public int getDescent() {
        // Returns the metrics bottom; getLineTop subtracts it and getTextOffset adds its absolute
        // value.
        return fontMetrics.bottom;
    }

    private void setSelectionColor(int color) {
        selectionPaint.setColor(color);
    }

    void setHighlightColor(int color) {
        highlightPaint.setColor(color);
    }

    EditableText getBuilder() {
        return builder;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int lineHeight) {
        // Overrides the metric height only until the next updateMetrics, which setTextSize and
        // setTypeface both run.
        this.lineHeight = lineHeight;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setTruncated(boolean truncated) {
        this.truncated = truncated;
    }

    /*
        Clear the current set of lines
     */
    void clearLines() {
        for (TextLayout line : lines) {
            line.clear();
        }
        lines.clear();
    }

    void clearParagraphs() {
        // Inner lists are emptied too; relayout copies their segments into its own list before
        // calling this.
        for (ArrayList<TextSegment> paragraph : paragraphs) {
            paragraph.clear();
        }
        paragraphs.clear();
    }

    /*
        Split the String into paragraphs of segments, either along the markup
        spans or along the line breaks.
     */
    void parseText(String text) {
        // Earlier paragraphs are dropped first, since everything below only appends.
        clearParagraphs();

        if(markupEnabled) {
            // With markup enabled, the markup is parsed from the raw text and the local text
            // becomes its plain text, so all offsets below count plain characters.
            markup = TextLinks.parse(text);
            text = markup.getPlainText();
        }

        // When the markup has links the whole text becomes one paragraph, even across line breaks:
        // gaps between spans become plain segments and span text markup segments, each with
        // offsets from the start of the plain text.
        if(hasMarkup()) {
            int endOfSpan = 0;
            ArrayList<TextSegment> paragraph = new ArrayList<>();
            ArrayList<TextLinks.OffsetRange> spans = markup.getRanges();
            for(TextLinks.OffsetRange span : spans) {
                // A gap is emitted only when the next span does not start where the previous one
                // ended.
                if(endOfSpan != span.start) {
                    final String plainText = text.substring(endOfSpan, span.start);
                    paragraph.addAll(splitRuns(plainText, endOfSpan, false));
                }
                final String markupText = text.substring(span.start, span.end);
                paragraph.addAll(splitRuns(markupText, span.start, true));
                endOfSpan = span.end;
            }
            if(endOfSpan < text.length()) {
                final String remaining = text.substring(endOfSpan);
                paragraph.addAll(splitRuns(remaining, endOfSpan, false));
            }
            paragraphs.add(paragraph);
        } else {
            // Without links the text is cut after every line break and each piece keeps its
            // newline: "ab\ncd" gives "ab\n" and "cd", while "ab\n" gives "ab\n" and an empty last
            // piece.
            ArrayList<String> lines = new ArrayList<>();
            while(text.indexOf('\n') != -1) {
                int lineEnd = text.indexOf('\n') + 1;
                String str = text.substring(0, lineEnd);
                if(TextUtils.isEmpty(str)) {
                    str = "";
                }
                lines.add(str);
                if (lineEnd <= text.length()) {
                    text = text.substring(lineEnd);
                }
            }
            // The last piece has no newline; even an empty one becomes a paragraph, and relayout
            // gives it a line.
            lines.add(TextUtils.isEmpty(text) ? "" : text);
            for(String line : lines) {
                // Segment offsets restart at zero in each paragraph on this path.
                paragraphs.add(splitRuns(line, 0, false));
            }
        }
    }

    /*
        Convert a String into a sequence of segments (either emoji or text)
        args: str - source String,  start - the first Char in a sequence
        Segment kinds: 0 emoji, 1 plain text, 2 markup span
     */
    private ArrayList<TextSegment> splitRuns(String str, int start, boolean highlight) {
        ArrayList<TextSegment> list = new ArrayList<>();
        if(!TextUtils.isEmpty(str)) {
            // Splitting before each '[' and after each ']' isolates bracketed tokens:
            // "hi[smile]yo" becomes "hi", "[smile]" and "yo".
            String[] tokens = str.split("(?=\\[)|(?<=\\])");
            // A token is an emoji only if it is four or five characters in brackets and EmojiCache
            // knows the whole bracketed token.
            final Matcher matcher = Pattern.compile("\\[(.{4,5})\\]").matcher("");
            for(String token : tokens) {
                if(!TextUtils.isEmpty(token)) {
                    matcher.reset(token);
                    final boolean isEmoji = matcher.matches() &&
                            EmojiCache.getInstance(view.getContext()).hasEmoji(matcher.group()) ;
                    final int kind = isEmoji? 0
                            : (highlight? 2 : 1);
                    // A new segment starts unless both this token and the previous segment are
                    // plain text, so plain tokens merge while each emoji and each markup token
                    // stays a segment of its own.
                    if (list.size() == 0 || (list.get(list.size() - 1).getKind() != kind || kind != 1)) {
                        final TextSegment run = new TextSegment();
                        run.setKind(kind);
                        run.setText(token);
                        // Offsets advance by token length: "hi[smile]yo" from start 10, with a
                        // known emoji, yields 10 to 12, 12 to 19 and 19 to 21.
                        run.setRangeStart(start);
                        start = start + run.getText().length();
                        run.setRangeEnd(start);
                        list.add(run);
                    } else {
                        // Merging extends the previous plain segment's text and end offset.
                        list.get(list.size() - 1).appendText(token);
                        start += token.length();
                        list.get(list.size() - 1).setRangeEnd(start);
                    }
                }
            }
        }
        return list;
    }

    /*
        Break the text into lines that fit within the supplied column width.
     */
    public void relayout(int columnWidth) {
        // size keeps the full length before padding comes off, so a later relayout from size
        // subtracts padding once, not twice.
        this.size = columnWidth;

        // Null or empty text, or no room, leaves no lines; paragraphs and markup are left as they
        // were.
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

        // offset is each line's first character index in the whole text, lineNumber its position
        // in the block.
        int offset = 0;
        int lineNumber = 0;
        for(ArrayList<TextSegment> paragraph : paragraphs) {
            allRuns.addAll(paragraph);
            TextLayout line;
            // Each pass lays out one line and gets back the segments it could not fit; an empty
            // paragraph still yields one line.
            do {
                line = new TextLayout(columnWidth);
                paragraph = line.layout(paint, linkPaint, paragraph, offset, lineNumber);
                lines.add(line);
                lineNumber++;
                offset += line.getTextLength();
            } while(line.getTextLength() != 0 && paragraph.size() > 0);
        }

        clearParagraphs();
        builder.setSegments(allRuns);

        // Ranges are mapped only after setSegments, so mapRange sees the new segments; the mapped
        // list replaces the parsed ranges.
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

    public void setText(String text) {
        // No relayout happens here; lines change when the builder reports the change through
        // onTextChanged.
        this.text = text;
        builder.setText(text);
    }

    /*
        Draw the background, highlight and selection behind the lines,
        clipped to the padded bounds of the view.
     */
    public void draw(Canvas canvas) {
        clipToBounds(canvas);
        drawBackground(canvas);
        // The highlight is drawn over the background, so the background does not cover it.
        if(highlight!= null) {
            drawHighlight(canvas, highlight);
        }
        drawSelection(canvas);
        drawLines(canvas);
    }

    private void clipToBounds(Canvas canvas) {
        final float left = (int) getPaddingLeft();
        float right = view.getWidth() - getPaddingRight();
        final float top = getPaddingTop();
        final float bottom = view.getHeight() - getPaddingBottom();
        // The clip is shifted by the view's horizontal scroll so it covers the part on screen.
        final int xOffset = view.getScrollX();
        canvas.clipRect(left + xOffset, top, right + xOffset, bottom);
    }

    private int getLineTop(int line) {
        return (int) getTextOffset() + (int) (line * (getLineHeight() + lineSpacing)) - getDescent();
    }

    int lineCount() {
        if (lines == null) return 0;
        return maxLines != -1? Math.min(maxLines, lines.size()) : lines.size();
    }

    private int findLineAt(int y) {
        int low = -1, mid;
        int high = lineCount();
        while (high - low > 1) {
            mid = (high + low) / 2;
            if (getLineTop(mid) > y) {
                high = mid;
            } else {
                low = mid;
            }
        }
        return low >= 0 ? low : 0;                // clamp to the first line
    }

    protected void drawLines(Canvas canvas) {
        final int lineSpacingTotal = getLineHeight() + (int) lineSpacing;
        final int lineOffset = getTextOffset();
        for (int i = 0; i < lines.size(); i++) {
            final int xPos = getLineX(i);
            lines.get(i).draw(view.getContext(), canvas, lineOffset + (lineSpacingTotal * i), xPos);
            // Stops after the first line when truncated, or after line maxLines - 1; with maxLines
            // -1 that index is -2, so every line is drawn.
            if((truncated && i == 0) || i == maxLines - 1) {
                break;
            }
        }
    }

    private void drawBackground(Canvas canvas) {
        // Nothing is drawn until a background color is set, or while it is fully transparent.
        if(backgroundPaint == null || backgroundPaint.getColor() == Color.TRANSPARENT) return;
        final int lineHeight = getLineHeight();
        // The range 0 to the text length covers whole lines, and every laid-out line is filled,
        // not only the visible ones.
        final int endIndex = text.length();
        final int lineOffset = getTextOffset();
        int lineNum = 0;
        for(TextLayout line : lines) {
            line.drawHighlight(canvas, backgroundPaint, 0, endIndex,
                    getLineX(lineNum),
                    (int) ((lineNum * (lineHeight + lineSpacing))+ lineOffset - getDescent()));
            lineNum++;
        }
    }

    private void drawSelection(Canvas canvas) {
        // Runs from the cursor index to the anchor index as the builder reports them; lines are
        // placed from the padding origin, as getCharPosition places the caret.
        if(!builder.hasSelection()) return;
        final int lineHeight = getLineHeight();
        final int startIndex = builder.getCursorIndex();
        final int endIndex = builder.getAnchorIndex();
        int lineNum = 0;
        for(TextLayout line : lines) {
            line.drawHighlight(canvas, selectionPaint, startIndex, endIndex,
                    (int) padding.getTop(),
                    (int) ((lineNum * (lineHeight + lineSpacing)) + padding.getLeft()));
            lineNum++;
        }
    }

    private void drawHighlight(Canvas canvas, TextLinks.OffsetRange span) {
        // Same placement as drawSelection, over the highlighted markup range.
        final int lineHeight = getLineHeight();
        int lineNum = 0;
        for(TextLayout line : lines) {
            line.drawHighlight(canvas, highlightPaint, span.start, span.end,
                    (int) padding.getTop(),
                    (int) (padding.getLeft() + ((lineHeight + lineSpacing) * lineNum)));
            lineNum++;
        }
    }

    /*
        The x position of the baseline of the first line,
        depending on the horizontal gravity.
     */
    int getTextOffset() {
        int totalWidth = (int) (viewWidth - getPaddingRight());
        final int numLines = lineCount();

        int offset;
        // Only visible lines count: with viewWidth 300, padding 10 per side, bottom 8 and three
        // lines of pitch 42 and spacing 4 (extent 122), centered gives (290 - 10 - 122) / 2 + 10 +
        // 8 = 97, right gives 290 - 122 + 8 = 176, default 18.
        if(VerticalTextView.TextFlags.isCenterHorizontal(gravity)) {
            final int totalLineSpaceHeight = (int) ((numLines * (getLineHeight() + lineSpacing)) - lineSpacing);
            offset = (int) (((totalWidth - getPaddingLeft() - totalLineSpaceHeight) / 2.0f) + getPaddingLeft() + Math.abs(getDescent()));
        } else if(VerticalTextView.TextFlags.isRight(gravity)) {
            final int totalLineSpaceHeight = (int) ((numLines * (getLineHeight() + lineSpacing)) - lineSpacing);
            offset = totalWidth - totalLineSpaceHeight + Math.abs(getDescent());
        } else {
            offset = (int) getPaddingLeft() + Math.abs(getDescent());
        }
        return offset;
    }

    protected int getLineX(int idx) {
        // Start measured from the column length minus bottom padding: for size 400, padding 10 at
        // each end and a 200-wide line, centered gives (390 - 10 - 200) / 2 + 10 = 100, bottom
        // 190, default 10.
        int totalHeight = (int) (size - padding.getBottom());
        final int textWidth = lines.get(idx).getWidth();
        int xPos;
        if(VerticalTextView.TextFlags.isCenterVertical(gravity)) {
            xPos = (int) (((totalHeight - getPaddingTop() - textWidth) / 2.0f) + getPaddingTop());
        } else if(VerticalTextView.TextFlags.isBottom(gravity)) {
            xPos = (int) (totalHeight - textWidth);
        } else {
            xPos = (int) getPaddingTop();
        }
        return xPos;
    }

    /*
        Lay out the text for the given width and return the extent needed
        across all visible lines, including padding.
     */
    public int measure(int columnWidth) {
        int minHeight;
        // Lays out first so the lines match the width being measured.
        relayout(columnWidth);

        if(truncated || isEmpty()) {
            minHeight = (int) (getLineHeight() + padding.getLeft() + padding.getRight());
        } else {
            int h;
            if(lines == null || lines.isEmpty()) {
                h = getLineHeight();
            } else {
                // Math.min with maxLines -1 yields -1, which selects the uncapped branch; n lines
                // take n pitches minus one spacing, so three lines of pitch 42 and spacing 4 give
                // 122 before padding.
                final int numLines = Math.min(maxLines, lineCount());
                h = numLines == -1 ? (int) ((((lineCount() * (getLineHeight() +
                        lineSpacing))) - lineSpacing)) : (int) ((numLines * (getLineHeight()+
                        lineSpacing)) + (-lineSpacing) );
            }
            minHeight = (int) (h + padding.getLeft() + padding.getRight());
        }

        return minHeight;
    }

    int measureHeight() {
        return measure(size);
    }

    int measureWidth() {
        // Null text reports the largest int; otherwise the whole string is measured on one line,
        // markup and emoji tokens counted as plain characters, plus top and bottom padding.
        if(isEmpty()) return Integer.MAX_VALUE;
        final int w = (int)paint.measureText(text);
        int textWidth = (int) (w + padding.getTop() + padding.getBottom());
        return textWidth;
    }

    boolean isEmpty() {
        // Only null counts as empty; an empty string does not, although relayout gives it no
        // lines.
        return text == null;
    }

    /*
        The width of the longest line plus the top and bottom padding
     */
    int getContentWidth() {
        int actualWidth = 0;
        // Null text uses emptySize instead of a measured width.
        if(isEmpty()) {
            actualWidth = emptySize;
        } else {
            for(TextLayout line : lines) {
                int lineWidth = line.getWidth();
                if(lineWidth > actualWidth) {
                    actualWidth = lineWidth;
                }
            }
            actualWidth = (int) (actualWidth + getPaddingTop() + getPaddingBottom());
        }

        return actualWidth;
    }

    public float getPaddingLeft() {
        return padding.getLeft();
    }

    public float getPaddingRight() {
        return padding.getRight();
    }

    public float getPaddingTop() {
        return padding.getTop();
    }

    public float getPaddingBottom() {
        return padding.getBottom();
    }

    void setPadding(float top, float bottom, float left, float right) {
        // Argument order is top, bottom, left, right, matching the Padding constructor.
        this.setPadding(new Padding(top, bottom, left, right));
    }

    public void setPadding(Padding rectangle) {
        padding = rectangle;
        emptySize = (int) (padding.getBottom() + padding.getTop());
    }

    public void setLineSpacing(float multiplier) {
        // Only stored; line breaks stay, and positions change at the next draw or measure.
        lineSpacing = multiplier;
    }

    float getLineSpacing() {
        return lineSpacing;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    TextPoint getOrigin() {
        return new TextPoint(padding.getLeft(), padding.getTop());
    }

    public void setTypeface(Typeface typeface) {
        // Only a change of the measuring paint's typeface forces a new layout, with the new font's
        // metrics.
        if(paint.getTypeface() != typeface) {
            paint.setTypeface(typeface);
            updateMetrics();
            relayout(size);
        }
        if(linkPaint.getTypeface() != typeface) {
            // The link paint follows the same typeface but on its own forces no new layout.
            linkPaint.setTypeface(typeface);
        }
    }

    TextPoint getCharPosition(int charIdx) {
        TextPoint point = getOrigin();
        if (lines.size() == 0) return point;

        int lineNum = lines.size() - 1;
        TextLayout line = lines.get(lineNum);
        while (lineNum >= 0) {
            line = lines.get(lineNum);
            if (line.getOffset() <= charIdx) break;
            lineNum--;
        }
        int runIdx = charIdx - line.getOffset();

        // The line number gives x, with the line spacing, and the position within the line gives
        // y, each shifted by the padding.
        point.setX((lineNum * (getLineHeight() + lineSpacing)) + padding.getLeft());
        point.setY(line.getXForIndex(runIdx) + padding.getTop());

        return point;
    }

    int getCharIndex(TextPoint point) {
        // Returns 0 when nothing is laid out, before findLineAt could run on an empty list.
        if(text == null || lines == null || lines.size() == 0) return 0;
        if (lineCount() == 0) return 0;           // No lines, no Char position
        int lineNum = findLineAt(point.getIntX());

        final TextLayout line = lines.get(lineNum);
        // Takes off the top padding that getCharPosition adds.
        int runIdx = line.getIndexForX((int) (point.getY() - padding.getTop()));
        // Line offset plus index within the line: offset 12 and index 2 give 14.
        int charIdx = line.getOffset() + runIdx;

        return charIdx;
    }

    private boolean highlightSpanAt(int index) {
        boolean inside = false;
        if(hasMarkup()) {
            // A null range means the index lies outside every span and clears the highlight;
            // without links the highlight stays and false is returned.
            TextLinks.OffsetRange span = markup.findRangeAt(index);
            setHighlight(span);
            inside = span != null? true : false;
        }
        return inside;
    }

    private void setHighlight(TextLinks.OffsetRange span) {
        highlight = span;
        // Every call repaints, even when the span is unchanged.
        view.invalidate();
    }

    TextPaint getPaint() {
        return paint;
    }

    public boolean setTextSize(float size) {
        boolean changed = false;
        // Exact float comparison: only a different size updates both paints, the metrics and the
        // layout, and the result reports whether that happened.
        if (paint.getTextSize() != size) {
            paint.setTextSize(size);
            linkPaint.setTextSize(size);
            updateMetrics();
            view.invalidate();
            view.requestLayout();
            // Runs after updateMetrics so lines break with the new glyph sizes.
            relayout(this.size);
            changed = true;
        }
        return changed;
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    @Override
    public void onTextChanged(String str) {
        // The builder's string replaces the stored text before layout with the current column
        // length.
        text = str;
        relayout(size);
    }

    /*
        Return the text value of the TextBlock. If the text contains markup, return
        the text parsed out of the markup.
     */
    public CharSequence getText() {
        return hasMarkup()?markup.getPlainText():text;
    }

    boolean hasMarkup() {
        return markup != null && markup.hasLinks();
    }

    int getContentHeight() {
        // Counts every laid-out line, ignoring maxLines and truncated, and adds no padding; with
        // no lines it is one line height.
        if(lines == null || lines.isEmpty()) {
            return getLineHeight();
        } else {
            int rows = lines.size();
            // Spacing lies only between lines, as in measure.
            return (int) (rows * (getLineHeight() + lineSpacing) - lineSpacing);
        }
    }

    public boolean updateHighlight(TextPoint point, boolean isTap) {
        boolean isHighlighted = false;
        // Null point with a highlight clears it and returns true; a tap inside the text highlights
        // the span under it and returns whether one was found; anything else clears and returns
        // false.
        if(point == null && highlight != null) {
            setHighlight(null);
            isHighlighted = true;
        } else if(isTap && hitTest(point)) {
            isHighlighted = highlightSpanAt(getCharIndex(point));
        } else {
            setHighlight(null);
        }
        return isHighlighted;
    }

    private boolean hitTest(TextPoint point) {
        boolean hitTest = true;

        if(lines.isEmpty()) {
            hitTest = false;
        } else {
            // Find the line under the point and check its extent
            int lineNum = findLineAt(point.getIntX());

            final TextLayout line = lines.get(lineNum);
            final int leftEdge = getLineX(lineNum);

            // y must fall within the line's extent along its length, from getLineX to getLineX
            // plus the line width.
            if(point.getY() < leftEdge || point.getY() > leftEdge + line.getWidth()) {
                hitTest = false;
            } else {
                int visibleLines = Math.min(maxLines, lineCount());
                visibleLines = visibleLines == -1? lineCount() : visibleLines;
                int columnWidth = (int) (visibleLines *
                        (getLineHeight() + lineSpacing) - lineSpacing);

                // x must lie at or after the first line's top, within the visible lines' extent
                // past the left padding, and at most one line height past the found line's top.
                if(point.getIntX() < getLineTop(0)
                        || point.getIntX() > columnWidth + getPaddingLeft()
                        || point.getX() > getLineTop(lineNum) + getLineHeight()) {
                    hitTest = false;
                }
            }
        }

        return hitTest;
    }

    TextLinks.OffsetRange getHighlight() {
        return highlight;
    }

    public static class TextPoint {
        /**
         * x runs across the lines and y along a line, as getCharPosition sets them.
         */
        protected float x, y;
        public TextPoint() {
        }
        public TextPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
        public float getX() {
            return x;
        }
        public void setX(float x) {
            this.x = x;
        }
        public float getY() {
            return y;
        }
        public void setY(float y) {
            this.y = y;
        }
        int getIntX() {
            return (int) x;
        }
        int getIntY() {
            return (int) y;
        }
    }

    void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setMarkupEnabled(boolean hasMarkup) {
        // Read by parseText, so it takes effect at the next relayout.
        markupEnabled = hasMarkup;
    }

    /*
        Find the spaces around a character index: the search starts three
        characters before and after the index.
     */
    int[] findWordBounds(int index) {
        // The search runs over the stored text, before any markup is taken out; text must not be
        // null.
        final int textLength = text.length();
        int[] span = {0, textLength};
        final int wordSpan = 3;

        // Near the start the lower bound is 0, and near the end the upper bound is the text length.
        // A space within two characters of the index is skipped. In a direction with no space the
        // bound is the start or the end of the text. For "one two three four" and index 8 the
        // result is {3, 13}, pointing at the spaces.
        if(index - wordSpan >= 0) {
            for(int i = index - wordSpan; i >= 0; i--) {
                if(text.charAt(i) == ' ') {
                    span[0] = i;
                    break;
                }
            }
        } else {
            span[0] = 0;
        }

        if(index + wordSpan < textLength) {
            for(int i = index + wordSpan; i < textLength; i++) {
                if(text.charAt(i) == ' ') {
                    span[1] = i;
                    break;
                }
            }
        } else {
            span[1] = textLength;
        }

        return span;
    }

    /**
     * Insets in pixels; top and bottom lie along each line, left and right across the lines.
     */
    protected class Padding {
        float bottom, left, right, top;
        Padding(float top, float bottom, float left, float right) {
            this.top = top;
            this.bottom = bottom;
            this.left = left;
            this.right = right;
        }
        public float getLeft() {
            return left;
        }
        public float getRight() {
            return right;
        }
        public float getTop() {
            return top;
        }
        public float getBottom() {
            return bottom;
        }
    }
}
