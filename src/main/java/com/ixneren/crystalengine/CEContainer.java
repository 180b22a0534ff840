/*
 * A FrameLayout that leaves each child at its own left/top and sizes it exactly, using
 * LayoutParams or else the child's current size; its own size is the children's bounding box,
 * replaced by its own positive LayoutParams and with width capped at the frame's width.
 */
package com.ixneren.crystalengine;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 排版容器：子控件保持 CERender 给定的位置与尺寸（子控件的 left/top 与 LayoutParams 宽高）
 */
public class CEContainer extends FrameLayout {

    private final Rect frame;

    public CEContainer(Context context, Rect frame) {
        super(context);
        // Copied, so later changes to the caller's Rect do not move the cap.
        this.frame = new Rect(frame);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // MATCH_PARENT and WRAP_CONTENT are negative, so they also fall back to the current
            // size, which is 0 before the first layout.
            int w = lp != null && lp.width > 0 ? lp.width : child.getWidth();
            int h = lp != null && lp.height > 0 ? lp.height : child.getHeight();
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            width = Math.max(width, child.getLeft() + w);
            height = Math.max(height, child.getTop() + h);
        }
        ViewGroup.LayoutParams own = getLayoutParams();
        if (own != null && own.width > 0) width = own.width;
        if (own != null && own.height > 0) height = own.height;
        // Only the width is capped: a child at left 20 and 300 wide in a 280-wide frame gives
        // max(0, 320), then 280.
        setMeasuredDimension(Math.min(width, frame.width()), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int l = child.getLeft();
            int t = child.getTop();
            child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
        }
    }
}
