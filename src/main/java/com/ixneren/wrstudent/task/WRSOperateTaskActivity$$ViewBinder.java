/*
 * Binds the activity's layout views to its annotated fields and sends clicks on two of them back
 * to the activity. bind looks up each required view by id in source, casts it and stores it in the
 * matching field of target. For the back and next views it also attaches a listener that forwards
 * each click to target.onClick. unbind sets the same nine fields back to null, so bind must have
 * run before any of those fields is read.
 */
package com.ixneren.wrstudent.task;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixneren.wreaderkit.wrkcontrols.WRKNoScrollViewPager;
import com.ixneren.wreaderkit.wrkcontrols.WRKProblemTabPageIndicator;
import com.ixneren.wrstudent.R;

public class WRSOperateTaskActivity$$ViewBinder<T extends WRSOperateTaskActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is not in the inflated layout, and the description string
    // names the field and method in that failure message.
    view = finder.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    // DebouncingOnClickListener drops a click that arrives while an earlier click is still being
    // handled, so a double tap on back or next runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.title_text, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.title_text, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.indicator, "field 'mIndicator'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
    view = finder.findRequiredView(source, R.id.activity_root, "field 'mRoot'");
    target.mRoot = finder.castView(view, R.id.activity_root, "field 'mRoot'");
    view = finder.findRequiredView(source, R.id.empty_desc, "field 'emptyDesc'");
    target.emptyDesc = finder.castView(view, R.id.empty_desc, "field 'emptyDesc'");
    view = finder.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.loadingView = finder.castView(view, R.id.loading_view, "field 'loadingView'");
    view = finder.findRequiredView(source, R.id.next, "field 'next' and method 'onClick'");
    target.next = finder.castView(view, R.id.next, "field 'next'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay attached to the
   * views.
   */
  @Override public void unbind(T target) {
    target.back = null;
    target.titleText = null;
    target.mIndicator = null;
    target.mPager = null;
    target.emptyView = null;
    target.mRoot = null;
    target.emptyDesc = null;
    target.loadingView = null;
    target.next = null;
  }
}
