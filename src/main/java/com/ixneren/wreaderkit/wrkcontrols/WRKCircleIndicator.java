/*
 * Draws one dot per page of a bound ViewPager's adapter, sizes itself to fit the row, and redraws
 * whenever a page is selected. Until setViewPager is called getCount returns 0, so the view
 * measures to its padding alone and onDraw draws nothing. The count is read from the adapter on
 * every measure and draw, so adapter changes show up at the next layout or redraw.
 */
package com.ixneren.wreaderkit.wrkcontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one a page; the dot of the current page is white (the guide
 * pages are in the theme colour), the others are grey.
 */
public class WRKCircleIndicator extends View {

    private static final int COLOR_CURRENT = 0xFFFFFFFF;
    private static final int COLOR_OTHER = 0xFFCCCCCC;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;
    private ViewPager mViewPager;

    public WRKCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp: at density 2 the radius is 8 px and the gap 20 px.
        mRadius = 4 * density;
        mGap = 10 * density;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        // The width depends on the page count, so a new layout pass is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Example at density 2 with 3 pages: 3 * 16 + 2 * 20 = 88 px plus padding; Math.max stops
        // a negative gap when there are 0 pages.
        int width = (int) (count * 2 * mRadius + Math.max(0, count - 1) * mGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        // The dots are centred in the view, whatever size the layout gave it.
        float rowWidth = count * 2 * mRadius + (count - 1) * mGap;
        // x starts at the centre of the first dot, e.g. a 200 px wide view with an 88 px row and 8
        // px radius gives (200 - 88) / 2 + 8 = 64.
        float x = (getWidth() - rowWidth) / 2 + mRadius;
        float y = getHeight() / 2f;
        // Read fresh at each draw, so the white dot follows setCurrentItem even between
        // onPageSelected calls.
        int current = mViewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == current ? COLOR_CURRENT : COLOR_OTHER);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mGap;
        }
    }
}
