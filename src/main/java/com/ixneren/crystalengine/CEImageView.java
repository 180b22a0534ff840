/*
 * Image control that wraps one ImageView child and holds the image size in dp, where -1 means not
 * yet known. CEImageViewController loads the picture into getImv and writes the measured size back
 * through the setters. setImage does the same on its own for one url. CERender reads the size to
 * place the view.
 */
package com.ixneren.crystalengine;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import com.ixneren.wreaderkit.wrkutils.DensityUtils;

/*
图片控件
 */
public class CEImageView extends CEControl{

    private ImageView imv = null;

    public void setImageWidth(float imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(float imageHeight) {
        this.imageHeight = imageHeight;
    }

    /**
     * Stored in dp; CERender converts them to px and uses 100 px while they stay negative.
     */
    private float imageWidth = -1;
    private float imageHeight = -1;

    public ImageView getImv() {
        return imv;
    }

    public float getImageWidth() {
        return imageWidth;
    }

    public float getImageHeight() {
        return imageHeight;
    }

    public CEImageView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.controlType = UnitControlType.image;
        this.imv = new ImageView(context);
        this.addView(imv);
    }

    public CEImageView(Context context) {
        // Delegating with null attrs creates and attaches the ImageView on this path too.
        this(context,null);
        this.controlType = UnitControlType.image;
    }

    public void setImage(String url){
        Picasso
            .with(imv.getContext())
            .load(url)
            .memoryPolicy(MemoryPolicy.NO_CACHE)
            .networkPolicy(NetworkPolicy.NO_CACHE)
            .placeholder(R.drawable.default_img)
            .error(R.drawable.default_img)
            .into(imv, new Callback() {
            @Override
            public void onSuccess() {
                // Drawable bounds are in pixels and are converted to dp before they are stored; a
                // failed load leaves the sizes unchanged.
                Drawable drawable = imv.getDrawable();
                Rect bounds = drawable.getBounds();

                imageHeight = DensityUtils.px2dp(imv.getContext(), (bounds.bottom - bounds.top));
                imageWidth = DensityUtils.px2dp(imv.getContext(), (bounds.right - bounds.left));
            }

            @Override
            public void onError() {

            }
        });
    }
}
