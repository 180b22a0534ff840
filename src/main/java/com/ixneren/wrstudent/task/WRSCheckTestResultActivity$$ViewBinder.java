/*
 * Binds the check-result screen's views to the activity's fields through the ButterKnife finder
 * and wires the back button to the activity's onClick. Each lookup is required, so a layout
 * missing any of these ids makes bind fail. unbind clears the four fields but leaves the click
 * listener on the back view.
 */
package com.ixneren.wrstudent.task;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixneren.wrstudent.R;

public class WRSCheckTestResultActivity$$ViewBinder<T extends WRSCheckTestResultActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_text, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.title_text, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.problem_indicator, "field 'problemIndicator'");
    target.problemIndicator = finder.castView(view, R.id.problem_indicator, "field 'problemIndicator'");
    view = finder.findRequiredView(source, R.id.problem_pager, "field 'problemPager'");
    target.problemPager = finder.castView(view, R.id.problem_pager, "field 'problemPager'");
    view = finder.findRequiredView(source, R.id.activity_root, "field 'mRoot'");
    target.mRoot = finder.castView(view, R.id.activity_root, "field 'mRoot'");
    // The back view is looked up only to attach a listener; no field keeps it, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.back, "method 'onClick'");
    // The debouncing listener drops a second click that arrives within the same short window, so a
    // double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  /**
   * Only the fields are nulled; the listener set in bind stays on the back view and still points
   * at the target.
   */
  @Override
  public void unbind(T target) {
    target.titleText = null;
    target.problemIndicator = null;
    target.problemPager = null;
    target.mRoot = null;
  }
}
