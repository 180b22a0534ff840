/*
 * Drives the event screens under Robolectric against the stub server from TestSupport. It covers
 * the public list opened from the main tab and the student's own list opened from the personal web
 * page, with row binding, paging and the error view. It also covers the event page reached through
 * single sign-on and the event button's animation on the main screen. Network results are awaited
 * with TestSupport.waitFor rather than fixed sleeps; the animation test instead pauses the
 * choreographer and steps the main looper itself.
 */
package com.ixneren.wreaderkit.wrkevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixneren.wreaderkit.R;
import com.ixneren.wreaderkit.home.WRKWebCore;
import com.ixneren.wreaderkit.wrkupload.WRKServiceMgr;
import com.ixneren.wrstudent.TestSupport;
import com.ixneren.wrstudent.main.WRSMainActivity;

import android.Manifest;
import android.os.Looper;

import com.ixneren.wrstudent.main.WRSSplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The event list (public and the student's own), its rows, paging and error view, and the event page. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Runs before each test: starts the server, signs in student s1001 and clears pending started
     * intents.
     */
    @Before
    public void signIn() throws Exception {
        TestSupport.server();
        TestSupport.signIn("s1001");
        // The body is empty, so all the work is in the condition: it keeps calling
        // TestSupport.nextStarted on a fresh blank activity until that returns null.
        while (TestSupport.nextStarted(Robolectric.setupActivity(android.app.Activity.class)) != null) {
        }
    }

    private static WRKEventListActivity openList(Intent intent) {
        WRKEventListActivity list = Robolectric.buildActivity(WRKEventListActivity.class, intent).setup().get();
        ListView lv = list.findViewById(android.R.id.list);
        // Waits until the adapter has at least one row, so callers can index rows at once.
        TestSupport.waitFor("event rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return list;
    }

    /** Row texts [title, state, page views] as the adapter binds them (waits for the page-view count). */
    private static String[] row(WRKEventListActivity list, int position) {
        ListView lv = list.findViewById(android.R.id.list);
        // A null convertView makes the adapter inflate a fresh row rather than reuse one on
        // screen, so the texts come from binding alone, whatever the scroll position.
        View v = lv.getAdapter().getView(position, null, lv);
        TextView pv = v.findViewById(R.id.tv_read_count);
        // The page-view count is filled in after binding, so reading the row earlier could give an
        // empty third text.
        TestSupport.waitFor("page views", () -> pv.getText().length() > 0);
        return new String[]{((TextView) v.findViewById(R.id.tv_event_desc)).getText().toString(),
                ((TextView) v.findViewById(R.id.event_time_state)).getText().toString(), pv.getText().toString()};
    }

    @Test
    public void publicListFromMainTabShowsRowsAndPages() {
        WRKEventListActivity list = openList(new Intent());
        ListAdapter rows = ((ListView) list.findViewById(android.R.id.list)).getAdapter();
        assertEquals("活动", ((TextView) list.findViewById(R.id.title_content)).getText().toString());
        // The first page holds 10 rows; the page-2 check below expects exactly one more.
        assertEquals(10, rows.getCount());
        String[] first = row(list, 0);
        assertEquals("“我和书的故事”征文活动", first[0]);
        assertEquals("还有9天!", first[1]);
        // Only a lower bound is checked, not an exact count.
        assertTrue(Integer.parseInt(first[2].trim()) > 128);
        ImageView picture = ((ListView) list.findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.iv_event);
        TestSupport.waitFor("picture", () -> picture.getDrawable() instanceof BitmapDrawable);
        // The picture must be a loaded bitmap, not one created from the event_default placeholder
        // resource.
        assertNotEquals(R.mipmap.event_default, shadowOf(picture.getDrawable()).getCreatedFromResId());

        PullToRefreshListView pull = list.findViewById(R.id.event_list);
        String reader = WRKServiceMgr.getReaderServiceURL(list);
        WRKServiceMgr.setService(list, "reader_service_url", "http://127.0.0.1:1");   // page 2 fails; the next pull asks again
        pull.onPullEnd(PullToRefreshBase.Mode.PULL_FROM_END);
        // A failed page request surfaces as the toast "网络异常".
        TestSupport.waitFor("failed page 2", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        WRKServiceMgr.setService(list, "reader_service_url", reader);
        pull.onPullEnd(PullToRefreshBase.Mode.PULL_FROM_END);
        // With the real URL restored, the second pull loads page 2, taking the count from 10 to
        // 11.
        TestSupport.waitFor("page 2", () -> rows.getCount() == 11);
        assertEquals("故事续写大赛", row(list, 10)[0]);
        // After the last page, pulling is switched off so no further page is requested.
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getCurrentMode());
    }

    @Test
    public void stateTextFollowsEndTime() {
        WRKEventListActivity list = openList(new Intent());
        assertEquals("已截稿", row(list, 2)[1]);                       // ended 5 days ago
        assertTrue(row(list, 3)[1].matches("到\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d截稿！")); // a year or more ahead
        // Row 0 shows the day form ("还有9天!"); rows 4 and 5 check the hour and month forms.
        assertEquals("还有2小时!", row(list, 4)[1]);
        assertEquals("还有1个月!", row(list, 5)[1]);
    }

    @Test
    public void ownListFromPersonalPage() {
        // Clicking the third child of tabs_container opens the personal tab, whose home WebView is
        // looked up next.
        WRSMainActivity main = Robolectric.buildActivity(WRSMainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(com.ixneren.wrstudent.R.id.tabs_container)).getChildAt(2).performClick();
        TestSupport.waitFor("personal tab", () -> main.findViewById(R.id.homeWebView) != null);
        // Calls the "hdapp" JavaScript interface (a WRKWebCore) as the page would;
        // openNativeWindow("activity") is expected to start WRKEventListActivity.
        WebView web = main.findViewById(R.id.homeWebView);
        ((WRKWebCore) shadowOf(web).getJavascriptInterface("hdapp")).openNativeWindow("activity");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WRKEventListActivity.class.getName(), intent.getComponent().getClassName());

        // Opened with that intent, the list shows the student's own events: title 我的活动 and 3 rows.
        WRKEventListActivity list = openList(intent);
        assertEquals("我的活动", ((TextView) list.findViewById(R.id.title_content)).getText().toString());
        ListAdapter rows = ((ListView) list.findViewById(android.R.id.list)).getAdapter();
        assertEquals(3, rows.getCount());
        assertEquals("班级读书会（报名同学）", row(list, 2)[0]);
    }

    @Test
    public void errorViewWithoutSignIn() {
        // Replacing userinfo with an empty object removes the signed-in user, so loading is
        // expected to end in the error view, with the loading view hidden.
        WRKServiceMgr.setService(TestSupport.context(), "userinfo", "{}");
        WRKEventListActivity list = Robolectric.buildActivity(WRKEventListActivity.class).setup().get();
        View empty = list.findViewById(R.id.empty_view);
        TestSupport.waitFor("error view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(list.getString(R.string.app_network_worng),
                ((TextView) list.findViewById(R.id.empty_desc)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.loading_view).getVisibility());
    }

    @Test
    public void answersWithoutAListShowNoRowsAndLaterPagesAdd() {
        WRKServiceMgr.setService(TestSupport.context(), "userinfo", "{}");   // asks nothing itself: the answers are handed in
        WRKEventListActivity list = Robolectric.buildActivity(WRKEventListActivity.class).setup().get();
        // A page-1 answer without an "activities" key adds no rows and does not fail.
        list.onRequestFinish("{\"pg\":1,\"page_count\":3}", 0);
        list.onRequestFinish("{\"pg\":2,\"page_count\":3,\"activities\":[{\"id\":1,\"title\":\"读书会\",\"link\":{}," +
                "\"time\":{\"end_time\":\"2099-01-01 00:00\"}}]}", 0);
        // A non-JSON answer is ignored, leaving the single row from page 2.
        list.onRequestFinish("<html>", 0);
        assertEquals("读书会", row(list, 0)[0]);
        assertEquals(1, ((ListView) list.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void rowOpensEventPageThroughSingleSignOn() {
        WRKEventListActivity list = openList(new Intent());
        ListView lv = list.findViewById(android.R.id.list);
        // Clicking row 1 should start the event page; the intent carries the bare link as an extra
        // and the link with "?token=" appended as its action.
        lv.getAdapter().getView(1, null, lv).performClick();
        TestSupport.waitFor("event page", () -> shadowOf(list).peekNextStartedActivity() != null);
        Intent intent = shadowOf(list).getNextStartedActivity();
        String link = intent.getStringExtra(WRKEventDetailActivity.STRING_ROOT_URL);
        assertTrue(link.endsWith("/event/2"));
        assertEquals(link + "?token=" + WRKServiceMgr.getToken(list), intent.getAction());

        WRKEventDetailActivity page = Robolectric.buildActivity(WRKEventDetailActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.event_browser);
        // The page loads the action URL, the one with the token, not the root URL extra.
        assertEquals(intent.getAction(), shadowOf(web).getLastLoadedUrl());
        // A title reported by the web chrome client replaces the title bar text.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "寒假阅读打卡");
        assertEquals("寒假阅读打卡", ((TextView) page.findViewById(R.id.title_content)).getText().toString());
    }

    @Test
    public void eventPageBackGoesBackInsideThenCloses() {
        Intent intent = new Intent(TestSupport.context(), WRKEventDetailActivity.class)
                .setAction("http://127.0.0.1:1/event/1?token=t").putExtra(WRKEventDetailActivity.STRING_ROOT_URL, "http://127.0.0.1:1/event/1");
        WRKEventDetailActivity page = Robolectric.buildActivity(WRKEventDetailActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.event_browser);
        View back = page.findViewById(R.id.iv_back);
        // Two history entries are pushed and the page is reported finished, so the first back
        // click should call goBack once and keep the activity open.
        shadowOf(web).pushEntryToHistory(intent.getAction());
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:1/event/1/more");
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:1/event/1/more");
        back.performClick();
        assertFalse(page.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        back.performClick();
        // The second back click is expected to finish the activity instead.
        assertTrue(page.isFinishing());

        // On a fresh page, the view after iv_back in the same parent closes the page at once, with
        // no going back.
        WRKEventDetailActivity other = Robolectric.buildActivity(WRKEventDetailActivity.class, intent).setup().get();
        ((ViewGroup) other.findViewById(R.id.iv_back).getParent()).getChildAt(1).performClick();
        assertTrue(other.isFinishing());
    }

    /**
     * Returns [rl_content, activity_button] from a freshly set-up main activity; index 0 is the
     * circle and index 1 the button.
     */
    private static View[] startMainTab() {
        WRSMainActivity main = Robolectric.buildActivity(WRSMainActivity.class).setup().get();
        return new View[]{main.findViewById(com.ixneren.wrstudent.R.id.rl_content), main.findViewById(com.ixneren.wrstudent.R.id.activity_button)};
    }

    /** Lets animation frames run for up to ms; true once the condition held at some frame. */
    private static boolean seen(int ms, java.util.function.BooleanSupplier condition) {
        // Steps the clock 20 ms at a time, so 1000 ms gives 50 steps. It returns at the first step
        // where the condition holds, which lets a passing state such as mid-zoom be caught.
        for (int t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eventButtonAnimationOnFirstStartAndAfterUpdateElseBounce() {
        // With the choreographer paused and a 16 ms frame delay, animations advance only as seen()
        // idles the main looper.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        View[] first = startMainTab();                  // circle zooms in, then flies up; the button drops in
        // Mid-zoom the circle's scale is expected between 0.5 and 0.9.
        assertTrue(seen(1000, () -> first[0].getScaleX() > 0.5f && first[0].getScaleX() < 0.9f));
        // At the end the circle has faded out completely and the button sits above its resting
        // place.
        assertTrue(seen(8000, () -> first[0].getAlpha() == 0f && first[1].getTranslationY() < 0f));

        // A second start in the same run has the first-start mark already set.
        View[] later = startMainTab();                  // only the button bounces
        assertTrue(seen(1000, () -> later[1].getScaleX() < 0.9f));
        // For 3 seconds the circle must keep scale 1 and alpha 1.
        assertFalse(seen(3000, () -> later[0].getScaleX() != 1f || later[0].getAlpha() != 1f));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A stored version code of 91 is expected to count as an update when the splash runs next.
        TestSupport.context().getSharedPreferences("wrt_pref", 0).edit().putInt("app_version_code", 91).commit();
        Robolectric.buildActivity(WRSSplashActivity.class).setup();   // a new version clears the first-start mark
        View[] updated = startMainTab();
        // After the update the circle zoom plays again.
        assertTrue(seen(1000, () -> updated[0].getScaleX() > 0.5f && updated[0].getScaleX() < 0.9f));
    }
}
