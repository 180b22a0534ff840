/*
 * Drives the book shelf activity under Robolectric against the local test server, in its
 * recent-reads form or its collections form, picked by the "reads" extra. Before each test, signIn
 * reopens click handling, prepares the server and signs student s1001 in. open then builds a shelf
 * and waits until loading has ended and the grid holds the expected count. books() turns the
 * grid's adapter into strings of id and read progress, which most assertions compare. Name order
 * makes a_ see all 13 collected books before b_ removes one.
 */
package com.ixneren.wrstudent.reader;

import static com.ixneren.wrstudent.reader.BookUi.lay;
import static com.ixneren.wrstudent.reader.BookUi.run;
import static com.ixneren.wrstudent.TestSupport.waitFor;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.*;
import android.widget.*;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixneren.wreaderkit.task.ReaderBookModel.CollectionsBean;
import com.ixneren.wreaderkit.wrkdb.WRKDBManager;
import com.ixneren.wreaderkit.wrkdownload.WRKDownloadMgr;
import com.ixneren.wreaderkit.wrkutils.*;
import com.ixneren.wrstudent.R;
import com.ixneren.wrstudent.TestSupport;
import java.io.File;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** The shelf: reads and collections from the server, paging, refresh, opening, selecting, deleting. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // b_ deletes a collected book on the server
public class BookShelfTest {

    /**
     * The shelf under test; each open call replaces it, so the helpers always read the shelf
     * opened last.
     */
    private WRSBookShelfActivity shelf;
    /**
     * The pull-to-refresh wrapper around the grid; tests call its onPullEnd in place of a real
     * drag, with PULL_FROM_END for the next page and PULL_FROM_START for a refresh.
     */
    private PullToRefreshBase<?> pull;

    @Before
    public void signIn() throws Exception {
        BookUi.freshClicks();
        TestSupport.server();
        TestSupport.signIn("s1001");
    }

    private void open(boolean reads, int count) {
        shelf = Robolectric.buildActivity(WRSBookShelfActivity.class,
                new Intent(TestSupport.context(), WRSBookShelfActivity.class).putExtra("reads", reads)).setup().get();
        pull = shelf.findViewById(R.id.book_list);
        // Both conditions are needed: books() is already empty while the adapter is null, so with
        // a count of 0 only the hidden loading view shows that the first answer has arrived.
        waitFor(count + " books", () -> shelf.findViewById(R.id.loading_view).getVisibility() == View.GONE && books().size() == count);
    }

    private GridView grid() {
        return pull.findViewById(android.R.id.list);
    }

    /**
     * Each entry is the id, plus a space and the progress text when the book has read progress,
     * e.g. "1001 已读66%"; a book without it gives only its id, e.g. "1013". A null adapter gives an
     * empty list.
     */
    private List<String> books() {
        List<String> out = new ArrayList<>();
        for (int i = 0; grid().getAdapter() != null && i < grid().getAdapter().getCount(); i++) {
            CollectionsBean b = (CollectionsBean) grid().getAdapter().getItem(i);
            out.add(b.getId() + (b.getRead_progress() == null ? "" : " " + b.getRead_progress().getProcess()));
        }
        return out;
    }

    private String text(int id) {
        return ((TextView) shelf.findViewById(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        // Lets the main looper and worker threads run first, so work posted by earlier clicks is
        // done before this click.
        run(100);
        shelf.findViewById(id).performClick();
    }

    /**
     * Ends a pull in the given direction and waits for the list size; a refresh from the start,
     * e.g. 13 back to 12, shows that the loaded pages are replaced by the first one.
     */
    private void pullTo(Mode end, int count) {
        pull.onPullEnd(end);
        waitFor(count + " books", () -> books().size() == count);
    }

    @Test
    public void a_readsCollectsPagingRefreshAndOpening() throws Exception {
        open(true, 2);
        assertEquals("最近阅读", text(R.id.title_text));
        assertEquals("[1001 已读66%, 1003 已读50%]", books().toString());

        open(false, 12);
        assertEquals("我的收藏", text(R.id.title_text));
        ApiManager.host += "/gone"; // a failed pull-up: the same page is asked for next time
        pull.onPullEnd(Mode.PULL_FROM_END);
        waitFor("network notice", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.server();
        // The successful retry gives 13, one book beyond the first page of 12, so the failed
        // pull-up did not move the page on.
        pullTo(Mode.PULL_FROM_END, 13);
        pullTo(Mode.PULL_FROM_START, 12);
        // lay makes the grid's rows exist as children; the second cell opens the web page's detail
        // route for book 1001.
        lay(grid()).getChildAt(1).performClick();
        assertTrue(TestSupport.nextStarted(shelf).getAction().endsWith("/app/index.html#/detail/1001"));
        click(R.id.book_recommend);
        assertTrue(TestSupport.nextStarted(shelf).getAction().endsWith("/app/index.html#/recommend"));

        ApiManager.host = BookUi.junk(); // answers that are no JSON fail: a refresh keeps the list, a first page shows the notice
        ShadowToast.reset();
        pull.onPullEnd(Mode.PULL_FROM_START);
        waitFor("network notice", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, books().size());
        open(false, 0);
        assertEquals("网络异常了，呜~", text(R.id.empty_desc));
    }

    @Test
    public void b_selectSelectAllCancelAndDeleteOnServerAndDevice() throws Exception {
        // A device copy of 1013 lets the test check at the end that deleting the book also removes
        // its file.
        WRKDownloadMgr.getInstance(TestSupport.context()).startDownload("1013", ApiManager.host + "/book/1013.epub",
                ApiManager.host_storage + "/storage/cover/1013", "风筝飞呀飞");
        waitFor("device copy", () -> WRKDownloadMgr.getInstance(TestSupport.context()).getBookFinished("1013"));
        File copy = new File(WRKFileUtil.getBookPathByID("1013"));

        open(false, 12);
        // The second page is needed because book 1013 is the 13th and is not on the first page of
        // 12.
        pullTo(Mode.PULL_FROM_END, 13);
        GridView g = lay(grid());
        // A long click starts selection with the fourth cell chosen, and a click on the fifth adds
        // a second one, giving 2.
        g.getChildAt(3).performLongClick();
        lay(g).getChildAt(4).performClick();
        assertEquals("点此删除(2)", text(R.id.delete_num));
        click(R.id.left_operate);
        assertEquals("点此删除(13)", text(R.id.delete_num)); // books not yet shown count too
        lay(g).getChildAt(0).performClick(); // unselected after select-all, it stays so on a rebind
        // A long click while selection is already on leaves the count at 12 once the rows are
        // bound again.
        g.getChildAt(1).performLongClick();
        lay(g);
        assertEquals("点此删除(12)", text(R.id.delete_num));
        // Cancelling ends selection, and after a new layout the 13th cell no longer shows its
        // delete mark as selected.
        click(R.id.right_operate);
        assertFalse(lay(g).getChildAt(12).findViewById(R.id.del_img).isSelected());

        g.getChildAt(12).performLongClick(); // 1013
        ApiManager.host += "/gone"; // a delete that fails shows so, and the selection stays
        click(R.id.delete_button);
        waitFor("failure notice", () -> "删除图书失败".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.server();
        click(R.id.delete_button);
        // One successful delete removes 1013 from the list, from the local database and from the
        // device.
        waitFor("list without 1013", () -> books().size() == 12 && !books().contains("1013"));
        assertNull(WRKDBManager.getInstance(shelf).findBookBy("1013"));
        assertFalse(copy.exists());
    }
}
