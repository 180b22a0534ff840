/*
 * Holds the JSON key names, parameter-name arrays and question-type codes used for student
 * answers, and turns a stored correct answer into display text. formatAnswer picks a layout from
 * the type code: choice and sort answers pass through unchanged, judge answers become a numbered
 * list of marks, and fill-blank and line-connection answers are parsed as JSON arrays and joined.
 * When parsing fails, the raw answer string is shown instead.
 */
package com.ixneren.wreaderkit.task.student;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionStem {

    public static final String EXAM_ID = "exam_id";
    private static final String PAPER_ID = "paper_id";
    public static final String TASK_ID = "task_id";
    public static final String SAVE = "Save";
    public static final String COMMIT = "Commit";
    public static final String STEM_CONTENT = "stem_content";
    public static final String JUDGE_NUMBER = "judge_number";
    public static final String ORDER_NUMBER = "order_number";
    public static final String DIFFCULTY = "diffculty";

    // 题目显示答案
    public static final String ANSWER = "answer";
    public static final String ANSWER_POINT = "answer_point";
    public static final String ANSWER_TIME = "answer_time";

    // 删除值
    public static final int DELETE_VALUE = -1;
    public static final String REVIEW_ID = "review_id";
    public static final String CORRECT = "correct";
    public static final String TEACHER_JUDGMENT = "teacher_judgment";
    public static final String SUPPLEMENT_ID = "supplement_id";
    public static final String SUPPLEMENTS = "supplements";
    public static final String REVIEW = "review";
    public static final String RESOURCE_ID = "resource_id";
    public static final String SCORE = "score";
    public static final String ANSWER_A = "answer_a";
    public static final String ANSWER_B = "answer_b";
    public static final String ANSWER_C = "answer_c";
    public static final String ANSWER_D = "answer_d";
    public static final String ANSWER_E = "answer_e";
    public static final String ANSWER_F = "answer_f";
    public static final String CONN_LEFT = "left";
    public static final String CONN_RIGHT = "right";

    // 1.第一次提交参数(带review_id字段)
    public static final String[] FIRST_SUBMIT = {EXAM_ID, PAPER_ID, REVIEW_ID, CORRECT, TEACHER_JUDGMENT};
    // 2.第二次提交参数(不带review_id字段)
    public static final String[] SECOND_SUBMIT = {CORRECT, PAPER_ID, TEACHER_JUDGMENT};
    // 3.复用任务(只带task_id字段)
    public static final String[] TASK_REUSE = {TASK_ID};
    // 4.随堂测验提交(多带resource_id)
    public static final String[] RANDOM_EXAM = {EXAM_ID, RESOURCE_ID, TASK_ID, CORRECT};

    /**
     * Type codes chosen by formatAnswer. Codes 4 and 5 have no constant, and any code without a
     * case yields an empty string.
     */
    public static final int SIMPLE_CHOICE_TYPE = 0;
    public static final int MUTIL_CHOICE_TYPE = 1;

    public static final int JUDGE_TYPE = 2;

    public static final int FILL_BLANK_TYPE = 3;

    public static final int CONN_LINE_TYPE = 7;

    public static final int SORT_TYPE = 6;

    public static final int QUESTION_IS_RIGHT = 1;
    public static final int QUESTION_IS_WRONG = 0;

    /**
     * Returns "" for a null answer or an unknown type code, so callers always get a non-null
     * string.
     */
    public static String formatAnswer(int stem_type, String correct){
        String formatAnswer = "";
        if(correct == null){
            return formatAnswer;
        }
        switch (stem_type){
            case SIMPLE_CHOICE_TYPE:
            case MUTIL_CHOICE_TYPE:
                formatAnswer = correct;
                break;
            case JUDGE_TYPE:
                // Each character is one numbered item. '0' shows a check mark and any other
                // character shows a cross, so "01" becomes "1.\t✓ \t\t2.\t✕ \t\t".
                char[] chars = correct.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    formatAnswer += (i+1) +".\t";
                    formatAnswer += chars[i] == '0' ? "\u2713 \t\t" : "\u2715 \t\t";
                }
                break;
            case FILL_BLANK_TYPE:
                try {
                    // Elements are joined with "、", and the last one is appended after the loop so
                    // there is no trailing separator: ["a","b"] gives "a、b". An empty array makes
                    // getString(-1) throw, which falls back to the raw string.
                    JSONArray jsonArray = new JSONArray(correct);
                    for (int i = 0; i < jsonArray.length() - 1; i++) {
                        formatAnswer += jsonArray.getString(i) + "、";
                    }
                    formatAnswer += jsonArray.getString(jsonArray.length() - 1);
                } catch (JSONException e) {
                    formatAnswer = correct;
                    e.printStackTrace();
                }

                break;
            case CONN_LINE_TYPE:
                try {
                    // Each element is an object whose first key is the left item and whose value
                    // is the right item, so [{"A":"1"},{"B":"2"}] gives "A:1、B:2". left and right
                    // are declared outside the loop, so an object with no keys repeats the
                    // previous pair.
                    JSONArray jsonArray = new JSONArray(correct);
                    String left = "";
                    String right = "";
                    for (int i = 0; i < jsonArray.length() - 1; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Iterator<String> keys = jsonObject.keys();
                        if(keys.hasNext()){
                            left = keys.next();
                            right = jsonObject.getString(left);
                        }
                        formatAnswer += left + ":" + right + "、";
                    }
                    // The last pair is handled outside the loop so that it gets no trailing "、".
                    JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
                    Iterator<String> keys = jsonObject.keys();
                    if(keys.hasNext()){
                        left = keys.next();
                        right = jsonObject.getString(left);
                    }
                    formatAnswer += left + ":" + right;
                } catch (JSONException e) {
                    formatAnswer = correct;
                    e.printStackTrace();
                }
                break;
            case SORT_TYPE:
                formatAnswer = correct;
                break;
        }
        return formatAnswer;
    }
}
