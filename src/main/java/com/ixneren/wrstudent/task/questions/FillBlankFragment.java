/*
 * Shows one fill-in-the-blank question and gathers the typed answers. newInstance stores the
 * question and an optional earlier record. displayQuestionView draws the title and stem and adds
 * one editable row per blank. displayAnswerView fills those rows from the record, which is a JSON
 * array of strings, so it must run after the rows exist. submitAnswer, isCompleted and
 * saveTempAnswer all read the rows back through getAnswerList, and the inherited pattern value
 * picks the mode: 1 gives the question background, and 2 makes the rows read-only.
 */
package com.ixneren.wrstudent.task.questions;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;

import com.ixneren.crystalengine.CrystalEngineView;
import com.ixneren.wreaderkit.task.student.LTestModel;
import com.ixneren.wreaderkit.task.student.QuestionModel;
import com.ixneren.wreaderkit.task.student.QuestionStem;
import com.ixneren.wrstudent.R;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillBlankFragment extends BaseFragment {

    @Bind(R.id.question_type)
    TextView questionType;
    @Bind(R.id.question_title)
    CrystalEngineView questionTitle;
    @Bind(R.id.question_content)
    LinearLayout questionContent;
    @Bind(R.id.answer_container)
    LinearLayout answerContainer;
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


    private QuestionModel.SubjectivesBean subjectivesBean;
    private LTestModel.QuestionsBean questionsBean;
    /**
     * Blank count from the stem, set in displayQuestionView; isCompleted compares against it, so
     * it is 0 until that runs.
     */
    private int complete_number;

    /**
     * record may be null; displayAnswerView and isHadTest then treat the question as not
     * yet answered.
     */
    public static FillBlankFragment newInstance(QuestionModel.SubjectivesBean content, LTestModel.QuestionsBean record) {
        FillBlankFragment blankFragment = new FillBlankFragment();
        blankFragment.subjectivesBean = content;
        blankFragment.questionsBean = record;
        return blankFragment;
    }

    @Override
    protected View inflateMainView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_fille_blank, container, false);
    }

    @Override
    protected void displayQuestionView() {
        questionType.setText(subjectivesBean.getType().getType_name());
        QuestionModel.SubjectivesBean.StemBean stem = subjectivesBean.getStem();
        JsonArray title = subjectivesBean.getTitle();
        questionTitle.drawRichText(title.toString());
        if (stem.getAnswer_point() != null) {
            showAnswerPoint(stem.getAnswer_point().toString());
        }
        JsonArray stem_content = stem.getStem_content();
        // Without stem content the block is made INVISIBLE rather than GONE, so it still takes up
        // its space in the layout.
        if (stem_content != null) {
            questionContent.setVisibility(View.VISIBLE);
            String content = stem_content.toString();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            CrystalEngineView crystalEngineView = new CrystalEngineView(getContext());
            crystalEngineView.drawRichText(content);
            crystalEngineView.setLayoutParams(params);
            crystalEngineView.requestLayout();
            questionContent.addView(crystalEngineView);
        } else {
            questionContent.setVisibility(View.INVISIBLE);
        }
        complete_number = stem.getComplete_number();
        // Rows are numbered from 1 in their labels; with complete_number 3 the labels read 答案1:,
        // 答案2: and 答案3:.
        for (int i = 0; i < complete_number; i++) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.fill_blank_item, null);
            TextView blank_num = (TextView) item.findViewById(R.id.blank_num);
            blank_num.setText("答案" + (i + 1) + ":");
            EditText edit = (EditText) item.findViewById(R.id.blank_answer);
            // Every row's EditText shares the id blank_answer, so Android's automatic state saving
            // would store them under one key and restore the same text into each. Turning it off
            // leaves the text to displayAnswerView.
            edit.setSaveEnabled(false);
            answerContainer.addView(item);
        }
        rightAnswer.setText(QuestionStem.formatAnswer(QuestionStem.FILL_BLANK_TYPE, stem.getAnswer()));
        if (pattern == 1) {
            root.setBackgroundResource(R.color.question_bg);
        }
    }

    @Override
    protected void displayAnswerView() {
        // Element i of the stored array goes into row i, so ["3","x"] puts 3 in the first box and
        // x in the second. Text that is not a JSON array is printed and leaves the rows empty.
        if (questionsBean != null && questionsBean.getAnswer() != null) {
            String answer = questionsBean.getAnswer();
            try {
                JSONArray jsonArray = new JSONArray(answer);
                for (int i = 0; i < jsonArray.length(); i++) {
                    View childAt = answerContainer.getChildAt(i);
                    EditText edit = (EditText) childAt.findViewById(R.id.blank_answer);
                    edit.setText(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // In pattern 2 the rows stop taking focus and lose their hint, so the recorded text is
        // shown without an editing prompt.
        if (pattern == 2) {
            for (int i = 0; i < answerContainer.getChildCount(); i++) {
                View childAt = answerContainer.getChildAt(i);
                EditText edit = (EditText) childAt.findViewById(R.id.blank_answer);
                edit.setFocusable(false);
                edit.setHint("");
            }
        }
        controlResovlerBlockView(resolverBlock, subjectivesBean, knowPoint, abilityPoint);
    }

    @Override
    public Object submitAnswer() {
        LTestModel.QuestionsBean questionBean = new LTestModel.QuestionsBean();
        questionBean.setSubjective(subjectivesBean.getType().isSubjective());
        questionBean.setQuestion_id(subjectivesBean.getQuestion_id());
        questionBean.setAnswer(createFillAnswer());
        return questionBean;
    }

    /**
     * Quotes each entry with JSONObject.quote, which escapes quotes and backslashes, and joins the
     * entries with commas. Entries a and x"y give ["a","x\"y"], and an empty list gives [].
     */
    private String createFillAnswer() {
        String answer = "[";
        List<String> answerList = getAnswerList();
        for (int i = 0; i < answerList.size(); i++) {
            answer += JSONObject.quote(answerList.get(i));
            if (i != answerList.size() - 1) {
                answer += ",";
            }
        }
        answer = answer + "]";
        return answer;
    }

    @NonNull
    private List<String> getAnswerList() {
        List<String> answerList = new ArrayList<>();
        for (int i = 0; i < answerContainer.getChildCount(); i++) {
            View childAt = answerContainer.getChildAt(i);
            EditText edit = (EditText) childAt.findViewById(R.id.blank_answer);
            Editable text = edit.getText();
            if (!TextUtils.isEmpty(String.valueOf(text).trim())) {
                answerList.add(String.valueOf(text).trim());
            }
        }
        return answerList;
    }

    @Override
    public boolean isCompleted() {
        // True only when every row holds non-blank text, because dropped rows shorten the list.
        // Before displayQuestionView runs, 0 rows against a count of 0 also gives true.
        return getAnswerList().size() == complete_number;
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
    protected void saveTempAnswer() {
        // Creates an empty record when there was none; it still has no answer, so isHadTest stays
        // false. The answer is written only once every blank is filled, and otherwise an earlier
        // stored answer is kept.
        if (questionsBean == null) {
            questionsBean = new LTestModel.QuestionsBean();
        }
        if (isCompleted()) {
            questionsBean.setAnswer(createFillAnswer());
        }

    }
}
