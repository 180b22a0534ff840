/*
 * Abstract fragment for one question screen that fixes the lifecycle order and leaves the content
 * to subclasses. onCreateView inflates the subclass layout and binds the annotated fields.
 * onViewCreated then draws the question before the answer area, onPause asks the subclass to keep
 * a temporary answer, and onDestroyView unbinds the fields. The pattern field, set through
 * setPattern before the view is created, decides whether the answer-point block and the knowledge
 * and ability blocks are shown. The other helpers keep one child of a container selected or find
 * which one is.
 */
package com.ixneren.wrstudent.task.questions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixneren.crystalengine.CrystalEngineView;
import com.ixneren.wreaderkit.task.student.QuestionModel;
import com.ixneren.wrstudent.R;
import com.google.gson.JsonArray;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Label tables shared by subclasses: position k in a column maps to answersL[k] on the left
     * and answersR[k] on the right, and each table holds twelve labels.
     */
    protected String[] answersL = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L"};
    protected String[] answersR = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l"};
    @Bind(R.id.resolver_point_block)
    LinearLayout resolverPonitBlock;
    @Bind(R.id.resolver)
    CrystalEngineView resolver;

    // 1: answering, 2: reviewing results
    protected int pattern = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflateMainView(inflater, container);
        // Binding has to follow inflation because the finder searches this view; until it runs,
        // the bound fields are null.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so the subclass display methods can rely on the bound fields.
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Called on every pause so the subclass can store the answer in progress.
        saveTempAnswer();
    }

    protected abstract View inflateMainView(LayoutInflater inflater, ViewGroup container);

    protected abstract void saveTempAnswer();

    private void initView() {
        displayQuestionView();
        displayAnswerView();
    }

    protected abstract void displayQuestionView();

    protected abstract void displayAnswerView();

    @Override
    public void onClick(View v) {
        operateClick(v);
    }

    protected void operateClick(View v) {

    }

    public abstract Object submitAnswer();

    public abstract boolean isCompleted();

    public abstract boolean isQuestion();

    public abstract boolean isHadTest();

    public void setPattern(int pattern) {
        this.pattern = pattern;
    }

    /**
     * Shows the point block and renders the text only while reviewing results with non-empty text;
     * any other case hides the block. The null checks skip views that are not bound.
     */
    protected void showAnswerPoint(String answerPoint) {
        if (pattern == 2 && !TextUtils.isEmpty(answerPoint)) {
            if (resolverPonitBlock != null) {
                resolverPonitBlock.setVisibility(View.VISIBLE);
            }
            if (resolver != null) {
                resolver.drawRichText(answerPoint);
            }
        } else {
            if (resolverPonitBlock != null) {
                resolverPonitBlock.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In review mode this makes the block visible and fills each point row from the bean's
     * knowledge and ability arrays. A row is hidden when its array is null or empty, and an object
     * of any other type leaves both arrays null, so both rows hide. Each row's second child must
     * be a TextView. Outside review mode the block is made INVISIBLE, so it still takes up its
     * space.
     */
    protected void controlResovlerBlockView(ViewGroup resolverBlock, Object object, LinearLayout knowPoint, LinearLayout abilityPoint) {
        if (pattern == 2) {
            resolverBlock.setVisibility(View.VISIBLE);
            JsonArray knowledge_points = null;
            JsonArray ability_points = null;
            if (object instanceof QuestionModel.ObjectivesBean){
                knowledge_points = ((QuestionModel.ObjectivesBean) object).getKnowledge_points();
                ability_points = ((QuestionModel.ObjectivesBean) object).getAbility_points();
            }else if (object instanceof QuestionModel.SubjectivesBean){
                knowledge_points = ((QuestionModel.SubjectivesBean) object).getKnowledge_points();
                ability_points = ((QuestionModel.SubjectivesBean) object).getAbility_points();
            }
            if (knowledge_points == null || knowledge_points.size() == 0) {
                knowPoint.setVisibility(View.GONE);
            } else {
                ((TextView) knowPoint.getChildAt(1)).setText(getPoints(knowledge_points));
            }
            if (ability_points == null || ability_points.size() == 0) {
                abilityPoint.setVisibility(View.GONE);
            } else {
                ((TextView) abilityPoint.getChildAt(1)).setText(getPoints(ability_points));
            }
        } else {
            resolverBlock.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Joins the array's strings with CRLF, so ["x","y"] becomes "x\r\ny"; callers pass only
     * non-empty arrays, since element 0 is read unconditionally.
     */
    private String getPoints(JsonArray jsonArray) {
        String value = jsonArray.get(0).getAsString();
        for (int i = 1; i < jsonArray.size(); i++) {
            value += "\r\n";
            value += jsonArray.get(i).getAsString();
        }
        return value;
    }

    /**
     * Returns the index of the first selected child, or -1 when no child is selected.
     */
    protected int findSelectedChildPosition(ViewGroup parent) {
        int result = -1;
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View view = parent.getChildAt(i);
            if (view.isSelected()) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Leaves only the given view selected; if it is not a child of parent, every child ends up
     * unselected, and a null parent does nothing.
     */
    protected void changeChildSelectedState(ViewGroup parent, View view) {
        if (parent != null) {
            for (int i = 0, count = parent.getChildCount(); i < count; i++) {
                View childView = parent.getChildAt(i);
                if (view == childView) {
                    childView.setSelected(true);
                } else {
                    childView.setSelected(false);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the bound fields, so code running after this sees null views.
        ButterKnife.unbind(this);
    }
}
