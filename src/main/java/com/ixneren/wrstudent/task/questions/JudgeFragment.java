/*
 * Shows a true/false question of judgeNum statements, laid out two per row, and encodes the chosen
 * buttons as a string of 0 and 1 digits, one per statement. displayQuestionView reads the stem
 * JSON, builds the rows and, in pattern 1, registers the fragment as the buttons' click listener.
 * displayAnswerView then selects the recorded choices and, in pattern 2, disables every button.
 * Clicks arrive in operateClick, which finds the half-row holding the button and passes both to
 * changeChildSelectedState, and createJudgeAnswer reads the halves back for submitAnswer,
 * isCompleted and saveTempAnswer.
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

public class JudgeFragment extends BaseFragment {

    @Bind(R.id.question_type)
    TextView questionType;
    @Bind(R.id.question_title)
    CrystalEngineView questionTitle;
    @Bind(R.id.question_container)
    LinearLayout questionContainer;
    @Bind(R.id.judge_item_container)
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

    private QuestionModel.ObjectivesBean objectivesBean;
    /**
     * Statement count from the stem's judge_number; isCompleted compares the answer length with
     * it.
     */
    private int judgeNum;
    private LTestModel.QuestionsBean questionsBean;

    /**
     * record may be null; displayAnswerView and isHadTest then treat the question as not
     * yet answered.
     */
    public static JudgeFragment newInstance(QuestionModel.ObjectivesBean objectivesBean, LTestModel.QuestionsBean record) {
        JudgeFragment fragment = new JudgeFragment();
        fragment.objectivesBean = objectivesBean;
        fragment.questionsBean = record;
        return fragment;
    }

    @Override
    protected View inflateMainView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_judge_question, container, false);
    }

    @Override
    protected void displayQuestionView() {
        questionType.setText(objectivesBean.getType().getType_name());
        JsonArray title = objectivesBean.getTitle();
        questionTitle.drawRichText(title.toString());
        JsonObject stem = objectivesBean.getStem();
        if (stem.has("answer_point")) {
            showAnswerPoint(stem.get("answer_point").toString());
        }
        // Reset before reading so a stem without judge_number gives no rows and an expected length
        // of 0.
        judgeNum = 0;
        if (stem.has("judge_number")) {
            judgeNum = stem.get("judge_number").getAsInt();
        }
        if (judgeNum > 1) {
            questionContainer.setVisibility(View.VISIBLE);
        } else {
            questionContainer.setVisibility(View.GONE);
        }
        // Even counts fill whole rows, while odd counts add one last row with only its left half,
        // so judgeNum 5 gives rows (1)(2), (3)(4) and (5).
        if (judgeNum % 2 == 0) {
            addFullRows();
        } else {
            addFullRows();
            // The extra row is numbered judgeNum, and its right half is GONE, so createJudgeAnswer
            // skips that half and produces no digit for it.
            View item = LayoutInflater.from(getContext()).inflate(R.layout.layout_judge, null);
            View leftView = item.findViewById(R.id.item_left);
            TextView serial_num = (TextView) leftView.findViewById(R.id.serial_num_left);
            serial_num.setText("(" + judgeNum + ")");
            item.findViewById(R.id.item_right).setVisibility(View.GONE);
            View leftTrueButton = leftView.findViewById(R.id.judge_true_left);
            View leftFalseButton = leftView.findViewById(R.id.judge_false_left);
            // Only pattern 1 wires taps on these buttons to this fragment; other patterns leave
            // them without this listener.
            if (pattern == 1) {
                leftTrueButton.setOnClickListener(this);
                leftFalseButton.setOnClickListener(this);
            }
            // In pattern 2, with no record or a record marked QUESTION_IS_WRONG, the buttons
            // switch to the check-style selector backgrounds.
            if (pattern == 2 && (questionsBean == null || questionsBean.getCorrect() == QuestionStem.QUESTION_IS_WRONG)) {
                leftTrueButton.setBackgroundResource(R.drawable.selector_judge_check_true);
                leftFalseButton.setBackgroundResource(R.drawable.selector_judge_check_false);
            }
            itemContainer.addView(item);
        }
        // This check sets questionContainer's visibility again, so whether it shows ends up
        // depending on stem_content rather than on judgeNum.
        if (stem.has("stem_content")) {
            questionContainer.setVisibility(View.VISIBLE);
            String content = stem.get("stem_content").toString();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 10dp bottom margin is converted to pixels for the current screen density.
            params.bottomMargin = DensityUtils.dp2px(getContext(),10);
            CrystalEngineView crystalEngineView = new CrystalEngineView(getContext());
            crystalEngineView.drawRichText(content);
            crystalEngineView.setLayoutParams(params);
            crystalEngineView.requestLayout();
            questionContainer.addView(crystalEngineView);
        } else {
            questionContainer.setVisibility(View.GONE);
        }
        if (stem.has("answer")) {
            rightAnswer.setText(QuestionStem.formatAnswer(QuestionStem.JUDGE_TYPE, stem.get("answer").getAsString()));
        }
        if (pattern == 1) {
            root.setBackgroundResource(R.color.question_bg);
        }
    }

    private void addFullRows() {
        // Row i holds statements 2i+1 and 2i+2, so the second row (i = 1) is labelled (3) and (4);
        // an odd last statement is left to the caller.
        for (int i = 0; i < judgeNum / 2; i++) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.layout_judge, null);
            View leftView = item.findViewById(R.id.item_left);
            TextView serial_num = (TextView) leftView.findViewById(R.id.serial_num_left);
            serial_num.setText("(" + (2 * i + 1) + ")");
            View rightView = item.findViewById(R.id.item_right);
            TextView serial_num_2 = (TextView) rightView.findViewById(R.id.serial_num_right);
            serial_num_2.setText("(" + (2 * i + 2) + ")");
            View leftTrueButton = leftView.findViewById(R.id.judge_true_left);
            View leftFalseButton = leftView.findViewById(R.id.judge_false_left);
            View rightTrueButton = rightView.findViewById(R.id.judge_true_right);
            View rightFlaseButton = rightView.findViewById(R.id.judge_false_right);
            if (pattern == 1) {
                leftTrueButton.setOnClickListener(this);
                leftFalseButton.setOnClickListener(this);
                rightTrueButton.setOnClickListener(this);
                rightFlaseButton.setOnClickListener(this);
            }
            if (pattern == 2 && (questionsBean == null || questionsBean.getCorrect() == QuestionStem.QUESTION_IS_WRONG)) {
                leftTrueButton.setBackgroundResource(R.drawable.selector_judge_check_true);
                leftFalseButton.setBackgroundResource(R.drawable.selector_judge_check_false);
                rightTrueButton.setBackgroundResource(R.drawable.selector_judge_check_true);
                rightFlaseButton.setBackgroundResource(R.drawable.selector_judge_check_false);
            }
            itemContainer.addView(item);
        }
    }


    @Override
    protected void displayAnswerView() {
        if (questionsBean != null && questionsBean.getAnswer() != null) {
            // Digit i belongs to statement i+1, found in row i/2, on the left for even i and on
            // the right for odd i. 0 selects the true button and any other character selects the
            // false one. For "011", row 0 gets left true and right false, and row 1 gets left
            // false; characters past the last row find no row and are skipped.
            char[] answer_array = questionsBean.getAnswer().toCharArray();
            for (int i = 0; i < answer_array.length; i++) {
                char c = answer_array[i];
                int view_pos = i / 2;
                View itemView = itemContainer.getChildAt(view_pos);
                if (itemView != null) {
                    if (i % 2 == 0) {
                        LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.item_left);
                        if (c == '0') {
                            layout.findViewById(R.id.judge_true_left).setSelected(true);
                        } else {
                            layout.findViewById(R.id.judge_false_left).setSelected(true);
                        }
                    } else {
                        LinearLayout rt_layout = (LinearLayout) itemView.findViewById(R.id.item_right);
                        if (c == '0') {
                            rt_layout.findViewById(R.id.judge_true_right).setSelected(true);
                        } else {
                            rt_layout.findViewById(R.id.judge_false_right).setSelected(true);
                        }
                    }
                    itemView.invalidate();
                }
            }
        }
        // Pattern 2 disables all four buttons of every row, including the hidden right half of an
        // odd last row, so the shown answer cannot be changed.
        if (pattern == 2) {
            for (int i = 0; i < this.itemContainer.getChildCount(); i++) {
                View item = itemContainer.getChildAt(i);
                LinearLayout left_layout = (LinearLayout) item.findViewById(R.id.item_left);
                LinearLayout right_layout = (LinearLayout) item.findViewById(R.id.item_right);
                left_layout.findViewById(R.id.judge_true_left).setEnabled(false);
                left_layout.findViewById(R.id.judge_false_left).setEnabled(false);
                right_layout.findViewById(R.id.judge_true_right).setEnabled(false);
                right_layout.findViewById(R.id.judge_false_right).setEnabled(false);
            }
        }
        controlResovlerBlockView(resolverBlock, objectivesBean, knowPoint, abilityPoint);
    }

    @Override
    public Object submitAnswer() {
        String answer = createJudgeAnswer();
        LTestModel.QuestionsBean questionBean = new LTestModel.QuestionsBean();
        questionBean.setSubjective(objectivesBean.getType().isSubjective());
        questionBean.setQuestion_id(objectivesBean.getQuestion_id());
        questionBean.setAnswer(answer);
        return questionBean;
    }

    /**
     * findSelectedChildPosition's result is shifted down by one: a raw -1 becomes -2 and the half
     * is skipped, a raw 1 becomes 0 and adds a 0 digit, and anything else adds 1. Raw positions 1
     * and 2 on one row give "01". Halves that are hidden or unselected add nothing, so later
     * digits move up and the string can be shorter than judgeNum.
     */
    private String createJudgeAnswer() {
        String answer = "";
        for (int i = 0; i < this.itemContainer.getChildCount(); i++) {
            View view = this.itemContainer.getChildAt(i);
            LinearLayout left_layout = (LinearLayout) view.findViewById(R.id.item_left);
            int pos_left = findSelectedChildPosition(left_layout);
            pos_left = (pos_left - 1);
            if (left_layout.getVisibility() == View.VISIBLE && pos_left != -2) {
                answer += (pos_left == 0 ? 0 : 1);
            }
            LinearLayout right_layout = (LinearLayout) view.findViewById(R.id.item_right);
            int pos_right = findSelectedChildPosition(right_layout);
            pos_right = (pos_right - 1);
            if (right_layout.getVisibility() == View.VISIBLE && pos_right != -2) {
                answer += (pos_right == 0 ? 0 : 1);
            }
        }
        return answer;
    }


    @Override
    public boolean isCompleted() {
        // True only when each statement has a choice, since skipped halves shorten the string;
        // with judgeNum 0 and no rows it is also true.
        return createJudgeAnswer().length() == judgeNum;
    }

    @Override
    public boolean isQuestion() {
        return true;
    }

    @Override
    public boolean isHadTest() {
        return questionsBean != null && questionsBean.getAnswer() != null;
    }

    @Override
    protected void operateClick(View v) {
        // If the clicked view is not a direct child of any half, null is passed as the parent.
        changeChildSelectedState(findClickViewParent(itemContainer, v), v);
    }

    /**
     * Scans rows in order, left half before right, and returns the first half that directly
     * contains v.
     */
    private ViewGroup findClickViewParent(ViewGroup container, View v) {
        ViewGroup view = null;
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            View item = itemContainer.getChildAt(i);
            view = (LinearLayout) item.findViewById(R.id.item_left);
            if (findTargetViewParent(v, view)) {
                return view;
            }
            view = (LinearLayout) item.findViewById(R.id.item_right);
            if (findTargetViewParent(v, view)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Compares by identity over direct children only, so a view nested deeper inside the half is
     * not matched.
     */
    private boolean findTargetViewParent(View target, ViewGroup half) {
        boolean flag = false;
        for (int j = 0; j < half.getChildCount(); j++) {
            View child = half.getChildAt(j);
            if (target == child) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    @Override
    protected void saveTempAnswer() {
        // An empty record is created when there was none; it still has no answer, so isHadTest
        // stays false. Choices are stored only when every statement is answered, and otherwise any
        // earlier stored answer stays.
        if (questionsBean == null) {
            questionsBean = new LTestModel.QuestionsBean();
        }
        if (isCompleted()) {
            questionsBean.setAnswer(createJudgeAnswer());
        }
    }
}
