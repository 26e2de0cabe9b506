/*
 * Keeps an editable text buffer together with a list of segments that map buffer offsets to
 * visible positions, where a kind 0 segment counts as one visible position however many characters
 * it holds. The public edit methods take visible indexes and convert them with toBufferIndex. They
 * then change the buffer, pass the whole new text to the listener, set the raw selection start and
 * return the visible cursor from toVisibleIndex. A selection is stored twice, as visible cursor
 * and anchor indexes and as raw buffer indexes. A selectionEnd of -1 means nothing is selected.
 */
package com.solranor.advancedtextview;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.ArrayList;

public class EditableText {

    public interface TextChangeListener {
        void onTextChanged(String newText);
    }

    /**
     * Null until setText is called, and the edit and selection methods read it without a check, so
     * setText must run first.
     */
    private SpannableStringBuilder text;
    /**
     * Every index conversion walks this list in order, so it has to describe the buffer's runs
     * from first to last.
     */
    private ArrayList<TextSegment> segments;
    private TextChangeListener changeListener;
    /**
     * cursorPosition and anchorPosition are visible indexes, while selectionStart and selectionEnd
     * are the matching buffer indexes.
     */
    private int cursorPosition;
    private int anchorPosition;
    private int selectionStart, selectionEnd;
    /**
     * -1 means no limit; insertText is the only method that checks it.
     */
    private int maxLength = -1;

    public EditableText() {
        selectionStart = 0;
        // -1 leaves hasSelection false, since it needs selectionStart < selectionEnd.
        selectionEnd = -1;
        cursorPosition = 0;
        anchorPosition = -1;
        segments = new ArrayList<TextSegment>();
    }

    public void setText(String inputText) {
        if (TextUtils.isEmpty(inputText)) {
            text = SpannableStringBuilder.valueOf("");
            resetSelection();
            segments.clear();
            return;
        }

        text = SpannableStringBuilder.valueOf(inputText);
        // For non-empty text, the cursor moves to the end and the selection is dropped. The old
        // segments are cleared first, since they belong to the old text.
        segments.clear();
        selectionEnd = -1;
        anchorPosition = -1;
        selectionStart = text.length();
        // The segments were just cleared, so this conversion returns selectionStart unchanged: for
        // "abc" the cursor becomes 3.
        cursorPosition = toVisibleIndex(selectionStart);
    }

    private void resetSelection() {
        selectionStart = 0;
        selectionEnd = -1;
        cursorPosition = 0;
        anchorPosition = -1;
    }

    /**
     * Walks the segments while keeping a running buffer total, and widens the target by (length -
     * 1) for each kind 0 segment it passes. With a kind 0 segment of 3 characters and then a plain
     * one of 2, visible 2 becomes 2 + 2 = 4. The total is 3 after the first segment and 5 after
     * the second, and 5 > 4 returns 4.
     */
    private int toBufferIndex(int visibleIndex) {
        int index = visibleIndex;
        if (visibleIndex == 0) {
            return 0;
        }

        int start = 0;
        for (TextSegment segment : segments) {
            int len = segment.getTextLength();

            // segments of kind 0 count as one visible character,
            // so add the (text length-1) value to position
            if (segment.getKind() == 0) {
                index += (len - 1);
            }

            start += len;

            if (start > index) {
                return index;
            }

            if (start == index) {
                index = start;
                return index;
            }
        }

        // Reached when the running total never reaches the target, for example with no segments,
        // so the visible index is used as the buffer index.
        return visibleIndex;
    }

    /**
     * Scans from the last segment backwards. Once a segment's range holds the offset, that segment
     * and every earlier one subtract (length - 1) if they are kind 0. Take kind 0 over (0,3] and
     * plain over (3,5]: offset 4 matches the second segment, and the first then subtracts 2,
     * giving 2. An offset no range holds, such as 0, comes back unchanged.
     */
    private int toVisibleIndex(int bufferIndex) {
        int visiblePosition = bufferIndex;
        boolean inRange = false;

        for (int c = segments.size() - 1; c >= 0; c--) {
            TextSegment segment = segments.get(c);

            if (segment.isInRange(bufferIndex)) {
                inRange = true;
            }

            if (inRange) {
                if (segment.getKind() == 0) {
                    visiblePosition -= (segment.getTextLength() - 1);
                }
            }
        }

        return visiblePosition;
    }

    /**
     * Copies the elements into the existing list, so later structural changes to the caller's list
     * leave the mapping alone; the selection fields are not adjusted.
     */
    public void setSegments(ArrayList<TextSegment> segments) {
        this.segments.clear();
        this.segments.addAll(segments);
    }

    private void notifyListener() {
        if (changeListener != null) {
            // Listeners get the whole text after each edit, not the changed part.
            changeListener.onTextChanged(text.toString());
        }
    }

    public void setChangeListener(TextChangeListener listener) {
        changeListener = listener;
    }

    /**
     * With a limit of 10 and 8 characters present, inserting "abcd" keeps only "ab". When the
     * buffer is already full, nothing is inserted and the current cursor comes back. Otherwise the
     * cursor is placed after the inserted text.
     */
    public int insertText(int index, String inputText) {
        String string = inputText;

        if (maxLength != -1) {
            if (text.length() >= maxLength) {
                return cursorPosition;
            }

            if (text.length() + inputText.length() > maxLength) {
                string = inputText.substring(0, maxLength - text.length());
            }
        }

        index = toBufferIndex(index);
        text.insert(index, string);
        notifyListener();
        selectionStart = index + string.length();
        cursorPosition = toVisibleIndex(selectionStart);
        return cursorPosition;
    }

    /**
     * Both ends are converted on their own, and no length limit is applied here. The cursor ends
     * after the new text.
     */
    public int replaceText(int start, int end, String inputText) {
        start = toBufferIndex(start);
        end = toBufferIndex(end);
        text.replace(start, end, inputText);
        notifyListener();
        selectionStart = start + inputText.length();
        cursorPosition = toVisibleIndex(selectionStart);
        return cursorPosition;
    }

    public int deleteText(int start, int end) {
        start = toBufferIndex(start);
        end = toBufferIndex(end);
        text.delete(start, end);
        notifyListener();
        selectionStart = start;
        cursorPosition = toVisibleIndex(selectionStart);
        return cursorPosition;
    }

    /**
     * Steps one buffer position back from the converted index, then walks further back while the
     * character there lies in the glyph range. In "xa" followed by two glyphs and "b", index 4
     * moves to 3 and then 2, and stops at 1 on 'a'. Index 0 stays 0.
     */
    public int findPreviousBoundary(int index) {
        index = toBufferIndex(index);

        int result = index - 1;
        if (result < 0) {
            result = 0;
        } else if (index < text.length()) {
            // A glyph right at the index means one step back is enough.
            if (isPrivateGlyph(text.charAt(index))) {
                return toVisibleIndex(result);
            }

            char c = text.charAt(result);

            while (result >  0 && isPrivateGlyph(c)) {
                result--;
                c = text.charAt(result);
            }

            result =  toVisibleIndex(result);
        } else {
            // At the end there is no character at index, so only the backward walk runs.
            char c = text.charAt(result);

            while (result >  0 && isPrivateGlyph(c)) {
                result--;
                c = text.charAt(result);
            }

            result = toVisibleIndex(result);
        }

        return result;
    }

    private boolean isPrivateGlyph(char c) {
        return c >= 0xE264 && c <= 0xE34F;
    }

    public final int getCursorIndex() {
        return cursorPosition;
    }

    public final int getAnchorIndex() {
        return anchorPosition;
    }

    /**
     * Swapped ends keep the cursor at the lower index and the anchor at the higher.
     */
    public void setSelection(int start, int end) {
        if (start > end) {
            int temp = end;
            end = start;
            start = temp;
        }
        cursorPosition = start;
        anchorPosition = end;
        updateRawSelection(start, end);
    }

    private void updateRawSelection(int start, int end) {
        selectionStart = toBufferIndex(start);
        selectionEnd = toBufferIndex(end);
    }

    public void setCursor(int index) {
        cursorPosition = index;
        selectionStart = toBufferIndex(index);
    }

    public void setAnchor(int index) {
        anchorPosition = index;
        selectionEnd = toBufferIndex(index);
    }

    /**
     * The anchor gets the visible length, so a kind 0 segment counts once there while selectionEnd
     * keeps the raw length.
     */
    public void selectAll() {
        selectionStart = 0;
        selectionEnd = text.length();
        cursorPosition = 0;
        anchorPosition = toVisibleIndex(selectionEnd);
    }

    // drops the selection end, leaving no selection
    public final void clearRawSelection() {
        selectionEnd = -1;
    }

    public boolean hasSelection() {
        return (selectionStart >= 0) && (selectionStart < selectionEnd);
    }

    /**
     * Cuts by buffer offsets, so a kind 0 segment inside the selection yields all of its
     * characters.
     */
    public CharSequence getSelectedText() {
        if (hasSelection()) {
            return text.subSequence(selectionStart, selectionEnd);
        }
        return "";
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Changes and returns the same range object, turning its buffer offsets into visible ones.
     */
    public TextLinks.OffsetRange mapRange(TextLinks.OffsetRange range) {
        range.start = toVisibleIndex(range.start);
        range.end = toVisibleIndex(range.end);
        return range;
    }
}
