/*
 * Vertical text view that takes its default style from the VerticalButtonStyle theme attribute and
 * reports VerticalButton as its class name to accessibility services.
 */
package com.solranor.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.solranor.R;
import com.solranor.advancedtextview.VerticalTextView;

public class VerticalButton extends VerticalTextView  {
    public VerticalButton(Context context) {
        this(context, null);
    }

    public VerticalButton(Context context, AttributeSet attrs) {
        // The two-argument constructor, used when inflating from XML, supplies VerticalButtonStyle
        // as the default style attribute.
        this(context, attrs, R.attr.VerticalButtonStyle);
    }

    public VerticalButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(VerticalButton.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // AccessibilityNodeInfo.setClassName needs API 14, so on older versions the node keeps the
        // superclass's name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            info.setClassName(VerticalButton.class.getName());
        }
    }
}
