package com.ixneren.wrstudent.reader;

import static com.ixneren.wrstudent.reader.BookUi.lay;
import static com.ixneren.wrstudent.reader.BookUi.run;
import static com.ixneren.wrstudent.reader.BookUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixneren.wreaderkit.task.ReaderBookModel;
import com.ixneren.wreaderkit.wrkdb.WRKDBManager;
import com.ixneren.wreaderkit.wrkdownload.WRKDownloadMgr;
import com.ixneren.wreaderkit.wrkutils.ApiManager;
import com.ixneren.wreaderkit.wrkutils.WRKFileUtil;
import com.ixneren.wrstudent.R;
import com.ixneren.wrstudent.TestSupport;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The shelf: recent reads and collections from the server, paging, refresh, opening, selecting and deleting. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the second test deletes a collected book on the server
public class BookShelfTest {

    private WRSBookShelfActivity shelf;
    private PullToRefreshBase<?> pull;

    @Before
    public void signIn() throws Exception {
        BookUi.freshClicks();
        TestSupport.server();
        TestSupport.signIn("s1001");
    }

    private void open(boolean reads) {
        Intent in = new Intent(TestSupport.context(), WRSBookShelfActivity.class);
        shelf = Robolectric.buildActivity(WRSBookShelfActivity.class, reads ? in.putExtra("reads", true) : in).setup().get();
        pull = shelf.findViewById(R.id.book_list);
    }

    private GridView grid() {
        return pull.findViewById(android.R.id.list);
    }

    private List<String> books() {
        List<String> out = new ArrayList<>();
        for (int i = 0; grid().getAdapter() != null && i < grid().getAdapter().getCount(); i++) {
            ReaderBookModel.CollectionsBean b = (ReaderBookModel.CollectionsBean) grid().getAdapter().getItem(i);
            out.add(b.getId() + (b.getRead_progress() == null ? "" : " " + b.getRead_progress().getProcess()));
        }
        return out;
    }

    private String deleteCount() {
        return ((TextView) shelf.findViewById(R.id.delete_num)).getText().toString();
    }

    private void click(int id) throws Exception {
        run(100);
        shelf.findViewById(id).performClick();
    }

    @Test
    public void a_readsCollectsPagingRefreshAndOpening() throws Exception {
        open(true);
        waitFor("reads", () -> books().size() == 2);
        assertEquals("最近阅读", ((TextView) shelf.findViewById(R.id.title_text)).getText().toString());
        assertEquals("[1001 已读66%, 1003 已读50%]", books().toString());
        click(R.id.right_button);
        assertEquals(Activity.RESULT_OK, shadowOf(shelf).getResultCode());
        assertTrue(shelf.isFinishing());

        open(false);
        waitFor("first page", () -> books().size() == 12);
        assertEquals("我的收藏", ((TextView) shelf.findViewById(R.id.title_text)).getText().toString());
        pull.onPullEnd(PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor("second page", () -> books().size() == 13);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getCurrentMode());
        pull.onPullEnd(PullToRefreshBase.Mode.PULL_FROM_START);
        waitFor("refreshed to page one", () -> books().size() == 12);
        assertTrue(books().get(1).startsWith("1001"));

        lay(grid()).getChildAt(1).performClick();
        assertTrue(TestSupport.nextStarted(shelf).getAction().endsWith("/app/index.html#/detail/1001"));
        click(R.id.book_recommend);
        assertTrue(TestSupport.nextStarted(shelf).getAction().endsWith("/app/index.html#/recommend"));
    }

    @Test
    public void b_selectSelectAllCancelAndDeleteOnServerAndDevice() throws Exception {
        WRKDownloadMgr.getInstance(TestSupport.context()).startDownload("1013", TestSupport.server().readerUrl() + "/book/1013.epub",
                ApiManager.host_storage + "/storage/cover/1013", "风筝飞呀飞");
        waitFor("device copy", () -> WRKDownloadMgr.getInstance(TestSupport.context()).getBookFinished("1013"));
        File copy = new File(WRKFileUtil.getBookPathByID("1013"));
        assertTrue(copy.exists());

        open(false);
        waitFor("first page", () -> books().size() == 12);
        pull.onPullEnd(PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor("second page", () -> books().size() == 13);
        GridView g = lay(grid());
        g.getChildAt(3).performLongClick();
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.delete_title).getVisibility());
        assertEquals("点此删除(1)", deleteCount());
        lay(g).getChildAt(4).performClick();
        assertEquals("点此删除(2)", deleteCount());
        g.getChildAt(4).performClick();
        assertEquals("点此删除(1)", deleteCount());
        click(R.id.left_operate);
        lay(g);
        assertEquals("点此删除(13)", deleteCount());
        click(R.id.right_operate);
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.normal_title).getVisibility());
        assertFalse(lay(g).getChildAt(12).findViewById(R.id.del_img).isSelected());

        g.getChildAt(12).performLongClick();      // 1013
        shelf.onBackPressed();                    // Back leaves select mode only
        assertFalse(shelf.isFinishing());
        assertEquals(View.INVISIBLE, shelf.findViewById(R.id.delete_button).getVisibility());

        lay(g).getChildAt(12).performLongClick();
        click(R.id.delete_button);
        waitFor("list without 1013", () -> books().size() == 12);
        pull.onPullEnd(PullToRefreshBase.Mode.PULL_FROM_END);
        run(1500);
        assertFalse(books().toString(), books().toString().contains("1013"));
        assertNull(WRKDBManager.getInstance(shelf).findBookBy("1013"));
        assertFalse(copy.exists());
    }

    @Test
    public void c_personalPageOpensTheShelfItAsksFor() throws Exception {
        com.ixneren.wrstudent.main.WRSMainActivity main = Robolectric.buildActivity(com.ixneren.wrstudent.main.WRSMainActivity.class).setup().get();
        ((android.view.ViewGroup) main.findViewById(R.id.tabs_container)).getChildAt(2).performClick();
        run(300);
        com.ixneren.wreaderkit.home.WRKWebCore bridge = org.robolectric.util.ReflectionHelpers.getField(
                main.getSupportFragmentManager().findFragmentById(R.id.tab_content), "webCore");
        bridge.openNativeWindow("reads");
        assertTrue(TestSupport.nextStarted(main).getBooleanExtra("reads", false));
        bridge.openNativeWindow("collects");
        assertFalse(TestSupport.nextStarted(main).getBooleanExtra("reads", true));
    }
}
