/*
 * Binds and releases the views of a multiple-choice question fragment. bind first runs the parent
 * binder, then finds each required view by its layout id in source and casts it into the matching
 * target field. unbind runs the parent's unbind and then nulls each of those same fields. The two
 * methods must list the same fields, so a field added to bind also needs clearing in unbind.
 */
package com.ixneren.wrstudent.task.questions;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixneren.crystalengine.CrystalEngineView;
import com.ixneren.wrstudent.R;

public class MutilChoiceFragment$$ViewBinder<T extends MutilChoiceFragment> extends BaseFragment$$ViewBinder<T> {
    /**
     * findRequiredView throws when an id is absent from source, and the description string names
     * the field in that error. castView converts the found View to the field's declared type, such
     * as CrystalEngineView for questionTitle or ScrollView for root.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.question_type, "field 'questionType'");
        target.questionType = finder.castView(view, R.id.question_type, "field 'questionType'");
        view = finder.findRequiredView(source, R.id.question_title, "field 'questionTitle'");
        target.questionTitle = finder.castView(view, R.id.question_title, "field 'questionTitle'");
        view = finder.findRequiredView(source, R.id.question_content, "field 'questionContent'");
        target.questionContent = finder.castView(view, R.id.question_content, "field 'questionContent'");
        view = finder.findRequiredView(source, R.id.selection_item_container, "field 'itemContainer'");
        target.itemContainer = finder.castView(view, R.id.selection_item_container, "field 'itemContainer'");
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

    /**
     * Clearing the fields drops the fragment's references to its view hierarchy once the layout is
     * gone.
     */
    @Override public void unbind(T target) {
        super.unbind(target);

        target.questionType = null;
        target.questionTitle = null;
        target.questionContent = null;
        target.itemContainer = null;
        target.rightAnswer = null;
        target.knowPoint = null;
        target.abilityPoint = null;
        target.resolverBlock = null;
        target.root = null;
    }
}
