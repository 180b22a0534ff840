package com.ixneren.wreaderkit.journeyapps.barcodescanner.camera;

import com.journeyapps.barcodescanner.SourceData;

/**
 * Callback for preview frames. Extend this to do something when a new preview frame arrives.
 */
public interface PreviewCallback {

    /**
     * Called once for each preview frame, with that frame's data.
     */
    public void onPreview(SourceData sourceData);

}
