package com.ixneren.wrstudent.reader;

import static com.ixneren.wrstudent.reader.BookUi.run;
import static com.ixneren.wrstudent.reader.BookUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.SeekBar;

import com.gallelio.activity.FolioActivity;
import com.ixneren.wreaderkit.task.ReaderBookModel;
import com.ixneren.wreaderkit.wrkdb.WRKBookProgress;
import com.ixneren.wreaderkit.wrkdb.WRKDBManager;
import com.ixneren.wreaderkit.wrkutils.ApiManager;
import com.ixneren.wreaderkit.wrkutils.WRKFileUtil;
import com.ixneren.wrstudent.R;
import com.ixneren.wrstudent.TestSupport;
import com.ixneren.wrstudent.main.WRSWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Books downloaded through the web page's bridge, and read in the reader, with the progress kept and sent. */
@RunWith(RobolectricTestRunner.class)
public class DownloadReadTest {

    private WRSWebActivity page;
    private final List<String> notices = new ArrayList<>();

    private void openDetail(String student, String id) throws Exception {
        BookUi.freshClicks();
        TestSupport.server();
        TestSupport.signIn(student);
        Intent in = new Intent(TestSupport.context(), WRSWebActivity.class)
                .setAction("file://" + WRKFileUtil.getH5Path() + "/app/index.html#/detail/" + id);
        page = Robolectric.buildActivity(WRSWebActivity.class, in).setup().get();
        page.webCore.deleteBook(id);
    }

    private void download(String id, String url) {
        page.webCore.startDownload("{\"book_id\":\"" + id + "\",\"url\":\"" + url + "\",\"cover\":\""
                + ApiManager.host_storage + "/storage/cover/" + id + "\",\"title\":\"t" + id + "\"}", "detail", "onBook");
    }

    /** Collects each new jsNotify the bridge sends to the page until one holds the given state. */
    private void noticesUntil(String state) {
        WebView web = page.findViewById(com.ixneren.wreaderkit.R.id.homeWebView);
        waitFor("state " + state, () -> {
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && url.startsWith("javascript:jsNotify") && (notices.isEmpty() || !notices.get(notices.size() - 1).equals(url))) {
                notices.add(url);
            }
            return url != null && url.contains("\\\"state\\\":\\\"" + state + "\\\"");
        });
    }

    /** Opens the reader the last started intent names and returns it with its chapters loaded. */
    private FolioActivity reader(Activity from) throws Exception {
        Intent open = shadowOf(from).getNextStartedActivityForResult().intent;
        FolioActivity folio = Robolectric.buildActivity(FolioActivity.class, open).setup().get();
        SeekBar bar = folio.findViewById(com.gallelio.R.id.folio_seekbar);
        waitFor("chapters", () -> bar.getMax() > 0);
        return folio;
    }

    private static String chapter(FolioActivity folio) {
        String url = shadowOf((WebView) folio.findViewById(com.gallelio.R.id.folio_webview)).getLastLoadedUrl();
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** Leaves the reader and hands its result to the activity that opened it. */
    private static Intent leave(FolioActivity folio, Activity opener) {
        folio.finish();
        ShadowActivity s = shadowOf(folio);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        shadowOf(opener).receiveResult(folio.getIntent(), s.getResultCode(), s.getResultIntent());
        return s.getResultIntent();
    }

    private String readsOnServer(String student) throws Exception {
        Intent in = new Intent(TestSupport.context(), WRSBookShelfActivity.class).putExtra("reads", true);
        WRSBookShelfActivity shelf = Robolectric.buildActivity(WRSBookShelfActivity.class, in).setup().get();
        GridView grid = shelf.findViewById(R.id.book_list).findViewById(android.R.id.list);
        waitFor("reads of " + student, () -> grid.getAdapter() != null);
        ReaderBookModel.CollectionsBean first = (ReaderBookModel.CollectionsBean) grid.getAdapter().getItem(0);
        return first.getId() + " " + first.getRead_progress().getProcess();
    }

    @Test
    public void downloadSavesNotifiesListsAndDeletes() throws Exception {
        openDetail("s1001", "1002");
        assertTrue(page.webCore.getBookState("1002").contains("\"state\":\"5\""));   // not downloaded
        download("1002", TestSupport.server().readerUrl() + "/book/1002.epub");
        noticesUntil("2");
        assertTrue(notices.get(0), notices.get(0).contains("\\\"state\\\":\\\"1\\\"") && notices.get(0).endsWith("'detail', 'onBook')"));
        assertTrue(notices.get(notices.size() - 1).contains("\\\"progress\\\":\\\"100\\\""));
        File book = new File(WRKFileUtil.getBookPathByID("1002"));
        File cover = new File(WRKFileUtil.getBookCoverByID("1002"));
        waitFor("cover", () -> cover.length() > 0);
        assertTrue(book.length() > 0);
        assertTrue(page.webCore.getAllBooks(), page.webCore.getAllBooks().contains("\"book_id\":\"1002\""));

        assertTrue(page.webCore.deleteBook("1002"));
        assertFalse(book.exists() || cover.exists());
        assertFalse(page.webCore.getAllBooks().contains("1002"));
        assertTrue(page.webCore.getBookState("1002").contains("\"state\":\"5\""));
        assertFalse(page.webCore.deleteBook("1002"));
    }

    @Test
    public void readingMovesThroughChaptersAndKeepsAndSendsProgress() throws Exception {
        openDetail("s1002", "1004");
        download("1004", TestSupport.server().readerUrl() + "/book/1004.epub");
        noticesUntil("2");
        assertEquals("1", page.webCore.openBook("{\"book_id\":\"1004\"}"));
        FolioActivity folio = reader(page);
        SeekBar bar = folio.findViewById(com.gallelio.R.id.folio_seekbar);
        assertEquals("c1.xhtml", chapter(folio));
        assertEquals(2, bar.getMax());

        float y = bar.getHeight() / 2f, end = bar.getWidth() - bar.getPaddingRight() - 1;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, end, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, end, y, 0));
        run(100);
        assertEquals("c3.xhtml", chapter(folio));
        folio.findViewById(com.gallelio.R.id.folio_prev).performClick();
        assertEquals("c2.xhtml", chapter(folio));
        assertEquals(1, bar.getProgress());

        Intent result = leave(folio, page);
        assertEquals("1004", result.getStringExtra("book_id"));
        assertEquals("c2", result.getStringExtra("resource_id"));
        WRKBookProgress kept = WRKDBManager.getInstance(page).findBookProgressById("1004");
        assertEquals("c2", kept.getChapterid());
        run(500);
        assertEquals("1004 已读66%", readsOnServer("s1002"));

        page.webCore.openBook("{\"book_id\":\"1004\"}");
        folio = reader(page);
        assertEquals("c2.xhtml", chapter(folio));                                   // opens where it was left
        folio.findViewById(com.gallelio.R.id.folio_next).performClick();
        leave(folio, page);
        run(500);
        assertEquals("1004 已读100%", readsOnServer("s1002"));
    }

    @Test
    public void offlineShelfOpensDownloadedBookAndKeepsProgress() throws Exception {
        openDetail("s1001", "1005");
        download("1005", TestSupport.server().readerUrl() + "/book/1005.epub");
        noticesUntil("2");
        shadowOf((ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WRSBookShelfActivity shelf = Robolectric.buildActivity(WRSBookShelfActivity.class,
                new Intent(TestSupport.context(), WRSBookShelfActivity.class).putExtra("reads", true)).setup().get();
        GridView grid = BookUi.lay((GridView) shelf.findViewById(R.id.book_list).findViewById(android.R.id.list));
        int at = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ReaderBookModel.CollectionsBean) grid.getAdapter().getItem(i)).getId() == 1005) at = i;
        }
        grid.getChildAt(at).performClick();
        FolioActivity folio = reader(shelf);
        assertEquals(WRKFileUtil.getBookPathByID("1005"), folio.getIntent().getStringExtra(FolioActivity.INTENT_EPUB_SOURCE_PATH));
        folio.findViewById(com.gallelio.R.id.folio_next).performClick();
        leave(folio, shelf);
        assertEquals("c2", WRKDBManager.getInstance(shelf).findBookProgressById("1005").getChapterid());
    }

    @Test
    public void failedDownloadIsNotListedAndUnreadableBookGivesNoResult() throws Exception {
        openDetail("s1001", "1003");
        download("1003", TestSupport.server().readerUrl() + "/book/999.epub");
        noticesUntil("4");                                                           // ERROR
        assertFalse(page.webCore.getAllBooks().contains("1003"));
        assertTrue(page.webCore.getBookState("1003").contains("\"state\":\"4\""));

        page.webCore.openBook("{\"book_id\":\"1003\"}");
        Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
        FolioActivity folio = Robolectric.buildActivity(FolioActivity.class, open).setup().get();
        waitFor("reader gives up", folio::isFinishing);
        assertNull(shadowOf(folio).getResultIntent());
        page.webCore.deleteBook("1003");
    }
}
