/*
 * Shows one supplementary question, either a free-text question or a reading-reflection prompt,
 * collects the typed answer and can show the teacher's judgement of it. newInstance stores the
 * question bean and any earlier answer bean. displayQuestionView chooses labels from the
 * question's review flag and reads the inherited pattern field. displayAnswerView prefills the
 * earlier answer. submitAnswer builds a fresh answer bean from the question id, the flag and the
 * trimmed text. saveTempAnswer stores typed text back into supple so displayAnswerView can show it
 * again.
 */
package com.ixneren.wrstudent.task.questions;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;

import com.ixneren.wreaderkit.task.student.LTestModel;
import com.ixneren.wreaderkit.task.student.QuestionModel;
import com.ixneren.wreaderkit.wrkcontrols.WRKRatingBar;
import com.ixneren.wreaderkit.wrkutils.ImageHelper;
import com.ixneren.wrstudent.R;

public class SupplementFragment extends BaseFragment {
    /**
     * Values of the question's review flag: 1 marks a reading-reflection prompt and 0 an ordinary
     * question.
     */
    private static final int READ_EFFECT_TYPE = 1;
    private static final int ANSWER_QUESTION_TYPE = 0;

    /**
     * Must be non-null, because displayQuestionView and submitAnswer both dereference it.
     */
    private QuestionModel.SupplementsBean supplementsBean;
    /**
     * The earlier answer and its teacher judgement. It may be null until saveTempAnswer creates
     * it.
     */
    private LTestModel.SupplementsBean supple;

    @Bind(R.id.question_type) TextView questionType;
    @Bind(R.id.is_review) TextView review;
    @Bind(R.id.question_title) TextView questionTitle;
    @Bind(R.id.supplement) EditText supplement;

    @Bind(R.id.root) ScrollView root;
    @Bind(R.id.answer_block) LinearLayout answerBlock;

    @Bind(R.id.teacher_icon) ImageView teacherIcon;
    @Bind(R.id.teacher_name) TextView teacherName;
    @Bind(R.id.check_time) TextView checkTime;
    @Bind(R.id.rating_score) WRKRatingBar ratingScore;
    @Bind(R.id.teacher_judgement) TextView teacherJudgement;
    @Bind(R.id.judgement_block) LinearLayout judgementBlock;
    @Bind(R.id.not_judge) TextView notJudge;


    public static SupplementFragment newInstance(QuestionModel.SupplementsBean supplementsBean, LTestModel.SupplementsBean supple) {
        SupplementFragment fragment = new SupplementFragment();
        fragment.supplementsBean = supplementsBean;
        fragment.supple = supple;
        return fragment;
    }

    @Override
    protected View inflateMainView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_supplement_question, container, false);
    }

    @Override
    protected void displayQuestionView() {
        int review_flag = supplementsBean.getReview_flag();
        // A flag other than 0 or 1 leaves the type label, review marker and title as the layout
        // defines them.
        if (review_flag == ANSWER_QUESTION_TYPE) {
            // 问答题
            questionType.setText("问答题");
            review.setVisibility(View.INVISIBLE);
            questionTitle.setText(supplementsBean.getSupplement_question());
        } else if (review_flag == READ_EFFECT_TYPE) {
            // 读后感
            questionType.setText("读后感");
            review.setVisibility(View.VISIBLE);
            questionTitle.setText("写本文读后感");
        }
        // Pattern 1 only changes the background. Pattern 2 shows the judgement below, and
        // displayAnswerView also makes the answer read-only.
        if (pattern == 1) {
            root.setBackgroundResource(R.color.question_bg);
        }

        // 显示老师的评价
        if (pattern == 2) {
            // With no earlier answer bean there can be no judgement, so the not-judged label is
            // shown.
            LTestModel.SupplementsBean.TeacherJudgmentBean teacher_judgment = null;
            if (supple != null) {
                teacher_judgment = supple.getTeacher_judgment();
            }
            if (teacher_judgment != null) {
                judgementBlock.setVisibility(View.VISIBLE);
                // The score sets both the star count and the selected count. For example, a score
                // of 3 shows three stars, all selected.
                ratingScore.setCountNum(teacher_judgment.getScore());
                ratingScore.setCountSelected(teacher_judgment.getScore());

                checkTime.setText(teacher_judgment.getCreate_time());
                teacherJudgement.setText(teacher_judgment.getJudgment());
                LTestModel.SupplementsBean.TeacherJudgmentBean.TeacherBean teacher = teacher_judgment.getTeacher();
                if (teacher != null) {
                    teacherName.setText(teacher.getTeacher_name());
                    ImageHelper.loadCircleImage(teacher.getTeacher_avatar(),teacherIcon);
                }
            } else {
                notJudge.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void displayAnswerView() {
       // A null supple leaves the box empty.
       if (supple != null) {
           supplement.setText(supple.getAnswer());
       }
        if (pattern == 2) {
            // Blocks editing and clears the hint, so an empty answer shows as blank.
            supplement.setFocusable(false);
            supplement.setHint("");
        }
    }

    @Override
    public Object submitAnswer() {
        LTestModel.SupplementsBean supp = new LTestModel.SupplementsBean();
        supp.setSupplement_id(supplementsBean.getSupplement_id());
        // Flag 0 sends review false. Any other value, including ones beyond 1, sends true.
        if (supplementsBean.getReview_flag() == ANSWER_QUESTION_TYPE) {
            supp.setReview(false);
        } else {
            supp.setReview(true);
            // 判断之前是否答过题，如果答过题则获取该题的试题id
            if (supple != null) {
                // For a first answer the review id stays unset.
                supp.setReview_id(supple.getReview_id());
            }
        }
        // An entry of only spaces is submitted as an empty string.
        supp.setAnswer(String.valueOf(supplement.getText()).trim());
        return supp;
    }

    @Override
    public boolean isCompleted() {
        // Text of only whitespace counts as not completed, which matches the trimmed text
        // submitAnswer sends.
        return !TextUtils.isEmpty(String.valueOf(supplement.getText()).trim());
    }

    @Override
    public boolean isQuestion() {
        return false;
    }

    @Override
    public boolean isHadTest() {
        // An empty but non-null answer still counts as having been answered.
        return supple != null && supple.getAnswer() != null;
    }

    @Override
    protected void saveTempAnswer() {
        if (supple == null) {
            supple = new LTestModel.SupplementsBean();
        }
        // Only non-blank text is stored, and it is stored untrimmed. Clearing the box keeps the
        // previously stored answer.
        if (isCompleted()) {
            supple.setAnswer(supplement.getText().toString());
        }
    }


}
