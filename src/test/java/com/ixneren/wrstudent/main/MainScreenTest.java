/*
 * Drives the main screen after a sign-in against the stub server. Each test gets a fresh
 * WRSMainActivity from the before-method and works on its tab bar, its buttons, the web bridge of
 * its personal tab or the update dialog. Clicks are followed by idling the main looper, and
 * started activities are read through the Robolectric shadow, cleared first where a test reads
 * several in a row. Answers from the stub server arrive on other threads, so those checks wait
 * with TestSupport.waitFor instead of relying on a single idle.
 */
package com.ixneren.wrstudent.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.wreaderkit.home.WRKWebCore;
import com.ixneren.wreaderkit.wrkevent.WRKEventListActivity;
import com.ixneren.wreaderkit.wrkutils.WRKFileUtil;
import com.ixneren.wrstudent.R;
import com.ixneren.wrstudent.TestSupport;
import com.ixneren.wrstudent.main.fragment.DiscoverTabFragment;
import com.ixneren.wrstudent.main.fragment.MainTabFragment;
import com.ixneren.wrstudent.reader.WRSBookShelfActivity;
import com.ixneren.wrstudent.task.WRSTaskListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** The main screen (WRSMainActivity) and the update check it runs (WRKHomeActivity). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Kept so a test can pause and resume the screen after handing it a result.
     */
    private ActivityController<WRSMainActivity> controller;
    private WRSMainActivity main;

    @Before
    public void signedIn() throws Exception {
        // Points the app's API hosts at the stub server before sign-in, because sign-in fetches
        // the user info from it.
        TestSupport.server();
        // Signing in on a throwaway sign-in page stores s1001's user info, so the main screen
        // built next starts signed in.
        TestSupport.signIn("s1001");
        controller = Robolectric.buildActivity(WRSMainActivity.class).setup();
        main = controller.get();
    }

    /**
     * Clicks tab i (0 is the first) and runs pending main-looper work so the tab switch takes
     * effect. Returns whatever fragment then fills tab_content.
     */
    private Fragment tab(int i) {
        ((ViewGroup) main.findViewById(R.id.tabs_container)).getChildAt(i).performClick();
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.tab_content);
    }

    /**
     * Returns the intent started by clicking the view with this id, or null. Clearing first keeps
     * an earlier start from being mistaken for this one.
     */
    private Intent click(int id) {
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Returns the resource id the tab's first child, its icon, was created from, which tells the
     * big selected icon from the small one.
     */
    private static int icon(LinearLayout tab) {
        return shadowOf(((ImageView) tab.getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void threeTabsWithIconsAndLabelsSwitchTheirPages() {
        ViewGroup tabs = main.findViewById(R.id.tabs_container);
        assertEquals(3, tabs.getChildCount());
        String[] labels = {"首页", "发现", "我的"};
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], ((TextView) ((LinearLayout) tabs.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        // At start the first tab shows its big icon and the second its small one. Switching to tab
        // 2 below swaps tab 0 to its small icon.
        assertEquals(R.mipmap.footer_shujia_big, icon((LinearLayout) tabs.getChildAt(0)));
        assertEquals(R.mipmap.footer_task_small, icon((LinearLayout) tabs.getChildAt(1)));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.tab_content) instanceof MainTabFragment);

        Fragment personal = tab(2);
        assertTrue(personal instanceof WRSWebFragment);
        assertEquals(R.mipmap.footer_mine_big, icon((LinearLayout) tabs.getChildAt(2)));
        assertEquals(R.mipmap.footer_shujia_small, icon((LinearLayout) tabs.getChildAt(0)));
        WebView web = personal.getView().findViewById(com.ixneren.wreaderkit.R.id.homeWebView);
        assertEquals("file://" + WRKFileUtil.getH5Path() + "/app/index.html#/personal", shadowOf(web).getLastLoadedUrl());
        assertTrue(tab(1) instanceof DiscoverTabFragment);
    }

    @Test
    public void mainTabShowsTheNewTaskBadgeAndOpensItsFourScreens() {
        View badge = main.findViewById(R.id.has_new_task);
        // The badge only appears once the new-task answer has come back from the stub server, so
        // the test waits for it.
        TestSupport.waitFor("new-task badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals(WRSWebActivity.class.getName(), click(R.id.btn_class).getComponent().getClassName());
        // The class button opens the web page with the #/classes route carried as the intent
        // action, not as data.
        assertEquals("file://" + WRKFileUtil.getH5Path() + "/app/index.html#/classes", click(R.id.btn_class).getAction());
        assertEquals(WRSTaskListActivity.class.getName(), click(R.id.btn_task).getComponent().getClassName());
        assertEquals(WRKEventListActivity.class.getName(), click(R.id.activity_button).getComponent().getClassName());
        // The shelf is started for a result, so it is read with getNextStartedActivityForResult
        // instead of through click.
        main.findViewById(R.id.btn_read).performClick();
        ShadowActivity shadow = shadowOf(main);
        ShadowActivity.IntentForResult shelf = shadow.getNextStartedActivityForResult();
        assertEquals(WRSBookShelfActivity.class.getName(), shelf.intent.getComponent().getClassName());
        // reads set to true asks for the reading shelf; openNativeWindow("collects") in the next
        // test sends false.
        assertTrue(shelf.intent.getBooleanExtra("reads", false));

        // Left without a result the main tab stays; the shelf's "find books" result brings the discover tab.
        shadow.receiveResult(shelf.intent, Activity.RESULT_CANCELED, null);
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.tab_content) instanceof MainTabFragment);
        shadow.receiveResult(shelf.intent, Activity.RESULT_OK, new Intent());
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.tab_content) instanceof DiscoverTabFragment);
    }

    @Test
    public void personalTabOpensTheAskedShelfAndGetsThePickedImage() throws Exception {
        WebView web = tab(2).getView().findViewById(com.ixneren.wreaderkit.R.id.homeWebView);
        // The bridge object is the one the WebView registered under the JavaScript name hdapp, so
        // calls on it act as the page's own calls.
        WRKWebCore core = (WRKWebCore) shadowOf(web).getJavascriptInterface("hdapp");
        shadowOf(main).clearNextStartedActivities();
        core.openNativeWindow("reads");
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("reads", false));
        core.openNativeWindow("collects");
        assertFalse(shadowOf(main).getNextStartedActivity().getBooleanExtra("reads", true));
        // Picking the personal page's avatar starts an activity for a result with request code 11.
        // The result below is handed back against that same intent.
        core.openImagePicker("false", "personal", "avatar");
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(11, pick.requestCode);
        // The picked image is written as a one-byte file in the cache image folder, so the
        // returned Uri names a file that exists.
        File image = new File(WRKFileUtil.getCacheImagePath(), "a.jpg");
        Files.write(image.toPath(), new byte[]{1});
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The picked file goes back to the page through a javascript:jsNotify( call loaded into
        // the WebView. The URL doubles as the failure message.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("javascript:jsNotify("));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("a.jpg"));
    }

    @Test
    public void updateDialogListsTheLogDownloadsAndInstallsClosingWhenCancelled() {
        // The stub server answers the update check with version 3.2.0 and a three-point log; the
        // dialog appears only after that answer arrives.
        TestSupport.waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("3.2.0", ((TextView) update.findViewById(com.ixneren.wreaderkit.R.id.new_version_name)).getText().toString());
        ViewGroup log = update.findViewById(com.ixneren.wreaderkit.R.id.update_points);
        assertEquals(3, log.getChildCount());
        assertEquals("书架支持批量删除", ((TextView) log.getChildAt(0)).getText().toString());
        shadowOf(main).clearNextStartedActivities();
        // Update downloads the package, and the installer is started for a result once the
        // download is done, so the test waits for it.
        update.findViewById(com.ixneren.wreaderkit.R.id.update).performClick();
        TestSupport.waitFor("install", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult install = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
        assertEquals("application/vnd.android.package-archive", install.intent.getType());
        // The package file name ends in 3_2_0.apk, which is the dialog's version 3.2.0 with
        // underscores.
        assertTrue(install.intent.getData().toString().endsWith("3_2_0.apk"));
        // The progress text reads 100% by the time the installer is started.
        assertEquals("100%", ((TextView) ShadowDialog.getLatestDialog().findViewById(
                com.ixneren.wreaderkit.R.id.download_precent)).getText().toString());
        assertFalse(main.isFinishing());
        // Cancelling the installer finishes the main screen.
        shadowOf(main).receiveResult(install.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void noUpdateDialogWhenTheAppIsCurrent() throws Exception {
        // Waiting for the first screen's dialog makes sure its update answer has arrived before
        // the dialog record is reset.
        TestSupport.waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.reset();
        // With versionCode raised to 93, the stub server's update answer no longer counts as
        // newer, so a second main screen should raise no dialog.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 93;
        Robolectric.buildActivity(WRSMainActivity.class).setup();
        // the answer came within this time above, as a dialog
        for (int i = 0; i < 30 && ShadowDialog.getLatestDialog() == null; i++) {
            // Polls for up to 30 rounds of 100 ms, about 3 s, idling the looper each round so that
            // a late dialog could still show.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
