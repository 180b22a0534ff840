/*
 * Covers the discover tab of the main activity against the test server: the first page, pulling up
 * for more, the four filter menus, opening a book's detail and opening search. openTab builds the
 * main activity, and showTab clicks the second tab and then finds the pull list and its inner
 * ListView again. ids() reads the adapter's items as book keys in order. menu opens a filter's
 * popup and lays out its RecyclerView; choose clicks the row whose text is the label, waits for
 * the list to match, and checks that the filter's heading now shows the label.
 */
package com.ixneren.wrstudent.reader;

import static com.ixneren.wrstudent.reader.BookUi.lay;
import static com.ixneren.wrstudent.reader.BookUi.run;
import static com.ixneren.wrstudent.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixneren.wreaderkit.entity.BookModel;
import com.ixneren.wreaderkit.wrkutils.ApiManager;
import com.ixneren.wrstudent.R;
import com.ixneren.wrstudent.TestSupport;
import com.ixneren.wrstudent.main.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** The discover tab: the server's book list, paging by pulling up, the four menus, a book's detail page, search. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTabTest {

    private WRSMainActivity main;
    /**
     * list and rows are set again by every showTab, so after a tab switch they point at the tab's
     * new view.
     */
    private PullToRefreshBase<?> list;
    private ListView rows;

    @Before
    public void signIn() throws Exception {
        BookUi.freshClicks();
        TestSupport.server();
        TestSupport.signIn("s1001");
    }

    private void openTab() {
        main = Robolectric.buildActivity(WRSMainActivity.class).setup().get();
        showTab();
    }

    private void showTab() {
        ((ViewGroup) main.findViewById(R.id.tabs_container)).getChildAt(1).performClick();
        // The tab's content may appear only after the click has been handled, so the list is
        // looked up only once it exists.
        waitFor("discover tab", () -> main.findViewById(R.id.book_list) != null);
        list = main.findViewById(R.id.book_list);
        rows = list.findViewById(android.R.id.list);
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        // A null adapter gives an empty list; each item is read as a DocsBean and its ukey taken
        // as the id.
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            ids.add(((BookModel.DocsBean) rows.getAdapter().getItem(i)).getUkey());
        }
        return ids;
    }

    private RecyclerView menu(int item) throws Exception {
        // Runs the looper first so that earlier clicks' posted work is done; the popup is the
        // latest one the application shadow recorded, and it must be showing.
        run(100);
        main.findViewById(item).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return lay((RecyclerView) popup.getContentView().findViewById(R.id.content_list));
    }

    private void choose(int item, String label, List<String> expected) throws Exception {
        RecyclerView menu = menu(item);
        // The index into texts(menu) is used as a child index, which holds because each row is a
        // single TextView, as the later tests cast them.
        menu.getChildAt(BookUi.texts(menu).indexOf(label)).performClick();
        waitFor(label + " gives " + expected, () -> ids().equals(expected));
        assertEquals(label, label(item));
    }

    private String label(int item) {
        // A filter's heading is the TextView that is the first child of its item view.
        return ((TextView) ((ViewGroup) main.findViewById(item)).getChildAt(0)).getText().toString();
    }

    @Test
    public void listPagesFiltersOpensAndSearches() throws Exception {
        openTab();
        waitFor("first page", () -> ids().size() == 10);
        assertEquals(Arrays.asList("1001", "1003", "1005", "1002"), ids().subList(0, 4)); // hottest first
        ApiManager.host += "/gone"; // a failed further page is asked for again
        list.onPullEnd(PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor("network notice", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.server();
        list.onPullEnd(PullToRefreshBase.Mode.PULL_FROM_END);
        // The second page adds only 2 books to the 10, a short page.
        waitFor("second page", () -> ids().size() == 12);
        assertEquals(PullToRefreshBase.Mode.DISABLED, list.getCurrentMode()); // a short last page ends paging

        ((ViewGroup) main.findViewById(R.id.tabs_container)).getChildAt(0).performClick();
        run(100);
        showTab(); // the tab's new view loads the list again
        waitFor("first page again", () -> ids().size() == 10);

        // Each choice narrows or orders the list left by the one before: the rank gives 4 books,
        // the grade keeps 3, the state keeps the same 3 but puts 1011 before 1008, and the subject
        // leaves 2.
        choose(R.id.rank_item, "精读", Arrays.asList("1001", "1005", "1008", "1011"));
        choose(R.id.grade_item, "三年级", Arrays.asList("1001", "1008", "1011"));
        choose(R.id.state_item, "最新", Arrays.asList("1001", "1011", "1008"));
        choose(R.id.subject_item, "语文", Arrays.asList("1001", "1011"));

        // After the four filters the second row is book 1011.
        lay(rows).getChildAt(1).performClick();
        Intent detail = TestSupport.nextStarted(main);
        assertEquals(WRSWebActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getAction().endsWith("/app/index.html#/detail/1011"));

        run(100);
        main.findViewById(R.id.btn_search).performClick();
        assertEquals(WRSSearchActivity.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void shortPageEndsPullingMenusMarkChoiceAndEmptySubjects() throws Exception {
        openTab();
        waitFor("first page", () -> ids().size() == 10);
        choose(R.id.rank_item, "研读", Arrays.asList("1003", "1009", "1013"));

        RecyclerView ranks = menu(R.id.rank_item);
        int theme = main.getResources().getColor(R.color.app_theme_color);
        // Row 3 of the rank menu is the current choice, 研读, and is drawn in the app's theme
        // colour.
        assertEquals(theme, ((TextView) ranks.getChildAt(3)).getCurrentTextColor()); // 研读, the choice
        ranks.getChildAt(0).performClick(); // 全部 again
        waitFor("all ranks", () -> ids().size() == 10);
        // Choosing 全部 gives the full first page of 10 again and puts the default heading 层级 back.
        assertEquals("层级", label(R.id.rank_item));

        RecyclerView subjects = menu(R.id.subject_item);
        assertEquals(Arrays.asList("全部", "语文", "数学", "英语", "科学", "美术"), BookUi.texts(subjects));
        View art = subjects.getChildAt(5); // no book has 美术
        // The subject no book has is drawn in the disabled colour and has no click listener, so it
        // cannot be chosen.
        assertFalse(art.hasOnClickListeners());
        assertEquals(main.getResources().getColor(R.color.popwindow_text_disable_color), ((TextView) art).getCurrentTextColor());
    }

    @Test
    public void failedListShowsNetworkNotice() throws Exception {
        // The host is static, so it is saved here and put back in finally; a failing assertion
        // then does not leave the broken host for later tests.
        String host = ApiManager.host;
        ApiManager.host += "/gone";
        try {
            openTab();
            waitFor("network notice", () -> main.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
            assertEquals(main.getString(R.string.app_network_worng), label(R.id.empty_view));
        } finally {
            ApiManager.host = host;
        }
    }
}
