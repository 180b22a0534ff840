/*
 * Fills the judge fragment's nine view fields from ids and empties them again. bind hands
 * inherited fields to the parent binder, then looks up each required view under source and casts
 * it to the field's type. This includes the judge_item_container view, which JudgeFragment stores
 * as itemContainer. unbind mirrors it by calling the parent and nulling the same fields, so both
 * lists must stay in step.
 */
package com.ixneren.wrstudent.task.questions;

import android.view.View;

import butterknife.ButterKnife;

import com.ixneren.wrstudent.R;

public class JudgeFragment$$ViewBinder<T extends JudgeFragment> extends BaseFragment$$ViewBinder<T> {
    /**
     * The Finder decides how source is searched; a missing required id fails here with the quoted
     * field name in the message rather than leaving the field null.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.question_type, "field 'questionType'");
        target.questionType = finder.castView(view, R.id.question_type, "field 'questionType'");
        view = finder.findRequiredView(source, R.id.question_title, "field 'questionTitle'");
        target.questionTitle = finder.castView(view, R.id.question_title, "field 'questionTitle'");
        view = finder.findRequiredView(source, R.id.question_container, "field 'questionContainer'");
        target.questionContainer = finder.castView(view, R.id.question_container, "field 'questionContainer'");
        view = finder.findRequiredView(source, R.id.judge_item_container, "field 'itemContainer'");
        target.itemContainer = finder.castView(view, R.id.judge_item_container, "field 'itemContainer'");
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
     * After this, any use of the view fields on target sees null until bind runs again.
     */
    @Override
    public void unbind(T target) {
        super.unbind(target);

        target.questionType = null;
        target.questionTitle = null;
        target.questionContainer = null;
        target.itemContainer = null;
        target.rightAnswer = null;
        target.knowPoint = null;
        target.abilityPoint = null;
        target.resolverBlock = null;
        target.root = null;
    }
}
