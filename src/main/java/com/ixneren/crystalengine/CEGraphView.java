/*
 * Graphic control filled with the configured rule colour, which CERender lays out as a full-width
 * horizontal line; both constructors set the same type and colour.
 */
package com.ixneren.crystalengine;

import android.content.Context;
import android.util.AttributeSet;

/**
 * HR
 */
public class CEGraphView extends CEControl {


    public CEGraphView(Context context) {
        super(context);
        controlType = UnitControlType.graphic;
        this.setBackgroundColor(CrystalEngineConfig.getHrLineColor());
    }

    public CEGraphView(Context context, AttributeSet attrs) {
        super(context,attrs);
        controlType = UnitControlType.graphic;
        this.setBackgroundColor(CrystalEngineConfig.getHrLineColor());
    }

}
