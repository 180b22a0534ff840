/*
 * Looks up each annotated view of a ContentViewHolder inside its row by resource id and stores it
 * in the holder's field, casting it to the field's declared type. unbind clears the same six
 * fields. findRequiredView fails when an id is absent from the inflated layout, and the quoted
 * field name identifies which binding was missing.
 */
package com.ixneren.wrstudent.task;

import android.view.View;

import butterknife.ButterKnife;

import com.ixneren.wrstudent.R;

public class WRSExamResultAdapter$ContentViewHolder$$ViewBinder<T extends WRSExamResultAdapter.ContentViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.result_num, "field 'resultNum'");
    target.resultNum = finder.castView(view, R.id.result_num, "field 'resultNum'");
    view = finder.findRequiredView(source, R.id.add_star, "field 'addStar'");
    target.addStar = finder.castView(view, R.id.add_star, "field 'addStar'");
    view = finder.findRequiredView(source, R.id.review_desc, "field 'reviewDesc'");
    target.reviewDesc = finder.castView(view, R.id.review_desc, "field 'reviewDesc'");
    view = finder.findRequiredView(source, R.id.question_state, "field 'questionState'");
    target.questionState = finder.castView(view, R.id.question_state, "field 'questionState'");
    view = finder.findRequiredView(source, R.id.right_state_img, "field 'rightStateImg'");
    target.rightStateImg = finder.castView(view, R.id.right_state_img, "field 'rightStateImg'");

    // itemLine is declared as a plain View, so the found view is stored directly without castView.
    view = finder.findRequiredView(source, R.id.item_line, "field 'itemLine'");
    target.itemLine = view;
  }

  @Override
  public void unbind(T target) {
    // Nulling every field drops the holder's references to the row's views once binding ends.
    target.resultNum = null;
    target.addStar = null;
    target.reviewDesc = null;
    target.questionState = null;
    target.rightStateImg = null;
    target.itemLine = null;
  }
}
