package com.ixneren.wreaderkit.journeyapps.barcodescanner;

import com.google.zxing.DecodeHintType;
import com.journeyapps.barcodescanner.Decoder;

import java.util.Map;

/**
 * A factory to create a Decoder.
 */
public interface DecoderFactory {
    /**
     * Creates a Decoder from the given base decode hints.
     */
    Decoder createDecoder(Map<DecodeHintType, ?> baseHints);
}
