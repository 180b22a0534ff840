/*
 * Binds the required tabs_container view into WRSMainActivity.tabsContainer on bind and clears the
 * field on unbind, so the activity no longer holds the view.
 */
package com.ixneren.wrstudent.main;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.ixneren.wrstudent.R;

public class WRSMainActivity$$ViewBinder<T extends WRSMainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is used in ButterKnife's error if the view is missing.
    view = finder.findRequiredView(source, R.id.tabs_container, "field 'tabsContainer'");
    target.tabsContainer = finder.castView(view, R.id.tabs_container, "field 'tabsContainer'");
  }

  @Override public void unbind(T target) {
    target.tabsContainer = null;
  }
}
