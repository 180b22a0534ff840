/*
 * Shows an ordering question in which the student fills a row of numbered slots by tapping option
 * rows in the order wanted. displayQuestionView builds one slot per order_number and one option
 * row per array entry of stem_content, then highlights the first slot. operateClick puts a tapped
 * option's number into the first empty slot, or frees a tapped filled slot and moves the
 * highlight. The selected flags of slots, slot top buttons and option rows carry all of this
 * state. createSortAnswer joins the slot texts, and that string is what gets submitted, saved and
 * checked for completeness.
 */
package com.ixneren.wrstudent.task.questions;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;

import com.ixneren.crystalengine.CrystalEngineView;
import com.ixneren.wreaderkit.task.student.LTestModel;
import com.ixneren.wreaderkit.task.student.QuestionModel;
import com.ixneren.wreaderkit.task.student.QuestionStem;
import com.ixneren.wreaderkit.wrkcontrols.WRKFlowLayout;
import com.ixneren.wreaderkit.wrkutils.DensityUtils;
import com.ixneren.wreaderkit.wrkutils.JsonUtil;
import com.ixneren.wrstudent.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class SortFragment extends BaseFragment {

    /**
     * Question content; it must not be null, since display and submit dereference it.
     */
    private QuestionModel.ObjectivesBean objectivesBean;
    /**
     * Earlier answer, or null; saveTempAnswer creates it when missing.
     */
    private LTestModel.QuestionsBean questionBean;
    @Bind(R.id.question_type)
    TextView questionType;
    @Bind(R.id.question_title)
    CrystalEngineView questionTitle;
    @Bind(R.id.sort_container)
    LinearLayout sortContainer;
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
     * Slot count read from order_number, which isCompleted compares against. It stays 0 when the
     * key is absent.
     */
    private int orderNum;
    /**
     * Holds the slots. It is created in displayQuestionView, so every method that uses it must run
     * after that.
     */
    private WRKFlowLayout flowLayout;

    public SortFragment() {

    }

    public static SortFragment newInstance(QuestionModel.ObjectivesBean objectivesBean, LTestModel.QuestionsBean questionsBean) {
        SortFragment sortFragment = new SortFragment();
        sortFragment.objectivesBean = objectivesBean;
        sortFragment.questionBean = questionsBean;
        return sortFragment;
    }

    @Override
    protected View inflateMainView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_sort_question, container, false);
    }

    @Override
    protected void displayQuestionView() {
        //创建排序
        LinearLayout.LayoutParams flowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The slot container is built in code rather than in the layout, and is centred
        // horizontally inside sortContainer.
        flowLayout = new WRKFlowLayout(getContext());
        flowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        flowLayout.setLayoutParams(flowLayoutParams);
        flowLayout.requestLayout();
        sortContainer.addView(flowLayout);

        //题目类型
        questionType.setText(objectivesBean.getType().getType_name());

        /**
         * 题目
         */
        JsonArray title = objectivesBean.getTitle();
        questionTitle.drawRichText(title.toString());

        /**
         *
         * 题目内容部分
         *
         */
        JsonObject stem = objectivesBean.getStem();
        if (stem.has("answer_point")) {
            //答案知识点
            showAnswerPoint(stem.get("answer_point").toString());
        }

        if (stem.has("order_number")) {
            orderNum = stem.get("order_number").getAsInt();

            // Slot i shows i + 1 in its bottom label, so three slots read 1, 2, 3. Each slot sends
            // its clicks to this fragment, and operateClick tells slots from options by view type.
            for (int i = 0; i < orderNum; i++) {

                View sortBlock = LayoutInflater.from(getContext()).inflate(R.layout.sort_block, null);
                TextView blockBottom = (TextView) sortBlock.findViewById(R.id.block_bottom);
                blockBottom.setText(i + 1 + "");
                sortBlock.setOnClickListener(this);
                flowLayout.addView(sortBlock);

            }

        }

        if (stem.has("stem_content")) {

            // Entries that are not JSON arrays are skipped, and num counts only the rows drawn, so
            // labels stay consecutive: for [[a], "x", [b]] the rows are labelled 1 and 2. A row's
            // index in itemContainer is therefore its label minus 1, which operateClick relies on
            // when turning a slot's number back into a row.
            JsonArray array = stem.get("stem_content").getAsJsonArray();
            int num = 0;
            for (int i = 0; i < array.size(); i++) {
                if (!JsonUtil.isJsonArray(array.get(i))) {
                    continue;
                }
                View selectionItem = LayoutInflater.from(getContext()).inflate(R.layout.sort_item, null);
                TextView selection = (TextView) selectionItem.findViewById(R.id.selection);
                selection.setText(String.valueOf(num + 1));
                CrystalEngineView selectContent = (CrystalEngineView) selectionItem.findViewById(R.id.select_content);
                selectContent.drawRichText(array.get(i).toString());
                LinearLayout.LayoutParams selectionItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                selectionItemParams.topMargin = DensityUtils.dp2px(getContext(), 10);
                selectionItem.setLayoutParams(selectionItemParams);
                selectionItem.requestLayout();
                selectionItem.setOnClickListener(this);
                itemContainer.addView(selectionItem);
                num++;
            }
        }

        //正确答案
        if (stem.has("answer")) {
            String answer = stem.get("answer").getAsString();
            rightAnswer.setText(QuestionStem.formatAnswer(QuestionStem.SORT_TYPE, answer));
        }

        if (pattern == 1) {
            root.setBackgroundResource(R.color.question_bg);
        }
        //选中第一个排序块的顶部按钮

        View childAt = flowLayout.getChildAt(0);
        Button blockTop = (Button) childAt.findViewById(R.id.block_top);
        blockTop.setSelected(true);

    }

    @Override
    protected void displayAnswerView() {

        if (questionBean != null) {

            String answer = questionBean.getAnswer();
            if (answer != null) {

                // Each character of the saved answer fills the slot at the same position, and the
                // option row at that position is drawn as used. For "312", the slots read 3, 1, 2
                // and rows 0 to 2 are marked.
                char[] chars = answer.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    //答案
                    View childAt = itemContainer.getChildAt(i);
                    CrystalEngineView selectContent = (CrystalEngineView) childAt.findViewById(R.id.select_content);

                    Button select = (Button) childAt.findViewById(R.id.selection);
                    childAt.setSelected(true);
                    // In pattern 2, option text stays dark with a green label; otherwise options
                    // are greyed out.
                    if (pattern == 2) {
                        selectContent.setDefColor("#3f3f3f");
                        select.setBackgroundResource(R.drawable.num_green_bg);
                    } else {
                        selectContent.setDefColor("#c8c8c8");
                        select.setBackgroundResource(R.mipmap.num_gray_bg);
                    }

                    //放置到排序中
                    View view = flowLayout.getChildAt(i);
                    Button blockTop = (Button) view.findViewById(R.id.block_top);
                    blockTop.setText(String.format("%s", chars[i]));

                    // Slot text is red only for a wrong answer in pattern 2, and green otherwise.
                    if (pattern == 2 && questionBean.getCorrect() == QuestionStem.QUESTION_IS_WRONG) {
                        blockTop.setTextColor(Color.parseColor("#ff5454"));
                    } else {
                        blockTop.setTextColor(Color.parseColor("#73b745"));
                    }
                    // The slot is flagged as filled and its top loses the highlight.
                    view.setSelected(true);
                    blockTop.setSelected(false);
                }
            }

        }
        controlResovlerBlockView(resolverBlock, objectivesBean, knowPoint, abilityPoint);
    }

    @Override
    public Object submitAnswer() {
        String sortAnswer = createSortAnswer();
        LTestModel.QuestionsBean question = new LTestModel.QuestionsBean();
        question.setSubjective(objectivesBean.getType().isSubjective());
        question.setQuestion_id(objectivesBean.getQuestion_id());
        question.setAnswer(sortAnswer);
        return question;

    }

    /**
     * Joins every slot's top text in order, and empty slots add nothing. For example, slots
     * reading 2, empty, 1 give "21".
     */
    private String createSortAnswer() {
        String sortAnswer = "";
        for (int i = 0; i < flowLayout.getChildCount(); i++) {
            View childAt = flowLayout.getChildAt(i);
            Button blockTop = (Button) childAt.findViewById(R.id.block_top);
            sortAnswer += blockTop.getText().toString();
        }
        return sortAnswer;
    }

    @Override
    public boolean isCompleted() {
        // The answer is complete when its length equals the slot count; "21" against 3 slots is
        // incomplete.
        return createSortAnswer().length() == orderNum;
    }

    @Override
    public boolean isQuestion() {
        return true;
    }

    @Override
    public boolean isHadTest() {
        // Returns true only when an earlier bean holds a non-null answer.
        if (questionBean == null || questionBean.getAnswer() == null) {
            return false;
        }
        return true;
    }



    @Override
    public void operateClick(View v) {

        // In pattern 2 clicks are ignored, so the shown order cannot change.
        if (pattern == 2) {
            return;
        }

        // A LinearLayout is handled as a tapped slot; any other view is handled as a tapped option
        // row.
        if (v instanceof LinearLayout) {
            //取消这个排序块中的答案
            int childCount = flowLayout.getChildCount();
            // Only the tapped slot is handled, and only when it is filled and shows a number.
            for (int i = 0; i < childCount; i++) {
                View childAt = flowLayout.getChildAt(i);
                if (childAt != v) {
                    continue;
                }

                //只处理已放入答案的排序块
                if (!childAt.isSelected()) {
                    continue;
                }

                Button blockTop = (Button) childAt.findViewById(R.id.block_top);
                String clickText = (String) blockTop.getText();
                if (TextUtils.isEmpty(clickText)) {
                    continue;
                }
                // The slot's number is the option's label, so row textNum - 1 is the option to
                // release.
                int textNum = Integer.parseInt(clickText);
                View selectionItemView = itemContainer.getChildAt(textNum - 1);
                CrystalEngineView selectContent = (CrystalEngineView) selectionItemView.findViewById(R.id.select_content);

                Button select = (Button) selectionItemView.findViewById(R.id.selection);
                //还原相关控件设置
                //1.设置block块
                blockTop.setText("");
                childAt.setSelected(false);
                //2.寻找到下一个未选择的拖选块
                int unSelectedPosition = getUnSelectedPosition(flowLayout, i);


                if (unSelectedPosition != -1) {
                    // If that empty slot comes after the cleared one, the highlight moves back to
                    // the cleared slot so the next option fills the earliest gap. For example,
                    // clearing slot 1 while slot 3 is empty highlights slot 1 instead of 3. An
                    // earlier empty slot keeps the highlight.
                    if (i <= unSelectedPosition) {

                        flowLayout.getChildAt(unSelectedPosition).findViewById(R.id.block_top).setSelected(false);
                        blockTop.setSelected(true);
                    }
                }

                // If every other slot is filled, the cleared slot is the only target and takes the
                // highlight.
                if (unSelectedPosition == -1) {
                    //被点击的View
                    blockTop.setSelected(true);
                }


                //3.设置选择项
                selectionItemView.setSelected(false);
                selectContent.setDefColor("#3f3f3f");
                select.setBackgroundResource(R.drawable.num_green_bg);

            }
        } else {
            //移动拖选块
            int itemCount = itemContainer.getChildCount();
            // The target is the first empty slot, found once before the loop. When all slots are
            // filled, the loop changes nothing.
            View unSelectedChild = getUnSelectedChild(flowLayout);
            for (int i = 0; i < itemCount; i++) {

                View selectionItemView = itemContainer.getChildAt(i);
                CrystalEngineView selectContent = (CrystalEngineView) selectionItemView.findViewById(R.id.select_content);

                Button select = (Button) selectionItemView.findViewById(R.id.selection);

                if(unSelectedChild == null){
                    continue;
                }

                Button blockTop = (Button) unSelectedChild.findViewById(R.id.block_top);
                // Only the tapped row counts, and only if it has not been placed yet. Its label
                // number i + 1 goes into the target slot, so tapping the second row writes 2.
                if (v == selectionItemView && !selectionItemView.isSelected()) {
                    selectionItemView.setSelected(true);
                    selectContent.setDefColor("#c8c8c8");
                    select.setBackgroundResource(R.mipmap.num_gray_bg);

                    blockTop.setText(i + 1 + "");
                    blockTop.setTextColor(Color.parseColor("#73b745"));
                    unSelectedChild.setSelected(true);
                    if (blockTop.isSelected()) {
                        blockTop.setSelected(false);
                    }
                    //获取下一个未选择的
                    View nextUnSelectedChild = getUnSelectedChild(flowLayout);
                    if(nextUnSelectedChild  != null){
                        Button next = (Button) nextUnSelectedChild.findViewById(R.id.block_top);
                        next.setSelected(true);
                    }
                }
            }
        }

    }

    /**
     * 获取未被选择的子条目Selected

     *
     * @param old  是老的位置
     * @return 返回未被选择的位置
     */
    private int getUnSelectedPosition(WRKFlowLayout parent, int old) {
        // Returns the first child without the selected flag, skipping index old even though that
        // slot was just cleared. Returns -1 when no such child exists.
        int unSelectedPosition = -1;
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = parent.getChildAt(i);
            if (childAt == null || childAt.isSelected() || i == old) {
                continue;
            }
            unSelectedPosition = i;
            break;
        }
        return unSelectedPosition;
    }

    /**
     * 获取未被选择的子条目
     *
     * @param parent 父容器
     * @return 返回未被选择的View
     */
    private View getUnSelectedChild(WRKFlowLayout parent) {
        // The same scan without an exclusion. Because filling a slot sets its selected flag, the
        // first unflagged slot is the first empty one, and null means all slots are filled.
        View unSelectedChild = null;
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = parent.getChildAt(i);
            if (childAt == null || childAt.isSelected()) {
                continue;
            }
            unSelectedChild = childAt;
            break;
        }
        return unSelectedChild;
    }

    @Override
    protected void saveTempAnswer() {
        // Creates the bean if needed, but stores the order only when every slot is filled; a
        // partial order leaves any earlier answer untouched.
        if (questionBean == null) {
            questionBean = new LTestModel.QuestionsBean();
        }
        if (isCompleted()) {
            questionBean.setAnswer(createSortAnswer());
        }
    }
}
