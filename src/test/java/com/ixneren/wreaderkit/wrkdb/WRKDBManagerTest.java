/*
 * Exercises the singleton database manager on the Robolectric context: books stored with their
 * progress and download state, and a search history that keeps one entry per keyword. Each test
 * first empties its own table, then adds, reads, modifies and deletes rows in sequence, checking
 * the stored state after each step.
 */
package com.ixneren.wreaderkit.wrkdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixneren.wreaderkit.wrkdownload.WRKDownloadState;
import com.ixneren.wrstudent.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WRKDBManagerTest {

    /**
     * Sets only id, title ("t" followed by the id), progress and state, leaving every other field
     * at its default.
     */
    private static WRKBook book(String id, int progress, WRKDownloadState state) {
        WRKBook b = new WRKBook();
        b.setBookid(id);
        b.setTitle("t" + id);
        b.setProgress(progress);
        b.setState(state);
        return b;
    }

    @Test
    public void keepsBooksWithTheirState() {
        WRKDBManager db = WRKDBManager.getInstance(TestSupport.context());
        // The manager comes from getInstance, so rows left by other tests could remain; the size-2
        // check below needs an empty table.
        db.deleteAllBook();
        db.addBook(book("1001", 40, WRKDownloadState.STOPPED));
        db.addBook(book("1002", 100, WRKDownloadState.DOWNLOADING));
        List<WRKBook> all = db.findAllBooks();
        assertEquals(2, all.size());
        assertEquals(WRKDownloadState.STOPPED, db.findBookBy("1001").getState());
        // The book was added as DOWNLOADING with progress 100 but is expected back as FINISHED.
        assertEquals(WRKDownloadState.FINISHED, db.findBookBy("1002").getState());

        // A new object with the same id is passed, so the update is expected to match by bookid:
        // progress 40 becomes 70 and STOPPED becomes ERROR.
        db.modifyBook(book("1001", 70, WRKDownloadState.ERROR));
        WRKBook b = db.findBookBy("1001");
        assertEquals(70, b.getProgress());
        assertEquals(WRKDownloadState.ERROR, b.getState());
        db.delBook(b);
        assertNull(db.findBookBy("1001"));
        db.deleteAllBook();
        assertEquals(0, db.findAllBooks().size());
    }

    @Test
    public void keepsOneSearchPerKeywordNewestFirst() throws Exception {
        WRKDBManager db = WRKDBManager.getInstance(TestSupport.context());
        db.deleteAllHistorySearch();
        // "石头" is added twice, with attributes a and then c; only one entry for it should remain,
        // holding the later attribute c.
        String[][] searches = {{"石头", "a"}, {"kite", "b"}, {"石头", "c"}};
        for (String[] s : searches) {
            SearchKeyModel m = new SearchKeyModel();
            m.setKeyword(s[0]);
            m.setAttribute(s[1]);
            db.addOrUpdateHistorySearch(m);
            // Keeps the additions a few milliseconds apart so their order can be told apart.
            Thread.sleep(5);
        }
        List<SearchKeyModel> all = db.getAllHistorySearch();
        // The sort uses SearchKeyModel's own ordering, which should put the re-added keyword
        // first.
        Collections.sort(all);
        assertEquals(2, all.size());
        assertEquals("石头", all.get(0).getKeyword());
        assertEquals("c", all.get(0).getAttribute());
        db.delBookHistorySearch(all.get(0));
        assertNull(db.findHistorySearchById("石头"));
        db.deleteAllHistorySearch();
        assertEquals(0, db.getAllHistorySearch().size());
    }
}
