/*
 * Builds one numbered TextView tab per adapter page inside a LinearLayout, keeps mCurrentPage in
 * step with the ViewPager by listening to its page changes, and restyles every tab on each change.
 * setViewPager has to come before setCurrentItem or notifyDataSetChanged, because both use
 * mViewPager without a null check. The pager's scroll, selection and state events are passed on to
 * the listener given to setOnPageChangeListener. setPattern and setConfigInfo only restyle the
 * tabs that already exist, so they may be called before or after the tabs are built.
 */
package com.ixneren.wreaderkit.wrkcontrols;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable row of numbered round tabs, one a question page. Pattern 1 (answering) marks the
 * current page only and the tabs cannot be tapped: pages move on with the screen's own button.
 * Pattern 2 (review) colours each tab by its entry in the config (17 right, 18 wrong, 16 marked
 * supplement, 19 unmarked supplement), rings the current one, and a tap opens that page.
 */
public class WRKProblemTabPageIndicator extends HorizontalScrollView implements WRKPageIndicator, View.OnClickListener {

    private static final int COLOR_THEME = 0xFF2E9E5B;
    private static final int COLOR_WRONG = 0xFFE64340;
    private static final int COLOR_MARKED = 0xFF3D8BE8;
    private static final int COLOR_GRAY = 0xFFBBBBBB;

    private final LinearLayout mTabLayout;
    private final int mTabSize;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Starts in pattern 1; any value other than 2 gets the pattern 1 look and untappable tabs.
     */
    private int mPattern = 1;
    /**
     * Indexed by page; a null array or a page past its end gets the default state 0, which draws
     * grey.
     */
    private int[] mConfig;
    private int mCurrentPage;

    public WRKProblemTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Tabs are 32 dp squares, e.g. 64 px at density 2.
        mTabSize = (int) (32 * getResources().getDisplayMetrics().density);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setPattern(int pattern) {
        mPattern = pattern;
        updateTabs();
    }

    public void setConfigInfo(int[] config) {
        mConfig = config;
        updateTabs();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    @Override
    public void setViewPager(ViewPager view) {
        setViewPager(view, view.getCurrentItem());
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        // Skips re-registering when the same pager is passed again, and unhooks the old pager so
        // it no longer drives these tabs.
        if (mViewPager != view) {
            if (mViewPager != null) {
                mViewPager.removeOnPageChangeListener(this);
            }
            mViewPager = view;
            view.addOnPageChangeListener(this);
        }
        // The tabs are rebuilt first so that selectTab can find the child for the initial
        // position.
        notifyDataSetChanged();
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // ViewPager reports no page change for the page it already shows, so the tabs are
        // updated here as well as in onPageSelected.
        mViewPager.setCurrentItem(item);
        selectTab(item);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // A quarter-tab margin on each side, so a 32 dp tab takes 48 dp of the row.
        int margin = mTabSize / 4;
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(String.valueOf(i + 1));
            // The page index, read back in onClick to pick the page to open.
            tab.setTag(i);
            tab.setOnClickListener(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mTabSize, mTabSize);
            lp.setMargins(margin, margin, margin, margin);
            mTabLayout.addView(tab, lp);
        }
        updateTabs();
    }

    @Override
    public void onClick(View v) {
        if (mPattern == 2) {
            setCurrentItem((Integer) v.getTag());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    private void selectTab(int position) {
        mCurrentPage = position;
        updateTabs();
        // getChildAt returns null for an index with no tab, so the page is still recorded but
        // nothing scrolls.
        final View tab = mTabLayout.getChildAt(position);
        if (tab != null) {
            // Posted, so the tab has its place even right after the tabs were built.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab, e.g. tab left 400, tab width 64, view width 300 gives 400 -
                    // 118 = 282; HorizontalScrollView clamps negative targets near the first tabs
                    // to 0.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    private void updateTabs() {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            TextView tab = (TextView) mTabLayout.getChildAt(i);
            boolean current = i == mCurrentPage;
            // A new drawable for each tab on every update, so no tab shares colour or stroke state
            // with another.
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            if (mPattern == 2) {
                bg.setColor(reviewColor(mConfig != null && i < mConfig.length ? mConfig[i] : 0));
                // Only the current tab gets a 3 dp dark ring; the others get a stroke of width 0.
                bg.setStroke((int) ((current ? 3 : 0) * density), 0xFF333333);
                tab.setTextColor(Color.WHITE);
            } else {
                bg.setColor(current ? COLOR_THEME : Color.WHITE);
                // Every tab gets a 1 dp ring, in the theme colour for the current tab and grey for
                // the others.
                bg.setStroke((int) density, current ? COLOR_THEME : COLOR_GRAY);
                tab.setTextColor(current ? Color.WHITE : 0xFF666666);
            }
            tab.setBackground(bg);
        }
    }

    private static int reviewColor(int state) {
        // 19, 0 and any other unlisted value all fall through to grey.
        switch (state) {
            case 17:
                return COLOR_THEME;
            case 18:
                return COLOR_WRONG;
            case 16:
                return COLOR_MARKED;
            default:
                return COLOR_GRAY;
        }
    }
}
