/*
 * Keeps one image loader in a static field shared by the whole process and forwards loadImage to
 * it; until one is set, loadImage does nothing.
 */
package com.solranor.autochangepager.view;

import android.widget.ImageView;

/**<p> 图片加载框架接口扩展类
 *
 */
public class ImageLoaderRegistry {

    private static ImageLoader loader;

    public static void setImageLoader(ImageLoader imageLoader) {
        loader = imageLoader;
    }

    public static void loadImage(ImageView imageView, String url) {
        if (loader != null) loader.load(imageView, url);
    }

    public interface ImageLoader {
        void load(ImageView imageView, String url);
    }
}
