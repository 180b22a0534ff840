/*
 * Shows a matching question in which the student draws lines from items in a left column to items
 * in a right column, and turns the drawn lines into a JSON answer. displayQuestionView builds the
 * paired item views from the stem. displayAnswerView replays a saved answer onto the line view
 * once layout has happened. Taps reach operateClick, which collects two endpoints in pendingEnds
 * before setLine hands them to the line view. Endpoints are coded as numbers, left item i as 2i
 * and right item i as 2i+1, and getNum and getPos convert between these codes and letter labels.
 */
package com.ixneren.wrstudent.task.questions;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;

import com.ixneren.crystalengine.CrystalEngineView;
import com.ixneren.wreaderkit.task.student.LTestModel;
import com.ixneren.wreaderkit.task.student.QuestionModel;
import com.ixneren.wreaderkit.task.student.QuestionStem;
import com.ixneren.wreaderkit.wrkcontrols.WRKLigatureView;
import com.ixneren.wrstudent.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnLineFragment extends BaseFragment {

    @Bind(R.id.question_type)
    TextView questionType;
    @Bind(R.id.question_title)
    CrystalEngineView questionTitle;

    @Bind(R.id.conn_left)
    LinearLayout connLeft;
    @Bind(R.id.conn_line_view)
    WRKLigatureView ligatureView;
    @Bind(R.id.conn_right)
    LinearLayout connRight;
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
    // pending line endpoints: left item i -> i * 2, right item i -> i * 2 + 1
    int[] pendingEnds = {-1, -1};

    /**
     * Holds the question content; it has to be set through newInstance before the view is created,
     * because displayQuestionView reads it without a null check.
     */
    private QuestionModel.ObjectivesBean objectivesBean;
    /**
     * The student's earlier answer and its correctness, or null when none was passed in;
     * saveTempAnswer creates one when needed.
     */
    private LTestModel.QuestionsBean questionsBean;
    /**
     * Kept so operateClick can remove the replay listener once the student starts drawing.
     */
    private ViewTreeObserver.OnGlobalLayoutListener savedLinesListener;

    public static ConnLineFragment newInstance(QuestionModel.ObjectivesBean objectivesBean, LTestModel.QuestionsBean questionsBean) {
        ConnLineFragment fragment = new ConnLineFragment();
        fragment.objectivesBean = objectivesBean;
        fragment.questionsBean = questionsBean;
        return fragment;
    }

    @Override
    protected View inflateMainView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_connline_question, container, false);
    }

    @Override
    protected void saveTempAnswer() {
        // A fresh bean lets a first answer be stored even when no earlier one was passed in.
        if (questionsBean == null) {
            questionsBean = new LTestModel.QuestionsBean();
        }
        // Only a full set of lines is kept; a partial answer leaves the stored answer as it was.
        if (isCompleted()) {
            questionsBean.setAnswer(createConnAnswer(ligatureView.getList()));
        }
    }

    @Override
    protected void displayQuestionView() {
        questionType.setText(objectivesBean.getType().getType_name());

        JsonArray title = objectivesBean.getTitle();
        questionTitle.drawRichText(title.toString());

        JsonObject stem = objectivesBean.getStem();
        // The answer point is shown only in review mode; showAnswerPoint hides it otherwise.
        if (stem.has("answer_point")) {
            showAnswerPoint(stem.get("answer_point").toString());
        }

        if (stem.has("stem_content")) {

            // Only the first element of stem_content is used; its left and right arrays give the
            // item contents.
            JsonArray jsonArray = stem.get("stem_content").getAsJsonArray();
            JsonObject connJson = jsonArray.get(0).getAsJsonObject();
            if (connJson != null) {
                JsonArray left = connJson.getAsJsonArray("left");
                JsonArray right = connJson.getAsJsonArray("right");

                // Builds one row per left item and reads the right item at the same index, so the
                // right array needs at least as many entries as the left.
                for (int i = 0; i < left.size(); i++) {
                    View leftView = QuestionViewFactory.createConnLineItemView(getContext(), left.get(i).toString(), this, true, i);
                    View rightView = QuestionViewFactory.createConnLineItemView(getContext(), right.get(i).toString(), this, false, i);
                    // While reviewing an answer marked wrong, every item gets the wrong-answer
                    // background and a red number badge.
                    if (pattern == 2 && questionsBean != null && questionsBean.getCorrect() == QuestionStem.QUESTION_IS_WRONG) {
                        leftView.setBackgroundResource(R.drawable.selector_selection_wrong_bg);
                        rightView.setBackgroundResource(R.drawable.selector_selection_wrong_bg);
                        leftView.findViewById(R.id.selection).setBackgroundResource(R.drawable.num_red_bg);
                        rightView.findViewById(R.id.selection).setBackgroundResource(R.drawable.num_red_bg);
                    }
                    connLeft.addView(leftView);
                    connRight.addView(rightView);
                }
                ligatureView.setLineGroup(left.size());
            }
        }

        if (stem.has("answer")) {
            rightAnswer.setText(QuestionStem.formatAnswer(QuestionStem.CONN_LINE_TYPE, stem.get("answer").getAsString()));
        }

        // In answering mode the scroll root gets the question background.
        if (pattern == 1) {
            root.setBackgroundResource(R.color.question_bg);
        }
    }

    @Override
    protected void displayAnswerView() {
        // Lines are replayed only when a saved answer exists; the knowledge and ability blocks are
        // set up either way.
        if (questionsBean != null && questionsBean.getAnswer() != null) {
            // Waits for layout so item positions are known before saved lines are drawn, and draws
            // them again on each layout (the items grow once their rich text is laid out) until
            // the student's first tap, which removes the listener in operateClick.
            savedLinesListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    String answer = questionsBean.getAnswer();
                    try {
                        // A malformed answer string ends the replay at the JSONException, which is
                        // only logged.
                        JSONArray jsonArray = new JSONArray(answer);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Iterator<String> iterator = jsonObject.keys();
                            if (iterator.hasNext()) {

                                // Each saved object is read through its first key: l is that key's
                                // first character and r the first character of its value, so
                                // {"B":"c"} gives l='B' and r='c'.
                                char[] c = iterator.next().toCharArray();
                                char l = c[0];

                                char[] c1 = String.valueOf(jsonObject.get(String.valueOf(l))).toCharArray();
                                char r = c1[0];
                                if (connLeft != null && connRight != null) {
                                    //考虑到有可能会出现选置反了的情况进行处理，保证大写（左侧）在前
                                    if (l > r) {
                                        char temp = l;
                                        l = r;
                                        r = temp;
                                    }

                                    // Pushes the left endpoint into pendingEnds, where setLine
                                    // draws nothing yet if no endpoint was pending; the right
                                    // endpoint then completes the pair. For example, 'B' gives 2
                                    // and 'c' gives 5, so a line is drawn from 2 to 5.
                                    int answerL = getPos(l);
                                    setValues(answerL * 2);
                                    setLine();
                                    setSelectBackground(connLeft.getChildAt(answerL));

                                    int answerR = getPos(r);
                                    setValues(answerR * 2 + 1);
                                    setLine();
                                    setSelectBackground(connRight.getChildAt(answerR));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            ligatureView.getViewTreeObserver().addOnGlobalLayoutListener(savedLinesListener);
        }

        controlResovlerBlockView(resolverBlock, objectivesBean, knowPoint, abilityPoint);
    }

    /**
     * Finds the column index of a label: uppercase letters are looked up in answersL and anything
     * else in answersR, so 'c' gives 2, and a label missing from the table gives -1.
     */
    private int getPos(char answer) {
        int pos = -1;
        if ('A' <= answer && answer <= 'Z') {
            for (int k = 0; k < answersL.length; k++) {
                if (answersL[k].equals(String.valueOf(answer))) {
                    pos = k;
                    break;
                }
            }
        } else {
            for (int t = 0; t < answersR.length; t++) {
                if (answersR[t].equals(String.valueOf(answer))) {
                    pos = t;
                    break;
                }
            }
        }
        return pos;
    }

    @Override
    public Object submitAnswer() {
        // The answer is built from whatever lines exist now, whether or not every item is matched.
        String answer = createConnAnswer(ligatureView.getList());
        LTestModel.QuestionsBean question = new LTestModel.QuestionsBean();
        question.setSubjective(objectivesBean.getType().isSubjective());
        question.setQuestion_id(objectivesBean.getQuestion_id());
        question.setAnswer(answer);
        return question;
    }

    /**
     * Each line becomes a one-key object mapping its first endpoint's label to its second's, so
     * endpoints "2" and "5" give [{"B":"c"}]; the endpoints are numeric strings and must parse as
     * ints.
     */
    private String createConnAnswer(List<WRKLigatureView.MyLine> list) {
        JsonArray array = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            JsonObject object = new JsonObject();
            WRKLigatureView.MyLine myLine = list.get(i);
            String num1 = getNum(Integer.parseInt(myLine.getAnwer1()));
            String num2 = getNum(Integer.parseInt(myLine.getAnwer2()));
            object.addProperty(num1, num2);
            array.add(object);
        }
        return array.toString();
    }

    /**
     * Even codes are left items and odd codes right items, so 4 gives answersL[2], "C", and 5
     * gives answersR[2], "c".
     */
    private String getNum(int code) {
        String s;
        if (code % 2 == 0) {
            s = answersL[code / 2];
        } else {
            s = answersR[(code - 1) / 2];
        }
        return s;
    }

    @Override
    public boolean isCompleted() {
        // The question counts as complete when the number of lines equals the number of left
        // items, for example four lines for four rows.
        return ligatureView.getList().size() == connLeft.getChildCount() ? true : false;
    }

    @Override
    public boolean isQuestion() {
        return true;
    }

    @Override
    public boolean isHadTest() {
        // True when a saved answer was passed in.
        return questionsBean != null && questionsBean.getAnswer() != null ? true : false;
    }

    @Override
    protected void operateClick(View v) {
        // Taps are ignored while reviewing results.
        if (pattern != 2) {
            // From now on the lines are the student's: the saved ones are no longer drawn again.
            ligatureView.getViewTreeObserver().removeOnGlobalLayoutListener(savedLinesListener);
            // A left item yields code 2*index, and any other view is looked up on the right, so
            // right item 0 gives 1; a view in neither column gives -1, which leaves the pending
            // slots unchanged.
            int index = connLeft.indexOfChild(v);
            v.setSelected(true);
            if (index != -1) {
                setValues(index * 2);
            } else {
                setValues(connRight.indexOfChild(v) * 2 + 1);
            }
            // Draws only once two endpoints are pending, so tapping left item 1 and then right
            // item 0 draws from 2 to 1.
            setLine();
            setSelectBackground(v);
        }
    }

    /**
     * Clears the selection of every item except v, then reselects each item that is an endpoint of
     * a drawn line, so matched items stay highlighted alongside the current tap.
     */
    private void setSelectBackground(View v) {
        // Returns at once when any of the views is null, as after unbinding.
        if (!(ligatureView != null && connLeft != null && connRight != null)) {
            return;
        }
        int count = connRight.getChildCount();
        // The left column is walked with the right column's count; both hold one item per row, as
        // built in displayQuestionView.
        for (int i = 0; i < count; i++) {
            View rightItem = connRight.getChildAt(i);
            if (rightItem != v) {
                rightItem.setSelected(false);
            }
            View leftItem = connLeft.getChildAt(i);
            if (leftItem != v) {
                leftItem.setSelected(false);
            }
        }

        List<WRKLigatureView.MyLine> list = ligatureView.getList();
        if (list != null && list.size() > 0) {
            for (WRKLigatureView.MyLine line : list) {
                String anwer1 = line.getAnwer1();
                String anwer2 = line.getAnwer2();
                // Lines without both endpoints are skipped.
                if (TextUtils.isEmpty(anwer1) || TextUtils.isEmpty(anwer2)) {
                    continue;
                } else {
                    int i1 = Integer.parseInt(anwer1);
                    int i2 = Integer.parseInt(anwer2);

                    // An odd code selects right item (code-1)/2, so 5 selects right item 2; an
                    // even code selects left item code/2.
                    if (i1 % 2 != 0) {
                        int rightCount = connRight.getChildCount();
                        for (int j = 0; j < rightCount; j++) {
                            View item = connRight.getChildAt(j);
                            if (j == (i1 - 1) / 2 + (i1 - 1) % 2) {
                                item.setSelected(true);
                            }
                        }
                    } else {
                        int leftCount = connLeft.getChildCount();
                        for (int j = 0; j < leftCount; j++) {
                            View item = connLeft.getChildAt(j);
                            if (j == i1 / 2) {
                                item.setSelected(true);
                            }
                        }
                    }

                    if (i2 % 2 != 0) {
                        int rightCount = connRight.getChildCount();
                        for (int j = 0; j < rightCount; j++) {
                            View item = connRight.getChildAt(j);
                            if (j == (i2 - 1) / 2 + (i2 - 1) % 2) {
                                item.setSelected(true);
                            }
                        }
                    } else {
                        int leftCount = connLeft.getChildCount();
                        for (int j = 0; j < leftCount; j++) {
                            View item = connLeft.getChildAt(j);
                            if (j == i2 / 2) {
                                item.setSelected(true);
                            }
                        }
                    }

                }
            }
        }
    }

    private void setLine() {
        // Both slots must be filled; after drawing, both are reset to -1 for the next pair.
        boolean isFill = (pendingEnds[0] != -1) & (pendingEnds[1] != -1);
        if (isFill) {
            ligatureView.setLine(pendingEnds[0], pendingEnds[1]);
            pendingEnds[0] = -1;
            pendingEnds[1] = -1;
        }
    }

    /**
     * Fills the first empty slot; if both are already filled, the value is dropped.
     */
    private void setValues(int values) {
        for (int i = 0; i < pendingEnds.length; i++) {
            if (pendingEnds[i] == -1) {
                pendingEnds[i] = values;
                break;
            }
        }
    }

}
