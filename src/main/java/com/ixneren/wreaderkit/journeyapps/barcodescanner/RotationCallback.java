/*
 * Lets a listener be told the new rotation value whenever it changes.
 */
package com.ixneren.wreaderkit.journeyapps.barcodescanner;

public interface RotationCallback {
    void onRotationChanged(int rotation);
}
