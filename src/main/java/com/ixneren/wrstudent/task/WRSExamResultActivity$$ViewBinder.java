/*
 * Binds the exam-result screen's twelve views to the activity's fields through the ButterKnife
 * finder. It routes clicks on the back and finish views to the activity's onClick(View). Every
 * lookup is required, so a layout missing any of these ids makes bind fail. unbind nulls all
 * twelve fields and leaves both click listeners attached.
 */
package com.ixneren.wrstudent.task;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixneren.wrstudent.R;

public class WRSExamResultActivity$$ViewBinder<T extends WRSExamResultActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The back view fills a field and also gets a listener. Both buttons call the same onClick and
    // pass the clicked view, so the activity tells them apart by id.
    view = finder.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    // A debouncing listener ignores a repeat click that comes within the same short window, so a
    // double tap does not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.title_text, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.title_text, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.exam_right_percent, "field 'examRightPercent'");
    target.examRightPercent = finder.castView(view, R.id.exam_right_percent, "field 'examRightPercent'");
    view = finder.findRequiredView(source, R.id.object_container, "field 'objectContainer'");
    target.objectContainer = finder.castView(view, R.id.object_container, "field 'objectContainer'");
    view = finder.findRequiredView(source, R.id.supplement_container, "field 'supplementContainer'");
    target.supplementContainer = finder.castView(view, R.id.supplement_container, "field 'supplementContainer'");
    // Same pattern as back: the finish button is stored and its clicks go to onClick(View).
    view = finder.findRequiredView(source, R.id.finish, "field 'finish' and method 'onClick'");
    target.finish = finder.castView(view, R.id.finish, "field 'finish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
    view = finder.findRequiredView(source, R.id.activity_root, "field 'mRoot'");
    target.mRoot = finder.castView(view, R.id.activity_root, "field 'mRoot'");
    view = finder.findRequiredView(source, R.id.empty_desc, "field 'emptyDesc'");
    target.emptyDesc = finder.castView(view, R.id.empty_desc, "field 'emptyDesc'");
    view = finder.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.loadingView = finder.castView(view, R.id.loading_view, "field 'loadingView'");
    view = finder.findRequiredView(source, R.id.top, "field 'top'");
    target.top = finder.castView(view, R.id.top, "field 'top'");
    view = finder.findRequiredView(source, R.id.bottom, "field 'bottom'");
    target.bottom = finder.castView(view, R.id.bottom, "field 'bottom'");
  }

  /**
   * Clears every field that bind set; the listeners on back and finish stay on their views.
   */
  @Override
  public void unbind(T target) {
    target.back = null;
    target.titleText = null;
    target.examRightPercent = null;
    target.objectContainer = null;
    target.supplementContainer = null;
    target.finish = null;
    target.emptyView = null;
    target.mRoot = null;
    target.emptyDesc = null;
    target.loadingView = null;
    target.top = null;
    target.bottom = null;
  }
}
