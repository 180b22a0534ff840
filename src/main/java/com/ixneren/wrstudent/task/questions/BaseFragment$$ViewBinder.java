/*
 * Looks up the resolver view and the resolver point block in the inflated view and stores them in
 * the fragment's fields; ButterKnife raises an error naming the field if either id is absent, and
 * unbind sets both fields back to null.
 */
package com.ixneren.wrstudent.task.questions;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.ixneren.crystalengine.CrystalEngineView;
import com.ixneren.wrstudent.R;

public class BaseFragment$$ViewBinder<T extends BaseFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.resolver, "field 'resolver'");
    target.resolver = finder.castView(view, R.id.resolver, "field 'resolver'");
    view = finder.findRequiredView(source, R.id.resolver_point_block, "field 'resolverPonitBlock'");
    target.resolverPonitBlock = finder.castView(view, R.id.resolver_point_block, "field 'resolverPonitBlock'");
  }

  @Override public void unbind(T target) {
    target.resolver = null;
    target.resolverPonitBlock = null;
  }
}
