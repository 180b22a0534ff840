/*
 * Connects WRSSearchActivity's view fields to views found by id in the given source, and routes
 * clicks on the cancel and delete buttons to the activity's onClick. bind has to run before the
 * activity uses any of these fields. unbind drops the field references again.
 */
package com.ixneren.wrstudent.reader;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.ixneren.wrstudent.R;

public class WRSSearchActivity$$ViewBinder<T extends com.ixneren.wrstudent.reader.WRSSearchActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Views are looked up one at a time in this order. If an id is missing, findRequiredView throws
   * with the description string in its message, and fields bound earlier in the sequence stay set.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair finds the view and then casts it to the field's declared type. The quoted
    // description is used only to build the error message.
    view = finder.findRequiredView(source, R.id.et_search, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.et_search, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.hot_item_container, "field 'hotItemContainer'");
    target.hotItemContainer = finder.castView(view, R.id.hot_item_container, "field 'hotItemContainer'");
    view = finder.findRequiredView(source, R.id.hot_search_block, "field 'hotSearchBlock'");
    target.hotSearchBlock = finder.castView(view, R.id.hot_search_block, "field 'hotSearchBlock'");
    view = finder.findRequiredView(source, R.id.history_search_block, "field 'historySearchBlock'");
    target.historySearchBlock = finder.castView(view, R.id.history_search_block, "field 'historySearchBlock'");
    view = finder.findRequiredView(source, R.id.search_ui, "field 'searchUi'");
    target.searchUi = finder.castView(view, R.id.search_ui, "field 'searchUi'");
    view = finder.findRequiredView(source, R.id.result_num, "field 'resultNum'");
    target.resultNum = finder.castView(view, R.id.result_num, "field 'resultNum'");
    view = finder.findRequiredView(source, R.id.search_result_list, "field 'searchResultList'");
    target.searchResultList = finder.castView(view, R.id.search_result_list, "field 'searchResultList'");
    view = finder.findRequiredView(source, R.id.result_ui, "field 'resultUi'");
    target.resultUi = finder.castView(view, R.id.result_ui, "field 'resultUi'");
    view = finder.findRequiredView(source, R.id.suggest_ui, "field 'suggestUi'");
    target.suggestUi = finder.castView(view, R.id.suggest_ui, "field 'suggestUi'");
    view = finder.findRequiredView(source, R.id.result_main, "field 'resultMain'");
    target.resultMain = finder.castView(view, R.id.result_main, "field 'resultMain'");
    view = finder.findRequiredView(source, R.id.empty_img, "field 'emptyImg'");
    target.emptyImg = finder.castView(view, R.id.empty_img, "field 'emptyImg'");
    view = finder.findRequiredView(source, R.id.empty_desc, "field 'emptyDesc'");
    target.emptyDesc = finder.castView(view, R.id.empty_desc, "field 'emptyDesc'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
    // activity_root is bound as mRoot. The activity later inserts its status bar view as this
    // layout's first child.
    view = finder.findRequiredView(source, R.id.activity_root, "field 'mRoot'");
    target.mRoot = finder.castView(view, R.id.activity_root, "field 'mRoot'");
    view = finder.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.loadingView = finder.castView(view, R.id.loading_view, "field 'loadingView'");
    view = finder.findRequiredView(source, R.id.rv_history, "field 'rvHistory'");
    target.rvHistory = finder.castView(view, R.id.rv_history, "field 'rvHistory'");
    // This view is both kept as a field and given a click listener, so one description names both
    // uses.
    view = finder.findRequiredView(source, R.id.search_cancel_btn, "field 'searchCancelBtn' and method 'onClick'");
    target.searchCancelBtn = finder.castView(view, R.id.search_cancel_btn, "field 'searchCancelBtn'");
    // DebouncingOnClickListener drops rapid repeat clicks. It passes the clicked view to onClick,
    // where a switch on the view's id picks the action.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // delete_button is wired only for clicks and has no field, so unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.delete_button, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Clears every field that bind set. The click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.etSearch = null;
    target.hotItemContainer = null;
    target.hotSearchBlock = null;
    target.historySearchBlock = null;
    target.searchUi = null;
    target.resultNum = null;
    target.searchResultList = null;
    target.resultUi = null;
    target.suggestUi = null;
    target.resultMain = null;
    target.emptyImg = null;
    target.emptyDesc = null;
    target.emptyView = null;
    target.mRoot = null;
    target.loadingView = null;
    target.rvHistory = null;
    target.searchCancelBtn = null;
  }
}
