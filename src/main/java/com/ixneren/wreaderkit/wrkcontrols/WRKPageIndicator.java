/*
 * Contract for a page indicator bound to a ViewPager that receives its page changes and accepts
 * another listener.
 */
package com.ixneren.wreaderkit.wrkcontrols;

import android.support.v4.view.ViewPager;

public interface WRKPageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
