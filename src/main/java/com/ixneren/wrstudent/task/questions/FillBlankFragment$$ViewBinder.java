/*
 * Copies the fill-blank fragment's views into its fields and clears them again. bind first lets
 * the parent binder fill inherited fields. It then finds a required view under source for each of
 * nine ids and casts it into the matching field of target. unbind calls the parent and then sets
 * the same nine fields to null, so a field added to one method has to be added to the other.
 */
package com.ixneren.wrstudent.task.questions;

import android.view.View;

import butterknife.ButterKnife;

import com.ixneren.wrstudent.R;

public class FillBlankFragment$$ViewBinder<T extends FillBlankFragment>
        extends BaseFragment$$ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        // findRequiredView fails on a missing id instead of returning null, and the quoted text
        // names the field in that error. castView then converts the view to the field's declared
        // type, which for questionType is a TextView.
        view = finder.findRequiredView(source, R.id.question_type, "field 'questionType'");
        target.questionType = finder.castView(view, R.id.question_type, "field 'questionType'");
        view = finder.findRequiredView(source, R.id.question_title, "field 'questionTitle'");
        target.questionTitle = finder.castView(view, R.id.question_title, "field 'questionTitle'");
        view = finder.findRequiredView(source, R.id.question_content, "field 'questionContent'");
        target.questionContent = finder.castView(view, R.id.question_content, "field 'questionContent'");
        view = finder.findRequiredView(source, R.id.answer_container, "field 'answerContainer'");
        target.answerContainer = finder.castView(view, R.id.answer_container, "field 'answerContainer'");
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
     * Nulling the fields drops this fragment's references to the views it was bound to, so later
     * use of them sees null until bind runs again.
     */
    @Override public void unbind(T target) {
        super.unbind(target);

        target.questionType = null;
        target.questionTitle = null;
        target.questionContent = null;
        target.answerContainer = null;
        target.rightAnswer = null;
        target.knowPoint = null;
        target.abilityPoint = null;
        target.resolverBlock = null;
        target.root = null;
    }
}
