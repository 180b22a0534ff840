/*
 * Keeps the activity's content view above the soft keyboard. On every global layout pass it sets
 * the view's height to the visible window bottom while the keyboard is up, and back to
 * MATCH_PARENT when the keyboard goes away. assistActivity must be called after setContentView,
 * because the constructor takes the first child of the content frame; the registered listener
 * holds the instance.
 */
package com.ixneren.wreaderkit.wrkutils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 内容画在状态栏下面时 adjustResize 不起作用，软键盘会盖住输入框：
 * 这里在键盘弹出时把页面内容的高度改成键盘以上可见的高度，收起后恢复。
 */
public class AndroidBug5497Workaround {

    private final View content;
    /**
     * Starts at 0, so the first layout pass always goes on to the resize check.
     */
    private int lastVisibleBottom;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeContent();
            }
        });
    }

    private void resizeContent() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        // Returning on an unchanged bottom avoids an endless loop, since requestLayout below
        // triggers another global layout pass.
        if (visible.bottom == lastVisibleBottom) {
            return;
        }
        lastVisibleBottom = visible.bottom;
        int fullHeight = content.getRootView().getHeight();
        ViewGroup.LayoutParams params = content.getLayoutParams();
        // 可见区域少了四分之一以上才算键盘弹出；内容从屏幕顶端画起，所以高度就是可见区域的底边
        if (fullHeight - visible.bottom > fullHeight / 4) {
            params.height = visible.bottom;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        content.requestLayout();
    }
}
