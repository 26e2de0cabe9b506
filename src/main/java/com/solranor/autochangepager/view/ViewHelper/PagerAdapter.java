/*
 * Supplies one inflated item_header view per URL to the pager, loading each image through
 * ImageLoaderRegistry and reporting clicks with the page position. Page count and content come
 * from the URL list; setUrls and setDrawables only replace the stored lists, and the owning pager
 * calls notifyDataSetChanged afterwards.
 */
package com.solranor.autochangepager.view.ViewHelper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solranor.autochangepager.R;
import com.solranor.autochangepager.view.AutoPagerGroup;
import com.solranor.autochangepager.view.ImageLoaderRegistry;

import java.util.List;

public class PagerAdapter extends android.support.v4.view.PagerAdapter {

    private List<Drawable> drawables;
    private List<String> urls;
    private Context context;

    private int defaultIndex = 0;

    public PagerAdapter(Context context, List<Drawable> drawables) {
        this.drawables = drawables;
        this.context = context;
    }

    public PagerAdapter(List<String> urls, Context context) {
        this.urls = urls;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null URL list gives zero pages.
        return urls == null ? 0 : urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    private AutoPagerGroup.OnPageClickListener clickListener;

    public void setOnPageClickListener(AutoPagerGroup.OnPageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = View.inflate(context, R.layout.item_header, null);

        ImageView imgView = view.findViewById(R.id.iv_auto_page);
        ImageLoaderRegistry.loadImage(imgView, urls.get(position));
        container.addView(view);
        // The listener field is read when the click happens, so a listener set after the page was
        // built still receives it; position is the value captured when this page was created.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onPageClick(position);
            }
        });

        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and re-create all pages,
        // so a new list shows up at once.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setDrawables(List<Drawable> drawables) {
        this.drawables = drawables;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }
}
