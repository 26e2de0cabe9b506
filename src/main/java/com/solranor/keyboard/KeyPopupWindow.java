/*
 * Shows a key's popup choices in a PopupList inflated from a layout, and keeps the window's
 * position and size in step with that list. The caller sets key size, text style and popups, then
 * places the window with update(x, y, w, h), which also records the location in the list. update()
 * later re-lays it out from the list's stored location, left offset and size. hitTest turns touch
 * movement into cell indices, and the shown flag set by the caller is cleared when the window is
 * dismissed.
 */
package com.solranor.keyboard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.solranor.R;

class KeyPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener{
    private PopupList list;
    private int keyHeight;
    private int keyWidth;
    private boolean shown;

    KeyPopupWindow(Context context, int bgColor, int hlColor) {
        View root = LayoutInflater.from(context).inflate(R.layout.key_pop_layout, null);
        setContentView(root);

        list = root.findViewById(R.id.pop_list);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // empty background to make the pop disappear on touching outside bounds
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.KeyPopAnimation);

        list.setHighLightColor(hlColor);
        ViewCompat.setElevation(list, 15);
        list.setBackground(bgColor);

        setOnDismissListener(this);
    }

    @Override
    public void update(int x, int y, int width, int height) {
        super.update(x, y, width, height);
        list.setLocation(x, y);
    }

    void setKeySize(int w, int h) {
        keyWidth = w;
        keyHeight = h;
        list.setItemSize(w, h);
    }

    void setTextSize(float size) {
        list.setTextSize(size);
    }

    void setTextColor(int color) {
        list.setTextColor(color);
    }

    void setPopups(int direction, Key.KeyPopup... popups) {
        list.setDirection(direction);
        list.setPopups(popups);
    }

    @Override
    public void update() {
        int xOff = list.getLeftOffset();
        // Moves the window left of the stored location by the list's left offset and sizes it to
        // the list.
        super.update(list.getLocationLeft() - xOff, list.getLocationTop(),
                list.getListWidth(), list.getListHeight());
    }

    @Override
    public int getHeight() {
        return list.getListHeight();
    }

    boolean isShown() {
        return shown;
    }

    void setShown(boolean shown) {
        this.shown = shown;
    }

    /**
     * Divides the touch offset from the base point by the key size, truncating toward zero: 130 px
     * right with keyWidth 60 gives column 2, while -30 gives 0 and -70 gives -1. setKeySize must
     * run first.
     */
    boolean hitTest(float touchX, float touchY, float baseX, float baseY) {
        int x = (int) ((touchX - baseX) / keyWidth);
        int y = (int) ((touchY - baseY) / keyHeight);

        return list.moveSelection(x, y);
    }

    @Override
    public void onDismiss() {
        shown = false;
    }

    Key.KeyPopup getCurrentSelection() {
        return list.getCurrentSelection();
    }

    void setSelection(int index) {
        list.setSelection(index);
    }
}
