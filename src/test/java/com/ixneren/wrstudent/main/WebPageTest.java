/*
 * Tests the sign-in page and the JavaScript bridge of WRSWebActivity. Each test builds the page
 * and calls webCore methods as a page script would. It then checks what the WebView loaded, which
 * activity started, whether the page finishes and what JPush keeps. The JPush alias and tags are
 * read from its private static fields, and Back is sent as a real key press so the activity's own
 * key handling runs.
 */
package com.ixneren.wrstudent.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.ixneren.wreaderkit.R;
import com.ixneren.wreaderkit.wrkupload.WRKServiceMgr;
import com.ixneren.wreaderkit.wrkutils.SharedPreferencesUtils;
import com.ixneren.wreaderkit.wrkutils.WRKFileUtil;
import com.ixneren.wrstudent.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/** The sign-in page and the other web pages on the bridge (WRSWebActivity, WRKWebCore). */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * Reads a private static field of JPushInterface by name, such as sAlias or sTags, so the
     * alias and tags the app set can be checked.
     */
    private static Object push(String field) throws Exception {
        Field f = JPushInterface.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    private static WebView web(WRSWebActivity page) {
        return page.findViewById(R.id.homeWebView);
    }

    /**
     * Sends Back as a key-down then key-up pair and then idles the looper, the way a device
     * delivers a press.
     */
    private static void back(WRSWebActivity page) {
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void signInStoresTheUserOpensMainAndTagsPushBySignOutARestartShowsSignIn() throws Exception {
        WRSWebActivity page = Robolectric.buildActivity(WRSWebActivity.class).setup().get();
        String index = "file://" + WRKFileUtil.getH5Path() + "/app/index.html";
        // With no intent action, the page loads the unpacked bundle's index.html.
        assertEquals(index, shadowOf(web(page)).getLastLoadedUrl());
        // file pages reach no other file or origin; the pages' own server calls are answered with CORS
        assertFalse(web(page).getSettings().getAllowFileAccessFromFileURLs() || web(page).getSettings().getAllowUniversalAccessFromFileURLs());
        // Push is stopped first, so the sign-in below has to resume it.
        JPushInterface.stopPush(page);
        TestSupport.signIn(page, "s1001");
        // Sign-in stores s1001's user info, and its identifier can then be read through
        // WRKServiceMgr.
        assertEquals("s1001", WRKServiceMgr.getUserInfoDetail(page, "identifier"));
        assertEquals(WRSMainActivity.class.getName(), TestSupport.nextStarted(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertFalse(JPushInterface.isPushStopped(page));
        // The identifier becomes the push alias. The class code c301 from the stub server's user
        // info becomes the only tag.
        assertEquals("s1001", push("sAlias"));
        assertEquals(Collections.singleton("c301"), push("sTags"));

        // Signing out stops push again.
        page.webCore.logout();
        assertTrue(JPushInterface.isPushStopped(page));
        // A later start (guide seen, bundle unpacked) opens the sign-in page again.
        SharedPreferencesUtils.saveData(page, "wrt_pref", "app_version_code", 92);
        // guideshowed set to 1 and a stored version of 92 rule out the guide. An existing
        // index.html lets the splash skip unpacking.
        SharedPreferencesUtils.saveData(page, "wrt_pref", "guideshowed", "1");
        new java.io.File(WRKFileUtil.getH5Path() + "/app").mkdirs();
        new java.io.File(WRKFileUtil.getH5Path() + "/app/index.html").createNewFile();
        assertEquals(WRSWebActivity.class.getName(), StartUpTest.splash().getComponent().getClassName());
    }

    @Test
    public void pushTagsFollowTheProfession() throws Exception {
        WRSWebActivity page = Robolectric.buildActivity(WRSWebActivity.class).setup().get();
        // A student's userinfo sets the tags to the single code found in classes.code, here c502.
        page.webCore.registerService("userinfo", "{\"identifier\":\"s1002\",\"profession\":\"学生\",\"classes\":{\"code\":\"c502\"}}");
        assertEquals(Collections.singleton("c502"), push("sTags"));
        // A teacher gets the alias only; other services and professions leave push as it is.
        page.webCore.registerService("userinfo", "{\"identifier\":\"t9\",\"profession\":\"老师\"}");
        // The teacher's identifier t9 becomes the alias, and the tags stay at c502.
        assertEquals("t9", push("sAlias"));
        assertEquals(Collections.singleton("c502"), push("sTags"));
        // The English "student" profession changes nothing, and neither does a service other than
        // userinfo, so the alias stays t9.
        page.webCore.registerService("userinfo", "{\"identifier\":\"p1\",\"profession\":\"student\"}");
        page.webCore.registerService("reader_service_url", "{\"identifier\":\"p2\",\"profession\":\"老师\"}");
        assertEquals("t9", push("sAlias"));
    }

    @Test
    public void pageCallsNotifyCloseAndExit() {
        // Two pages are open, so closing the second can be shown not to finish the first.
        WRSWebActivity first = Robolectric.buildActivity(WRSWebActivity.class).setup().get();
        WRSWebActivity page = Robolectric.buildActivity(WRSWebActivity.class).setup().get();
        // clearNativeCache answers by loading jsNotify('ok', page, callback) into the WebView once
        // the looper runs.
        page.webCore.clearNativeCache("personal", "cleared");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:jsNotify('ok', 'personal', 'cleared')", shadowOf(web(page)).getLastLoadedUrl());
        page.webCore.closeNativeWindow();
        assertTrue(page.isFinishing());
        assertFalse(first.isFinishing());
        // exitApp finishes the first page as well.
        first.webCore.exitApp();
        assertTrue(first.isFinishing());
    }

    @Test
    public void backGoesBackInThePageAndLeavesTheFirstPage() {
        // The intent action is the URL to load, here a route inside index.html.
        Intent open = new Intent(TestSupport.context(), WRSWebActivity.class).setAction("file:///x/index.html#/classes");
        WRSWebActivity page = Robolectric.buildActivity(WRSWebActivity.class, open).setup().get();
        assertEquals("file:///x/index.html#/classes", shadowOf(web(page)).getLastLoadedUrl());
        // Two history entries give the WebView somewhere to go back to, so Back calls goBack once
        // instead of finishing the page.
        shadowOf(web(page)).pushEntryToHistory("file:///x/index.html#/classes");
        shadowOf(web(page)).pushEntryToHistory("file:///x/index.html#/detail/1001");
        back(page);
        assertEquals(1, shadowOf(web(page)).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // A page that handles Back itself (setHuidu) is told, and nothing else happens.
        page.webCore.setHuidu();
        back(page);
        assertEquals("javascript:onNativeGoBack()", shadowOf(web(page)).getLastLoadedUrl());
        assertEquals(1, shadowOf(web(page)).getGoBackInvocations());
        assertFalse(page.isFinishing());
        back(page);
        assertFalse(page.isFinishing());
    }

    @Test
    public void backOnTheFirstPageLeavesIt() {
        // With no history to go back to, Back finishes the page.
        WRSWebActivity page = Robolectric.buildActivity(WRSWebActivity.class).setup().get();
        back(page);
        assertTrue(page.isFinishing());
    }
}
