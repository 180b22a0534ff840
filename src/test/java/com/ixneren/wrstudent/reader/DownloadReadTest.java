/*
 * Drives the web page's download bridge, webCore, and the epub reader FolioActivity from start to
 * end. detail signs a student in, opens the web activity on a book's detail route, deletes any
 * earlier copy of that book and starts a download. noticesUntil samples the WebView's last loaded
 * URL and keeps each jsNotify call until one reports the wanted state. reader turns the next
 * activity started for a result into a real FolioActivity and waits for its chapters; leave
 * finishes it and feeds its result back, after which progress is checked in the database and on
 * the reads shelf.
 */
package com.ixneren.wrstudent.reader;

import static com.ixneren.wrstudent.reader.BookUi.run;
import static com.ixneren.wrstudent.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.*;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.*;
import com.gallelio.activity.FolioActivity;
import com.ixneren.wreaderkit.task.ReaderBookModel.CollectionsBean;
import com.ixneren.wreaderkit.wrkdb.WRKBook;
import com.ixneren.wreaderkit.wrkdb.WRKDBManager;
import com.ixneren.wreaderkit.wrkdownload.*;
import com.ixneren.wreaderkit.wrkutils.*;
import com.ixneren.wrstudent.R;
import com.ixneren.wrstudent.TestSupport;
import com.ixneren.wrstudent.main.WRSWebActivity;
import java.io.File;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Books downloaded through the page's bridge and read in the reader; the progress kept and sent. */
@RunWith(RobolectricTestRunner.class)
public class DownloadReadTest {

    private WRSWebActivity page;
    /**
     * The jsNotify URLs seen so far, without repeats and in the order first seen; the download
     * test checks the first one.
     */
    private final List<String> notices = new ArrayList<>();

    private void detail(String student, String id, String file) throws Exception {
        BookUi.freshClicks();
        TestSupport.server();
        TestSupport.signIn(student);
        page = Robolectric.buildActivity(WRSWebActivity.class, new Intent(TestSupport.context(), WRSWebActivity.class)
                .setAction("file://" + WRKFileUtil.getH5Path() + "/app/index.html#/detail/" + id)).setup().get();
        // Deleting first makes the download start from nothing even when an earlier test left this
        // book on the device.
        page.webCore.deleteBook(id);
        // The request JSON is built by hand; file may differ from id, as the failing test points
        // book 1003 at file 999, and "detail" and "onBook" come back at the end of each jsNotify
        // call.
        page.webCore.startDownload("{\"book_id\":\"" + id + "\",\"url\":\"" + ApiManager.host + "/book/" + file + ".epub\",\"cover\":\""
                + ApiManager.host_storage + "/storage/cover/" + id + "\",\"title\":\"t" + id + "\"}", "detail", "onBook");
    }

    /** Collects the bridge's jsNotify calls to the page until one holds the state. */
    private void noticesUntil(String state) {
        WebView web = page.findViewById(com.ixneren.wreaderkit.R.id.homeWebView);
        waitFor("state " + state, () -> {
            // String.valueOf turns a null URL, before anything has loaded, into "null", so
            // startsWith still works.
            String url = String.valueOf(shadowOf(web).getLastLoadedUrl());
            if (url.startsWith("javascript:jsNotify") && !notices.contains(url)) notices.add(url);
            // The state is matched in escaped form, with a backslash before each quote, as the
            // notices carry it inside a quoted string.
            return url.contains("\\\"state\\\":\\\"" + state + "\\\"");
        });
    }

    /** The reader the activity started last, with its chapters loaded. */
    private static FolioActivity reader(Activity from) {
        // Takes the intent the activity started for a result from the shadow's queue and builds
        // the reader from it.
        Intent open = shadowOf(from).getNextStartedActivityForResult().intent;
        FolioActivity folio = Robolectric.buildActivity(FolioActivity.class, open).setup().get();
        // A seek bar max above zero means the reader has loaded its chapter list.
        waitFor("chapters", () -> ((SeekBar) folio.findViewById(com.gallelio.R.id.folio_seekbar)).getMax() > 0);
        return folio;
    }

    private static String chapter(FolioActivity folio) {
        String url = shadowOf((WebView) folio.findViewById(com.gallelio.R.id.folio_webview)).getLastLoadedUrl();
        // Keeps only the file name after the last slash, e.g. "c1.xhtml".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** Leaves the reader and hands its result to the activity that opened it. */
    private static void leave(FolioActivity folio, Activity opener) {
        folio.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(folio).getResultCode());
        // Hands the reader's result intent to the opener with the intent that started the reader,
        // as Android delivers it through onActivityResult.
        shadowOf(opener).receiveResult(folio.getIntent(), Activity.RESULT_OK, shadowOf(folio).getResultIntent());
    }

    private static WRSBookShelfActivity reads() {
        return Robolectric.buildActivity(WRSBookShelfActivity.class,
                new Intent(TestSupport.context(), WRSBookShelfActivity.class).putExtra("reads", true)).setup().get();
    }

    private static GridView grid(Activity shelf) {
        GridView grid = shelf.findViewById(R.id.book_list).findViewById(android.R.id.list);
        waitFor("reads", () -> grid.getAdapter() != null);
        return grid;
    }

    /**
     * Builds a new reads shelf and gives its first book as id and progress text, e.g. "1004
     * 已读66%".
     */
    private static String firstRead() {
        CollectionsBean b = (CollectionsBean) grid(reads()).getAdapter().getItem(0);
        return b.getId() + " " + b.getRead_progress().getProcess();
    }

    @Test
    public void downloadSavesNotifiesListsAndDeletes() throws Exception {
        detail("s1001", "1002", "1002");
        noticesUntil("2");
        // The first notice must carry state 1 and end with the callback names given to
        // startDownload.
        assertTrue(notices.get(0), notices.get(0).contains("\\\"state\\\":\\\"1\\\"") && notices.get(0).endsWith("'detail', 'onBook')"));
        File book = new File(WRKFileUtil.getBookPathByID("1002"));
        File cover = new File(WRKFileUtil.getBookCoverByID("1002"));
        // The cover is waited for apart from the book, as it may be written after state 2 has been
        // sent.
        waitFor("cover", () -> cover.length() > 0);
        assertTrue(book.length() > 0);
        assertTrue(page.webCore.getAllBooks().contains("\"book_id\":\"1002\""));

        assertTrue(page.webCore.deleteBook("1002"));
        assertFalse(book.exists() || cover.exists() || page.webCore.getAllBooks().contains("1002"));
        assertTrue(page.webCore.getBookState("1002").contains("\"state\":\"5\"")); // not downloaded
        // After a successful delete the book reports state 5, and a second delete of the same id
        // returns false.
        assertFalse(page.webCore.deleteBook("1002"));
    }

    @Test
    public void readingMovesThroughChaptersAndKeepsAndSendsProgress() throws Exception {
        detail("s1002", "1004", "1004");
        noticesUntil("2");
        page.webCore.openBook("{\"book_id\":\"1004\"}");
        FolioActivity folio = reader(page);
        SeekBar bar = folio.findViewById(com.gallelio.R.id.folio_seekbar);
        assertNotNull(bar.getThumb()); // the seek bar style gives the track and the thumb
        assertNotNull(bar.getProgressDrawable());
        assertEquals("c1.xhtml", chapter(folio));
        // A max of 2 means three chapters, c1 to c3, at positions 0 to 2.
        assertEquals(2, bar.getMax());
        // The touch is at the last pixel inside the right padding, so the drop lands on position
        // 2, chapter c3.
        float y = bar.getHeight() / 2f, end = bar.getWidth() - bar.getPaddingRight() - 1;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, end, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, end, y, 0));
        run(100);
        assertEquals("c3.xhtml", chapter(folio));
        folio.findViewById(com.gallelio.R.id.folio_prev).performClick();
        assertEquals("c2.xhtml", chapter(folio));
        // Previous moves to c2, and the seek bar follows to position 1.
        assertEquals(1, bar.getProgress());

        leave(folio, page);
        assertEquals("c2", WRKDBManager.getInstance(page).findBookProgressById("1004").getChapterid());
        // After the wait, c2 of three chapters shows on the reads shelf as 66%; moving on to c3
        // later gives 100%.
        run(500);
        assertEquals("1004 已读66%", firstRead());

        page.webCore.openBook("{\"book_id\":\"1004\"}");
        folio = reader(page);
        assertEquals("c2.xhtml", chapter(folio)); // where it was left
        folio.findViewById(com.gallelio.R.id.folio_next).performClick();
        leave(folio, page);
        run(500);
        assertEquals("1004 已读100%", firstRead());
    }

    @Test
    public void offlineShelfOpensDownloadedBookAndKeepsProgress() throws Exception {
        detail("s1001", "1005", "1005");
        noticesUntil("2");
        // With no active network the shelf must open the book from its device copy.
        shadowOf((ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WRSBookShelfActivity shelf = reads();
        GridView grid = BookUi.lay(grid(shelf));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Ids are compared as numbers; only the cell of book 1005 is clicked.
            if (((CollectionsBean) grid.getAdapter().getItem(i)).getId() == 1005) grid.getChildAt(i).performClick();
        }
        FolioActivity folio = reader(shelf);
        // The reader is given the path of the downloaded file.
        assertEquals(WRKFileUtil.getBookPathByID("1005"), folio.getIntent().getStringExtra(FolioActivity.INTENT_EPUB_SOURCE_PATH));
        folio.findViewById(com.gallelio.R.id.folio_next).performClick();
        leave(folio, shelf);
        assertEquals("c2", WRKDBManager.getInstance(page).findBookProgressById("1005").getChapterid());
    }

    @Test
    public void downloadCutByTheProcessEndingReadsStopped() throws Exception {
        WRKBook half = new WRKBook();
        half.setBookid("1006");
        half.setState(WRKDownloadState.DOWNLOADING);
        WRKDBManager.getInstance(TestSupport.context()).addBook(half);
        java.lang.reflect.Field mgr = WRKDownloadMgr.class.getDeclaredField("instance");
        mgr.setAccessible(true);
        // A manager left in DOWNLOADING with no process behind it is then read back by a new
        // manager as state 3.
        mgr.set(null, null);                                            // a new process makes a new manager
        assertTrue(WRKDownloadMgr.getInstance(TestSupport.context()).getBookState("1006").contains("\"state\":\"3\""));
    }

    @Test
    public void failedDownloadIsNotListed() throws Exception {
        // Pointing book 1003 at file 999 makes the download end in state 4, and the book is then
        // not among all books.
        detail("s1001", "1003", "999");
        noticesUntil("4"); // ERROR
        assertFalse(page.webCore.getAllBooks().contains("1003"));
    }
}
