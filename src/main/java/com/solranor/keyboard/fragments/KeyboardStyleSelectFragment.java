/*
 * Lets the user pick a keyboard color style from a two-column grid, with a live keyboard preview
 * above it. Each style resource is read for its bar, board and return key colors to draw a swatch.
 * Picking a swatch saves its name under keyboard_style_name, marks it as the only selected swatch
 * and restyles the preview. On opening, the saved name is mapped back to a style id and applied
 * the same way.
 */
package com.solranor.keyboard.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.solranor.R;
import com.solranor.horizontallistview.DividerGridItemDecoration;
import com.solranor.keyboard.KeyStyleHolderView;
import com.solranor.keyboard.KeyboardStyles;
import com.solranor.keyboard.ZugaKeyboardView;
import com.solranor.keyboard.data.PrefUtils;
import com.solranor.widgets.ItemClickListener;
import com.solranor.widgets.ListAdapter;

import java.util.ArrayList;

public class KeyboardStyleSelectFragment extends Fragment implements ItemClickListener {
    private StyleAdapter styleAdapter;

    private ZugaKeyboardView preview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.keyboard_styles_layout, container, false);
        RecyclerView listView = view.findViewById(R.id.keyboard_style_list);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2,
                GridLayoutManager.VERTICAL, false);

        listView.setLayoutManager(layoutManager);
        DividerGridItemDecoration itemDecoration = new DividerGridItemDecoration(getActivity(),
                R.drawable.transparent);
        listView.addItemDecoration(itemDecoration);
        styleAdapter = new StyleAdapter();
        listView.setAdapter(styleAdapter);
        styleAdapter.setItemClickListener(this);

        preview = view.findViewById(R.id.keyboard_preview);
        preview.setKeyboard(R.xml.keyboard_preview);
        // Measured sizes are known only after layout, so the preview's keyboard is sized in the
        // first global layout pass. The listener removes itself so later layouts do not resize it
        // again.
        preview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                preview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                preview.setKeyboardParameters(preview.getMeasuredWidth(), preview.getMeasuredHeight());
            }
        });
        preview.hideToolButtons();
        loadStyles();
        return view;
    }

    protected void loadStyles() {
        // When getStyleId gives -1 for the saved name, KeyboardDefault is applied below.
        String styleName = PrefUtils.loadString(getActivity(), "keyboard_style_name", "KeyboardDefault");
        int curStyleId = KeyboardStyles.getStyleId(styleName);

        // Grid order follows this array, and a style's index here is the position onItemClick
        // receives.
        int[] styles = new int[]{
                R.style.KeyboardDefault,
                R.style.KeyboardBlack,
                R.style.KeyboardBlue,
                R.style.KeyboardDark,
                R.style.KeyboardBlueGray,
                R.style.KeyboardLightBlue,
                R.style.KeyboardLightGray,
                R.style.KeyboardLightGreen,
                R.style.KeyboardGreen,
                R.style.KeyboardPurple,
                R.style.KeyboardRed,
                R.style.KeyboardWood,
                R.style.KeyboardPink};

        for (int id : styles) {
            StyleItem item = new StyleItem();
            item.styleId = id;
            // Each style is resolved against the ZugaKeyboard attributes. The second argument of
            // getColor is used when a style does not set that attribute, and the TypedArray is
            // recycled right after.
            TypedArray a = getContext().obtainStyledAttributes(id, R.styleable.ZugaKeyboard);
            item.boardBackground = a.getColor(R.styleable.ZugaKeyboard_boardBackground, 0xfff);
            item.barColor = a.getColor(R.styleable.ZugaKeyboard_barColor, 0xeee);
            item.returnKeyBackground = a.getColor(R.styleable.ZugaKeyboard_returnKeyBg, 0xccc);
            a.recycle();
            styleAdapter.styles.add(item);
        }

        // Applying at load also writes the resolved name back, so a fallback to KeyboardDefault
        // gets saved.
        applyStyle(curStyleId == -1 ? R.style.KeyboardDefault : curStyleId);
    }

    @Override
    public void onItemClick(View view, int type, int position) {
        // The grid position indexes styles directly, since the adapter shows the list in order.
        applyStyle(styleAdapter.styles.get(position).styleId);
    }

    /**
     * Order: save the name, update the selection flags, then redraw the grid and the preview. If
     * styleId matches no swatch, every flag becomes false.
     */
    private void applyStyle(int styleId) {
        String styleName = KeyboardStyles.getStyleName(styleId);
        PrefUtils.saveString(getActivity(), "keyboard_style_name", styleName);

        for (int j = 0; j < styleAdapter.styles.size(); ++j) {
            StyleItem item = styleAdapter.styles.get(j);
            styleAdapter.styles.get(j).selected = (item.styleId == styleId);
        }
        styleAdapter.notifyDataSetChanged();

        preview.setStyle(styleId);
    }

    private class StyleAdapter extends ListAdapter {
        ArrayList<StyleItem> styles = new ArrayList<>();

        @Override
        public int getItemCount() {
            return styles.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.style_holder,
                    parent, false);
            return new StyleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            StyleItem item = styles.get(position);
            ((StyleViewHolder) holder).bindStyle(item.barColor, item.boardBackground,
                    item.returnKeyBackground, item.selected);
            // getAdapterPosition is read at tap time, so the position stays right if items move
            // after binding; the type argument is 0.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(view, 0, holder.getAdapterPosition());
                }
            });
        }

        @Override
        public long getItemId(int position) {
            // Item ids are the style resource ids.
            return styles.get(position).styleId;
        }
    }

    /**
     * One swatch: the style resource id, three colors read from it, and whether it is the current
     * choice.
     */
    private class StyleItem {
        int styleId;
        int barColor, boardBackground, returnKeyBackground;
        boolean selected;
    }

    private class StyleViewHolder extends RecyclerView.ViewHolder {
        KeyStyleHolderView styleView;

        StyleViewHolder(View view) {
            super(view);
            // The style_holder layout's root must be a KeyStyleHolderView, or this cast throws
            // ClassCastException.
            styleView = (KeyStyleHolderView) view;
        }

        void bindStyle(int barColor, int bgColor, int returnKeyBg, boolean selected) {
            styleView.setColors(barColor, bgColor, returnKeyBg);
            styleView.setSelected(selected);
        }
    }
}
