/*
 * Opens the task detail from rows of the task list. It checks the description, the completion
 * text, the operate button's label for each task state, and which time block is visible. It also
 * checks where the read and operate buttons lead. The detail helper taps a row and opens the
 * intent that the tap started. Each call therefore consumes the list's started intents up to that
 * detail.
 */
package com.ixneren.wrstudent.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ixneren.wrstudent.R;
import com.ixneren.wrstudent.main.WRSWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {

    @After
    public void stop() {
        TaskRun.stop();
    }

    /**
     * Rows load asynchronously, so waitRow polls for the titled row before clicking. started then
     * skips any other intents the list launched first.
     */
    private static WRSTaskDetailActivity detail(WRSTaskListActivity list, String title) {
        TaskListTest.waitRow(list, title).performClick();
        return TaskRun.open(WRSTaskDetailActivity.class, TaskRun.started(list, WRSTaskDetailActivity.class));
    }

    @Test
    public void detailShowsTheTaskReadsTheBookAndOperatesByState() throws Exception {
        TaskRun.signIn("s1001");
        WRSTaskListActivity list = TaskRun.open(WRSTaskListActivity.class, new Intent());
        WRSTaskDetailActivity d = detail(list, "读《小河边的石头》，完成练习");
        assertEquals("读完全书，完成六道题和两道补充题。", TaskRun.text(d.getWindow().getDecorView(), R.id.task_desc));
        assertTrue(TaskRun.text(d.getWindow().getDecorView(), R.id.task_complete_state).startsWith("已有12名同学完成了任务"));
        assertEquals("比一比", TaskRun.text(d.getWindow().getDecorView(), R.id.task_opreate));
        assertEquals(View.VISIBLE, d.findViewById(R.id.task_doing_time_block).getVisibility());
        assertTrue(TaskRun.text(d.getWindow().getDecorView(), R.id.rest_time).matches("\\d+天.*"));

        d.findViewById(R.id.task_read).performClick();
        // The read button starts the web activity with an action ending in book 1001's detail
        // route.
        assertTrue(TaskRun.started(d, WRSWebActivity.class).getAction().endsWith("/app/index.html#/detail/1001"));
        d.findViewById(R.id.task_opreate).performClick();
        assertEquals("301", TaskRun.started(d, WRSOperateTaskActivity.class).getStringExtra("task_id"));
        // Starting the exercise for task 301 also finishes the detail screen.
        assertTrue(d.isFinishing());

        // saved but not committed: "doing"; past its end: the undone block
        d = detail(list, "古诗里的春天");
        assertEquals("进行中", TaskRun.text(d.getWindow().getDecorView(), R.id.task_opreate));
        d = detail(list, "数字王国 第一章");
        assertEquals(View.VISIBLE, d.findViewById(R.id.task_undone_time_block).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.task_doing_time_block).getVisibility());

        // The done task is only on the done tab, so the tab is switched before its row is looked
        // up.
        list.findViewById(R.id.title_done).performClick();
        d = detail(list, "森林里的四季 阅读测评");
        assertEquals("已完成", TaskRun.text(d.getWindow().getDecorView(), R.id.task_opreate));
        assertEquals(View.VISIBLE, d.findViewById(R.id.task_end_time_block).getVisibility());
        d.findViewById(R.id.task_opreate).performClick();
        // For a finished task, the operate button opens the result screen for task 302 instead of
        // the exercise.
        assertEquals("302", TaskRun.started(d, WRSExamResultActivity.class).getStringExtra("task_id"));
    }
}
