/*
 * Draws a blinking text cursor for a VerticalTextView and drives two CursorHandle popups that mark
 * a selection. Positions come from textView.getPositionForOffset. drawCursor paints a bar
 * cursorWidth wide and 3 px tall with a shared paint, and a Handler re-runs CursorBlinker every
 * 500 ms, which flips that paint between cursorColor and transparent and redraws only a small
 * rectangle around the cursor. selectRange and setHandlesVisible stop blinking and show the
 * handles. Handle drags go through updateSelection, which writes an ordered start and end to the
 * view. hideSelectionControls dismisses both handles, restarts blinking and clears the view's
 * selection.
 */
package com.solranor.advancedtextview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

public class SelectionController implements ViewTreeObserver.OnTouchModeChangeListener{

    /**
     * One paint serves drawing, blinking and hiding, so its current color alone decides whether
     * the bar appears.
     */
    private Paint paint;
    private int cursorWidth;
    private int cursorColor = Color.parseColor("#4297ff");
    private int hiddenColor = Color.TRANSPARENT;
    /**
     * Screen point of the cursor bar and of the selection start; endPosition holds the selection
     * end.
     */
    private TextBlock.TextPoint cursorPosition;

    private VerticalTextView textView;
    private CursorHandle startHandle;
    private CursorHandle endHandle;
    private TextBlock.TextPoint endPosition;

    private boolean blinkEnabled = true;
    private boolean cursorVisible = true;
    private Handler handler;
    private CursorBlinker blinker;

    /**
     * Set on the end handle in selectRange. updateSelection orders the two indexes, so dragging
     * either handle past the other still gives start <= end.
     */
    private CursorHandle.PositionChangeListener positionListener = new CursorHandle.PositionChangeListener() {
        @Override
        public void onIndexChanged(int index) {
            endPosition = textView.getPositionForOffset(index);
            int start = startHandle.getCurrentIndex();
            updateSelection(start, index);
        }
    };

    /**
     * Dismissing the start handle's popup runs hideSelectionControls, so closing it ends selection
     * mode as a whole.
     */
    public SelectionController(VerticalTextView view) {
        this.textView = view;

        paint = new Paint();
        paint.setAntiAlias(true);

        handler = new Handler();
        blinker = new CursorBlinker();

        cursorPosition = textView.getCursorInitPosition();

        startHandle = new CursorHandle(textView, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideSelectionControls();
            }
        });

        startHandle.setPositionChangeListener(new CursorHandle.PositionChangeListener() {
            @Override
            public void onIndexChanged(int index) {
                cursorPosition = textView.getPositionForOffset(index);
                // While the end handle shows, the range is ordered against it; otherwise -1 marks
                // "no end", so only the selection start moves.
                updateSelection(index, isEndHandleShown() ? endHandle.getCurrentIndex() : -1);
            }
        });
    }


    /**
     * Invalidates the area at the old position before moving, so the bar left there is erased on
     * the next draw.
     */
    public void moveCursor(int offset) {
        textView.invalidate(getCursorRect(cursorPosition));
        cursorPosition = textView.getPositionForOffset(offset);
    }

    public void setCursorWidth(int width) {
        cursorWidth = width;
    }

    /**
     * The bar is drawn even when the paint is transparent. A blinker stopped by showCursorSteady
     * restarts here on the next draw.
     */
    public void drawCursor(Canvas canvas) {
        if (cursorVisible) {
            final float x = cursorPosition.getX();
            final float top = cursorPosition.getY();
            final float bottom = top + 3;

            canvas.drawRect(x, top, x + cursorWidth, bottom, paint);
            if (!blinker.isBlinkOn()) {
                startBlink();
            }
        }
    }

    public TextBlock.TextPoint getCursorPosition() {
        return cursorPosition;
    }

    public void startBlink() {
        blinker.start();
    }

    /**
     * Stopping the blinker first keeps a pending toggle from switching the color back.
     */
    public void showCursorSteady() {
        blinker.stop();
        paint.setColor(cursorColor);
    }

    /**
     * hideSelectionControls calls startBlink again, but cursorVisible is false, so drawCursor
     * paints nothing until showCursor.
     */
    public void hideCursor() {
        showCursorSteady();
        cursorVisible = false;
        paint.setColor(hiddenColor);
        textView.invalidate(getCursorRect(cursorPosition));
        hideSelectionControls();
        if (startHandle.isShowing()) {
            startHandle.dismiss();
        }
        textView.invalidate();
    }

    public void showCursor() {
        cursorVisible = true;
        paint.setColor(cursorColor);
        startBlink();
    }

    public boolean isStartHandleShown() {
        return startHandle.isShowing();
    }

    public TextBlock.TextPoint getEndPosition() {
        return endPosition;
    }

    public boolean isBlinkEnabled() {
        return blinkEnabled;
    }

    public void setBlinkEnabled(boolean enable) {
        blinkEnabled = enable;
    }

    /**
     * Read and flipped only by toggleBlink; CursorBlinker's field of the same name is separate and
     * records whether the blinker is running.
     */
    private boolean blinkOn = false;

    // toggles the cursor color every 500 ms while blinking is enabled
    private class CursorBlinker implements Runnable {

        private boolean stopped;
        private boolean blinkOn = false;

        /**
         * Removing pending callbacks before posting keeps at most one queued run. When blinking is
         * disabled, nothing is posted and the loop ends until start is called.
         */
        @Override
        public void run() {
            if (!stopped) {
                handler.removeCallbacks(this);
                if (isBlinkEnabled()) {
                    handler.postAtTime(this, SystemClock.uptimeMillis() + 500);
                    toggleBlink();
                    blinkOn = true;
                }
            }
        }

        public boolean isBlinkOn() {
            return blinkOn;
        }

        void stop() {
            if (!stopped) {
                handler.removeCallbacks(this);
                stopped = true;
                blinkOn = false;
            }
        }

        /**
         * Sets blinkOn before run, so isBlinkOn is true even when run posts nothing because
         * blinking is disabled.
         */
        void start() {
            stopped = false;
            blinkOn = true;
            run();
        }
    }

    /**
     * Each call swaps the color and redraws only the cursor area, so two calls make one full blink
     * of about a second.
     */
    private void toggleBlink() {
        if(blinkOn) {
            paint.setColor(hiddenColor);
        }
        else {
            paint.setColor(cursorColor);
        }
        textView.invalidate(getCursorRect(cursorPosition));
        blinkOn = !blinkOn;
    }

    /**
     * Pads the bar by 10 px on each side; the 3 px bar height fits inside the 10 px below its top.
     */
    private Rect getCursorRect(TextBlock.TextPoint pos) {
        return new Rect(
                pos.getIntX() - 10,
                pos.getIntY() - 10,
                pos.getIntX() + cursorWidth + 10,
                pos.getIntY() + 10);
    }

    public void setHandlesVisible(boolean show) {
        // A call with true while the handle is already showing leaves it showing.
        if (show && !startHandle.isShowing()) {
            showCursorSteady();
            showStartHandle();
        } else if (!show) {
            startHandle.dismiss();
        }
    }

    /**
     * An empty range changes nothing. The end handle is made once with no dismiss listener. A
     * start handle that is already showing keeps its place.
     */
    public void selectRange(int start, int end) {
        if (start == end) {
            return;
        }
        setBlinkEnabled(false);
        clearHighlight();

        if (endHandle == null) {
            endHandle = new CursorHandle(textView, null);
        }

        if (!startHandle.isShowing()) {
            startHandle.show(start);
        }
        endHandle.setPositionChangeListener(positionListener);
        endHandle.show(end);
        cursorPosition = textView.getPositionForOffset(start);
        endPosition = textView.getPositionForOffset(end);
    }

    /**
     * Takes its index from the view's current selection start rather than the cursor field.
     */
    private void showStartHandle() {
        setBlinkEnabled(false);
        clearHighlight();
        int selectionStart = textView.getSelectionStart();
        startHandle.show(selectionStart);
    }

    private void clearHighlight() {
        paint.setColor(hiddenColor);
        textView.invalidate(getCursorRect(cursorPosition));
    }

    /**
     * Turns blinking back on before startBlink; with blinking off, run would post nothing.
     */
    public void hideSelectionControls() {
        setBlinkEnabled(true);
        if (startHandle.isShowing()) {
            startHandle.dismiss();
        }
        if (isEndHandleShown()) {
            endHandle.dismiss();
        }
        startBlink();

        textView.clearSelection();
    }

    private boolean isEndHandleShown() {
        return endHandle != null && endHandle.isShowing();
    }

    /**
     * Only the start handle hears touch mode changes.
     */
    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        startHandle.onTouchModeChanged(isInTouchMode);
    }

    public int getCursorWidth() {
        return cursorWidth;
    }

    /**
     * -1 marks a missing end: only the start is written and no full redraw is asked for.
     */
    private void updateSelection(int start, int end) {
        if (end != -1) {
            textView.setSelectionStart(Math.min(start, end));
            textView.setSelectionEnd(Math.max(start, end));
            textView.invalidate();
        } else {
            textView.setSelectionStart(start);
        }
    }
}
