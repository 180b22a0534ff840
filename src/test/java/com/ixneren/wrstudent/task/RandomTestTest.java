/*
 * Runs the random-paper flow end to end against the stub server. The web page's native-window
 * bridge is asked for a task, for the task list and for a random exam, and each request is matched
 * to the activity it starts. The exam is then answered page by page until it finishes. The answers
 * the teaching service stored are fetched back and checked against the result screen's percentage
 * and row count. A last case opens an exercise for an unknown resource and expects the error view.
 */
package com.ixneren.wrstudent.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixneren.wrstudent.R;
import com.ixneren.wrstudent.TestSupport;
import com.ixneren.wrstudent.main.WRSWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RandomTestTest {

    /**
     * This shuts down the server that signIn started, so none is left running after the last test.
     */
    @After
    public void stop() {
        TaskRun.stop();
    }

    @Test
    public void theBridgeOpensARandomPaperThatIsAnsweredSubmittedAndShown() throws Exception {
        TaskRun.signIn("s1001");
        WRSWebActivity web = TaskRun.open(WRSWebActivity.class, new Intent());
        web.webCore.openNativeWindow("task", "1003");
        assertEquals("1003", TaskRun.started(web, WRSOperateTaskActivity.class).getStringExtra("resource_id"));
        // With an empty resource id, the "task" window opens the task list instead of an exercise.
        web.webCore.openNativeWindow("task", "", "ctr", "cb");
        assertTrue(TaskRun.started(web, WRSTaskListActivity.class) != null);
        web.webCore.openNativeWindow("random_exam", "1001", "ctr", "cb");
        Intent exam = TaskRun.started(web, WRSOperateTaskActivity.class);
        assertEquals("1001", exam.getStringExtra("resource_id"));

        WRSOperateTaskActivity op = TaskRun.open(WRSOperateTaskActivity.class, exam);
        assertEquals("测一测", TaskRun.text(op.getWindow().getDecorView(), R.id.title_text));
        ViewPager pager = AnsweringTest.pager(op);
        int pages = pager.getAdapter().getCount();
        assertTrue(pages > 1);
        // The loop has no other bound. It ends only when the activity finishes itself after the
        // last page is submitted.
        while (!op.isFinishing()) {
            AnsweringTest.answerAndNext(op, pager, "光滑,向前");
        }
        Intent result = TaskRun.started(op, WRSExamResultActivity.class);
        int paper = result.getIntExtra("paper_id", -1);
        String checked = TaskRun.teaching("/api/random_exam?paper_id=" + paper);
        // Splitting on a key gives one more piece than the key has occurrences. For example, three
        // "answer" keys give four pieces, minus one is three, and one is expected per page.
        assertEquals(pages, checked.split("\"answer\"").length - 1);

        WRSExamResultActivity r = TaskRun.open(WRSExamResultActivity.class, result);
        RecyclerView rows = ResultReviewTest.rows(r, R.id.object_container);
        int right = checked.split("\"correct\":1").length - 1;
        // The percentage uses integer division. For example, 2 right of 3 pages gives 200 / 3 =
        // 66, shown as "66%".
        assertEquals(right * 100 / pages + "%", TaskRun.text(r.getWindow().getDecorView(), R.id.exam_right_percent));
        assertEquals(pages, rows.getAdapter().getItemCount()); // no stars header for a random paper

        // no paper for an unknown book: the failed request shows the error view
        WRSOperateTaskActivity none = TaskRun.open(WRSOperateTaskActivity.class, new Intent().putExtra("resource_id", "9999"));
        View empty = none.findViewById(R.id.empty_view);
        // The failed request is handled asynchronously, so this polls until the empty view is
        // shown.
        TestSupport.waitFor("error view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.loading_view).getVisibility());
    }
}
