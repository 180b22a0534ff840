/*
 * Maps a gravity and an in/out flag to an animation resource ID. Only Gravity.BOTTOM has
 * animations. Every other gravity returns -1, which callers must check before using the result.
 */
package com.ixneren.wreaderkit.wrkcontrols.timepicker.utils;

import android.view.Gravity;

import com.ixneren.wreaderkit.R;

/**
 * 处理动画的Util类
 */
public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    /**
     * 获取 进入/退出 动画
     *
     * @param gravity     Gravity
     * @param isInAnim 是否是进入动画
     */
    public static int getAnimationResource(int gravity, boolean isInAnim) {
        switch (gravity) {
            case Gravity.BOTTOM:
                return isInAnim ? R.anim.pickerview_slide_in_bottom : R.anim.pickerview_slide_out_bottom;
        }
        return INVALID;
    }
}
