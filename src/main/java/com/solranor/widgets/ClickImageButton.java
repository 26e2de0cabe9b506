/*
 * Handles ImageButton touches itself: the background is tinted while a finger is down and cleared
 * on up or cancel. The result of onTouchEvent comes from a GestureDetector, whose
 * TapGestureListener calls the stored click listener on a confirmed single tap.
 */
package com.solranor.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import android.support.v7.widget.AppCompatImageButton;

/**
 * 按下时带高亮效果的ImageButton
 */
public class ClickImageButton extends AppCompatImageButton {

    private GestureDetector gestureDetector;

    /**
     * A copy of the listener is kept because TapGestureListener must call it directly; View keeps
     * its own copy privately.
     */
    private View.OnClickListener clickListener;

    public ClickImageButton(Context context) {
        this(context, null);
    }

    public ClickImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new TapGestureListener());
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // super is still called so View's own listener and clickable state are set as usual.
        super.setOnClickListener(l);
        this.clickListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // 0xe0ffffff is a mostly opaque white, and SRC_ATOP applies it only where the
                // background is drawn, so the pressed state looks lighter.
                getBackground().setColorFilter(0xe0ffffff, PorterDuff.Mode.SRC_ATOP);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                getBackground().clearColorFilter();
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                getBackground().clearColorFilter();
                invalidate();
                break;
        }
        // super.onTouchEvent is never called, so View's built-in press and click handling does not
        // run; clicks come only through the detector.
        return gestureDetector.onTouchEvent(event);
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down keeps the detector tracking the gesture, which it needs
            // before it can report a tap.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(clickListener != null){
                clickListener.onClick(ClickImageButton.this);
                return true;
            }
            return false;
        }
    }

}
