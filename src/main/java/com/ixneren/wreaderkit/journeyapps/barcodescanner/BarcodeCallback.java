package com.ixneren.wreaderkit.journeyapps.barcodescanner;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.List;

/**
 * A callback for barcode scanning results.
 */
public interface BarcodeCallback {
    /**
     * Handle the result of decoding a barcode.
     *
     * @param result the result of decoding the barcode
     */
    void barcodeResult(BarcodeResult result);

    /**
     * Handle a list of possible result points.
     * @param resultPoints the possible result points
     */
    void possibleResultPoints(List<ResultPoint> resultPoints);
}
