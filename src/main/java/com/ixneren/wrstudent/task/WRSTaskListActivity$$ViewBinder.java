/*
 * Binds the task list screen's views into the activity's fields and wires up its click handling.
 * bind looks up each required view by id in the source through the finder, which fails with the
 * quoted field text when a view is absent, then casts the view to the field's type. The back
 * button and both tab titles also get a debouncing listener that forwards to the activity's single
 * onClick. unbind clears the same ten fields, so the activity stops holding the views.
 */
package com.ixneren.wrstudent.task;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixneren.wrstudent.R;

public class WRSTaskListActivity$$ViewBinder<T extends com.ixneren.wrstudent.task.WRSTaskListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still pending,
    // so a quick double tap on a tab does not start two reloads through switchIndicator.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.title_undone, "field 'titleUndone' and method 'onClick'");
    target.titleUndone = finder.castView(view, R.id.title_undone, "field 'titleUndone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The indicator bars are plain View fields, so the found view is assigned without a cast.
    view = finder.findRequiredView(source, R.id.left_indicator, "field 'leftIndicator'");
    target.leftIndicator = view;
    view = finder.findRequiredView(source, R.id.title_done, "field 'titleDone' and method 'onClick'");
    target.titleDone = finder.castView(view, R.id.title_done, "field 'titleDone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.right_indicator, "field 'rightIndicator'");
    target.rightIndicator = view;
    view = finder.findRequiredView(source, R.id.task_list, "field 'taskList'");
    target.taskList = finder.castView(view, R.id.task_list, "field 'taskList'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
    view = finder.findRequiredView(source, R.id.activity_root, "field 'mRoot'");
    target.mRoot = finder.castView(view, R.id.activity_root, "field 'mRoot'");
    view = finder.findRequiredView(source, R.id.empty_desc, "field 'emptyDesc'");
    target.emptyDesc = finder.castView(view, R.id.empty_desc, "field 'emptyDesc'");
    view = finder.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.loadingView = finder.castView(view, R.id.loading_view, "field 'loadingView'");
  }

  @Override public void unbind(T target) {
    target.ivBack = null;
    target.titleUndone = null;
    target.leftIndicator = null;
    target.titleDone = null;
    target.rightIndicator = null;
    target.taskList = null;
    target.emptyView = null;
    target.mRoot = null;
    target.emptyDesc = null;
    target.loadingView = null;
  }
}
