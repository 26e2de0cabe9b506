/*
 * Builds the emoji panel: a ViewPager of grid pages, a row of tab icons, an underline page
 * indicator and a send button. buildPages creates every page up front, one page per inner array of
 * drawable ids, with each item paired to a text code from a parallel array. Page views forward
 * item clicks to the EmojiSelectListener with that text and drawable id. Tabs and pages stay in
 * step both ways: tapping a tab looks up its first page in tabToPage, and swiping to a page
 * selects a tab through tabGroup. Sticker tabs and pages are added only by showStickerTabs, and a
 * tab with no page entry opens the sticker store.
 */
package com.solranor.keyboard;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solranor.R;
import com.solranor.emoji.EmojiData;
import com.solranor.horizontallistview.DividerGridItemDecoration;
import com.solranor.keyboard.activities.StickerStoreActivity;
import com.solranor.keyboard.data.StickerResources;
import com.solranor.pageindicator.UnderlinePageIndicator;
import com.solranor.saqrag.MyLinearLayoutManager;
import com.solranor.widgets.ItemClickListener;
import com.solranor.widgets.ListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EmojiGrid extends FrameLayout implements ViewPager.OnPageChangeListener, ItemClickListener {
    private Context context;
    private ViewPager pager;
    private UnderlinePageIndicator pageIndicator;
    private ImageButton sendButton;
    /**
     * Maps a tab index to the first pager page of that tab: 0 maps to page 0 and, after
     * showStickerTabs, 1 maps to page 8. A tab missing from the map opens the sticker store in
     * onItemClick.
     */
    private Map<Integer, Integer> tabToPage = new HashMap<>();

    private EmojiSelectListener listener;
    private TabAdapter tabAdapter;
    private EmojiPagerAdapter pagerAdapter;

    public EmojiGrid(Context context, EmojiSelectListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.emoji_layout, this);
        pager = findViewById(R.id.emoji_pager);
        pageIndicator = findViewById(R.id.indicator);
        sendButton = findViewById(R.id.send_emoji);
        RecyclerView tabs = findViewById(R.id.emoji_tab);

        tabAdapter = new TabAdapter();
        pagerAdapter = new EmojiPagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);

        // Added first so it takes tab index 0, the key mapped to page 0 below.
        tabAdapter.addTab(R.drawable.emoji_1f600, true);
        tabs.setAdapter(tabAdapter);
        tabs.setLayoutManager(new MyLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        tabAdapter.setItemClickListener(this);

        // set emoji pages
        buildPages(R.layout.emoji_grid_layout,
                R.layout.emoji_item, 7,
                EmojiData.emojiResourceIds, EmojiData.emojiCodes);
        // Notified once, after all pages are added, so the pager reads the final page count.
        pagerAdapter.notifyDataSetChanged();
        tabToPage.put(0, 0);
    }

    public void applyColors(int backgroundColor, int indicatorBackgroundColor, int indicatorSelectedColor) {
        setBackgroundColor(backgroundColor);
        pageIndicator.setSelectedColor(indicatorSelectedColor);
        pageIndicator.setBackgroundColor(indicatorBackgroundColor);
    }

    public void showStickerTabs() {
        // These take tab indices 1 and 2. Only index 1 gets a page mapping below, so tapping the
        // store tab at 2 opens the store activity instead of paging.
        tabAdapter.addTab(R.drawable.st00101, false);
        tabAdapter.addTab(R.drawable.icon_sticker_store, false);
        tabAdapter.notifyDataSetChanged();

        // add sticker page
        buildPages(R.layout.emoji_grid_layout,
                R.layout.large_emoji_item, 3,
                StickerResources.drawableIds, StickerResources.drawableNames);
        pagerAdapter.notifyDataSetChanged();
        // Page 8 is the first sticker page, since tabGroup treats pages 0 to 7 as emoji. Both
        // mappings depend on the emoji arrays yielding exactly eight pages.
        tabToPage.put(1, 8);
    }

    public ImageButton getSendButton() {
        return sendButton;
    }

    private class TabViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        TabViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.emoji_tab_image);
        }
    }

    private class TabItem {
        int iconRes;
        int position;
        boolean selected;
    }

    private class TabAdapter extends ListAdapter {
        private ArrayList<TabItem> tabs;

        TabAdapter() {
            tabs = new ArrayList<>();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.emoji_tab_item, parent, false);
            return new TabViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TabViewHolder tabViewHolder = (TabViewHolder) holder;
            TabItem item = tabs.get(position);

            tabViewHolder.icon.setImageResource(item.iconRes);

            tabViewHolder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null) {
                        // The holder's adapter position equals the tab index, which onItemClick
                        // uses as the key into tabToPage.
                        TabAdapter.this.itemClickListener.onItemClick(v, 0, tabViewHolder.getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }

        void addTab(int iconRes, boolean selected) {
            TabItem tabItem = new TabItem();
            // Tabs are only appended, so this stored position equals the adapter position and the
            // tab index used by tabToPage and selectTab.
            tabItem.position = tabs.size();
            tabItem.iconRes = iconRes;
            tabItem.selected = selected;
            tabs.add(tabItem);
        }

        public void selectTab(int position) {
            // Marks only the tab whose stored position matches, so an unknown index leaves no tab
            // selected, then rebinds every tab.
            for(TabItem item : tabs) item.selected = item.position == position;
            notifyDataSetChanged();
        }
    }

    public interface EmojiSelectListener {
        void onEmojiSelected(String text, int resourceId);
    }

    /**
     * resourceId is a drawable resource id. It is set from resourceIds, drawn with
     * setImageResource and passed to EmojiSelectListener unchanged.
     */
    private class EmojiItem {
        private int resourceId;
        private String text;

        EmojiItem(int resourceId) {
            this.resourceId = resourceId;
        }

        private int getResourceId() {
            return resourceId;
        }

        private String getText() {
            return text;
        }

        private void setText(String text) {
            this.text = text;
        }
    }

    private class EmojiIconViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        EmojiIconViewHolder(View itemView) {
            super(itemView);
            // Casts the root of the item view, so every item layout passed to EmojiGridAdapter
            // needs an ImageView as its root.
            icon = (ImageView) itemView;
        }
    }

    private class EmojiGridAdapter extends ListAdapter {
        private ArrayList<EmojiItem> items;
        private int layoutRes;

        EmojiGridAdapter(int layoutRes) {
            items = new ArrayList<>();
            this.layoutRes = layoutRes;
        }

        void addItem(EmojiItem emoticon) {
            this.items.add(emoticon);
        }

        public EmojiItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            return new EmojiIconViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            EmojiIconViewHolder iconHolder = (EmojiIconViewHolder) holder;
            iconHolder.icon.setImageResource(getItem(position).getResourceId());

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null)
                        itemClickListener.onItemClick(v, 0, holder.getAdapterPosition());
                }
            });
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class EmojiPageView extends FrameLayout implements ItemClickListener {
        private EmojiGridAdapter gridAdapter;
        private EmojiSelectListener listener;
        private RecyclerView recyclerView;

        public EmojiPageView(Context context, int layoutRes, int spanCount) {
            super(context);
            // The page layout must contain a RecyclerView with id emoji_grid. The grid scrolls
            // vertically with spanCount columns: 7 for emoji and 3 for stickers.
            LayoutInflater.from(context).inflate(layoutRes, this);

            recyclerView = findViewById(R.id.emoji_grid);
            recyclerView.addItemDecoration(new DividerGridItemDecoration(context,
                    R.drawable.emoji_divider));
            recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount, LinearLayoutManager.VERTICAL, false));
        }

        public void setGridAdapter(EmojiGridAdapter gridAdapter) {
            this.gridAdapter = gridAdapter;
            // The page registers itself as the adapter's click listener, so clicks reach
            // onItemClick below with the adapter position.
            this.gridAdapter.setItemClickListener(this);
            recyclerView.setAdapter(gridAdapter);
        }

        public void setListener(EmojiSelectListener listener) {
            this.listener = listener;
        }

        @Override
        public void onItemClick(View itemView, int section, int position) {
            // get text and dispatch it
            EmojiItem item = gridAdapter.getItem(position);
            // A null listener, which the constructor may have been given and buildPages passes on,
            // drops the click.
            if (listener != null)
                listener.onEmojiSelected(item.getText(), item.getResourceId());
        }
    }

    private class EmojiPagerAdapter extends PagerAdapter {
        /**
         * Holds every page view for the life of the adapter. instantiateItem and destroyItem only
         * attach and detach these same views, so a page's grid and scroll state survive swiping
         * away.
         */
        ArrayList<View> pages = new ArrayList<>();

        public void addPage(View pageView) {
            pages.add(pageView);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }
    }

    // pages before 8 belong to the first tab, the rest to the second
    private int tabGroup(int position) {
        // Example: page 3 gives tab 0, and page 9 gives tab 1.
        return position < 8 ? 0 : 1;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){

    }

    @Override
    public void onPageSelected(int position){
        // Keeps the tab row in step when the user swipes between pages.
        int group = tabGroup(position);
        tabAdapter.selectTab(group);
    }

    @Override
    public void onPageScrollStateChanged(int state){

    }

    @Override
    public void onItemClick(View itemView, int section, int position) {
        // position is a tab index from TabAdapter, not a page.
        if (tabToPage.containsKey(position)) {
            tabAdapter.selectTab(position);
            // When the page changes, this also fires onPageSelected, which selects the same tab
            // group again.
            pager.setCurrentItem(tabToPage.get(position));
        } else {// selected go sticker store tab
            Intent intent = new Intent();
            intent.setClass(getContext(), StickerStoreActivity.class);
            getContext().startActivity(intent);
        }
    }

    private void buildPages(int layout, int itemLayout, int spanCount, int[][] resourceIds, String[][] emojiCodes) {
        int groupIndex = 0;
        // One page per inner array of resourceIds. emojiCodes needs a matching group with at least
        // as many entries, or the text lookup below throws ArrayIndexOutOfBoundsException.
        for(int[] group: resourceIds) {
            int itemIndex = 0;
            EmojiPageView pageView = new EmojiPageView(context, layout, spanCount);
            EmojiGridAdapter gridAdapter = new EmojiGridAdapter(itemLayout);
            for(int resourceId : group) {
                EmojiItem item = new EmojiItem(resourceId);
                gridAdapter.addItem(item);
                // Text and drawable share group and item indices, so the arrays pair up by
                // position; for example, resourceIds[1][4] takes its text from emojiCodes[1][4].
                item.setText(emojiCodes[groupIndex][itemIndex]);
                itemIndex++;
            }
            pageView.setGridAdapter(gridAdapter);
            pageView.setListener(listener);
            pagerAdapter.addPage(pageView);
            groupIndex++;
        }
        // Rebinds the indicator to the pager after every build, once the new pages are in the
        // adapter.
        pageIndicator.setViewPager(pager);
    }
}
