/*
 * Shows a multiple-choice question, lets the student toggle options on and off, and turns the
 * selection into a semicolon-separated answer. newInstance stores the question data and any
 * earlier answer record. displayQuestionView builds option rows from the stem into itemContainer,
 * and displayAnswerView marks previously chosen rows, so it must run after the rows exist. A row's
 * position in itemContainer is the index into answersL wherever the selection is read or written.
 * With pattern 2 the selection cannot change, and a record marked wrong is shown in red.
 */
package com.ixneren.wrstudent.task.questions;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;

import com.ixneren.crystalengine.CrystalEngineView;
import com.ixneren.wreaderkit.task.student.LTestModel;
import com.ixneren.wreaderkit.task.student.QuestionModel;
import com.ixneren.wreaderkit.task.student.QuestionStem;
import com.ixneren.wreaderkit.wrkutils.DensityUtils;
import com.ixneren.wrstudent.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选题
 */
public class MutilChoiceFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Question definition (type, title, stem JSON), set by newInstance and read by the display and
     * submit methods.
     */
    private QuestionModel.ObjectivesBean objectivesBean;
    /**
     * Earlier answer record for this question; may be null, in which case saveTempAnswer creates
     * one when first needed.
     */
    private LTestModel.QuestionsBean questionsBean;

    @Bind(R.id.question_type)
    TextView questionType;
    @Bind(R.id.question_title)
    CrystalEngineView questionTitle;
    @Bind(R.id.question_content)
    LinearLayout questionContent;
    @Bind(R.id.selection_item_container)
    LinearLayout itemContainer;
    @Bind(R.id.right_answer)
    TextView rightAnswer;
    @Bind(R.id.know_point_block)
    LinearLayout knowPoint;
    @Bind(R.id.ability_point_block)
    LinearLayout abilityPoint;
    @Bind(R.id.resolver_block)
    LinearLayout resolverBlock;
    @Bind(R.id.root)
    ScrollView root;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; question
     * data is supplied through newInstance instead.
     */
    public MutilChoiceFragment() {

    }

    public static MutilChoiceFragment newInstance(
            QuestionModel.ObjectivesBean objectivesBean,
            LTestModel.QuestionsBean record) {
        MutilChoiceFragment fragment = new MutilChoiceFragment();
        fragment.objectivesBean = objectivesBean;
        fragment.questionsBean = record;
        return fragment;
    }

    @Override
    protected View inflateMainView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_mutil_choice, container, false);
    }

    @Override
    protected void displayQuestionView() {
        questionType.setText(objectivesBean.getType().getType_name());
        JsonArray title = objectivesBean.getTitle();
        questionTitle.drawRichText(title.toString());
        JsonObject stem = objectivesBean.getStem();
        if (stem.has("answer_point")) {// 显示答案要点
            showAnswerPoint(stem.get("answer_point").toString());
        }
        // Each present key from answer_a to answer_f adds one row, in fixed A to F order, and a
        // missing key is skipped. So a stem with answer_a, answer_b and answer_d yields rows at
        // child positions 0, 1 and 2, labeled A, B and D.
        if (stem.has("answer_a")) {
            String answer = stem.get("answer_a").toString();
            itemContainer.addView(QuestionViewFactory.createChoiceItem(getContext(), answer, "A", this));
        }
        if (stem.has("answer_b")) {
            String answer = stem.get("answer_b").toString();
            itemContainer.addView(QuestionViewFactory.createChoiceItem(getContext(), answer, "B", this));
        }
        if (stem.has("answer_c")) {
            String answer = stem.get("answer_c").toString();
            itemContainer.addView(QuestionViewFactory.createChoiceItem(getContext(), answer, "C", this));
        }
        if (stem.has("answer_d")) {
            String answer = stem.get("answer_d").toString();
            itemContainer.addView(QuestionViewFactory.createChoiceItem(getContext(), answer, "D", this));
        }
        if (stem.has("answer_e")) {
            String answer = stem.get("answer_e").toString();
            itemContainer.addView(QuestionViewFactory.createChoiceItem(getContext(), answer, "E", this));
        }
        if (stem.has("answer_f")) {
            String answer = stem.get("answer_f").toString();
            itemContainer.addView(QuestionViewFactory.createChoiceItem(getContext(), answer, "F", this));
        }
        // Stem content goes into questionContent with a 10dp bottom margin; without it the block
        // is hidden so it takes no space.
        if (stem.has("stem_content")) {
            String stem_content = stem.get("stem_content").toString();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = DensityUtils.dp2px(getContext(), 10f);
            CrystalEngineView cev = new CrystalEngineView(getContext());
            cev.drawRichText(stem_content);
            cev.setLayoutParams(lp);
            cev.requestLayout();
            questionContent.addView(cev);
            questionContent.setVisibility(View.VISIBLE);
        } else {
            questionContent.setVisibility(View.GONE);
        }
        if (stem.has("answer")) {// 显示标准答案
            // getAsString yields the plain text, while the toString calls above pass each
            // element's JSON form to the views.
            String answer = stem.get("answer").getAsString();
            rightAnswer.setText(QuestionStem.formatAnswer(QuestionStem.MUTIL_CHOICE_TYPE, answer));
        }
        // 练习状态设置背景颜色
        if (pattern == 1) {
            root.setBackgroundResource(R.color.question_bg);
        }
    }

    @Override
    protected void displayAnswerView() {
        if (questionsBean != null && questionsBean.getAnswer() != null) {
            // The stored answer is labels joined by semicolons. Each label is matched against
            // answersL, and the row at the same index is marked: for "A;C", with answersL[0] "A"
            // and answersL[2] "C", rows 0 and 2 are selected.
            String[] answers = questionsBean.getAnswer().split(";");
            for (int i = 0; i < answers.length; i++) {
                for (int k = 0; k < answersL.length; k++) {
                    if (answersL[k].equals(answers[i])) {
                        View child = itemContainer.getChildAt(k);
                        // Only in pattern 2 with a record marked wrong do chosen rows get the
                        // wrong background and a red label; in every other case they get a green
                        // label.
                        if (pattern == 2 && questionsBean.getCorrect() == QuestionStem.QUESTION_IS_WRONG) {
                            //错误答案
                            child.setBackgroundResource(R.drawable.selector_selection_wrong_bg);
                            child.findViewById(R.id.selection).setBackgroundResource(R.drawable.num_red_bg);
                            child.setSelected(true);
                        } else {
                            child.setSelected(true);
                            child.findViewById(R.id.selection).setBackgroundResource(R.drawable.num_green_bg);
                        }
                    }
                }
            }
        }
        // Runs whether or not an earlier answer exists.
        controlResovlerBlockView(resolverBlock, objectivesBean, knowPoint,
                abilityPoint);
    }

    @Override
    public Object submitAnswer() {
        // Builds a new record from the current selection instead of updating questionsBean; its
        // answer is null when nothing is selected.
        long question_id = objectivesBean.getQuestion_id();
        boolean subjective = objectivesBean.getType().isSubjective();
        LTestModel.QuestionsBean object = new LTestModel.QuestionsBean();
        object.setAnswer(getAnswer());
        object.setQuestion_id(question_id);
        object.setSubjective(subjective);
        return object;
    }

    @Nullable
    private String getAnswer() {
        // Positions arrive in ascending row order, so the answer follows display order. With rows
        // 0 and 2 selected and answersL "A", "B", "C", the result is "A;C". No selection, or more
        // selected rows than labels, returns null.
        List<Integer> selectedPosition = findSelectedChildsPosition();
        String answer = null;
        if (selectedPosition.size() == 1) {
            answer = answersL[selectedPosition.get(0)];
        }

        if (selectedPosition.size() > 1
                && selectedPosition.size() <= answersL.length) {
            answer = answersL[selectedPosition.get(0)];
            for (int i = 1; i < selectedPosition.size(); i++) {
                // 分号间隔
                answer = answer + ";";
                answer = answer + answersL[selectedPosition.get(i)];
            }
        }
        return answer;
    }

    @Override
    public boolean isCompleted() {
        List<Integer> selectedChildsPosition = findSelectedChildsPosition();
        // 只要有选中的就是可提交
        return selectedChildsPosition.size() > 0;
    }

    @Override
    public boolean isQuestion() {
        return true;
    }

    @Override
    public boolean isHadTest() {
        // 已经有答案还是未做题
        return questionsBean != null && questionsBean.getAnswer() != null;
    }

    @Override
    public void operateClick(View v) {
        if (pattern == 2) {//此模式下答案不允许修改
            return;
        }
        // Only the clicked row flips its selected state and the others keep theirs, which is what
        // lets several choices be selected at once.
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            View child = itemContainer.getChildAt(i);
            if (v == child) {
                if (child.isSelected()) {
                    child.setSelected(false);
                } else {
                    child.setSelected(true);
                }
            }
        }
    }

    /**
     * Scans itemContainer from the first child, so positions are ascending and line up with the
     * answersL indexes used by getAnswer.
     */
    private List<Integer> findSelectedChildsPosition() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            View child = itemContainer.getChildAt(i);
            if (child.isSelected()) {
                list.add(i);
            }
        }
        return list;
    }

    @Override
    protected void saveTempAnswer() {
        // Created on demand so there is a record to hold the draft answer.
        if (questionsBean == null) {
            questionsBean = new LTestModel.QuestionsBean();
        }
        // With nothing selected, the saved answer is cleared too.
        if (isCompleted()) {
            questionsBean.setAnswer(getAnswer());
        } else {
            questionsBean.setAnswer(null);
        }
    }
}
