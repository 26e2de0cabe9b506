/*
 * Shows a draggable cursor handle for a VerticalTextView inside a PopupWindow and keeps it tied to
 * a character index. show places the popup at the point of a given index, which computeLocation
 * turns into window coordinates. Dragging goes through onTouchEvent, which turns raw touch
 * coordinates into a point; moveTo maps that point back to an index, moves the popup and informs
 * the PositionChangeListener. moveTo and updatePopupPosition do nothing unless the popup is
 * showing, so show must come first. The handle hides through dismiss or when the view leaves touch
 * mode.
 */
package com.solranor.advancedtextview;

import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.solranor.R;

/**
 * 光标拖动处理，使用PopWindow实现
 */
public class CursorHandle extends FrameLayout implements ViewTreeObserver.OnTouchModeChangeListener {

    private PopupWindow popupWindow;
    private VerticalTextView textView;
    /**
     * Set on ACTION_DOWN to the touch point inside the handle plus the text view's window
     * location, then subtracted from the raw coordinates on every move.
     */
    int touchOffsetX;
    int touchOffsetY;
    int positionX;
    int positionY;
    /**
     * Character index the handle marks; show and moveTo set it, dismiss leaves it unchanged.
     */
    private int currentIndex;
    private int yOffset;
    private int offsetX;
    private PositionChangeListener positionChangeListener;
    /**
     * A single point reused for every move and returned by getPosition, so callers holding it see
     * later drags.
     */
    private TextBlock.TextPoint position = new TextBlock.TextPoint();

    public interface PositionChangeListener {
        void onIndexChanged(int newIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public CursorHandle(VerticalTextView tv, @Nullable PopupWindow.OnDismissListener listener) {
        super(tv.getContext());
        LayoutInflater.from(tv.getContext()).inflate(R.layout.text_cursor_handle, this);
        // Shift the handle up by half of its 40dp size
        yOffset = -(int) ((getContext().getResources().getDisplayMetrics().density * 40.0F + 0.5F) / 2.0F);
        textView = tv;
        popupWindow = new PopupWindow(this);
        popupWindow.setClippingEnabled(false);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.setOnDismissListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = (int) event.getX();
                touchOffsetY = (int) event.getY();
                int[] parentLocation = new int[2];
                this.textView.getLocationInWindow(parentLocation);
                touchOffsetX += parentLocation[0];
                touchOffsetY += parentLocation[1];
                break;

            case MotionEvent.ACTION_MOVE:

                // Raw screen coordinates minus the down-time offset give the drag point that
                // moveTo maps back to an index.
                positionX = (int) event.getRawX() - touchOffsetX;
                positionY = (int) event.getRawY() - touchOffsetY;

                position.setX(positionX);
                position.setY(positionY);

                moveTo(position);

                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning true for every action keeps the MOVE and UP events of the same gesture coming
        // to this handle.
        return true;
    }

    /**
     * @return true if the handle is showing, false if the handle is dismissed
     */
    public boolean isShowing() {
        return  this.popupWindow.isShowing();
    }

    private void updatePopupPosition(int pos) {
        if (isShowing()) {
            final TextBlock.TextPoint textPosition = this.textView.getPositionForOffset(pos);
            int[] loc = computeLocation(textPosition);
            // -1 keeps the current width and height
            this.popupWindow.update(loc[0], loc[1], -1, -1, true);
        }
    }

    private int[] computeLocation(TextBlock.TextPoint textPosition) {
        int[] loc = new int[2];
        this.textView.getLocationInWindow(loc);
        // Subtracting the horizontal scroll turns the content x of the text point into the x
        // position currently on screen.
        int scrollX = this.textView.getScrollX();
        loc[0] = loc[0] + offsetX - scrollX + textPosition.getIntX();
        loc[1] = loc[1] + yOffset + textPosition.getIntY();
        return loc;
    }

    public TextBlock.TextPoint getPosition() {
        return position;
    }

    public void setPositionChangeListener(PositionChangeListener listener) {
        this.positionChangeListener = listener;
    }

    private void notifyPositionChanged() {
        if (this.positionChangeListener != null) {
            this.positionChangeListener.onIndexChanged(this.currentIndex);
        }
    }

    public void show(int pos) {

        int[] loc = computeLocation(this.textView.getPositionForOffset(pos));

        if (isShowing()) {
            this.popupWindow.update(loc[0], loc[1], -1, -1);
        } else {
            this.popupWindow.showAtLocation(textView, Gravity.NO_GRAVITY, loc[0], loc[1]);
        }

        // Unlike moveTo, show stores the index without calling the listener.
        this.currentIndex = pos;
    }

    public void dismiss() {
        if (isShowing())
            this.popupWindow.dismiss();
    }

    public void moveTo(TextBlock.TextPoint position) {

        if (isShowing()) {
            int newIndex = this.textView.getOffsetForPosition(position);
            // The popup moves before the index is stored and the listener is called, so the
            // listener reads the new index.
            updatePopupPosition(newIndex);
            this.currentIndex = newIndex;
            notifyPositionChanged();
        }
    }

    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        // Leaving touch mode, such as on key or trackball input, hides the handle.
        if (!isInTouchMode) {
            dismiss();
        }
    }
}
