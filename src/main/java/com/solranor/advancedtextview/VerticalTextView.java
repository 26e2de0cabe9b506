package com.solranor.advancedtextview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.solranor.R;
import com.solranor.advancedtextview.LinkHandler.LinkClickListener;
import com.solranor.advancedtextview.TextBlock.TextPoint;
import com.solranor.advancedtextview.TextMenu.MenuAction;
import com.solranor.advancedtextview.TextMenu.MenuActionListener;
import com.solranor.emoji.EmojiCache;

import java.util.ArrayList;

/**
 * Draw text vertically instead of horizontally.
 * Supports links.
 * Supports editing.
 */
public class VerticalTextView extends View implements View.OnFocusChangeListener, MenuActionListener {

    private static final int LINK_COLOR = Color.parseColor("#4454b4"); //Default link color
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#55666666"); //Default link highlight color
    private static final int HINT_COLOR = Color.parseColor("#cccccc"); //Default hint color
    private static final boolean CHECK_LINK = false; //Default for checking and autolinking text links

    //Flag for text masks
    public static class TextFlags {
        public static boolean isRight(int flags) {
            return (flags&0x2) != 0;
        }
        public static boolean isBottom(int flags) {
            return (flags&0x8) != 0;
        }

        public static boolean isCenterHorizontal(int flags) {
            return (flags&0x10) != 0;
        }

        public static boolean isCenterVertical(int flags) {
            return (flags&0x20) != 0;
        }
    }

    //For single line
    protected boolean singleLine = false;

    private boolean checkLink = CHECK_LINK;

    private ColorStateList textColor;
    private ArrayList<TextChangeListener> textChangeListeners = new ArrayList<>();
    private int currentColor;

    private OnClickListener clickListener; //Click handler
    private LinkClickListener linkListener; //Link handler
    private LongPressListener longPressListener; //Long press handler
    private DoubleTapListener doubleTapListener; //Double tap handler

    protected int maxHeight;
    protected int maxWidth;
    protected int minWidth;
    protected int minHeight;

    protected TextBlock layout;
    private String hint;
    protected TextBlock hintLayout;

    private GestureDetector gestureDetector;
    private SelectionController cursorController; //Controller handling cursor and selection

    protected OnFocusChangeListener focusListener;
    private TextMenu popupMenu;
    
    private EditableText builder;

    @SuppressLint("InlinedApi")
    public VerticalTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read first; the TypedArray stays open until every attribute is read and
        // is recycled only at the end of the constructor.
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.VerticalTextView, defStyle, 0);

        //Retrieve default styles
        textColor = a.getColorStateList(R.styleable.VerticalTextView_textColor);
        int linkColor = a.getColor(R.styleable.VerticalTextView_linkColor, LINK_COLOR);
        int linkHighlightColor = a.getColor(R.styleable.VerticalTextView_linkHighLightColor, HIGHLIGHT_COLOR);
        checkLink = a.getBoolean(R.styleable.VerticalTextView_checkLink, CHECK_LINK);
        // The fallback of 30 is in raw pixels, because getDimensionPixelSize does not scale a
        // default value.
        int textSize = a.getDimensionPixelSize(R.styleable.VerticalTextView_textSize, 30);
        String text = a.getString(R.styleable.VerticalTextView_text);

        //Retrieve layout styles
        maxHeight = a.getDimensionPixelOffset(R.styleable.VerticalTextView_maxHeight, Integer.MAX_VALUE);
        // Integer.MAX_VALUE means no upper bound. onMeasure clamps with Math.min, so this default
        // never shrinks the view.
        maxWidth = a.getDimensionPixelOffset(R.styleable.VerticalTextView_maxWidth, Integer.MAX_VALUE);
        int lineWidth = a.getDimensionPixelOffset(R.styleable.VerticalTextView_lineWidth, -1);
        minWidth = a.getDimensionPixelOffset(R.styleable.VerticalTextView_minWidth, 30);
        minHeight = a.getDimensionPixelOffset(R.styleable.VerticalTextView_minHeight, 0);

        //Retrieve one-line data
        int maxLine = a.getInt(R.styleable.VerticalTextView_maxLine, -1);
        // A maxLine of 1 also switches on truncation. The default of -1 is passed to the layout
        // unchanged.
        singleLine = maxLine == 1;

        int maxChars = a.getInt(R.styleable.VerticalTextView_maxChars, -1);

        //Intialize layout and builder
        layout = createLayout(this, 0, text, textSize);
        // The builder belongs to the layout just created, so it must be fetched after
        // createLayout. Every selection and edit call goes through it.
        builder = layout.getBuilder();
        builder.setMaxLength(maxChars);

        //Set font style.
        int font = a.getInt(R.styleable.VerticalTextView_font, -1);
        // -1 marks an absent font attribute; the FontLoader default index is used instead.
        if(font == -1) {
            //If no style set, use the default font index.
            font = FontLoader.getFontIndex();
        }
        Typeface typeface = FontLoader.createTypeface(context, font);
        if(typeface != null) {
            layout.setTypeface(typeface);
        }

        //Initialize all master settings
        layout.setPadding(getPaddingTop(), getPaddingBottom(), getPaddingLeft(), getPaddingRight());
        layout.setHighlightColor(linkHighlightColor);
        layout.setLinkColor(linkColor);
        layout.setTruncated(singleLine);
        layout.setMaxLines(maxLine);
        // -1 is the "not set" value, and in that case the layout keeps its own line height.
        if(lineWidth != -1) {
            layout.setLineHeight(lineWidth);
        }

        //Set gravity style
        int gravity = a.getInt(R.styleable.VerticalTextView_gravity, 0x05);
        // The text colour is applied before setText so the first draw already uses the resolved
        // colour.
        setTextColor(textColor);
        setText(text);
        setAlign(gravity);
        setCheckLink(checkLink);

        // Only editable subclasses get focus handling, the popup menu, the cursor controller and a
        // hint layout. Read-only views keep those fields null, and several methods below check for
        // null because of this.
        if(getDefaultEditable()) {
            // Don't check for links when editing is enabled
            layout.setMarkupEnabled(false);
            hint = a.getString(R.styleable.VerticalTextView_hint);
            setFocusable(true);
            setFocusableInTouchMode(true);
            setClickable(true);

            //Initiate controller for handling context popup
            popupMenu = new TextMenu(context);
            popupMenu.setListener(this);
            setOnFocusChangeListener(this);

            //Initialize detector and controller
            gestureDetector = new GestureDetector(context,new EditableGestureListener());
            cursorController = new SelectionController(this);
            // The cursor is as wide as one line of the layout, so it spans a whole column of
            // vertical text.
            cursorController.setCursorWidth(layout.getLineHeight());
            ViewTreeObserver observer = getViewTreeObserver();
            if(observer != null) {
                observer.addOnTouchModeChangeListener(cursorController);
            }

            //Initialize default hint colour
            int hintColor = a.getColor(R.styleable.VerticalTextView_hintColor, HINT_COLOR);
            // The hint gets its own layout with the same size, typeface and padding, so it
            // measures and draws like real text.
            hintLayout = new TextBlock(this, 0, hint, textSize);
            hintLayout.getPaint().setColor(hintColor);
            if(typeface != null) {
                hintLayout.setTypeface(typeface);
            }
            hintLayout.setPadding(getPaddingTop(), getPaddingBottom(), getPaddingLeft(), getPaddingRight());
            setHint(hint);
        } else {
            gestureDetector = new GestureDetector(context, new ReadOnlyGestureListener());
        }

        // A software layer is set only on API 15 and API 16. All other versions keep the default
        // layer type.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            setLayerType(LAYER_TYPE_SOFTWARE, layout.getPaint());
        }

        //Init emoji cache for later use
        EmojiCache.getInstance(context);
        // Recycled last, after every attribute read above.
        a.recycle();
    }

    public VerticalTextView(Context context) {
        this(context, null);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Enables or disables link checking in the layout.
     */
    public void setCheckLink(boolean checkLink) {
        this.checkLink = checkLink;
        // Called from the constructor after the editable check too, so an editable view ends up
        // with whatever checkLink was configured.
        layout.setMarkupEnabled(this.checkLink);
    }

    /**
     * Creates text layout
     */
    protected TextBlock createLayout(VerticalTextView textView, int widthMeasure, String text, float textSize) {
        return new TextBlock(textView, widthMeasure, text, textSize);
    }

    /**
     * Sets text gravity.
     */
    public void setAlign(int alignment) {
        layout.setGravity(alignment);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean handled = false;
        // Editable views always take touches, read-only ones only while a listener waits for them.
        if((this.clickListener != null) || (this.linkListener != null) || (this.longPressListener != null)
                || (this.doubleTapListener != null) || getDefaultEditable()) {
            // Keeps the framework's press state in step. Its return value is ignored, so only the
            // detector decides whether the event is handled.
            super.onTouchEvent(motionEvent);
            handled = gestureDetector.onTouchEvent(motionEvent);
        }
        return handled;
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener listener) {
        // Clickability is turned on so the view is a touch target. The listener is stored here and
        // called by the gesture listeners, not by View's own click handling.
        if(!isClickable()) {
            setClickable(true);
        }
        clickListener = listener;
    }

    /**
     * Whether this view is editable. Subclasses override this to enable editing.
     */
    protected boolean getDefaultEditable() {
        return false;
    }

    /**
     * Translate offset to layout offset relative to text block.
     */
    private TextPoint toContentOffset(TextPoint position) {
        // Touch coordinates are relative to the view. Adding the horizontal scroll turns them into
        // a position inside the scrolled text block. The point passed in is changed in place and
        // returned.
        float contentOffsetX = position.getX() + Math.abs(getScrollX());
        position.setX(contentOffsetX);
        return position;
    }

    /**
     * Sets the size of text in the layout.
     */
    public void setTextSize(float textSize) {
        boolean updated = false;
        // A redraw is requested only when the layout reports that the size actually changed.
        if(layout.setTextSize(textSize)) {
            updated=true;
        }
        if(updated) {
            invalidate();
        }
    }

    /**
     * Get text paint reference for direct modifications.
     */
    public TextPaint getTextPaint() {
        return layout.getPaint();
    }

    /**
     * Get text size from layout.
     */
    public float getTextSize() {
        return layout.getTextSize();
    }

    /**
     * Set the text of the layout.
     */
    public void setText(String newText) {
        // invalidate and requestLayout are called here, so notifyTextChanged is told not to repeat
        // them.
        layout.setText(newText);
        invalidate();
        requestLayout();

        //Notify on text changed
        notifyTextChanged(false);

        //Move cursor to the end of text
        if(getDefaultEditable()) {
            // After setText the cursor sits after the last character, or at 0 for null or empty
            // text.
            if(!TextUtils.isEmpty(newText)) {
                setSelectionStart(newText.length());
            } else {
                setSelectionStart(0);
            }
        }
    }

    /**
     * Set hint text, show hint if text is empty.
     */
    public void setHint(String hintText) {
        // A null hint is ignored and the previous hint is kept. A relayout is requested only while
        // the hint is actually the visible content.
        if(hintText != null) {
            hint = hintText;
            //The hint layout only exists for editable views
            if(hintLayout != null) {
                hintLayout.setText(hint);
                if(TextUtils.isEmpty(layout.getText())) {
                    invalidate();
                    requestLayout();
                }
            }
        }
    }

    /**
     * Sets what color to use for displayed text.
     */
    public void setTextColor(int textColor) {
        this.textColor = ColorStateList.valueOf(textColor);
        updateTextColor();
    }

    /**
     * Sets color to use for displayed text.
     */
    public void setTextColor(ColorStateList textColor) {
        // A null list falls back to colour 0, which is fully transparent.
        this.textColor = textColor == null ? ColorStateList.valueOf(Color.TRANSPARENT) : textColor;
        updateTextColor();
    }

    /**
     * Sets background colour for each text character.
     */
    public void setTextBackgroundColor(int color) {
        boolean updated = layout.setBackgroundColor(color);

        if(updated) {
            invalidate();
        }
    }

    /**
     * Applies the text color for the current drawable state.
     */
    private void updateTextColor() {
        // Colour 0 is used when no state in the list matches. Nothing is redrawn unless the
        // resolved colour differs from the last applied one.
        int curColor = textColor.getColorForState(getDrawableState(), Color.TRANSPARENT);
        if (curColor != currentColor) {
            currentColor = curColor;
            layout.getPaint().setColor(currentColor);
            invalidate();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only stateful colour lists can resolve to a different colour when the drawable state
        // changes.
        if (textColor != null && textColor.isStateful()) {
            updateTextColor();
        }
    }

    /**
     * Gets text from layout.
     */
    public CharSequence getText() {
        return layout.getText();
    }

    /**
     * Gets the number of lines in the layout.
     */
    public int getLineCount() {
        return layout.lineCount();
    }

    /**
     * Returns the text layout, or the hint layout when there is no text.
     */
    private TextBlock getCurrentLayout() {
        TextBlock currentLayout = layout;

        // Measurement falls back to the hint when the text is null or empty, as onDraw does.
        if(!TextUtils.isEmpty(layout.getText())) {
            currentLayout = layout;
        } else if((hintLayout != null) && hintLayout.getText() != null) {
            currentLayout = hintLayout;
        }

        return currentLayout;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Text runs vertically, so the layout's width extent becomes the view's height, and the
        // extent across its lines becomes the view's width.
        int actualWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = -1;

        int height = -1;

        TextBlock currentLayout = getCurrentLayout();

        //Calculate layout height by mode
        if(heightMode == MeasureSpec.EXACTLY) {
            height = parentHeight;
        } else if(heightMode == MeasureSpec.AT_MOST) {
            // For example, content measuring 1200 with a parent limit of 800 gives a height of
            // 800. maxHeight caps it further only when it is smaller.
            height = currentLayout.measureWidth();
            height = Math.min(height, parentHeight);
            height = Math.min(maxHeight, height);
        } else {
            height = currentLayout.measureWidth();
            height = Math.min(maxHeight, height);
        }

        //Calculate layout every time height changes
        width = currentLayout.measure(height);

        //In case of wrapping mode, use actual content height
        if(heightMode == MeasureSpec.AT_MOST) {
            // After the layout has been split into lines, the height shrinks to the content's real
            // extent. Content measuring 300 in a limit of 800 gives 300.
            height = Math.min(height, currentLayout.getContentWidth());
        }

        //Apply measured height
        currentLayout.setSize(height);

        //Calculate width by mode
        if(widthMode == MeasureSpec.EXACTLY) {
            // An exact width ignores the content. AT_MOST only caps the width the layout asked
            // for.
            width = actualWidth;
        } else if(widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, actualWidth);
        }

        //Clamp width to the configured bounds
        if(minWidth != -1) {
            // -1 switches off this bound. With the default of 30, content only 12 wide is still
            // measured as 30.
            width = Math.max(minWidth, width);
        }

        if(maxWidth != -1) {
            width = Math.min(maxWidth, width);
        }

        //Set width extra space if available
        currentLayout.setViewWidth(width);

        // The hint or text layout has already been given the final height and the extra width it
        // may use.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(!TextUtils.isEmpty(layout.getText())) {
            // The hint is drawn only when there is no text and a hint was set. The cursor is drawn
            // after the text so it stays on top.
            layout.draw(canvas);
        } else if((hintLayout != null) && (hint != null)) {
            hintLayout.draw(canvas);
        }

        if(cursorController!= null) {
            cursorController.drawCursor(canvas);
        }
    }

    /**
     * Get cursor origin from layout, helping the controller with the initial position.
     */
    public TextPoint getCursorInitPosition() {
        if(layout!= null) {
            return layout.getOrigin();
        }

        return new TextPoint();
    }

    /**
     * Set max character allowed in builder.
     */
    public void setMaxChar(int maxChar) {
        if(builder != null) {
            builder.setMaxLength(maxChar);
        }
    }

    /**
     * Modifies typeface used in layout.
     */
    public void setTypeface(Typeface typeface) {
        setTypefaceStyle(typeface, Typeface.NORMAL);
    }

    /**
     * Modifies typeface and style used in layout.
     */
    public void setTypefaceStyle(Typeface typeface, int typefaceStyle) {
        layout.setTypeface(Typeface.create(typeface, typefaceStyle));
        if(hintLayout != null) {
            hintLayout.setTypeface(Typeface.create(typeface, typefaceStyle));
        }
        invalidate();
    }

    public int getSelectionStart() {
        return builder.getCursorIndex();
    }

    public int getSelectionEnd() {
        return builder.getAnchorIndex();
    }

    public void setSelectionStart(int cursor) {
        // A negative cursor is clamped to 0. The controller is moved only in editable views, where
        // it exists.
        if(cursor < 0) {
            cursor = 0;
        }

        builder.setCursor(cursor);
        if(cursorController != null) {
            moveCursorTo(cursor, false);
        }
    }

    public void setSelectionEnd(int anchor) {
        //Clear selected text if end offset reaches the start
        if(anchor == builder.getCursorIndex()) {
            clearSelection();
        } else {
            builder.setAnchor(anchor);
            // Only editable views have a controller to scroll to.
            if(cursorController != null) {
                int anchorPos = cursorController.getEndPosition().getIntX();
                ensureRangeVisible(anchorPos, anchorPos+cursorController.getCursorWidth());
            }
        }
    }

    public void selectRange(int first, int second) {
        // Only the lower end is clamped. The upper end is passed on as given.
        if(first < 0) {
            first = 0;
        }

        builder.setSelection(first, second);
    }

    public void clearSelection() {
        builder.clearRawSelection();
    }

    /**
     * Gets character offset for the character closest to the specified position.
     */
    public int getOffsetForPosition(TextPoint position) {
        return layout.getCharIndex(position);
    }

    /**
     * Gets the local position of the specified character offset.
     */
    public TextPoint getPositionForOffset(int offset) {
        return layout.getCharPosition(offset);
    }

    public void onTextChanged(String text) {
        // Typed text replaces the current selection, or is inserted at the cursor when nothing is
        // selected.
        if(builder.hasSelection()) {
            int cursor = getSelectionStart();
            int anchor = getSelectionEnd();

            replaceRange(cursor, anchor, text);
            cursorController.hideSelectionControls();
        } else {
            insertTextAt(getSelectionStart(), text);
        }
    }

    public void insertTextAt(int offset, String text) {
        int newOffset = builder.insertText(offset, text);
        notifyTextChanged(true);
        moveCursorTo(newOffset, true);
    }

    public void deleteAtCursor() {
        int cursor = getSelectionStart();

        if(builder.hasSelection()) {
            deleteRange(cursor, getSelectionEnd());
            cursorController.hideSelectionControls();
        } else {
            deleteCharBefore(cursor);
        }
    }

    public void deleteCharBefore(int cursor) {
        // At offset 0 there is nothing before the cursor, so nothing is deleted. Otherwise the
        // range starts at the boundary the builder reports, not simply at cursor - 1.
        if(cursor > 0) {
            int deletionStart = builder.findPreviousBoundary(cursor);
            deleteRange(deletionStart, cursor);
        }
    }

    public void deleteRange(int start, int end) {
        int newOffset = builder.deleteText(start, end);
        notifyTextChanged(true);
        moveCursorTo(newOffset, true);
    }

    /**
     * Replace section of text from buffer and refresh layout.
     */
    private void replaceRange(int start, int end, String newText) {
        int newOffset = builder.replaceText(start, end, newText);
        notifyTextChanged(true);
        moveCursorTo(newOffset, true);
    }

    /**
     * Move cursor controller to chosen offset.
     */
    private void moveCursorTo(int offset, boolean shouldHideCursor) {
        // After an edit the controller is moved first, so the position it reports is the new one
        // before the view scrolls to show it.
        cursorController.moveCursor(offset);
        if(shouldHideCursor) {
            cursorController.hideSelectionControls();
        }

        int cursorX = cursorController.getCursorPosition().getIntX();
        ensureRangeVisible(cursorX, cursorX+cursorController.getCursorWidth());
    }

    /**
     * Make sure that point is always visible by scrolling the text block.
     */
    private void ensureRangeVisible(int start, int end) {
        //Measure layout height
        int layoutHeight = layout.getContentHeight();
        // start and end are x positions in content coordinates. They are compared after
        // subtracting the current scroll, and only the x axis is tested.
        int curScrollX = getScrollX();

        //Create visible boundary
        Rect visibleBounds = new Rect(0,0, getMeasuredWidth(), getMeasuredHeight());

        //Don't scroll if width and height are empty
        if((visibleBounds.width() == 0) && (visibleBounds.height() == 0)) {
            // Nothing is scrolled before the view has been measured.
            return;
        }

        // When the whole text block fits across the view, the view always returns to scroll 0.
        if(visibleBounds.width() > layoutHeight) {
            //Scroll to start if content block is smaller than view
            scrollToX(0);
        } else {
            //Map anchor position to scroll range
            boolean endVisible = visibleBounds.contains(end-curScrollX, 0);

            //Map cursor position to scroll range
            boolean startVisible = visibleBounds.contains(start-curScrollX, 0);

            if(!endVisible) {
                //Scroll forward
                if(layoutHeight > visibleBounds.width()) {
                    // Aligns end with the right edge, inside the right padding. For example, end
                    // 500, width 400 and padding 10 give a scroll of 110, so end appears at 390.
                    int scrollPos = end-visibleBounds.width()+getPaddingRight();

                    scrollToX(scrollPos);
                }
            } else if(!startVisible) {
                //Scroll back
                int scrollPos = 0;
                if(layoutHeight > visibleBounds.width()){
                    // This is based on end, not start, and is clamped to 0 by scrollToX when it
                    // comes out negative.
                    scrollPos = end-getPaddingRight()-visibleBounds.width();
                }

                scrollToX(scrollPos);
            }
        }
    }

    private void scrollToX(int position) {
        // The scroll never goes below 0. There is no upper clamp here.
        if(position < 0) {
            scrollTo(0, 0);
        } else {
            scrollTo(position, 0);
        }
    }

    /**
     * Notifies all listeners on text changed event
     */
    private void notifyTextChanged(boolean invalidate) {
        // Only editable views notify listeners. A null text is reported as an empty string, and
        // null entries in the list are skipped.
        if(getDefaultEditable()) {
            CharSequence newText = getText();

            for (TextChangeListener listener : textChangeListeners) {
                //Validate listener first before passing
                if (listener != null) {
                    listener.onTextChanged(newText == null ? "" : newText.toString());
                }

            }
        }

        //Refresh layout if necessary
        if(invalidate) {
            invalidate();
            requestLayout();
        }
    }

    /**
     * Registers a listener to be notified on text changes.
     */
    public void addTextChangeListener(TextChangeListener editorListener) {
        textChangeListeners.add(editorListener);
    }

    /**
     * Gets cursor position.
     */
    public int getCursorPosition() {
        if(cursorController != null) {
            //Subtracting scroll amount for cursors after scrolling
            return cursorController.getCursorPosition().getIntX()-getScrollX();
        }

        return 0;
    }

    /**
     * Gets cursor width
     */
    public int getCursorWidth() {
        return cursorController != null ? cursorController.getCursorWidth() : 0;
    }

    /**
     * Sets max line allowed.
     */
    public void setMaxLine(int maxLine) {
        layout.setMaxLines(maxLine);
        requestLayout();
    }

    /**
     * Hides the selection controls.
     */
    public void hideCursor() {
        if(cursorController != null) {
            cursorController.hideSelectionControls();
        }
    }

    /**
     * Sets how much space between lines in text buffer.
     */
    public void setLineSpace(float lineSpacing) {
        layout.setLineSpacing(lineSpacing);
        invalidate();
        requestLayout();
    }

    /**
     * Shows the context menu at the given window position.
     */
    public void showTextMenu(float startX, float startY) {
        if(popupMenu != null) {
            // Copy and Cut are offered only while text is selected, and Paste only while the
            // clipboard holds a clip.
            if(builder.hasSelection()) {
                popupMenu.setCopyVisible(true);
                popupMenu.setCutVisible(true);
            } else {
                popupMenu.setCopyVisible(false);
                popupMenu.setCutVisible(false);
            }

            if(ClipboardHelper.getInstance(getContext()).hasClip()) {
                popupMenu.setPasteVisible(true);
            } else {
                popupMenu.setPasteVisible(false);
            }

            // The coordinates are window positions, so callers add the view's location in the
            // window.
            popupMenu.showAtLocation(this, Gravity.NO_GRAVITY, (int) startX, (int) startY);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(cursorController != null) {
            // Losing focus stops blinking, hides the cursor and handles, and drops any selection.
            if(hasFocus) {
                cursorController.setBlinkEnabled(true);
                cursorController.showCursor();
            } else {
                cursorController.setBlinkEnabled(false);
                cursorController.hideCursor();
                cursorController.hideSelectionControls();

                //Clear all selections
                clearSelection();
            }
        }

        if(focusListener != null) {
            focusListener.onFocusChange(v, hasFocus);
        }
    }

    /**
     * Add a listener to be notified of any focus changes.
     */
    public void addOnFocusChangeListener(OnFocusChangeListener changeListener) {
        // Only one listener is held. A later call replaces the earlier one.
        focusListener = changeListener;
    }

    @Override
    public void onMenuItemSelected(MenuAction action) {
        // Read once before any action runs, so an action that changes the selection still follows
        // the state at the moment the menu was used.
        boolean hasSelection = builder.hasSelection();

        if(action == MenuAction.Select) {
            //Select word under position
            if(!hasSelection && (cursorController != null) && (getText() != null)) {
                int offset = layout.getCharIndex(cursorController.getCursorPosition());
                int[] selection = layout.findWordBounds(offset);
                cursorController.selectRange(selection[0], selection[1]);
                selectRange(selection[0], selection[1]);
            }
        }

        if(action == MenuAction.Copy) {
            //Copy to clipboard
            if(hasSelection) {
                // Without a selection, Copy puts the whole text on the clipboard.
                ClipboardHelper.getInstance(getContext()).copyText(builder.getSelectedText().toString());
            } else {
                ClipboardHelper.getInstance(getContext()).copyText(getText().toString());
            }

            cursorController.hideSelectionControls();
        }

        if(action == MenuAction.Cut) {
            // Cut without a selection copies and deletes nothing; it only hides the handles.
            if(hasSelection) {
                ClipboardHelper.getInstance(getContext()).copyText(builder.getSelectedText().toString());
                deleteRange(getSelectionStart(), getSelectionEnd());
            }

            //Clear selection
            cursorController.hideSelectionControls();
        }

        if(action == MenuAction.SelectAll) {
            //Select entire text
            builder.selectAll();
            invalidate();

            //Select all text on cursor
            if((cursorController != null) && builder.hasSelection()) {
                cursorController.selectRange(getSelectionStart(), getSelectionEnd());
            }
        }

        if(action == MenuAction.Paste) {
            String pasteData = ClipboardHelper.getInstance(getContext()).pasteText();
            //Replace selected text with clipboard data
            if(hasSelection && !pasteData.isEmpty()) {
                // Pasted text replaces the selection. Without a selection, or with nothing to
                // paste, it goes in at the cursor.
                replaceRange(getSelectionStart(), getSelectionEnd(), pasteData);
            } else {
                //Insert the clipped text from the current cursor position
                insertTextAt(getSelectionStart(), pasteData);
            }

            //Hide all selections on paste
            cursorController.hideSelectionControls();
        }

    }


    public interface TextChangeListener {
        public void onTextChanged(String newText);
    }

    private class EditableGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event keeps the rest of the gesture flowing to this
            // detector.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            boolean actionHandled = false;
            //Hide selection controls if they are already shown
            if(cursorController.isStartHandleShown()) {
                cursorController.hideSelectionControls();
                actionHandled = true;
            } else {
                //Move cursor (this also shows it)
                TextPoint contentOffset = toContentOffset(new TextPoint(e.getX(), e.getY()));
                int characterOffset = layout.getCharIndex(contentOffset);
                moveCursorTo(characterOffset, true);

                //Start selection
                builder.setCursor(characterOffset);

                //Perform click after positioning cursor
                if(clickListener != null) {
                    // The click listener runs after the cursor has moved, so it sees the new
                    // cursor position.
                    clickListener.onClick(VerticalTextView.this);
                }

                actionHandled = true;
            }

            return actionHandled;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            cursorController.setHandlesVisible(true);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int[] currentLocationInWindow = new int[2];
            getLocationInWindow(currentLocationInWindow);

            //Show context menu at the pressed character
            int currentOffset = layout.getCharIndex(new TextPoint(e.getX(), e.getY()));
            TextPoint currentPos = layout.getCharPosition(currentOffset);
            // The menu is placed to the right of the pressed character, offset by one cursor
            // width, in window coordinates.
            showTextMenu(
                    currentLocationInWindow[0] + currentPos.getX()
                            + cursorController.getCursorWidth(),
                    currentLocationInWindow[1] + currentPos.getY());

            // A long press with no selection also places the cursor as a single tap would.
            if(!builder.hasSelection()) {
                onSingleTapConfirmed(e);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous x minus the current x, so dragging left gives a positive
            // value and scrolls forward.
            int targetScroll = (int) (getScrollX() + distanceX);
            // A drag that would leave the range 0 to the content extent minus the view width is
            // ignored entirely, not clamped.
            if((targetScroll >= 0) && (targetScroll <= getMaxScrollX() - getMeasuredWidth()) ) {
                scrollBy((int) distanceX, 0);
            }

            return true;
        }

        private int getMaxScrollX() {
            return layout.measureHeight();
        }
    }

    private class ReadOnlyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            //Check for links nearby by default
            layout.updateHighlight(new TextPoint(e.getX(), e.getY()), true);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            boolean handled = false;

            // A highlighted link takes priority over the plain click listener, and the highlight
            // is cleared after dispatch.
            if((layout.getHighlight() != null) && (linkListener != null)) {
                linkListener.onLinkClick(layout.getHighlight());
                layout.updateHighlight(null, false);
                handled = true;
            } else if(clickListener != null) {
                clickListener.onClick(VerticalTextView.this);
                handled = true;
            }

            return handled;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            boolean handledDoubleTap = false;

            //Clear any selection
            layout.updateHighlight(null, false);

            if(doubleTapListener != null) {
                doubleTapListener.onDoubleTap(VerticalTextView.this);
                handledDoubleTap = true;
            }

            return handledDoubleTap;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // The same priority applies as for a tap: link first, then the long press listener.
            if((layout.getHighlight() != null) && (linkListener != null)) {
                linkListener.onLinkLongPress(layout.getHighlight());
                layout.updateHighlight(null, false);
            } else {
                if(longPressListener != null) {
                    longPressListener.onLongPress(VerticalTextView.this);
                }
            }
        }
    }


    /**
     * Interface for handling double tapping.
     */
    public interface DoubleTapListener {
        void onDoubleTap(VerticalTextView ctrl);
    }

    /**
     * Interface for detecting long taps.
     */
    public interface LongPressListener {
        /**
         * Long press triggered.
         */
        void onLongPress(VerticalTextView ctrl);
    }
}
