/*
 * Holds process-wide rendering defaults. Text color, font size and line spacing live on a
 * singleton created lazily by shareInstance, while the divider color and height are plain static
 * fields. Every accessor is static, so a value set from one CrystalEngineView applies to all later
 * rendering in the process until it is set again.
 */
package com.ixneren.crystalengine;

import android.graphics.Color;

/**
 * 全局变量
 */

public class CrystalEngineConfig {

    /**
     * Created on the first shareInstance call; each static accessor of instance fields goes
     * through it.
     */
    private static CrystalEngineConfig instance = null;
    public static final String DEFAULCOLOR = "#000000";
    /**
     * Stored as pixels, since CrystalEngineView converts sizes with TypedValue.applyDimension
     * before setting them.
     */
    public static final float DEFAULTSIZE = 50;

    public static CrystalEngineConfig shareInstance() {
        if (instance == null) {
            synchronized (CrystalEngineConfig.class) {
                if (instance == null) {
                    instance = new CrystalEngineConfig();
                }
            }
        }
        return instance;
    }

    /**
     * CrystalEngineView writes DEFAULCOLOR back here after setDefColor, after renders with its own
     * color, and on image completion, so a color set directly may not outlast those calls.
     */
    private String defaultTextColor = DEFAULCOLOR;      //全局字体颜色
    private float fontsize = DEFAULTSIZE;              //全局字体大小
    private float linespace = 0.5f;            //全局行距

    /**
     * Static rather than on the instance, so these two need no shareInstance call.
     */
    private static int hrLineColor = Color.GRAY;            //分割线颜色
    private static float hrLineHeight = 5;               //分割线高度

    public static void setDefaultFontSize(float size) {
        CrystalEngineConfig crystalEngine = shareInstance();
        crystalEngine.fontsize = size;
    }

    public static float getDefaultFontSize() {
        CrystalEngineConfig crystalEngine = shareInstance();
        return crystalEngine.fontsize;
    }

    public static String getDefaultTextColor() {
        CrystalEngineConfig crystalEngine = shareInstance();
        return crystalEngine.defaultTextColor;
    }

    /**
     * CETextView passes this to Color.parseColor, so it must be a parsable color string.
     */
    public static void setDefaultTextColor(String defaultTextColor) {
        CrystalEngineConfig crystalEngine = shareInstance();
        crystalEngine.defaultTextColor = defaultTextColor;
    }

    public static void setHrLineColor(int hrLineColor) {
        CrystalEngineConfig.hrLineColor = hrLineColor;
    }

    public static void setHrLineHeight(float hrLineHeight) {
        CrystalEngineConfig.hrLineHeight = hrLineHeight;
    }

    public static int getHrLineColor() {
        return CrystalEngineConfig.hrLineColor;
    }

    public static float getHrLineHeight() {
        return CrystalEngineConfig.hrLineHeight;
    }

    public static float getLineSpace(){
        CrystalEngineConfig crystalEngine = shareInstance();
        return crystalEngine.linespace;
    }


    public static void setLineSpace(float linespace){
        CrystalEngineConfig crystalEngine = shareInstance();
        crystalEngine.linespace = linespace;
    }
}
