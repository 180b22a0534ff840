/*
 * Wires MainTabFragment's views and clicks by id. bind finds each required view in the source and
 * casts it into the matching field. It gives activity_button, btn_task, btn_read and btn_class
 * debounced listeners that all forward to the fragment's single onClick, which tells them apart by
 * view id. unbind clears the five view fields so the fragment stops holding them.
 */
package com.ixneren.wrstudent.main.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixneren.wrstudent.R;

public class MainTabFragment$$ViewBinder<T extends com.ixneren.wrstudent.main.fragment.MainTabFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from the layout, so
    // a layout missing any of these ids breaks binding instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.has_new_task, "field 'hasNewTask'");
    target.hasNewTask = finder.castView(view, R.id.has_new_task, "field 'hasNewTask'");
    view = finder.findRequiredView(source, R.id.activity_button, "field 'activityButton' and method 'onClick'");
    target.activityButton = finder.castView(view, R.id.activity_button, "field 'activityButton'");
    // The debouncing listener drops a click that arrives before the previous one is re-enabled on
    // the main thread, so a quick double tap opens one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_logo, "field 'ivLogo'");
    target.ivLogo = finder.castView(view, R.id.iv_logo, "field 'ivLogo'");
    view = finder.findRequiredView(source, R.id.tv_desc, "field 'tvDesc'");
    target.tvDesc = finder.castView(view, R.id.tv_desc, "field 'tvDesc'");
    view = finder.findRequiredView(source, R.id.rl_content, "field 'rlContent'");
    target.rlContent = finder.castView(view, R.id.rl_content, "field 'rlContent'");
    view = finder.findRequiredView(source, R.id.btn_task, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_read, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_class, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the listeners attached in bind stay on their views.
    target.hasNewTask = null;
    target.activityButton = null;
    target.ivLogo = null;
    target.tvDesc = null;
    target.rlContent = null;
  }
}
