package com.solranor.advancedtextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import com.solranor.emoji.EmojiCache;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lays out and draws a single vertical line of text segments and emoticons.
 * Segment kinds: 0 is an emoticon, 1 is regular text and 2 is highlighted
 * text.
 */
class TextLayout {
    /**
     * Index in the overall text where this line starts; set by layout().
     */
    private int				offset;
    private int				textLength;
    private int				endOffset;
    private int				width;
    /**
     * Appended to by layout() and never reset there, so clear() must run before laying the same
     * object out again.
     */
    private ArrayList<TextSegment> 
                            segments = new ArrayList<TextSegment>();
    private int				lineNumber;
    private int				maxWidth;		// maximum extent of a line
    private TextPaint		textPaint;
    private Paint.FontMetricsInt	fontMetrics;
    private TextPaint		highlightPaint;
    private final int		imagePadding = 6;
    
    
    /**
     * Constructs a TextLayout object
     * 
     * @param maxWidth the maximum extent of a line
     */
    TextLayout(int maxWidth) {
        this.maxWidth = maxWidth;
    }
    
    /**
     * Calculates the positions of text and emoticons
     * 
     * @param textPaint the paint to use for regular the text
     * @param highlightPaint the paint to use for highlighted the text
     * @param textSegments the text segments that need to be laid out. The
     * 		method may return some or all of the segments if all them don't
     * 		fit.
     * @param offset the offset into overall text
     * @param lineNumber the number of this line in the block
     * 
     * @return returns any segments that could not be placed on this line
     */
    public ArrayList<TextSegment> layout(TextPaint textPaint,
            					TextPaint highlightPaint,
            					ArrayList<TextSegment> textSegments, 
            					int offset, 
            					int lineNumber) {
        TextSegment 		segment 	= null;
    		Iterator<TextSegment>	it 			= null;
    		ArrayList<TextSegment>	returning 	= new ArrayList<TextSegment>();

        this.textPaint = textPaint;
        this.highlightPaint = highlightPaint;
        this.lineNumber = lineNumber;
        // x is the extent used along the line so far. textOffset counts characters placed, with an
        // emoticon counting as one.
        int		x = 0, textOffset = 0, width = 0, fontHeight = getFontHeight();
        boolean	overflow = false;
        it = textSegments.iterator();
        while (it.hasNext()) {
            segment = it.next();
            if (overflow)
            	returning.add(segment);
            else {
                // An emoticon takes a square the height of the font plus imagePadding. With a font
                // height of 30 it takes 36, the same advance draw() uses.
                if (segment.getKind() == 0)
                		width = fontHeight + imagePadding;
                else
                    width = (int) textPaint.measureText(segment.getText());
                // The measured extent is cached on the segment; getXForIndex, getIndexForX and
                // drawHighlight read it back.
                segment.setWidth(width);
                if (x+width <= maxWidth) {
                    x += width;
                    if (segment.getKind() == 0)
                        textOffset++;
                    else
                        textOffset += segment.getText().length();
                    segments.add(segment);
                } else if (segment.getKind() == 0)
                    overflow = true;
                else {
                    int oIndex = findBreakIndex(maxWidth-x, 
                            segment.getText());
                    // Nothing fits here, so the whole segment moves on. overflow is still set
                    // below, so the rest follows it.
                    if (oIndex == 0)
                        returning.add(segment);
                    else {
                        TextSegment nSeg = new TextSegment();
                        nSeg.setKind(segment.getKind());
                        nSeg.setText(segment.getText().substring(0, 
                                oIndex));
                        textOffset += oIndex;
                        width = (int) textPaint.measureText(nSeg.getText());
                        x += width;
                        nSeg.setWidth(width);
                        segments.add(nSeg);
                        // The unplaced tail becomes a new segment, so the caller gets it ahead of
                        // any later segments.
                        if (oIndex < segment.getText().length()) {
                            nSeg = new TextSegment();
                            nSeg.setKind(segment.getKind());
                            nSeg.setText(segment.getText().substring(
                                    oIndex));
                            returning.add(nSeg);
                        }
                    }
                    overflow = true;
                }
            }
        }
        this.width = x;
        this.textLength = textOffset;
        this.offset = offset;
        // endOffset is one past the last character of this line in the overall text.
        endOffset = textLength + offset;
        return returning;
    }

    /**
     * Returns the height of the font
     * 
     * @return the height of the font
     */
    private int getFontHeight() {
        // Also caches fontMetrics, which getFontBoundsHeight() and draw() read; so this must run
        // before those are used.
        fontMetrics = textPaint.getFontMetricsInt();
        return fontMetrics.descent - fontMetrics.ascent;
    }
    
    /**
     * Returns the area a single font requires. This attempts to account for
     * the line height, basically.
     * 
     * @return the area a single font requires
     */
    private int getFontBoundsHeight() {
        // top is negative and bottom positive, so this is the full top-to-bottom span including
        // the font's extra room.
        return (Math.abs(fontMetrics.bottom) + Math.abs(fontMetrics.top));
    }
    
    /**
     * Called to find a good place to break text for wrapping.
     * 
     * @param spaceLeft the space left on the line
     * @param breakText the text to break
     * @return the number of characters to keep on this line; after the last
     * 		separator that fits, else the characters that fit if the text is
     * 		longer than a whole line, else 0
     */
    private int findBreakIndex(int spaceLeft, String breakText) {
        int index = textPaint.breakText(breakText, true, spaceLeft, null),
            oIndex = index;
        // Results of all or none fitting are returned as they are. Only a partial fit looks for a
        // word boundary.
        if (index != breakText.length() && index != 0) {
        	// A word wider than a whole line can't move to a fresh line and fit, so it must be
        	// broken wherever it runs out of room.
        	boolean longerThanLine = textPaint.measureText(breakText) > maxWidth;
            // Scans back for the last separator that fits. If room is left for 7 characters of
            // "hello world", the space at index 5 gives 6 and "hello " stays.
            for (index--; index >= 0; index--)
                if (isSeparator(breakText.charAt(index)))
                    return index+1;
            // No separator and the text fits on a whole line, so 0 moves it all to the next line.
            if (!longerThanLine)
            		oIndex = 0;
        }
        return oIndex;
    }
    
    /**
     * Returns true if the specified character is a separator.
     * 
     * @param ch the character to check
     * 
     * @return true if the specified character is a separator
     */
    private boolean isSeparator(char ch) {
        switch (ch) {
            case ' ':
            case '\n':
            case '\r':
            case '\t':
            case '\f':
                return true;
        }
        return false;
    }
    
    /**
     * Returns the position along the line that corresponds to the specified
     * character index in the line.
     * 
     * @param index the character index within the line
     * @return the position, or -1 if the index is not greater than 0
     */
    int getXForIndex(int index) {
        int x = 0, oLen = 0, iPos = 0, chLen = 0;
        if (index > 0) {
            Iterator<TextSegment>	it = segments.iterator();
            TextSegment				seg = null;
            while (it.hasNext()) {
                seg = it.next();
                chLen = seg.getDisplayLength();
                // A segment that ends before index adds its full cached extent.
                if (iPos+chLen < index) {
                    iPos += chLen;
                    x += seg.getWidth();
                } else if (iPos+chLen == index) {
                    x += seg.getWidth();
                    break;
                } else if (seg.getKind() == 1 
                		|| seg.getKind() == 2) {
                    // index falls inside a text segment, so only the part before it is measured.
                    // An emoticon can't be split, so that case stops without adding.
                    String str = seg.getText().substring(0, index-iPos);
                    x += textPaint.measureText(str);
                    break;
                } else
                    break;
            }
        } else
            x = -1;
        return x;
    }
    
    /**
     * Returns the index that corresponds to the specified position along the
     * line.
     * 
     * @param x the position along the line
     * @return the character index within the line
     */
    int getIndexForX(int x) {
        int 						iPos = 0, len = 0;
        Iterator<TextSegment>	it = segments.iterator();
        TextSegment				seg = null;
        while (it.hasNext()) {
            seg = it.next();
            // A segment ending before x counts whole, with an emoticon counting as one character.
            if (iPos+seg.getWidth() < x) {
                iPos += seg.getWidth();
                if (seg.getKind() == 0)
                    	len++;
                else
                    len += seg.getTextLength();
            } else if (seg.getKind() == 1 
            		|| seg.getKind() == 2)
            		len += textPaint.breakText(seg.getText(), true, x-iPos, 
            				null);
        }
        if (len == getTextLength() && segments.size() > 0) {
            seg = segments.get(segments.size()-1);
            // If every character is counted and the line ends in '\n', the index steps back so it
            // lands before the newline.
            if (len > 0 && seg.getText().charAt(seg.getTextLength()-1) == '\n')
            		len--;
        }
        return len;
    }
    
    /**
     * Renders the line to the specified canvas
     * 
     * @param ctxt the Context to use
     * @param gfx the canvas to render the line to
     * @param x the horizontal position to start drawing
     * @param y the vertical position to start drawing
     */
    public void draw(Context ctxt, Canvas gfx, int x, int y) {
    	// The line runs vertically. Each text segment is drawn along a downward path, so the
    	// glyphs turn to follow it, and y advances by the measured extent.
    	Path path = new Path();
        int 		oHeight = getFontHeight(), yPos = y, xPos = x, oTOffset = 0,
		        	oBounds = (Math.abs(fontMetrics.bottom) 
		        			+ Math.abs(fontMetrics.top));
        RectF		oPos 	= null;
 
        // horizontal position of the emoticons within the font bounds
        xPos -= fontMetrics.bottom;
        // Centres the emoticon within the font bounds across the line: bounds height less glyph
        // height, halved.
        xPos += (oBounds - oHeight) / 2;
        for (TextSegment seg : segments) {
             if (seg.getKind() == 1 
            		 || seg.getKind() == 2) {
                 	oTOffset = (int) textPaint.measureText(seg.getText());
                 	path.moveTo(x, yPos);
                 	path.lineTo(x, yPos + oTOffset);
                 	if (seg.getKind() == 2)
                 		gfx.drawTextOnPath(seg.getText(), path, 0, 0, 
                 				highlightPaint);
                 	else
                 		gfx.drawTextOnPath(seg.getText(), path, 0, 0, 
                 				textPaint);
                 	yPos += oTOffset;
             	}

             	else {
                 	if (null == oPos) 
                 		oPos = new RectF();
                 	// Half of imagePadding sits above the image, 3 pixels here. The full padding
                 	// is added to the advance, as in layout().
                 	oPos.set(xPos, yPos + imagePadding/2, xPos + oHeight, 
                 			yPos + oHeight+imagePadding/2);
                 	gfx.drawBitmap(EmojiCache.getInstance(ctxt)
                 			.getBitmap(ctxt, seg.getText()), null, oPos, 
                 			textPaint);
                 	yPos += oHeight + imagePadding;
             	}
            // Clears the path so the next segment's line does not also carry this one.
            path.rewind();
        }
    }
    
    /**
     * Called to render a highlight for all text in this line that contained
     * within the specified range.
     * 
     * @param gfx the canvas to draw on
     * @param highlighter the paint to use to draw the highlight
     * @param lowIndex the lowest index of text to be highlighted
     * @param highIndex the highest index
     * @param y the vertical position of the line
     * @param x the horizontal position of the line
     */
    void drawHighlight(Canvas gfx, Paint highlighter, int lowIndex, 
            int highIndex, int y, int x) {
        // Draws only if the range [lowIndex, highIndex] overlaps this line's characters.
        if (lowIndex <= (offset+textLength) && highIndex >= offset) {
            int			yStart = 0, yEnd = 0;
            Rect 		posRect = null;
                
            // Positions along the line are vertical, so the index range maps to y. The rectangle
            // spans the font bounds across x.
            if (lowIndex < offset)
                yStart = y;
            else
                yStart = y+getXForIndex(lowIndex-offset);
            if (highIndex > (offset+textLength))
                yEnd = y+width;
            else
                yEnd = y+getXForIndex(highIndex-offset);
            posRect = new Rect(x, yStart, x+getFontBoundsHeight(), yEnd);
            gfx.drawRect(posRect, highlighter);
        }
    }
    
    /**
     * Returns the length of the text layed out in the line
     * 
     * @return the length of the text layed out in the line
     */
    int getTextLength() {
        return textLength;
    }
    
    /**
     * Returns the actual width of the layout
     * 
     * @return the actual width of the layout
     */
    int getWidth() {
        return width;
    }
    
    /**
     * Returns the offset into the overall text that this layout starts
     * 
     * @return the offset into the overall text that this layout starts
     */
    int getOffset() {
        return offset;
    }
    
    /**
     * Used to clear the laid out segments.
     */
    void clear() {
        segments.clear();
    }
}
