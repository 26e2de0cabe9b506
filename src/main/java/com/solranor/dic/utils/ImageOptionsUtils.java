/*
 * Builds xUtils image-loading options for two image kinds. Avatars use the anonymous-user drawable
 * and launcher images use the app icon, both while loading and on failure. Both kinds crop, and
 * both center-crop the placeholder and the loaded image. Each call returns a new instance.
 */
package com.solranor.dic.utils;

import android.widget.ImageView;

import com.solranor.dic.R;

import org.xutils.image.ImageOptions;

public class ImageOptionsUtils {

    public static ImageOptions getAvatarImageOptions() {
        return new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.noname_user)
                .setFailureDrawableId(R.drawable.noname_user)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setCrop(true)
                .build();
    }

    public static ImageOptions getLauncherImageOptions() {
        return new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setCrop(true)
                .build();
    }

}
