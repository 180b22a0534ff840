/*
 * Binds the views of a DiscoverTabFragment layout into the fragment's fields by resource ID and
 * routes clicks on five of them to the fragment's onClick. bind looks up each view in the source,
 * casts it where the field has a narrower type, and stores it on the target. unbind clears the
 * same fourteen fields so the fragment stops holding its views.
 */
package com.ixneren.wrstudent.main.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixneren.wrstudent.R;

public class DiscoverTabFragment$$ViewBinder<T extends com.ixneren.wrstudent.main.fragment.DiscoverTabFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView and castView report an error if the view is missing or has the wrong type.
    // The quoted text names the field and method in that message.
    view = finder.findRequiredView(source, R.id.title_text, "field 'titleName'");
    target.titleName = finder.castView(view, R.id.title_text, "field 'titleName'");
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    view = finder.findRequiredView(source, R.id.rank_item, "field 'rankItem' and method 'onClick'");
    target.rankItem = finder.castView(view, R.id.rank_item, "field 'rankItem'");
    // The rank, grade, subject, state and search views share one listener shape. The debouncing
    // base class drops a second click that arrives before the first one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.grade_item, "field 'gradeItem' and method 'onClick'");
    target.gradeItem = finder.castView(view, R.id.grade_item, "field 'gradeItem'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.subject_item, "field 'subjectItem' and method 'onClick'");
    target.subjectItem = finder.castView(view, R.id.subject_item, "field 'subjectItem'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.state_item, "field 'stateItem' and method 'onClick'");
    target.stateItem = finder.castView(view, R.id.state_item, "field 'stateItem'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.book_list, "field 'bookList'");
    target.bookList = finder.castView(view, R.id.book_list, "field 'bookList'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
    view = finder.findRequiredView(source, R.id.empty_desc, "field 'emptyDesc'");
    target.emptyDesc = finder.castView(view, R.id.empty_desc, "field 'emptyDesc'");
    view = finder.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.loadingView = finder.castView(view, R.id.loading_view, "field 'loadingView'");
    view = finder.findRequiredView(source, R.id.rank_menu_block, "field 'rankMenuBlock'");
    target.rankMenuBlock = finder.castView(view, R.id.rank_menu_block, "field 'rankMenuBlock'");
    view = finder.findRequiredView(source, R.id.menu_divider, "field 'menuDivider'");
    // The divider and the shade are typed as plain View, so the found view is stored without a
    // cast.
    target.menuDivider = view;
    view = finder.findRequiredView(source, R.id.pop_shade, "field 'popShade'");
    target.popShade = view;
    view = finder.findRequiredView(source, R.id.btn_search, "field 'btnSearch' and method 'onClick'");
    target.btnSearch = finder.castView(view, R.id.btn_search, "field 'btnSearch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared here. The click listeners set in bind are left on the
    // views.
    target.titleName = null;
    target.ivBack = null;
    target.rankItem = null;
    target.gradeItem = null;
    target.subjectItem = null;
    target.stateItem = null;
    target.bookList = null;
    target.emptyView = null;
    target.emptyDesc = null;
    target.loadingView = null;
    target.rankMenuBlock = null;
    target.menuDivider = null;
    target.popShade = null;
    target.btnSearch = null;
  }
}
