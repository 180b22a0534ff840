/*
 * Binds a HeaderViewHolder's star text and divider by resource id, failing when either view is
 * missing from the layout; unbind nulls both fields so the holder drops the views.
 */
package com.ixneren.wrstudent.task;

import android.view.View;

import butterknife.ButterKnife;

import com.ixneren.wrstudent.R;

public class WRSExamResultAdapter$HeaderViewHolder$$ViewBinder<T extends WRSExamResultAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.star_num_desc, "field 'starNumDesc'");
    target.starNumDesc = finder.castView(view, R.id.star_num_desc, "field 'starNumDesc'");
    view = finder.findRequiredView(source, R.id.item_line, "field 'itemLine'");
    // The divider field is a plain View, so no cast is needed.
    target.itemLine = view;
  }

  @Override
  public void unbind(T target) {
    target.starNumDesc = null;
    target.itemLine = null;
  }
}
