/*
 * Builds the question fragments and their option rows. productQuestions indexes the student's
 * saved records by id, then walks objective, subjective and supplement questions in that order.
 * For each one, createView picks a fragment class by bean class and type code, passes the matching
 * record or null, and applies pattern. The two item builders inflate select_item, fill its label
 * and rich-text content, set margins and attach the click listener supplied by the owning
 * fragment.
 */
package com.ixneren.wrstudent.task.questions;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.crystalengine.CrystalEngineView;
import com.ixneren.wreaderkit.task.student.LTestModel;
import com.ixneren.wreaderkit.task.student.QuestionModel;
import com.ixneren.wreaderkit.task.student.QuestionStem;
import com.ixneren.wreaderkit.wrkutils.DensityUtils;
import com.ixneren.wrstudent.R;

import java.util.ArrayList;
import java.util.List;

public class QuestionViewFactory {

    private final static int QUESTION_MAP = 0;
    private final static int SUPPLEMENT_MAP = 1;

    /**
     * Returns null for a null object, an objective or subjective type code without a case, or a
     * bean of any other class. The record is cast to the class the chosen fragment takes:
     * QuestionsBean for objective and subjective questions, SupplementsBean for supplements.
     */
    private static BaseFragment createView(Object object, Object question, int pattern) {
        BaseFragment view = null;
        if (object == null) {
            return view;
        }
        if (object instanceof QuestionModel.ObjectivesBean) {
            QuestionModel.ObjectivesBean objectivesBean = (QuestionModel.ObjectivesBean) object;
            switch (objectivesBean.getType().getType()){
                case QuestionStem.SIMPLE_CHOICE_TYPE:
                    view = SimpleChoiceFragment.newInstance(objectivesBean, (LTestModel.QuestionsBean) question);
                    break;
                case QuestionStem.MUTIL_CHOICE_TYPE:
                    view = MutilChoiceFragment.newInstance(objectivesBean, (LTestModel.QuestionsBean) question);
                    break;
                case QuestionStem.JUDGE_TYPE:
                    view = JudgeFragment.newInstance(objectivesBean, (LTestModel.QuestionsBean) question);
                    break;
                case QuestionStem.SORT_TYPE:
                    view = SortFragment.newInstance(objectivesBean, (LTestModel.QuestionsBean) question);
                    break;
                case QuestionStem.CONN_LINE_TYPE:
                   view = ConnLineFragment.newInstance(objectivesBean, (LTestModel.QuestionsBean) question);
                    break;
            }
        } else if (object instanceof QuestionModel.SubjectivesBean) {
            QuestionModel.SubjectivesBean subjectivesBean = (QuestionModel.SubjectivesBean) object;
            switch (subjectivesBean.getType().getType()){
                case QuestionStem.FILL_BLANK_TYPE:
                    view = FillBlankFragment.newInstance(subjectivesBean, (LTestModel.QuestionsBean) question);
                    break;
            }

        } else if (object instanceof QuestionModel.SupplementsBean) {
            QuestionModel.SupplementsBean supplementsBean = (QuestionModel.SupplementsBean) object;
            view = SupplementFragment.newInstance(supplementsBean, (LTestModel.SupplementsBean) question);
        }

        // Set after creation and before the fragment is shown, so every fragment this method
        // returns carries the caller's pattern.
        if (view != null) {
            view.setPattern(pattern);
        }
        return view;
    }

    /**
     * 连线题,选项item view factory method
     *
     * @param context  Context
     * @param text     选项文本
     * @param listener 点击监听
     * @param isLeft   是否是左边
     * @param position 选项item位于左边或者右边的位置
     * @return select item view
     */
    public static View createConnLineItemView(Context context, String text,
                                              View.OnClickListener listener, boolean isLeft, int position) {
        // Inflated without a parent, the item gets no layout params from its root, so they are set
        // here: wrap content, weight 1 so items share the parent's extra space evenly, and 10dp
        // above and below.
        View inflate = LayoutInflater.from(context).inflate(R.layout.select_item, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        int dp = DensityUtils.dp2px(context, 10f);
        lp.bottomMargin = dp;
        lp.topMargin = dp;
        inflate.setLayoutParams(lp);
        inflate.requestLayout();
        Button selection = (Button) inflate.findViewById(R.id.selection);
        CrystalEngineView selectContent = (CrystalEngineView) inflate.findViewById(R.id.select_content);
        int index = text.indexOf(".");
        if (index < 1 || Character.isDigit(text.charAt(index - 1))) {//若没有选项位置
            // Without a "." after the first character, or with a digit before it (a decimal
            // number, not a label), the label comes from position. Left items use 65 + position
            // ('A' for 0, 'C' for 2), right items use 97 + position ('a', 'c').
            selection.setText(String.valueOf(isLeft ? (char) (position + 65) : (char) (position + 97)));
        } else {
            // Otherwise the character just before the first "." is the label, so "B.apple" gives
            // "B".
            selection.setText(text.substring(index - 1, index));
        }
        // The whole text, label prefix included, is drawn as the content.
        selectContent.drawRichText(text);
        inflate.setOnClickListener(listener);
        return inflate;
    }

    /**
     * 选项item view factory method
     *
     * @param context  Context
     * @param answer   选项文本
     * @param sort     文本序号
     * @param listener 点击监听
     * @return select item view
     */
    public static View createChoiceItem(Context context, String answer
            , String sort, View.OnClickListener listener) {
        // Unlike the connecting-line item, the label is taken from sort as given, and the row
        // fills the parent's width with only a 10dp top margin.
        View selectItem = LayoutInflater.from(context).inflate(R.layout.select_item, null);
        TextView selection = (TextView) selectItem.findViewById(R.id.selection);
        CrystalEngineView selectContent = (CrystalEngineView) selectItem.findViewById(R.id.select_content);
        selectContent.drawRichText(answer);
        selection.setText(sort);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtils.dp2px(context, 10f);
        selectItem.setLayoutParams(lp);
        selectItem.requestLayout();
        selectItem.setOnClickListener(listener);
        return selectItem;
    }


    /**
     * 基于集合对每道试题生成对应的view,通过type控制子view生成
     *
     * @param context       上下文
     * @param questionModel 试题集合
     * @param lTestModel    学生答案
     * @return 题卡集合
     */
    public static List<BaseFragment> productQuestions(Context context, QuestionModel questionModel, LTestModel lTestModel, int pattern) {
        List<BaseFragment> questions = new ArrayList<>();

        List<QuestionModel.ObjectivesBean> objectives = questionModel.getObjectives();//客观题
        List<QuestionModel.SubjectivesBean> subjectives = questionModel.getSubjectives();//主观题
        List<QuestionModel.SupplementsBean> supplements = questionModel.getSupplements();//补充题

        // Records keyed by question id serve both objective and subjective questions, while
        // supplements use their own map keyed by supplement id. With a duplicate id the later
        // record wins, and a question with no record gets null.
        LongSparseArray<LTestModel.QuestionsBean> questionMap = new LongSparseArray<>();
        if (lTestModel != null && lTestModel.getQuestions() != null) {
            List<LTestModel.QuestionsBean> ques = lTestModel.getQuestions();
            for (LTestModel.QuestionsBean que : ques) {
                questionMap.put(que.getQuestion_id(), que);
            }
        }
        SparseArray<LTestModel.SupplementsBean> supplementMap = new SparseArray<>();
        if (lTestModel != null && lTestModel.getSupplements() != null) {
            List<LTestModel.SupplementsBean> supp = lTestModel.getSupplements();
            for (LTestModel.SupplementsBean sup : supp) {
                supplementMap.put(sup.getSupplement_id(), sup);
            }
        }

        //解析客观题
        if (objectives != null)
            for (QuestionModel.ObjectivesBean objectivesBean : objectives) {
                // Each result, null included, is appended in input order, so the list holds all
                // objectives, then subjectives, then supplements.
                questions.add(createView(objectivesBean, questionMap.get(objectivesBean.getQuestion_id()), pattern));
            }

        //解析主观题
        if (subjectives != null)
            for (QuestionModel.SubjectivesBean subjective : subjectives) {
                questions.add(createView(subjective, questionMap.get(subjective.getQuestion_id()), pattern));
            }

        //解析补充题
        if (supplements != null) {
            for (QuestionModel.SupplementsBean supplement : supplements) {
                questions.add(createView(supplement, supplementMap.get(supplement.getSupplement_id()), pattern));

            }
        }

        return questions;
    }


}
