/*
 * Holds a banner row whose AutoPagerGroup is looked up by id and resized to half the screen height
 * when the holder is built; picture URLs can be given at construction or replaced later through
 * updateUrls.
 */
package com.solranor.dic.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.solranor.autochangepager.view.AutoPagerGroup;
import com.solranor.dic.R;
import com.solranor.dic.utils.ScreenUtils;

import java.util.List;

class BannerViewHolder extends RecyclerView.ViewHolder {

    public AutoPagerGroup pagerGroup;

    public BannerViewHolder(List<String> pictureUrls, View itemView) {
        this(itemView);
        pagerGroup.setUrls(pictureUrls);
    }

    public BannerViewHolder(View itemView) {
        super(itemView);
        pagerGroup = (AutoPagerGroup) itemView.findViewById(R.id.ap_auto_pager_group);
        // The cast requires the pager's parent in the row layout to be a LinearLayout; the height
        // is integer-divided, so a reported screen height of 1921 gives 960.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pagerGroup.getLayoutParams();
        params.height = ScreenUtils.getScreenHeight() / 2;
        pagerGroup.setLayoutParams(params);
    }

    public void updateUrls(List<String> urls) {
        pagerGroup.setPicUrls(urls);
    }


}
