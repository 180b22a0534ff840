/*
 * Binds a history or suggestion row's keyword text and icon, found by id in the row view, onto its
 * ViewHolder, and clears both on unbind; the ViewHolder constructor triggers it through
 * ButterKnife.bind.
 */
package com.ixneren.wrstudent.reader;

import android.view.View;

import com.ixneren.wrstudent.R;

public class WRSSearchActivity$HistorySearchAdapter$ViewHolder$$ViewBinder<T extends com.ixneren.wrstudent.reader.WRSSearchActivity.HistorySearchAdapter.ViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.history_keyword, "field 'historyKeyword'");
    target.historyKeyword = finder.castView(view, R.id.history_keyword, "field 'historyKeyword'");
    view = finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.iv_icon, "field 'ivIcon'");
  }

  @Override public void unbind(T target) {
    target.historyKeyword = null;
    target.ivIcon = null;
  }
}
