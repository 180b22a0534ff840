/*
 * Scores candidate camera preview sizes and maps the chosen preview onto the viewfinder. getScore
 * favours sizes near the desired size and penalises a mismatch in aspect more than a mismatch in
 * scale. scalePreview ignores the preview's shape and fills the whole viewfinder.
 */
package com.ixneren.wreaderkit.journeyapps.barcodescanner.camera;

import android.graphics.Rect;

import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.camera.PreviewScalingStrategy;

public class FitXYStrategy extends PreviewScalingStrategy {
	
	private static final String TAG = FitXYStrategy.class.getSimpleName();
	
	/**
	 * Folds a ratio below one into its reciprocal, so 0.5 and 2 both give 2.
	 */
	private static float absRatio(float ratio){
		return (ratio < 1.0f ? 1.0f/ratio : ratio);
	}

	@Override
    protected float getScore(Size size, Size desired) {
        // Higher scores for sizes close to the desired size in both scale and aspect ratio
        float finalScore = 0;
        while(true){
	        // A non-positive width or height leaves the single-pass loop at once and keeps a score
	        // of 0.
	        if(size.width <= 0 || size.height <= 0)    {
	        	break;
	        }
	        
	        float scaleX = absRatio(size.width*1.0f/desired.width);
	        float scaleY = absRatio(size.height*1.0f/desired.height);
	        float scaleScore = 1.0f / scaleX / scaleY;
	        
	        float ratioScore = size.width*1.0f / size.height;
	        float desRatio = desired.width*1.0f / desired.height;
	        ratioScore = absRatio( ratioScore / desRatio );
	        // Cubing the aspect term makes a shape mismatch dominate. For example, 1280x720
	        // against 1920x1080 has the same aspect, so ratioScore is 1, while each scale factor
	        // is 1.5, giving a final score of 1/2.25 ≈ 0.444.
	        ratioScore = 1.0f / ratioScore / ratioScore / ratioScore;
	        
	        finalScore = scaleScore * ratioScore;
        
        	break;
        }
        return finalScore;
    }
	
	@Override
    public Rect scalePreview(Size previewSize, Size viewfinderSize) {
        return new Rect(0, 0, viewfinderSize.width, viewfinderSize.height);
    }
	
	
}
