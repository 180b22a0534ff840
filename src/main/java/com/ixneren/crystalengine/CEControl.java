/*
 * Base view for every drawn element; the controlType tag, set by each subclass constructor, lets
 * CEArrange find text controls and cast them to CETextView.
 */
package com.ixneren.crystalengine;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/*
虚拟控件
 */
public class CEControl extends RelativeLayout{

    // 4种控件类型
    public enum UnitControlType{
        unknown, // 未知
        text,   // 文字
        image,  // 图片
        graphic // 图形
    };
    public UnitControlType controlType = UnitControlType.unknown;

    public CEControl(Context context) {
        super(context);
    }

    public CEControl(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
}
