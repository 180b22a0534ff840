package com.handmark.pulltorefresh.library;

/**
 * Stand-in for the pull-to-refresh library, which no registry serves (see PullToRefreshBase):
 * the texts of one end's loading label.
 */
public interface ILoadingLayout {
    void setPullLabel(CharSequence pullLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setLastUpdatedLabel(CharSequence label);
}
