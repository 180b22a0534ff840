/*
 * Measures a string's pixel width with a TextView's paint, so that view's text size applies.
 */
package com.ixneren.crystalengine;

import android.text.TextPaint;
import android.widget.TextView;

/*
计算文字宽度
 */
public class CETextCal {
    public static float calTextWidth(String str, TextView textView){
        TextPaint textpaint = textView.getPaint();
        return textpaint.measureText(str);
    }

}
