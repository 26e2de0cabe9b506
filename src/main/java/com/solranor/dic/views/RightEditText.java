/*
 * Extends EditText so that a tap on its right compound drawable is reported to a
 * RightClickListener. onTouchEvent checks each ACTION_UP against a hit box built from the view's
 * screen position, its width and padding, and the drawable's width. A hit calls the listener and
 * then passes the event on to EditText as a cancel.
 */
package com.solranor.dic.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 可响应右侧图标点击的EditText
 */
public class RightEditText extends EditText{

    private RightClickListener rightClickListener;

    public RightEditText(Context context) {
        super(context);
    }

    public RightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRightClickListener(RightClickListener rightClickListener){
        this.rightClickListener = rightClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of getCompoundDrawables is the right drawable; without one, touches take the
        // normal EditText path.
        Drawable drawableRight = getCompoundDrawables()[2];
        if(drawableRight == null){
            return super.onTouchEvent(event);
        }
        switch (event.getAction()){
            case MotionEvent.ACTION_UP:
                if(rightClickListener == null){
                    break;
                }
                Rect rBounds = drawableRight.getBounds();

                final int x = (int)event.getRawX();
                final int y = (int)event.getRawY();

                int[] rect = new int[]{0, 0};
                this.getLocationOnScreen(rect);
                // The hit box spans horizontally from the right edge minus the drawable width
                // minus twice the right padding, up to the right edge, and covers the view's full
                // height. Example: view at screen x 0, width 500, drawable 40, padding 10 gives x
                // from 440 to 500.
                boolean isInRight = (x >= rect[0] + this.getWidth()
                        - rBounds.width() - this.getPaddingRight() * 2)
                        && (x <= rect[0] + this.getWidth()) &&
                        (y >= rect[1]) && (y <= rect[1] + this.getHeight());
                if(isInRight && rightClickListener != null){
                    // 更改事件
                    rightClickListener.onRightClick(this);
                    // EditText then receives ACTION_CANCEL instead of ACTION_UP, so the icon tap
                    // is not also handled as an ordinary tap on the text.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public interface RightClickListener{
        public void onRightClick(View rightButton);
    }
}
