/*
 * Connects the bookshelf screen's layout views to the activity's fields and routes their clicks to
 * its single onClick method. bind looks up each view by id in the source, casts it to the field's
 * type and stores it on the target. Six views also get a debounced listener that passes the
 * clicked view to target.onClick, which tells them apart by id. unbind clears the twelve fields
 * that bind set, so it is meant to run only after bind.
 */
package com.ixneren.wrstudent.reader;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixneren.wrstudent.R;
import com.handmark.pulltorefresh.library.RefreshBookShelfGridView;

public class WRSBookShelfActivity$$ViewBinder<T extends WRSBookShelfActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * Every lookup is required, so if the layout lacks any of these ids, binding stops with an error
   * built from the quoted description instead of leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text only names the member in error messages and has no effect on a successful
    // lookup.
    view = finder.findRequiredView(source, R.id.title_text, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.title_text, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.book_list, "field 'bookList'");
    target.bookList = finder.castView(view, R.id.book_list, "field 'bookList'");
    // The description names both the field and the method because this view is stored and also
    // made clickable.
    view = finder.findRequiredView(source, R.id.book_recommend, "field 'bookRecommend' and method 'onClick'");
    target.bookRecommend = finder.castView(view, R.id.book_recommend, "field 'bookRecommend'");
    // The listener is attached while view still holds this lookup's result; the next lookup
    // reassigns view, so this call has to stay before it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.loadingView = finder.castView(view, R.id.loading_view, "field 'loadingView'");
    view = finder.findRequiredView(source, R.id.empty_desc, "field 'emptyDesc'");
    target.emptyDesc = finder.castView(view, R.id.empty_desc, "field 'emptyDesc'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
    view = finder.findRequiredView(source, R.id.normal_title, "field 'normalTitle'");
    target.normalTitle = finder.castView(view, R.id.normal_title, "field 'normalTitle'");
    view = finder.findRequiredView(source, R.id.delete_title, "field 'deleteTitle'");
    target.deleteTitle = finder.castView(view, R.id.delete_title, "field 'deleteTitle'");
    view = finder.findRequiredView(source, R.id.delete_num, "field 'deleteNum'");
    target.deleteNum = finder.castView(view, R.id.delete_num, "field 'deleteNum'");
    view = finder.findRequiredView(source, R.id.delete_button, "field 'deleteButton' and method 'onClick'");
    target.deleteButton = finder.castView(view, R.id.delete_button, "field 'deleteButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.right_button, "field 'rightButton' and method 'onClick'");
    target.rightButton = finder.castView(view, R.id.right_button, "field 'rightButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // mRoot is the layout's root container; the activity inserts its status bar view as its first
    // child.
    view = finder.findRequiredView(source, R.id.activity_root, "field 'mRoot'");
    target.mRoot = finder.castView(view, R.id.activity_root, "field 'mRoot'");
    // Back, left-operate and right-operate are looked up only to attach listeners; no field holds
    // them, which is why unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.left_operate, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.right_operate, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views and still point at target.
   */
  @Override public void unbind(T target) {
    target.titleText = null;
    target.bookList = null;
    target.bookRecommend = null;
    target.loadingView = null;
    target.emptyDesc = null;
    target.emptyView = null;
    target.normalTitle = null;
    target.deleteTitle = null;
    target.deleteNum = null;
    target.deleteButton = null;
    target.rightButton = null;
    target.mRoot = null;
  }
}
