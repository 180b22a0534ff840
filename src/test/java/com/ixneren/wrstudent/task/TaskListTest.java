/*
 * Tests the task list's not-done and done tabs. It checks the row texts, the new-task mark and the
 * overdue label. It checks that a reused in-progress row is redrawn as done, and that switching
 * tabs while a page loads does not mix rows. A second test covers an empty tab, the disabled pull
 * on the last page, and a network error shown in the empty view. row and waitRow find a row by its
 * title and are shared with TaskDetailTest.
 */
package com.ixneren.wrstudent.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixneren.wreaderkit.task.TaskModel;
import com.ixneren.wrstudent.R;
import com.ixneren.wrstudent.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskListTest {

    @After
    public void stop() {
        TaskRun.stop();
    }

    /**
     * Each row is built fresh with no recycled view and matched on its task_name text. The result
     * is null when the adapter is not set yet or no title matches.
     */
    static View row(ListView list, String title) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            if (TaskRun.text(row, R.id.task_name).equals(title)) {
                return row;
            }
        }
        return null;
    }

    static View waitRow(WRSTaskListActivity a, String title) {
        ListView list = a.findViewById(android.R.id.list);
        // Rows arrive after a request, so this polls. The row returned is built again after the
        // wait, so it is a different view instance from the one matched.
        TestSupport.waitFor(title, () -> row(list, title) != null);
        return row(list, title);
    }

    @Test
    public void tabsShowTheRowsAndARowOpensItsTask() throws Exception {
        TaskRun.signIn("s1001");
        WRSTaskListActivity a = TaskRun.open(WRSTaskListActivity.class, new Intent());
        View spring = waitRow(a, "古诗里的春天");
        assertEquals("王老师", TaskRun.text(spring, R.id.responsibility_teacher_name));
        // The time is expected as date and minutes, for example "2024-05-01 08:30".
        assertTrue(TaskRun.text(spring, R.id.task_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertTrue(TaskRun.text(spring, R.id.process_desc).startsWith("剩余"));
        assertEquals(View.VISIBLE, spring.findViewById(R.id.is_new_task).getVisibility());
        // others in the class finished task 301 already: no new mark
        assertEquals(View.INVISIBLE, waitRow(a, "读《小河边的石头》，完成练习").findViewById(R.id.is_new_task).getVisibility());
        assertEquals("已超时", TaskRun.text(waitRow(a, "数字王国 第一章"), R.id.process_desc));
        // The not-done tab holds exactly these three tasks.
        assertEquals(3, ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount());

        a.findViewById(R.id.title_done).performClick();
        View done = waitRow(a, "森林里的四季 阅读测评");
        assertEquals("已完成", TaskRun.text(done, R.id.process_desc));
        ListView list = a.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // the in-progress row reused for the done task: its bar is emptied (one grey round rect drawn)
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888));
        // Passing the in-progress row as the recycled view makes the adapter rebind it for the
        // done task at position 0.
        list.getAdapter().getView(0, spring, list).findViewById(R.id.task_process).draw(canvas);
        assertEquals("已完成", TaskRun.text(spring, R.id.process_desc));
        // The reused bar draws a single round rect. This shows the earlier progress is not drawn
        // over it.
        assertEquals(1, shadowOf(canvas).getRoundRectPaintHistoryCount());

        done.performClick();
        Intent detail = TaskRun.started(a, WRSTaskDetailActivity.class);
        // The row click passes the task model itself as the serializable "task" extra, not just
        // its id.
        assertEquals(302, ((TaskModel.TasksBean) detail.getSerializableExtra("task")).getTask_id());

        // back to the other tab and again, while its page is loading: only the done rows show
        a.findViewById(R.id.title_undone).performClick();
        // Running the main looper's pending work makes sure the not-done request is actually sent
        // before switching back.
        shadowOf(Looper.getMainLooper()).idle(); // the not-done page is asked for
        a.findViewById(R.id.title_done).performClick();
        waitRow(a, "森林里的四季 阅读测评");
        // This gives the not-done response time to arrive. The count must stay at 1, so a late
        // response for the other tab does not replace the done rows.
        TaskRun.settle(1000);
        assertEquals(1, ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void anEmptyTabTheLastPageAndANetworkErrorShowAsTheyShould() throws Exception {
        TaskRun.signIn("s1002");
        // Committing task 304 as s1002 leaves that student's not-done tab empty. The response has
        // to report code 1.
        assertTrue(TaskRun.teaching("/api/exam", "{\"task_id\":304,\"state\":\"Commit\",\"questions\":[]}").contains("\"code\":1"));
        WRSTaskListActivity a = TaskRun.open(WRSTaskListActivity.class, new Intent());
        View empty = a.findViewById(R.id.empty_view);
        TestSupport.waitFor("empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("呜呜~，还没有任务！", TaskRun.text(empty, R.id.empty_desc));
        assertEquals(View.GONE, a.findViewById(R.id.loading_view).getVisibility());

        a.findViewById(R.id.title_done).performClick();
        waitRow(a, "数字王国历险记");
        assertEquals(View.GONE, empty.getVisibility());
        PullToRefreshListView list = a.findViewById(R.id.task_list);
        // Pulling is disabled because the done tab fits in one page.
        assertEquals(PullToRefreshBase.Mode.DISABLED, list.getCurrentMode());

        // on the last page a pull sends nothing (the server is down: no error would come back otherwise)
        TaskRun.stop();
        // The mode is forced to pull from the end so that onPullEnd runs as if the user had
        // pulled.
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        list.onPullEnd(PullToRefreshBase.Mode.PULL_FROM_END);
        TaskRun.settle(2100); // also outlasts NetUtil's 2 s cache of the empty not-done tab
        // No toast means the pull sent no request, or at least surfaced no error.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, empty.getVisibility());
        assertNotNull(waitRow(a, "数字王国历险记"));

        // nothing shown: the error goes in the empty view
        a.findViewById(R.id.title_undone).performClick();
        TestSupport.waitFor("error view", () -> empty.getVisibility() == View.VISIBLE);
        // The error text is the app's network-error string resource.
        assertEquals(a.getString(R.string.app_network_worng), TaskRun.text(empty, R.id.empty_desc));
        assertEquals(View.GONE, a.findViewById(R.id.loading_view).getVisibility());
    }
}
