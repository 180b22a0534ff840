/*
 * Collects image views during one layout pass, loads them together and reports when the batch is
 * done. CERender registers each image through putImage and then calls loadImage. Each load that
 * succeeds or fails counts down a shared counter. When it reaches zero, the listener gets the
 * string stored by saveData. imageMap keeps the latest view per url so a repeated image can copy
 * its known size.
 */
package com.ixneren.crystalengine;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import com.ixneren.wreaderkit.wrkutils.DensityUtils;

/*
图片控制器
 */
public class CEImageViewController {

    /**
     * Maps each url to the view most recently registered for it; a later put for the same url
     * replaces the entry.
     */
    private HashMap<String, CEImageView> imageMap = new HashMap<>();
    /**
     * Each view put since the last loadImage, with its url, so every view of a repeated url loads.
     */
    private HashMap<CEImageView, String> loadMap = new HashMap<>();
    private int count = -1;
    private String content = null;


    public boolean containImage(String url){
        return imageMap.containsKey(url);
    }

    public CEImageView getImage(String url){
        return imageMap.get(url);
    }

    public void putImage(String url,CEImageView imageView){
        imageMap.put(url,imageView);
        loadMap.put(imageView,url);
    }

    public void popImage(String url){
        imageMap.remove(url);
        // Removes every pending view that waits on this url, not just one.
        loadMap.values().removeAll(Collections.singleton(url));
    }

    public void setContainImage(boolean containImage) {
        isContainImage = containImage;
    }


    private boolean isContainImage = false;

    public boolean isContainImage(){
        return isContainImage;
    }

    private boolean isComplete = false;

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public CEImageViewController(){
    }

    /**
     * Needs containImage(url) to be true, because getImage returns null otherwise. The copy has no
     * picture yet; it only carries the sizes, which are still -1 if the earlier load has not
     * succeeded.
     */
    public CEImageView copyImage(Context context, String url){
        CEImageView copyImageView = new CEImageView(context);

        CEImageView imageView = getImage(url);
        copyImageView.setImageWidth(imageView.getImageWidth());
        copyImageView.setImageHeight(imageView.getImageHeight());
        return copyImageView;
    }

    public void clearImages(){
        imageMap.clear();
        loadMap.clear();
    }

    public void saveData(String json){
        // The content is read when the last load of a batch finishes, so a later saveData changes
        // what the listener receives.
        content = json;
    }

    public void loadImage(final Context context){
        Set<CEImageView> keySet = loadMap.keySet();
        // count starts at the number of views. Each success or failure counts down, so onComplete
        // fires once every view has finished loading. With an empty map nothing fires.
        count = keySet.size();
        for (final CEImageView ceImageView : keySet) {
            Picasso.with(context).load(loadMap.get(ceImageView)).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.default_img).error(R.drawable.default_img).into(ceImageView.getImv(), new Callback() {
                @Override
                public void onSuccess() {
                    Drawable drawable = ceImageView.getImv().getDrawable();
                    Rect bounds = drawable.getBounds();

                    ceImageView.setImageHeight(DensityUtils.px2dp(context, (bounds.bottom - bounds.top)));
                    ceImageView.setImageWidth(DensityUtils.px2dp(context, (bounds.right - bounds.left)));

                    count -= 1;
                    // If no listener is set at that moment, the batch ends without marking
                    // completion.
                    if (count <= 0 && listener != null) {
                        setComplete(true);
                        listener.onComplete(content);
                    }
                }

                @Override
                public void onError() {
                    count -= 1;
                    if (count <= 0 && listener != null) {
                        setComplete(true);
                        listener.onComplete(content);
                    }
                }
            });
        }
        // A fresh map starts the next batch; the callbacks above hold their own view references,
        // so loads already running are unaffected.
        loadMap = new HashMap<>();
    }

    private OnImageLoadCompleteListener listener = null;

    public void setOnImageLoadCompleteListener(OnImageLoadCompleteListener listener){
        this.listener = listener;
    }

    public interface OnImageLoadCompleteListener{
        void onComplete(String content);
    }

}
