/*
 * Binds the matching-question fragment's views: the question type and title, the left and right
 * item columns with the line view between them, the correct-answer text, the knowledge point,
 * ability point and resolver blocks, and the scroll root. Each lookup fails with the field name if
 * its id is missing from the layout.
 */
package com.ixneren.wrstudent.task.questions;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixneren.crystalengine.CrystalEngineView;
import com.ixneren.wreaderkit.wrkcontrols.WRKLigatureView;
import com.ixneren.wrstudent.R;

public class ConnLineFragment$$ViewBinder<T extends ConnLineFragment> extends BaseFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Runs the base binder first so the resolver fields inherited from BaseFragment are filled as
    // well.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.question_type, "field 'questionType'");
    // castView converts each found view to the field's declared type, such as CrystalEngineView
    // here and ScrollView for root, so a layout with a different view kind under that id fails
    // when bound.
    target.questionType = finder.castView(view, R.id.question_type, "field 'questionType'");
    view = finder.findRequiredView(source, R.id.question_title, "field 'questionTitle'");
    target.questionTitle = finder.castView(view, R.id.question_title, "field 'questionTitle'");
    view = finder.findRequiredView(source, R.id.conn_left, "field 'connLeft'");
    target.connLeft = finder.castView(view, R.id.conn_left, "field 'connLeft'");
    view = finder.findRequiredView(source, R.id.conn_line_view, "field 'ligatureView'");
    target.ligatureView = finder.castView(view, R.id.conn_line_view, "field 'ligatureView'");
    view = finder.findRequiredView(source, R.id.conn_right, "field 'connRight'");
    target.connRight = finder.castView(view, R.id.conn_right, "field 'connRight'");
    view = finder.findRequiredView(source, R.id.right_answer, "field 'rightAnswer'");
    target.rightAnswer = finder.castView(view, R.id.right_answer, "field 'rightAnswer'");
    view = finder.findRequiredView(source, R.id.know_point_block, "field 'knowPoint'");
    target.knowPoint = finder.castView(view, R.id.know_point_block, "field 'knowPoint'");
    view = finder.findRequiredView(source, R.id.ability_point_block, "field 'abilityPoint'");
    target.abilityPoint = finder.castView(view, R.id.ability_point_block, "field 'abilityPoint'");
    view = finder.findRequiredView(source, R.id.resolver_block, "field 'resolverBlock'");
    target.resolverBlock = finder.castView(view, R.id.resolver_block, "field 'resolverBlock'");
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = finder.castView(view, R.id.root, "field 'root'");
  }

  @Override public void unbind(T target) {
    // The base fields are cleared first, then this fragment's ten fields, matching the order of
    // bind.
    super.unbind(target);

    target.questionType = null;
    target.questionTitle = null;
    target.connLeft = null;
    target.ligatureView = null;
    target.connRight = null;
    target.rightAnswer = null;
    target.knowPoint = null;
    target.abilityPoint = null;
    target.resolverBlock = null;
    target.root = null;
  }
}
