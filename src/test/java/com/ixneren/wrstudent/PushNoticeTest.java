/*
 * Tests how the app reacts to push broadcasts. Each test sends a JPush broadcast carrying a JSON
 * extra, idles the main looper and reads the activity intent it started, if any. A TASK notice
 * that is opened starts the task-answering screen as a new task. The other opened notice starts
 * the web page on the notice URL, and a notice that is only received starts nothing.
 */
package com.ixneren.wrstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ixneren.wreaderkit.wrkutils.WRKFileUtil;
import com.ixneren.wrstudent.main.WRSWebActivity;
import com.ixneren.wrstudent.task.WRSOperateTaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.jpush.android.api.JPushInterface;

/** Opening a push notice (WRSReciever, registered in the manifest). */
@RunWith(RobolectricTestRunner.class)
public class PushNoticeTest {

    /**
     * Clears earlier starts first, so the returned intent can only come from this broadcast. The
     * broadcast is limited to the app's package and carries the package name as its category.
     * Returns null when nothing was started.
     */
    private static Intent open(String action, String extra) {
        Application app = (Application) TestSupport.context();
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, extra));
        // The broadcast is delivered on the main looper, so the looper must run before the started
        // activity is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aTaskNoticeOpensItsAnsweringScreen() {
        // The extra's targetId becomes the task_id extra, here "302".
        Intent task = open(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"targetId\":\"302\",\"targetType\":\"TASK\"}");
        assertEquals(WRSOperateTaskActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("302", task.getStringExtra("task_id"));
        // A start made from a broadcast rather than an activity needs FLAG_ACTIVITY_NEW_TASK, so
        // that bit is tested on its own.
        assertTrue((task.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void otherNoticesOpenTheNoticePageOnlyWhenTapped() {
        Intent notice = open(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"targetIdentifier\":\"n7\",\"targetType\":\"task\"}");
        assertEquals(WRSWebActivity.class.getName(), notice.getComponent().getClassName());
        // targetIdentifier n7 and targetType task become the notice page URL
        // ".../app/appmsg.html?id=n7&type=task", which is carried as the intent's action.
        assertEquals("file:///" + WRKFileUtil.getH5Path() + "/app/appmsg.html?id=n7&type=task", notice.getAction());
        // ACTION_NOTIFICATION_RECEIVED starts no activity, even for a TASK notice.
        assertNull(open(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"targetId\":\"302\",\"targetType\":\"TASK\"}"));
    }
}
