/*
 * Shows one single-choice question and records which option row the student picks. newInstance
 * stores the question data and any earlier answer. displayQuestionView fills the layout from the
 * question's stem, adding one option row for each answer_a to answer_d key present.
 * displayAnswerView then marks a saved answer and shows the resolver block. The selected row's
 * index in itemContainer is translated through the inherited answersL array when submitting,
 * saving and marking an answer, so row order and answersL order must line up. The inherited
 * pattern value decides the background and whether clicks are ignored.
 */
package com.ixneren.wrstudent.task.questions;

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

/**
 * 单项选择题
 */
public class SimpleChoiceFragment extends BaseFragment {

    /**
     * Question content: type, rich-text title, stem with options and correct answer, and question
     * id.
     */
    private QuestionModel.ObjectivesBean objectivesBean;
    /**
     * The student's earlier answer and its correctness flag. It is null when none was passed in,
     * and saveTempAnswer creates it empty on demand.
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

    public SimpleChoiceFragment() {
    }

    /**
     * objectivesBean must not be null, because every display and submit path dereferences it.
     * questionsBean may be null.
     */
    public static SimpleChoiceFragment newInstance(QuestionModel.ObjectivesBean objectivesBean, LTestModel.QuestionsBean questionsBean) {
        SimpleChoiceFragment simpleChoiceFragment = new SimpleChoiceFragment();
        simpleChoiceFragment.objectivesBean = objectivesBean;
        simpleChoiceFragment.questionsBean = questionsBean;
        return simpleChoiceFragment;
    }

    @Override
    protected View inflateMainView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_simple_choice, container, false);
    }

    @Override
    protected void displayQuestionView() {
        // The title and the stem content are both handed to CrystalEngineView.drawRichText as JSON
        // text.
        questionType.setText(objectivesBean.getType().getType_name());

        /**
         * 题目
         */
        JsonArray title = objectivesBean.getTitle();
        questionTitle.drawRichText(title.toString());

        /**
         *题目相关
         */
        JsonObject stem = objectivesBean.getStem();
        //答案知识点
        if (stem.has("answer_point")) {
            //答案知识点
            showAnswerPoint(stem.get("answer_point").toString());
        }
        //答案
        if (stem.has("answer_a")) {
            // toString() passes each option as JSON text, so a string value keeps its quotes; the
            // correct answer below uses getAsString instead. Rows are added in A-to-D order and
            // missing keys are skipped, so a stem with only answer_a and answer_c yields rows 0
            // and 1.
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

        // Extra stem content is drawn into a new view with a 10dp bottom margin. Without this key
        // the whole content area is hidden.
        if (stem.has("stem_content")) {
            String content = stem.get("stem_content").toString();
            LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentLayoutParams.bottomMargin = DensityUtils.dp2px(getContext(), 10f);
            CrystalEngineView view = new CrystalEngineView(getContext());
            view.drawRichText(content);
            view.setLayoutParams(contentLayoutParams);
            view.requestLayout();
            questionContent.addView(view);
            questionContent.setVisibility(View.VISIBLE);
        } else {
            questionContent.setVisibility(View.GONE);
        }

        //正确答案
        if (stem.has("answer")) {
            String answer = stem.get("answer").getAsString();
            rightAnswer.setText(QuestionStem.formatAnswer(QuestionStem.SIMPLE_CHOICE_TYPE, answer));
        }

        // When pattern is 1, the question background colour is applied; any other value keeps the
        // layout's own background.
        if (pattern == 1) {
            root.setBackgroundResource(R.color.question_bg);
        }

    }

    @Override
    protected void displayAnswerView() {

        if (questionsBean != null) {
            String answer = questionsBean.getAnswer();
            if (answer != null) {

                // Finds the saved answer in answersL and uses that index as the row index in
                // itemContainer. If the answer is not in the array, nothing is marked.
                int selectedPostion = -1;
                for (int i = 0; i < answersL.length; i++) {
                    String l = answersL[i];
                    if (l.equals(answer)) {
                        //选中这个条目
                        selectedPostion = i;
                        break;
                    }
                }
                if (selectedPostion != -1) {
                    View childAt = itemContainer.getChildAt(selectedPostion);
                    // In pattern 2, an answer flagged wrong gets the wrong-answer background and a
                    // red label. Every other case just selects the row and gives it a green label.
                    if (pattern == 2 && questionsBean.getCorrect() == QuestionStem.QUESTION_IS_WRONG) {

                        childAt.setBackgroundResource(R.drawable.selector_selection_wrong_bg);
                        View viewLabel = childAt.findViewById(R.id.selection);
                        viewLabel.setBackgroundResource(R.drawable.num_red_bg);
                        childAt.setSelected(true);
                    } else {

                        childAt.setSelected(true);
                        View viewLabel = childAt.findViewById(R.id.selection);
                        viewLabel.setBackgroundResource(R.drawable.num_green_bg);
                    }


                }
            }

        }
        // This runs whether or not an answer was saved.
        controlResovlerBlockView(resolverBlock, objectivesBean, knowPoint, abilityPoint);
    }

    @Override
    public LTestModel.QuestionsBean submitAnswer() {
        long question_id = objectivesBean.getQuestion_id();
        int selectedChildPosition = findSelectedChildPosition(itemContainer);
        String answer = null;
        // Covers -1 from an empty selection and any row index beyond answersL; both are submitted
        // as a null answer.
        if (selectedChildPosition < 0 || selectedChildPosition >= answersL.length) {
            answer = null;
        } else {
            answer = answersL[selectedChildPosition];
        }
        boolean subjective = objectivesBean.getType().isSubjective();
        LTestModel.QuestionsBean questionBean = new LTestModel.QuestionsBean();
        questionBean.setAnswer(answer);
        questionBean.setQuestion_id(question_id);
        questionBean.setSubjective(subjective);
        return questionBean;

    }

    @Override
    public boolean isCompleted() {

        int selectedChildPosition = findSelectedChildPosition(itemContainer);
        // Any selected row counts as complete; -1 means no row is selected.
        if (selectedChildPosition != -1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isQuestion() {
        return true;
    }

    @Override
    public boolean isHadTest() {
        // Returns true only when an earlier bean holds a non-null answer. A bean created by
        // saveTempAnswer without a choice still counts as not tested.
        if (questionsBean == null || questionsBean.getAnswer() == null) {
            return false;
        } else {
            return true;
        }
    }



    @Override
    public void operateClick(View v) {

        // In pattern 2 clicks are ignored, so the marked row stays as displayAnswerView left it.
        if (pattern == 2) {
            return;
        }

        changeChildSelectedState(itemContainer, v);

    }

    @Override
    protected void saveTempAnswer() {

        // Creates an empty bean so an answer can be stored, then writes the answer only when a row
        // is selected; otherwise any earlier answer is kept.
        if (questionsBean == null) {
            questionsBean = new LTestModel.QuestionsBean();
        }
        if (isCompleted()) {

            int selectedChildPosition = findSelectedChildPosition(itemContainer);
            questionsBean.setAnswer(answersL[selectedChildPosition]);
        }
    }
}
