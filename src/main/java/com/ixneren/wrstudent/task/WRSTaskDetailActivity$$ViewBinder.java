/*
 * Connects WRSTaskDetailActivity to its inflated layout. bind looks up each view by id under
 * source, casts it to the type of the matching activity field, and stores it there; it also routes
 * clicks on the back arrow to the activity's onClick. unbind clears the same fields afterwards.
 * bind has to run after the layout is in place, because every lookup searches source.
 */
package com.ixneren.wrstudent.task;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixneren.wrstudent.R;

public class WRSTaskDetailActivity$$ViewBinder<T extends WRSTaskDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two calls: findRequiredView locates the view, and castView converts it to the
   * field's type. The quoted description names the field in the exception thrown when an id is
   * missing or the view has another type. Any layout change must therefore keep these ids and view
   * types.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, because each view is written into its field straight
    // away.
    View view;
    view = finder.findRequiredView(source, R.id.title_text, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.title_text, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.book_cover, "field 'bookCover'");
    target.bookCover = finder.castView(view, R.id.book_cover, "field 'bookCover'");
    view = finder.findRequiredView(source, R.id.responsibility_teacher_name, "field 'responsibilityTeacherName'");
    target.responsibilityTeacherName = finder.castView(view, R.id.responsibility_teacher_name, "field 'responsibilityTeacherName'");
    view = finder.findRequiredView(source, R.id.task_time, "field 'taskTime'");
    target.taskTime = finder.castView(view, R.id.task_time, "field 'taskTime'");
    view = finder.findRequiredView(source, R.id.rest_time, "field 'restTime'");
    target.restTime = finder.castView(view, R.id.rest_time, "field 'restTime'");
    view = finder.findRequiredView(source, R.id.task_doing_time_block, "field 'taskDoingTimeBlock'");
    target.taskDoingTimeBlock = finder.castView(view, R.id.task_doing_time_block, "field 'taskDoingTimeBlock'");
    // The id activity_root lands in mRoot, the container into which the activity inserts its
    // status bar view at index 0.
    view = finder.findRequiredView(source, R.id.activity_root, "field 'mRoot'");
    target.mRoot = finder.castView(view, R.id.activity_root, "field 'mRoot'");
    view = finder.findRequiredView(source, R.id.task_end_time_block, "field 'taskEndTimeBlock'");
    target.taskEndTimeBlock = finder.castView(view, R.id.task_end_time_block, "field 'taskEndTimeBlock'");
    view = finder.findRequiredView(source, R.id.task_undone_time_block, "field 'taskUndoneTimeBlock'");
    target.taskUndoneTimeBlock = finder.castView(view, R.id.task_undone_time_block, "field 'taskUndoneTimeBlock'");
    view = finder.findRequiredView(source, R.id.task_rest_time_block, "field 'taskRestTimeBlock'");
    target.taskRestTimeBlock = finder.castView(view, R.id.task_rest_time_block, "field 'taskRestTimeBlock'");
    view = finder.findRequiredView(source, R.id.task_complete_state, "field 'taskCompleteState'");
    target.taskCompleteState = finder.castView(view, R.id.task_complete_state, "field 'taskCompleteState'");
    view = finder.findRequiredView(source, R.id.task_read, "field 'taskRead'");
    target.taskRead = finder.castView(view, R.id.task_read, "field 'taskRead'");
    view = finder.findRequiredView(source, R.id.task_opreate, "field 'taskOpreate'");
    target.taskOpreate = finder.castView(view, R.id.task_opreate, "field 'taskOpreate'");
    view = finder.findRequiredView(source, R.id.task_name, "field 'taskName'");
    target.taskName = finder.castView(view, R.id.task_name, "field 'taskName'");
    view = finder.findRequiredView(source, R.id.task_desc, "field 'taskDesc'");
    target.taskDesc = finder.castView(view, R.id.task_desc, "field 'taskDesc'");
    // iv_back has no field; it is looked up only to attach a listener, and the "method 'onClick'"
    // text names the target in any lookup error.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    // ButterKnife's DebouncingOnClickListener ignores rapid repeat taps, so one fast double tap on
    // back calls finish only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick();
      }
    });
  }

  /**
   * Sets to null exactly the 15 fields bind assigned. Afterwards the activity must not touch its
   * views, since any access to these fields would throw NullPointerException.
   */
  @Override public void unbind(T target) {
    target.titleText = null;
    target.bookCover = null;
    target.responsibilityTeacherName = null;
    target.taskTime = null;
    target.restTime = null;
    target.taskDoingTimeBlock = null;
    target.mRoot = null;
    target.taskEndTimeBlock = null;
    target.taskUndoneTimeBlock = null;
    target.taskRestTimeBlock = null;
    target.taskCompleteState = null;
    target.taskRead = null;
    target.taskOpreate = null;
    target.taskName = null;
    target.taskDesc = null;
  }
}
