/*
 * Draws countNum stars from one Path built in the constructor, moving the canvas one star width
 * plus gap for each, and fills the first countSelected in amber. Touches become a selected count,
 * and both setters keep it within 0..countNum.
 */
package com.ixneren.wreaderkit.wrkcontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of countNum stars of which the first countSelected are filled. Touching a star selects
 * it and the ones before it.
 */
public class WRKRatingBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    private final float mSize;
    private final float mGap;
    /**
     * Five empty stars until the setters say otherwise.
     */
    private int mCountNum = 5;
    private int mCountSelected = 0;

    public WRKRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mSize = 20 * density;
        mGap = 6 * density;
        // A five-pointed star in a box of mSize, top point up.
        float r = mSize / 2;
        for (int i = 0; i < 10; i++) {
            // Ten points 36 degrees apart starting at -90 degrees, even ones on the outer radius
            // and odd ones at 0.4 of it; i = 0 gives (r, 0), the top centre of the box.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float len = i % 2 == 0 ? r : r * 0.4f;
            float x = r + (float) (len * Math.cos(angle));
            float y = r + (float) (len * Math.sin(angle));
            if (i == 0) {
                mStar.moveTo(x, y);
            } else {
                mStar.lineTo(x, y);
            }
        }
        mStar.close();
    }

    public void setCountNum(int countNum) {
        mCountNum = Math.max(0, countNum);
        // Shrinking the row also caps the selection, e.g. 4 selected and setCountNum(3) leaves 3.
        mCountSelected = Math.min(mCountSelected, mCountNum);
        requestLayout();
        invalidate();
    }

    public void setCountSelected(int countSelected) {
        // Clamped to 0..mCountNum, so touches past the last star select them all.
        mCountSelected = Math.max(0, Math.min(countSelected, mCountNum));
        invalidate();
    }

    public int getCountSelected() {
        return mCountSelected;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 2 with 5 stars: 5 * 40 + 4 * 12 = 248 px plus padding.
        int width = (int) (mCountNum * mSize + Math.max(0, mCountNum - 1) * mGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) mSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // save and restore undo both this padding shift and the per-star shifts in the loop.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        for (int i = 0; i < mCountNum; i++) {
            mPaint.setColor(i < mCountSelected ? 0xFFFFB400 : 0xFFDDDDDD);
            canvas.drawPath(mStar, mPaint);
            canvas.translate(mSize + mGap, 0);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // The star under the finger and all before it; left of the first star selects one.
            setCountSelected((int) ((event.getX() - getPaddingLeft()) / (mSize + mGap)) + 1);
            return true;
        }
        // UP is consumed so the gesture ends here; other actions go to View's handling.
        return action == MotionEvent.ACTION_UP || super.onTouchEvent(event);
    }
}
