/*
 * Runs a whole task paper in WRSOperateTaskActivity, one question type per page, using TaskRun's
 * sign-in and teaching service, then the result screens. Static helpers find the pager and the
 * current page's fragment and answer a page according to its fragment class, by taps or by typed
 * text; answerAndNext presses Next and waits for the page to change or the activity to finish. The
 * tests check that an unanswered page blocks Next, that answers are sent and committed, that
 * leaving saves and reopening resumes, and that a null saved answer shows the error view.
 * TaskRun.stop runs after each test.
 */
package com.ixneren.wrstudent.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixneren.wreaderkit.wrkcontrols.WRKLigatureView;
import com.ixneren.wreaderkit.wrkutils.ApiManager;
import com.ixneren.wrstudent.R;
import com.ixneren.wrstudent.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnsweringTest {

    @After
    public void stop() {
        TaskRun.stop();
    }

    static ViewPager pager(WRSOperateTaskActivity op) {
        ViewPager pager = op.findViewById(R.id.pager);
        // Questions arrive asynchronously, so the pager is returned only once it has an adapter.
        TestSupport.waitFor("questions", () -> pager.getAdapter() != null);
        return pager;
    }

    static Fragment page(ViewPager pager) {
        // Takes the fragment the adapter gives for the current position and waits until its view
        // exists before anyone reads from it.
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        TestSupport.waitFor("page view", () -> f.getView() != null);
        return f;
    }

    static ViewGroup group(View root, int id) {
        return root.findViewById(id);
    }

    /**
     * Clicks the children in the given order, which is what the sort page records.
     */
    static void tap(ViewGroup g, int... children) {
        for (int i : children) {
            g.getChildAt(i).performClick();
        }
    }

    /** Answers the page as a student does: by taps or by typing. */
    static void answer(Fragment f, String text) {
        View r = f.getView();
        switch (f.getClass().getSimpleName()) {
            case "SimpleChoiceFragment":
                // The second option, saved as "B".
                tap(group(r, R.id.selection_item_container), 1);
                break;
            case "MutilChoiceFragment":
                // Options 0, 1 and 3, saved as "A;B;D".
                tap(group(r, R.id.selection_item_container), 0, 1, 3);
                break;
            case "JudgeFragment": // (1) false, (2) true, (3) true, (4) false
                ViewGroup rows = group(r, R.id.judge_item_container);
                for (int i = 0; i < rows.getChildCount(); i++) {
                    // Each row holds two statements: row 0 is set false then true, every other row
                    // true then false.
                    rows.getChildAt(i).findViewById(i == 0 ? R.id.judge_false_left : R.id.judge_true_left).performClick();
                    rows.getChildAt(i).findViewById(i == 0 ? R.id.judge_true_right : R.id.judge_false_right).performClick();
                }
                break;
            case "SortFragment":
                // Tapping options 1, 3, 0, 2 in this order is saved as "2413".
                tap(group(r, R.id.selection_item_container), 1, 3, 0, 2);
                break;
            case "ConnLineFragment": // A-b, B-c, C-a
                ViewGroup left = group(r, R.id.conn_left);
                ViewGroup right = group(r, R.id.conn_right);
                for (int i = 0; i < left.getChildCount(); i++) {
                    left.getChildAt(i).performClick();
                    // Left i is joined to right (i + 1) mod n; with three rows that is 0 to 1, 1
                    // to 2 and 2 to 0.
                    right.getChildAt((i + 1) % left.getChildCount()).performClick();
                }
                // a picture arriving late makes the row taller: the lines move with their ends
                WRKLigatureView lines = r.findViewById(R.id.conn_line_view);
                int tall = lines.getHeight() * 2;
                left.getChildAt(0).setMinimumHeight(tall);
                TestSupport.waitFor("taller row", () -> lines.getHeight() >= tall);
                // Each line must start at step times (anwer1 + 1) and end at step times anwer2,
                // with step the view height over twice the row count; e.g. three rows at height
                // 600 give a step of 100.
                int step = lines.getHeight() / (left.getChildCount() * 2);
                for (WRKLigatureView.MyLine l : lines.getList()) {
                    assertEquals(step * (Integer.parseInt(l.getAnwer1()) + 1), l.getStarty());
                    assertEquals(step * Integer.parseInt(l.getAnwer2()), l.getEndy());
                }
                break;
            case "FillBlankFragment":
                ViewGroup blanks = group(r, R.id.answer_container);
                // The text is split on commas, one part per blank, e.g. "光滑,向前" fills two blanks.
                for (int i = 0; i < blanks.getChildCount(); i++) {
                    ((EditText) blanks.getChildAt(i).findViewById(R.id.blank_answer)).setText(text.split(",")[i]);
                }
                break;
            default:
                ((EditText) r.findViewById(R.id.supplement)).setText(text);
        }
    }

    /** Answers the current page and presses Next; returns the page then shown. */
    static int answerAndNext(WRSOperateTaskActivity op, ViewPager pager, String text) {
        int at = pager.getCurrentItem();
        answer(page(pager), text);
        op.findViewById(R.id.next).performClick();
        // On the last page Next submits and finishes the activity in place of moving on, so either
        // ends the wait.
        TestSupport.waitFor("next page", () -> pager.getCurrentItem() != at || op.isFinishing());
        return pager.getCurrentItem();
    }

    static android.widget.TextView firstText(View v) {
        // Depth-first search for the first TextView in v, or null when there is none.
        if (v instanceof android.widget.TextView) {
            return (android.widget.TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.TextView t = firstText(((ViewGroup) v).getChildAt(i));
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void everyTypeIsShownAndAnsweredThenTheLastPageSubmitsAndOpensTheResult() throws Exception {
        TaskRun.signIn("s1001");
        WRSOperateTaskActivity op = TaskRun.open(WRSOperateTaskActivity.class,
                new Intent().putExtra("task_id", "301"));
        ViewPager pager = pager(op);
        View title = page(pager).getView().findViewById(R.id.question_title);
        TestSupport.waitFor("rich title", () -> TaskRun.texts(title).contains("小河边的石头"));
        assertEquals(8, pager.getAdapter().getCount());

        op.findViewById(R.id.next).performClick();
        // Next on an unanswered first page shows a notice and stays on page 0.
        assertEquals("同学，此问题还未答完哦!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());

        // One text per page: the first five pages are answered by taps, page 5 has two blanks,
        // pages 6 and 7 take typed supplements.
        String[] texts = {"", "", "", "", "", "光滑,向前", "我会想念小河。", "小石头很勇敢。"};
        for (int i = 0; i < 7; i++) {
            if (i == 5) { // the items greyed on the sort page leave later rich text black
                View fill = page(pager).getView().findViewById(R.id.question_title);
                TestSupport.waitFor("fill title", () -> TaskRun.texts(fill).contains("第三章"));
                assertEquals(android.graphics.Color.BLACK, firstText(fill).getCurrentTextColor());
            }
            // Each Next moves on exactly one page.
            assertEquals(i + 1, answerAndNext(op, pager, texts[i]));
        }
        assertEquals("提交", ((android.widget.TextView) op.findViewById(R.id.next)).getText().toString());
        answer(page(pager), texts[7]);
        op.findViewById(R.id.next).performClick();
        TestSupport.waitFor("result", op::isFinishing);
        Intent result = TaskRun.started(op, WRSExamResultActivity.class);
        assertEquals("301", result.getStringExtra("task_id"));

        // The answers the teaching service received for task 301 from student s1001.
        String saved = TaskRun.teaching("/api/task/301/student/s1001/answer");
        assertTrue(saved, saved.contains("\"state\":\"Commit\""));
        for (String a : new String[]{"\"B\"", "\"A;B;D\"", "\"1001\"", "\"2413\"",
                "[{\\\"A\\\":\\\"b\\\"},{\\\"B\\\":\\\"c\\\"},{\\\"C\\\":\\\"a\\\"}]", "[\\\"光滑\\\",\\\"向前\\\"]",
                "我会想念小河。", "小石头很勇敢。"}) {
            assertTrue(a + " in " + saved, saved.contains(a));
        }
        // supplement 22 is a review: the server gave it a review id
        assertTrue(saved, saved.matches("(?s).*\"supplement_id\":22[^}]*\"review_id\":\\d+.*"));

        // the result: all six right; supplements not marked yet, in the review too
        WRSExamResultActivity r = TaskRun.open(WRSExamResultActivity.class, result);
        android.support.v7.widget.RecyclerView supp = ResultReviewTest.rows(r, R.id.supplement_container);
        assertEquals("100%", TaskRun.text(r.getWindow().getDecorView(), R.id.exam_right_percent));
        assertEquals("此题为主观题，老师尚未批阅", TaskRun.text(ResultReviewTest.row(supp, 1), R.id.review_desc));
        ResultReviewTest.row(supp, 1).performClick();
        WRSCheckTestResultActivity c = TaskRun.open(WRSCheckTestResultActivity.class, TaskRun.started(r, WRSCheckTestResultActivity.class));
        // Clicking the second supplement row opens the check page on index 7, the last question.
        assertEquals(7, ((ViewPager) c.findViewById(R.id.problem_pager)).getCurrentItem());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) c.findViewById(R.id.problem_indicator)).getChildAt(0);
        int unmarked = ResultReviewTest.tabColour(tabs, 7);
        assertEquals(unmarked, ResultReviewTest.tabColour(tabs, 6));
        // The two supplement tabs share the unmarked colour, which differs from that of the first
        // two, marked, questions.
        assertTrue(unmarked != ResultReviewTest.tabColour(tabs, 0) && unmarked != ResultReviewTest.tabColour(tabs, 1));
    }

    @Test
    public void leavingSavesAndReopeningGoesOnFromTheFirstUnansweredPage() throws Exception {
        TaskRun.signIn("s1001");
        // task 303 has a saved exam (question 12 answered): it opens on page 2; leaving sends the pages passed by Next
        WRSOperateTaskActivity op = TaskRun.open(WRSOperateTaskActivity.class, new Intent().putExtra("task_id", "303"));
        ViewPager pager = pager(op);
        assertEquals(1, pager.getCurrentItem());
        // Task 303 opens on page 1, and one Next moves to page 2.
        assertEquals(2, answerAndNext(op, pager, ""));
        op.findViewById(R.id.back).performClick();
        assertTrue(op.isFinishing());
        // Waits until the teaching service holds question 13, the page passed by Next; a checked
        // exception from the lookup is rethrown unchecked.
        TestSupport.waitFor("saved", () -> {
            try {
                return TaskRun.teaching("/api/task/303/student/s1001/answer").contains("\"question_id\":13");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        TaskRun.settle(2100); // NetUtil answers the same GET from its cache for 2 s
        op = TaskRun.open(WRSOperateTaskActivity.class, new Intent().putExtra("task_id", "303"));
        pager = pager(op);
        assertEquals(2, pager.getCurrentItem());
        // a page shown with its saved lines (A-b, B-a), as the last page of a fully saved paper is:
        // the student's new lines A-a, B-b outlast a later layout
        pager.setCurrentItem(1, false);
        View conn = page(pager).getView();
        TestSupport.waitFor("saved lines", () -> ((WRKLigatureView) conn.findViewById(R.id.conn_line_view)).getList().size() == 2);
        for (int i = 0; i < 2; i++) {
            // Tapping left i and then right i draws A-a and B-b in place of the saved lines.
            tap(group(conn, R.id.conn_left), i);
            tap(group(conn, R.id.conn_right), i);
        }
        // Forces a new layout and waits for it to finish before Next, so the lines are sent after
        // it.
        conn.requestLayout();
        TestSupport.waitFor("layout", () -> !conn.isLayoutRequested());
        op.findViewById(R.id.next).performClick();
        assertEquals(2, pager.getCurrentItem());
        // The last page has two blanks, filled from the comma-separated text.
        answer(page(pager), "春眠,柳");
        op.findViewById(R.id.next).performClick();
        TestSupport.waitFor("result", op::isFinishing);
        assertEquals("303", TaskRun.started(op, WRSExamResultActivity.class).getStringExtra("task_id"));
        String saved = TaskRun.teaching("/api/task/303/student/s1001/answer");
        assertTrue(saved, saved.contains("\"exam_id\":9002") && saved.contains("\"state\":\"Commit\"")
                && saved.contains("\"question_id\":12") && saved.contains("春眠"));
        // The saved answer holds the new lines A-a and B-b.
        assertTrue(saved, saved.contains("{\\\"A\\\":\\\"a\\\"}") && saved.contains("{\\\"B\\\":\\\"b\\\"}"));
    }

    @Test
    public void savedAnswersThatAreNoObjectShowTheErrorView() throws Exception {
        TaskRun.signIn("s1001");
        // the teaching service answers the saved answers with null: the error view shows, also when
        // the task is opened again within 2 s and NetUtil answers from its cache
        ApiManager.host_teache = TestSupport.localServer(p -> p.endsWith("/answer") ? "null" : TaskRun.teaching(p));
        // Twice: the second open comes within the 2 s in which NetUtil answers from its cache.
        for (int i = 0; i < 2; i++) {
            WRSOperateTaskActivity op = TaskRun.open(WRSOperateTaskActivity.class, new Intent().putExtra("task_id", "301"));
            View empty = op.findViewById(R.id.empty_view);
            TestSupport.waitFor("error view", () -> empty.getVisibility() == View.VISIBLE);
            assertEquals("网络出现问题了，呜~", TaskRun.text(empty, R.id.empty_desc));
            // The loading view is hidden while the error view is shown.
            assertEquals(View.GONE, op.findViewById(R.id.loading_view).getVisibility());
        }
    }
}
