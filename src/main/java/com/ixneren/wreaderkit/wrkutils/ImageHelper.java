/*
 * Loads images from URLs into ImageView widgets with the xUtils image loader. Each helper builds
 * an ImageOptions whose placeholder is shown both while loading and on failure. The cover helpers
 * use the cover drawable, the circle helpers use the default image with circular cropping, and the
 * WithSize and WithScale variants add FIT_XY scaling.
 */
package com.ixneren.wreaderkit.wrkutils;

import android.widget.ImageView;

import com.ixneren.wreaderkit.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageHelper {

    /**
     * 显示图书封面图片
     */
    public static void loadBookCoverImage(String url, ImageView imageView) {
        ImageOptions options =
                new ImageOptions.Builder().setFailureDrawableId(R.drawable.default_cover).setLoadingDrawableId(R.drawable.default_cover).build();
        x.image().bind(imageView, url, options);
    }

    /**
     * 以FIT_XY 显示图书封面图片
     */
    public static void loadBookCoverImageWithSize(String url, ImageView imageView) {
        // FIT_XY scales the image to fill the view on both axes without keeping its aspect ratio.
        ImageOptions options =
                new ImageOptions.Builder().setFailureDrawableId(R.drawable.default_cover).setLoadingDrawableId(R.drawable.default_cover).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
        x.image().bind(imageView, url, options);
    }

    /**
     * 加载圆形图片
     */
    public static void loadCircleImage(String url, ImageView imageView) {
        ImageOptions options;
        // setCircular crops the result to a circle, and the same default image stands in while
        // loading and after a failure.
        options = new ImageOptions.Builder().setCircular(true).setLoadingDrawableId(R.drawable.default_img).setFailureDrawableId(R.drawable.default_img).build();
        x.image().bind(imageView, url, options);
    }

    /**
     * 加载圆形图片
     */
    public static void loadCircleImageWithScale(String url, ImageView imageView) {
        ImageOptions options;
        options = new ImageOptions.Builder().setCircular(true).setLoadingDrawableId(R.drawable.default_img).setFailureDrawableId(R.drawable.default_img).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
        x.image().bind(imageView, url, options);
    }


}
