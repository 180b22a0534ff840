package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the pull-to-refresh library, which no registry serves (see PullToRefreshBase):
 * the book shelf's grid, a PullToRefreshGridView.
 */
public class RefreshBookShelfGridView extends PullToRefreshGridView {

    public RefreshBookShelfGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
