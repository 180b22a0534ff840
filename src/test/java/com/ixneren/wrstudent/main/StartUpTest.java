/*
 * Tests the splash and guide screens. splash() builds WRSSplashActivity and runs the looper clock
 * until it starts its next screen. Each test checks that screen along with the files, the stored
 * version code and the book records the splash leaves behind. The H5 bundle is unpacked on a first
 * start or when the stored version code is below the app's, and those starts lead to the guide.
 * Other starts lead to sign-in, or to the main screen once login_label is login_in.
 */
package com.ixneren.wrstudent.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixneren.wreaderkit.R;
import com.ixneren.wreaderkit.wrkdb.WRKBook;
import com.ixneren.wreaderkit.wrkdb.WRKDBManager;
import com.ixneren.wreaderkit.wrkdownload.WRKDownloadMgr;
import com.ixneren.wreaderkit.wrkdownload.WRKDownloadState;
import com.ixneren.wreaderkit.wrkutils.SharedPreferencesUtils;
import com.ixneren.wreaderkit.wrkutils.WRKFileUtil;
import com.ixneren.wrstudent.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Splash and guide: what a start opens, and what the splash prepares before. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Before
    public void grant() {
        shadowOf((android.app.Application) TestSupport.context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Allows 200 rounds of 200 ms, about 40 s of looper clock, because the splash waits 3 s and
     * works on other threads. Returns the started intent, or null.
     */
    static Intent splash() throws InterruptedException {
        return TestSupport.runUntilStarted(Robolectric.buildActivity(WRSSplashActivity.class).setup().get(), 200);
    }

    @Test
    public void splashUnpacksOnceDropsUnfinishedBooksThenGuideElseSignInOrMain() throws Exception {
        WRKDownloadMgr.getInstance(TestSupport.context());
        WRKDBManager db = WRKDBManager.getInstance(TestSupport.context());
        // One finished and one still-downloading book are stored so the splash's cleanup can be
        // seen: 1001 must stay and 1002 must be dropped.
        WRKBook done = new WRKBook();
        done.setBookid("1001");
        done.setState(WRKDownloadState.FINISHED);
        WRKBook half = new WRKBook();
        half.setBookid("1002");
        half.setState(WRKDownloadState.DOWNLOADING);
        db.addBook(done);
        db.addBook(half);

        // A first start, with no stored version code, unpacks the pages and opens the guide.
        Intent first = splash();
        assertEquals(WRSGuideActivity.class.getName(), first.getComponent().getClassName());
        File index = new File(WRKFileUtil.getH5Path() + "/app", "index.html");
        assertTrue(index.exists());
        assertTrue(new File(WRKFileUtil.getH5Path() + "/app", "appmsg.html").exists());
        assertNotNull(db.findBookBy("1001"));
        assertNull(db.findBookBy("1002"));
        // The splash stores the app's version code, 92, under wrt_pref/app_version_code. The 1 is
        // only getData's default for a missing value.
        assertEquals(92, SharedPreferencesUtils.getData(TestSupport.context(), "wrt_pref", "app_version_code", 1));

        // Unpacked once: a later start leaves the bundle as it is and, signed out, opens the sign-in page.
        Files.write(index.toPath(), "kept".getBytes());
        // With 92 already stored, this start is neither a first start nor an update, so index.html
        // is left alone and the signed-out student gets the sign-in page.
        assertEquals(WRSWebActivity.class.getName(), splash().getComponent().getClassName());
        assertEquals("kept", new String(Files.readAllBytes(index.toPath())));

        // Storing login_in under service_pref/login_label marks the student as signed in, so the
        // third start opens the main screen.
        SharedPreferencesUtils.saveData(TestSupport.context(), "service_pref", "login_label", "login_in");
        assertEquals(WRSMainActivity.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void anUpdateUnpacksThePagesAgainShowsTheGuideAndStoresTheNewVersion() throws Exception {
        splash();
        File index = new File(WRKFileUtil.getH5Path() + "/app", "index.html");
        // Rolling the stored version back to 91 makes the next start count as an update. The
        // changed index.html shows whether the pages get unpacked again.
        Files.write(index.toPath(), "old".getBytes());
        SharedPreferencesUtils.saveData(TestSupport.context(), "wrt_pref", "app_version_code", 91);

        assertEquals(WRSGuideActivity.class.getName(), splash().getComponent().getClassName());
        assertFalse("old".equals(new String(Files.readAllBytes(index.toPath()))));
        assertEquals(92, SharedPreferencesUtils.getData(TestSupport.context(), "wrt_pref", "app_version_code", 1));

        // The next start is no update: no guide, and the cache data folder stays.
        File kept = new File(WRKFileUtil.getCacheDataPath(), "kept");
        // A file in the cache data folder checks that an ordinary start leaves that folder in
        // place.
        assertTrue(kept.createNewFile());
        assertEquals(WRSWebActivity.class.getName(), splash().getComponent().getClassName());
        assertTrue(kept.exists());
    }

    @Test
    public void guideShowsADotAPageAndSkipsOrEntersToSignIn() throws Exception {
        WRSGuideActivity guide = Robolectric.buildActivity(WRSGuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.wrtguideviewpager);
        View dots = guide.findViewById(R.id.wrtguideindicator);
        // The guide has three pages, all created as pager children, and only the last one shows
        // the enter button.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, pager.getChildCount());
        View lastEnter = pager.getChildAt(2).findViewById(R.id.wrt_guide_page_button);
        assertEquals(View.VISIBLE, lastEnter.getVisibility());
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.wrt_guide_page_button).getVisibility());
        // The pager is moved to the last page before its enter button is clicked.
        pager.setCurrentItem(2);
        lastEnter.performClick();
        // Entering while signed out starts the sign-in web page and finishes the guide.
        // nextStarted checks the guide first and then the application.
        assertEquals(WRSWebActivity.class.getName(), TestSupport.nextStarted(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // Skipped on the first page by a signed-in student, it leads to the main screen.
        com.ixneren.wreaderkit.wrkupload.WRKServiceMgr.setService(guide, "userinfo", TestSupport.userInfo("s1002"));
        // s1002's user info from the stub server is stored under the userinfo service, so skipping
        // from page 0 of a new guide starts the main screen.
        WRSGuideActivity again = Robolectric.buildActivity(WRSGuideActivity.class).setup().get();
        ((ViewPager) again.findViewById(R.id.wrtguideviewpager)).getChildAt(0)
                .findViewById(R.id.wrt_guide_page_skip_button).performClick();
        assertEquals(WRSMainActivity.class.getName(), TestSupport.nextStarted(again).getComponent().getClassName());
    }
}
