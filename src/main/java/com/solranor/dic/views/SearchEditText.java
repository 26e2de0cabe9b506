/*
 * An EditText that draws a search icon on each side and reports taps on the right icon to a
 * RightClickListener. The constructor chain sizes both drawables and installs them. The overridden
 * setCompoundDrawables records the right drawable whenever a non-null one is given. onTouchEvent
 * uses that drawable, the view's screen position and its width to decide whether a finger lift
 * landed in the right icon's strip. A hit fires the callback and turns the event into a cancel
 * before normal handling continues.
 */
package com.solranor.dic.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.solranor.dic.R;

/**
 * 带左右搜索图标的输入框
 */
@SuppressWarnings("unused")
public class SearchEditText extends EditText {
    /**
     * Holds the last non-null right drawable. Passing null later does not clear it.
     */
    Drawable rightDrawable;
    private RightClickListener rightClickListener;
    private Rect bounds;

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Drawable left = ContextCompat.getDrawable(context, R.drawable.et_search_left);
        // Both icons are square, with width and height taken from the same dimension resource.
        left.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.image_size_zero), (int) context.getResources().getDimension(R.dimen.image_size_zero));

        Drawable right = ContextCompat.getDrawable(context, R.drawable.et_search_right);
        right.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.image_size_zero), (int) context.getResources().getDimension(R.dimen.image_size_zero));

        setCompoundDrawables(left, null, right, null);
        setCompoundDrawablePadding(10);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right,
                                     Drawable bottom) {
        if (right != null) {
            rightDrawable = right;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (rightDrawable == null || rightClickListener == null) {
                return super.onTouchEvent(event);
            } else {
                // Only the drawable's width is used, to size the hit area.
                bounds = rightDrawable.getBounds();
            }
            // Raw coordinates are measured on the screen, so they are compared with
            // getLocationOnScreen rather than with view-local positions.
            final int x = (int) event.getRawX();
            final int y = (int) event.getRawY();
            int[] location = {0, 0};
            // Example: a view at screen x 100 with width 600, icon width 48 and right padding 12
            // gives a hit strip from x 628 (100 + 600 - 48 - 24) to x 700. The touch y must also
            // lie within the view's height.
            getLocationOnScreen(location);
            if (location == null) {
                return super.onTouchEvent(event);
            } else {
                // only touches on the right drawable area count as a right click
                if (x < location[0] + getWidth() - bounds.width() - getPaddingRight() * 2 || x > location[0] + getWidth() || y < location[1] || y > location[1] + getHeight()) {
                    return super.onTouchEvent(event);
                }
            }
            if (rightClickListener != null) {
                rightClickListener.onRightClick();
            }
            // Turning the lift into ACTION_CANCEL before it reaches super keeps the EditText from
            // handling it as an ordinary tap.
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(event);
    }

    public void setRightClickListener(RightClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    public interface RightClickListener {
        void onRightClick();
    }
}
