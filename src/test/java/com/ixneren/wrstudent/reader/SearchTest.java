/*
 * Covers the search activity: hot keywords for the signed-in student, suggestions while typing,
 * results with their count and paging, the search history and cancel. open signs in, clears the
 * history table, builds the activity and waits for the hot keyword views. enter types a keyword
 * and presses Enter once, then runs the looper. history() lays out the history RecyclerView and
 * reads its texts, newest first.
 */
package com.ixneren.wrstudent.reader;

import static com.ixneren.wrstudent.reader.BookUi.lay;
import static com.ixneren.wrstudent.reader.BookUi.run;
import static com.ixneren.wrstudent.reader.BookUi.texts;
import static com.ixneren.wrstudent.TestSupport.waitFor;
import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixneren.wreaderkit.wrkdb.SearchKeyModel;
import com.ixneren.wreaderkit.wrkdb.WRKDBManager;
import com.ixneren.wreaderkit.wrkupload.WRKServiceMgr;
import com.ixneren.wreaderkit.wrkutils.ApiManager;
import com.ixneren.wrstudent.R;
import com.ixneren.wrstudent.TestSupport;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Search: hot keywords of the student's organisation, suggestions, history, results with count and paging, cancel. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private WRSSearchActivity page;
    private EditText box;

    private void open(String student) throws Exception {
        BookUi.freshClicks();
        TestSupport.server();
        TestSupport.signIn(student);
        // Clearing the history table makes each test start with no history shown.
        WRKDBManager.getInstance(TestSupport.context()).deleteAllHistorySearch();
        page = Robolectric.buildActivity(WRSSearchActivity.class).setup().get();
        box = page.findViewById(R.id.et_search);
        waitFor("hot keywords", () -> ((android.view.ViewGroup) page.findViewById(R.id.hot_item_container)).getChildCount() > 0);
    }

    private void enter(String text) throws Exception {
        box.setText(text);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)); // one press, one search
        Thread.sleep(5); // each search its own time
        // About 300 ms of looper and worker time lets the search answer arrive.
        run(300);
    }

    private String count() {
        return ((TextView) page.findViewById(R.id.result_num)).getText().toString();
    }

    private GridView results() {
        return page.findViewById(R.id.search_result_list).findViewById(android.R.id.list);
    }

    private java.util.List<String> history() {
        return texts(lay((RecyclerView) page.findViewById(R.id.rv_history)));
    }

    private void cancel() throws Exception {
        run(100);
        // The first cancel leaves the results and shows the history; in the first test the last
        // cancel, with no history left, finishes the activity.
        page.findViewById(R.id.search_cancel_btn).performClick();
    }

    @Test
    public void hotSuggestResultsPagingHistoryAndCancel() throws Exception {
        open("s1001");
        assertEquals(Arrays.asList("童话", "古诗", "数字", "森林"), texts(page.findViewById(R.id.hot_item_container)));

        RecyclerView suggest = page.findViewById(R.id.suggest_ui);
        ApiManager.host = BookUi.junk(); // suggestions that are no JSON: none shown
        box.setText("小");
        run(300);
        assertEquals(0, lay(suggest).getChildCount());
        TestSupport.server();
        // Setting the same text again sends a new suggestion request, now to the working server.
        box.setText("小");
        waitFor("suggestions", () -> lay(suggest).getChildCount() > 0);
        assertEquals("小河边的石头", texts(suggest).get(0));
        suggest.getChildAt(0).performClick();
        // Clicking a suggestion searches for it, and the count reads one result.
        waitFor("result of a suggestion", () -> count().equals("共找到1个结果"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.result_ui).getVisibility());

        enter("的");
        // 的 gives 11 results, of which the first page shows 10.
        waitFor("first page", () -> count().equals("共找到11个结果") && results().getAdapter().getCount() == 10);
        PullToRefreshBase<?> pull = page.findViewById(R.id.search_result_list);
        ApiManager.host += "/gone"; // a failed next page closes the spinner and is asked for again
        pull.onPullEnd(PullToRefreshBase.Mode.PULL_FROM_END);
        run(300);
        TestSupport.server();
        pull.onPullEnd(PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor("second page", () -> results().getAdapter().getCount() == 11);
        // The retry adds the 11th result, a short page, and pulling is switched off.
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getCurrentMode());

        cancel();
        assertEquals(Arrays.asList("的", "小河边的石头"), history()); // newest first

        run(100);
        page.findViewById(R.id.delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.ixneren.wreaderkit.R.id.do_delete).performClick();
        // The delete asks in a dialog; only after do_delete is clicked does the history block
        // hide.
        assertEquals(View.GONE, page.findViewById(R.id.history_search_block).getVisibility());

        cancel();
        assertTrue(page.isFinishing());
    }

    @Test
    public void historyKeepsSixNewestAndEmptyKeywordIsRefused() throws Exception {
        open("s1002");

        enter("   ");
        // A keyword of spaces only is refused with a notice.
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());

        SearchKeyModel old = new SearchKeyModel(); // a search of a month ago sorts after the new ones
        old.setKeyword("a0");
        old.setSearch_time(System.currentTimeMillis() - 30L * 24 * 3600 * 1000);
        ((org.xutils.DbManager) org.robolectric.util.ReflectionHelpers.getStaticField(WRKDBManager.class, "db")).save(old);

        // With a0 from a month ago and a1 to a7 searched now, repeating a2 moves it to the top;
        // only six are shown, so a1 and a0 drop out.
        for (String k : new String[]{"a1", "a2", "a3", "a4", "a5", "a6", "a7", "a2"}) {
            enter(k);
        }
        cancel();
        assertEquals(Arrays.asList("a2", "a7", "a6", "a5", "a4", "a3"), history()); // at most six, a repeat moves up

        // a sign-in that has expired: a search still sends the organisation (no crash)
        WRKServiceMgr.setService(TestSupport.context(), "userinfo",
                TestSupport.userInfo("s1002").replaceAll("\"token_expire\":\\d+", "\"token_expire\":1"));
        // A new activity picks up the changed userinfo with the expired token.
        page = Robolectric.buildActivity(WRSSearchActivity.class).setup().get();
        box = page.findViewById(R.id.et_search);
        enter("a1");
        assertEquals(View.GONE, page.findViewById(R.id.hot_search_block).getVisibility());
    }
}
