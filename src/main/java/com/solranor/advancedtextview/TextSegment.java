package com.solranor.advancedtextview;

/**
 * Part of a text with a kind. A segment of kind 0 shows as one character, whatever its length.
 */
public class TextSegment {

    private int kind;
    private String text;
    private int width;

    // holds the number of actual characters in the
    // text. used for tracking range offsets of text
    private int textLength;

    // isInRange accepts offsets after rangeStart up to and including rangeEnd
    private int rangeStart;
    private int rangeEnd;

    // number of characters shown on screen; 1 for segments of kind 0
    private int displayLength;

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        // Set the kind first, because displayLength is fixed here from the kind at this moment.
        if(kind == 0) {
            displayLength = 1;
        }
        else {
            displayLength = text.length();
        }
        textLength = text.length();
    }

    public void appendText(String addedText) {
        if(text == null) {
            text = "";
        }
        text += addedText;
        displayLength = (kind == 0) ? 1 : text.length();
        textLength = text.length();
    }

    public void setRangeEnd(int end) {
        rangeEnd = end;
    }

    public int getTextLength() {
        return textLength;
    }

    public void setRangeStart(int start) {
        rangeStart = start;
    }

    public int getDisplayLength() {
        return displayLength;
    }

    public boolean isInRange(int offset) {
        // A range of 3..7 accepts offsets 4 to 7 and rejects offset 3.
        if(offset > rangeStart && offset <= rangeEnd) {
            return true;
        }

        return false;
    }
}
