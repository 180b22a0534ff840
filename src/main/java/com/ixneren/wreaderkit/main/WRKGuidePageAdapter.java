/*
 * Builds one ViewPager page per guide image: an inflated layout holding a screen-scaled bitmap and
 * a skip button, plus a second button shown on the last page. Both buttons report through the
 * callback set by setCallBack. The page count is kept in mSize, which is set from the image list
 * and changed afterwards only by addItem and removeItem; these tell the pager to re-read the
 * count.
 */
package com.ixneren.wreaderkit.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ixneren.wreaderkit.R;

import java.util.ArrayList;

public class WRKGuidePageAdapter extends PagerAdapter {


    private ArrayList<Integer> imageArray = null;

    private WRTGuidePageAdapterCallBack callBack = null;

    /**
     * Number of pages returned by getCount; it is not re-read from imageArray after construction.
     */
    private int mSize;


    public WRKGuidePageAdapter() {
        mSize = 5;
    }

    public WRKGuidePageAdapter(ArrayList<Integer> imageArray) {
        this.imageArray = imageArray;
        this.mSize = imageArray.size();
    }

    public void setCallBack(WRTGuidePageAdapterCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public int getCount() {
        return mSize;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity tells whether a
        // view belongs to a key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // Inflating with no parent and then calling addView attaches the page exactly once, and
        // destroyItem removes that same view.
        View itemView = inflater.inflate(R.layout.activity_wrtguide_page, null);
        ImageView imageView = itemView.findViewById(R.id.wrt_guide_page_imageview);
        //设置缩放后的图片
        Bitmap scaleBitmap = getScaleBitmap(container, position);
        imageView.setImageBitmap(scaleBitmap);
        container.addView(itemView);


        Button buttonSkip = itemView.findViewById(R.id.wrt_guide_page_skip_button);
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, both buttons do nothing.
                if (callBack != null) {
                    callBack.clickButton();
                }
            }
        });

        // Only the last page makes the second button visible and wires it; on other pages it keeps
        // whatever visibility the layout gives it.
        if (position == mSize - 1) {
            Button button = itemView.findViewById(R.id.wrt_guide_page_button);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.clickButton();
                    }
                }
            });
        }
        return itemView;
    }

    private Bitmap getScaleBitmap(ViewGroup container, int position) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode reads only the image's width and height, without allocating pixels, so
        // the sample size can be chosen before the real decode.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(container.getResources(), imageArray.get(position), opts);

        // 得到屏幕的宽高比，以便按比例进行缩放
        int screenWidth = container.getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = container.getContext().getResources().getDisplayMetrics().heightPixels;
        int imgWidth = opts.outWidth;
        int imgHeight = opts.outHeight;
        int indexWidth = 0, indexHeight = 0;
        if (imgWidth > screenWidth || imgHeight > screenHeight) {
            // 计算出实际宽高和目标宽高的比率
            indexWidth = Math.round((float) imgWidth / screenWidth);
            indexHeight = Math.round((float) imgHeight / screenHeight);
        }

        // A 2160x3840 image on a 1080x1920 screen gives ratios that both round to 2, so it decodes
        // at 1080x1920. A 1500-wide image on that screen rounds 1.39 to 1 and loads at full size.
        // An image that already fits leaves 0, which BitmapFactory treats as 1.
        opts.inSampleSize = Math.max(indexWidth, indexHeight);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(container.getResources(), imageArray.get(position), opts);
    }

    /**
     * 增加子项
     */
    public void addItem() {
        mSize++;
        notifyDataSetChanged();
    }

    /**
     * 删除子项
     */
    public void removeItem() {
        mSize--;
        mSize = mSize < 0 ? 0 : mSize;
        // Clamping at zero keeps getCount from going negative after repeated removals.
        notifyDataSetChanged();
    }

    public interface WRTGuidePageAdapterCallBack {
        void clickButton();
    }


}
