/*
 * Fills a task row's ViewHolder with the row's views and clears them again. bind finds each of the
 * eight required views by id through the finder, which fails with the quoted field text when a
 * view is missing, and casts each view to its field's type. No listeners are set here, because the
 * adapter attaches the row's click handler itself. unbind nulls the same eight fields.
 */
package com.ixneren.wrstudent.task;

import android.view.View;

import butterknife.ButterKnife;

import com.ixneren.wrstudent.R;

public class WRSTaskListAdapter$ViewHolder$$ViewBinder<T extends com.ixneren.wrstudent.task.WRSTaskListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the inflated row view that the ViewHolder constructor passes to ButterKnife.bind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.book_cover, "field 'bookCover'");
    target.bookCover = finder.castView(view, R.id.book_cover, "field 'bookCover'");
    view = finder.findRequiredView(source, R.id.responsibility_teacher_name, "field 'responsibilityTeacherName'");
    target.responsibilityTeacherName = finder.castView(view, R.id.responsibility_teacher_name, "field 'responsibilityTeacherName'");
    view = finder.findRequiredView(source, R.id.is_new_task, "field 'isNewTask'");
    target.isNewTask = finder.castView(view, R.id.is_new_task, "field 'isNewTask'");
    view = finder.findRequiredView(source, R.id.task_time, "field 'taskTime'");
    target.taskTime = finder.castView(view, R.id.task_time, "field 'taskTime'");
    view = finder.findRequiredView(source, R.id.task_name, "field 'taskName'");
    target.taskName = finder.castView(view, R.id.task_name, "field 'taskName'");
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.task_process, "field 'taskProcess'");
    target.taskProcess = finder.castView(view, R.id.task_process, "field 'taskProcess'");
    view = finder.findRequiredView(source, R.id.process_desc, "field 'processDesc'");
    target.processDesc = finder.castView(view, R.id.process_desc, "field 'processDesc'");
  }

  @Override public void unbind(T target) {
    target.bookCover = null;
    target.responsibilityTeacherName = null;
    target.isNewTask = null;
    target.taskTime = null;
    target.taskName = null;
    target.icon = null;
    target.taskProcess = null;
    target.processDesc = null;
  }
}
