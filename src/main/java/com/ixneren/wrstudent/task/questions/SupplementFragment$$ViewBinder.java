/*
 * Wires SupplementFragment's view fields to views looked up by id in a source, and clears them
 * again. bind first lets the base binder fill inherited fields, then finds each required view and
 * casts it to its field's type. unbind first runs the base unbind, then nulls the same thirteen
 * fields. Both methods must name the same fields, so any field added to one also belongs in the
 * other.
 */
package com.ixneren.wrstudent.task.questions;

import android.view.View;

import butterknife.ButterKnife;

import com.ixneren.wrstudent.R;

public class SupplementFragment$$ViewBinder<T extends SupplementFragment> extends  BaseFragment$$ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);
        View view;
        // findRequiredView fails, with this description in its message, when the id is absent from
        // the source, so a layout missing any of these ids fails at bind time rather than on later
        // use.
        view = finder.findRequiredView(source, R.id.question_type, "field 'questionType'");
        // castView casts to the field's declared type, so an id that points at a view of another
        // class fails here.
        target.questionType = finder.castView(view, R.id.question_type, "field 'questionType'");

        view = finder.findRequiredView(source, R.id.is_review, "field 'review'");
        target.review = finder.castView(view, R.id.is_review, "field 'review'");

        view = finder.findRequiredView(source, R.id.question_title, "field 'questionTitle'");
        target.questionTitle = finder.castView(view, R.id.question_title, "field 'questionTitle'");

        // The EditText bound here is read by submitAnswer, isCompleted and saveTempAnswer, so it
        // must be bound before any of them runs.
        view = finder.findRequiredView(source, R.id.supplement, "field 'supplement'");
        target.supplement = finder.castView(view, R.id.supplement, "field 'supplement'");

        view = finder.findRequiredView(source, R.id.root, "field 'root'");
        target.root = finder.castView(view, R.id.root, "field 'root'");
        view = finder.findRequiredView(source, R.id.answer_block, "field 'answerBlock'");
        target.answerBlock = finder.castView(view, R.id.answer_block, "field 'answerBlock'");
        view = finder.findRequiredView(source, R.id.teacher_icon, "field 'teacherIcon'");
        target.teacherIcon = finder.castView(view, R.id.teacher_icon, "field 'teacherIcon'");
        view = finder.findRequiredView(source, R.id.teacher_name, "field 'teacherName'");
        target.teacherName = finder.castView(view, R.id.teacher_name, "field 'teacherName'");
        view = finder.findRequiredView(source, R.id.check_time, "field 'checkTime'");
        target.checkTime = finder.castView(view, R.id.check_time, "field 'checkTime'");
        view = finder.findRequiredView(source, R.id.rating_score, "field 'ratingScore'");
        target.ratingScore = finder.castView(view, R.id.rating_score, "field 'ratingScore'");
        view = finder.findRequiredView(source, R.id.teacher_judgement, "field 'teacherJudgement'");
        target.teacherJudgement = finder.castView(view, R.id.teacher_judgement, "field 'teacherJudgement'");
        // judgementBlock and notJudge are bound even when the teacher's judgement is never shown,
        // because both lookups are required.
        view = finder.findRequiredView(source, R.id.judgement_block, "field 'judgementBlock'");
        target.judgementBlock = finder.castView(view, R.id.judgement_block, "field 'judgementBlock'");
        view = finder.findRequiredView(source, R.id.not_judge, "field 'notJudge'");
        target.notJudge = finder.castView(view, R.id.not_judge, "field 'notJudge'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        // Nulling drops the fragment's references to the torn-down hierarchy, so the fragment must
        // not touch these fields after unbind.
        target.questionType = null;
        target.review = null;
        target.questionTitle = null;
        target.supplement = null;
        target.root = null;

        target.answerBlock = null;
        target.teacherIcon = null;
        target.teacherName = null;
        target.checkTime = null;
        target.ratingScore = null;
        target.teacherJudgement = null;
        target.judgementBlock = null;
        target.notJudge = null;
    }
}
