/*
 * Shows a popup with five VerticalTextView items inflated from a layout and reports the tapped
 * item to a listener as a MenuAction. onClick maps the view id to an action, and the popup
 * dismisses itself after every click, even with no listener. Paste, copy and cut can be hidden
 * with GONE so the layout closes the gap they leave. showAtLocation moves the popup up by the
 * arrow view's y offset inside its content.
 */
package com.solranor.advancedtextview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.solranor.R;

public class TextMenu extends PopupWindow
        implements View.OnClickListener {

    public static enum MenuAction {Select, Copy, Paste, Cut, SelectAll};

    private VerticalTextView selectItem;
    private VerticalTextView copyItem;
    private VerticalTextView pasteItem;
    private VerticalTextView cutItem;
    private VerticalTextView selectAllItem;
    private View arrowView;
    private MenuActionListener listener;

    /**
     * Both shorter constructors pass on to the three-argument one, so the layout is always
     * inflated.
     */
    public TextMenu(Context context) {
        this(context, null);
    }

    public TextMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        View view = LayoutInflater.from(context)
                .inflate(R.layout.text_menu_layout, null);

        selectItem = (VerticalTextView) view.findViewById(R.id.menu_select);
        copyItem = (VerticalTextView) view.findViewById(R.id.menu_copy);
        pasteItem = (VerticalTextView) view.findViewById(R.id.menu_paste);
        cutItem = (VerticalTextView) view.findViewById(R.id.menu_cut);
        selectAllItem = (VerticalTextView) view.findViewById(R.id.menu_select_all);
        arrowView = view.findViewById(R.id.text_menu_arrow);

        selectItem.setOnClickListener(this);
        copyItem.setOnClickListener(this);
        pasteItem.setOnClickListener(this);
        cutItem.setOnClickListener(this);
        selectAllItem.setOnClickListener(this);

        setContentView(view);
        // The popup sizes to its content, takes focus and accepts touches outside itself.
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable());
    }

    /**
     * GONE, not INVISIBLE, so a hidden item takes no space.
     */
    public void setPasteVisible(boolean visible) {
        if (visible) {
            pasteItem.setVisibility(View.VISIBLE);
        }
        else {
            pasteItem.setVisibility(View.GONE);
        }
    }

    public void setCopyVisible(boolean visible) {
        if (visible) {
            copyItem.setVisibility(View.VISIBLE);
        }
        else {
            copyItem.setVisibility(View.GONE);
        }
    }

    public void setCutVisible(boolean visible) {
        if (visible) {
            cutItem.setVisibility(View.VISIBLE);
        }
        else {
            cutItem.setVisibility(View.GONE);
        }
    }

    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }

    /**
     * The popup closes after any click, including ids that match no action.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(listener != null) {
            if (id == R.id.menu_select) {
                listener.onMenuItemSelected(MenuAction.Select);
            } else if (id == R.id.menu_copy) {
                listener.onMenuItemSelected(MenuAction.Copy);
            } else if (id == R.id.menu_cut) {
                listener.onMenuItemSelected(MenuAction.Cut);
            } else if (id == R.id.menu_paste) {
                listener.onMenuItemSelected(MenuAction.Paste);
            } else if (id == R.id.menu_select_all) {
                listener.onMenuItemSelected(MenuAction.SelectAll);
            }
        }

        dismiss();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Subtracting the arrow's y places the arrow, not the popup's top edge, at the given y.
        super.showAtLocation(parent, gravity, x, (int)(y-arrowView.getY()));
    }

    public interface MenuActionListener {
        public void onMenuItemSelected(MenuAction action);
    }
}
