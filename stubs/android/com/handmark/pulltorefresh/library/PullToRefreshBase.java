package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the pull-to-refresh library, which no registry serves: a small working
 * replacement. A vertical LinearLayout holding a header label, the refreshable view the subclass
 * creates (with the XML attributes) and a footer label. Dragging the list on past its start (or
 * end) by a threshold and letting go calls {@link #onPullEnd(Mode)}, which sets the current mode
 * to that end, shows its refreshing label and calls the OnRefreshListener; onRefreshComplete()
 * hides the label again. As in the library, setMode also sets the current mode (BOTH gives
 * PULL_FROM_START); otherwise it stays the end of the last pull.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permits(Mode end) {
            return (this == BOTH || this == end) && end != BOTH && end != DISABLED;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T mRefreshableView;
    private final int mThreshold;
    private final Label mHeader;
    private final Label mFooter;
    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mListener;
    private boolean mRefreshing;
    private Mode mPulling;
    private float mStartY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mThreshold = (int) (56 * getResources().getDisplayMetrics().density);
        mHeader = new Label(context);
        mFooter = new Label(context);
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(android.R.id.list);
        mRefreshableView.setVisibility(VISIBLE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public void setMode(Mode mode) {
        mMode = mode;
        mCurrentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
    }

    public Mode getCurrentMode() {
        return mCurrentMode;
    }

    /** One end's label: the header when start is true, else the footer. */
    public ILoadingLayout getLoadingLayoutProxy(boolean start, boolean end) {
        return start ? mHeader : mFooter;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    /**
     * A pull from the given end (PULL_FROM_START or PULL_FROM_END) was let go past the threshold:
     * starts a refresh if the mode allows that end and none is running.
     */
    public void onPullEnd(Mode end) {
        if (mRefreshing || !mMode.permits(end)) {
            return;
        }
        mRefreshing = true;
        mCurrentMode = end;
        hideLabels();
        label(end).show(label(end).refreshing);
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        hideLabels();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = y;
                mPulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRefreshing) {
                    break;
                }
                Mode end = y > mStartY ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
                // The pull is measured from where the list could scroll no further that way.
                if (!mMode.permits(end) || mRefreshableView.canScrollVertically(end == Mode.PULL_FROM_START ? -1 : 1)) {
                    mStartY = y;
                    mPulling = null;
                    hideLabels();
                } else {
                    mPulling = end;
                    label(end).show(Math.abs(y - mStartY) >= mThreshold ? label(end).release : label(end).pull);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling != null && ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(y - mStartY) >= mThreshold) {
                    onPullEnd(mPulling);
                } else if (!mRefreshing) {
                    hideLabels();
                }
                mPulling = null;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private Label label(Mode end) {
        return end == Mode.PULL_FROM_START ? mHeader : mFooter;
    }

    private void hideLabels() {
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    private class Label extends TextView implements ILoadingLayout {
        CharSequence pull = "";
        CharSequence release = "";
        CharSequence refreshing = "";
        CharSequence lastUpdated;

        Label(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setPadding(0, mThreshold / 4, 0, mThreshold / 4);
            setVisibility(GONE);
        }

        void show(CharSequence text) {
            setText(lastUpdated == null ? text : text + "\n" + lastUpdated);
            setVisibility(VISIBLE);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            pull = pullLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            release = releaseLabel;
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            refreshing = refreshingLabel;
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdated = label;
        }
    }
}
