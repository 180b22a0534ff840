package com.ixneren.wreaderkit.wrkcontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin horizontal bar filled in proportion to currentCount / maxCount (a task row shows the
 * time left of the task's whole time with it).
 */
public class WRKProgressView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private long mMaxCount;
    private long mCurrentCount;

    public WRKProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxCount(long maxCount) {
        mMaxCount = maxCount;
        invalidate();
    }

    public void setCurrentCount(long currentCount) {
        mCurrentCount = currentCount;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (4 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float radius = (bottom - top) / 2;
        mRect.set(left, top, right, bottom);
        mPaint.setColor(0xFFE5E5E5);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // Clamped to 0..1: a count past the maximum shows a full bar, a negative one an empty bar.
        float ratio = mMaxCount <= 0 ? 0 : Math.max(0f, Math.min(1f, (float) mCurrentCount / mMaxCount));
        if (ratio > 0) {
            mRect.right = left + (right - left) * ratio;
            mPaint.setColor(0xFF2E9E5B);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }
    }
}
