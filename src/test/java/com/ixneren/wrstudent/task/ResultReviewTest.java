/*
 * Checks the result screen for task 302 and the review screen that a row opens. On the result
 * screen it covers the star header, the percentage, the objective and supplement rows, and the tab
 * colours that follow correctness. On the review screen it checks that a reviewed page shows the
 * student's choice, the right answer and the points, and ignores taps. It also builds a
 * WRSExamResultAdapter by hand to see which subjective question becomes a row. Finally, it checks
 * that the review activity closes when its static callback is gone. The rows and row helpers are
 * shared with RandomTestTest.
 */
package com.ixneren.wrstudent.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.wreaderkit.task.student.LTestModel;
import com.ixneren.wreaderkit.task.student.QuestionModel;
import com.ixneren.wreaderkit.wrkutils.JsonUtil;
import com.ixneren.wrstudent.R;
import com.ixneren.wrstudent.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultReviewTest {

    @After
    public void stop() {
        TaskRun.stop();
    }

    /**
     * The adapter is set only after the result data arrives, so this waits for it before callers
     * count or build rows.
     */
    static RecyclerView rows(WRSExamResultActivity r, int id) {
        RecyclerView rv = r.findViewById(id);
        TestSupport.waitFor("result rows", () -> rv.getAdapter() != null);
        return rv;
    }

    /** The row at pos as the list's adapter builds and binds it. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView rv, int pos) {
        // Each call creates and binds a new holder. Two calls for the same position therefore give
        // two different views, and a click acts only on the view it was made on.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(pos));
        a.bindViewHolder(h, pos);
        return h.itemView;
    }

    static int tabColour(ViewGroup tabs, int i) {
        // The tab background is assumed to be a GradientDrawable. Its ColorStateList's default
        // colour is what the tab comparisons use.
        return ((GradientDrawable) tabs.getChildAt(i).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void resultShowsStarsPercentRowsAndReviewOpensAtTheTappedRow() throws Exception {
        TaskRun.signIn("s1001");
        WRSExamResultActivity r = TaskRun.open(WRSExamResultActivity.class, new Intent().putExtra("task_id", "302"));
        RecyclerView objects = rows(r, R.id.object_container);
        // questions 7, 9, 11 right; 8, 10 wrong
        assertEquals("60%", TaskRun.text(r.getWindow().getDecorView(), R.id.exam_right_percent));
        assertEquals("恭喜你，本次答题获得3颗智慧星|", TaskRun.texts(row(objects, 0)));
        // Six items are the stars header plus five objective rows.
        assertEquals(6, objects.getAdapter().getItemCount());
        // Row 1 is the first objective question, which is right, and row 2 is the second, which is
        // wrong. The add-star mark shows only on the right one.
        assertEquals(View.VISIBLE, row(objects, 1).findViewById(R.id.add_star).getVisibility());
        assertEquals(View.INVISIBLE, row(objects, 2).findViewById(R.id.add_star).getVisibility());
        RecyclerView supplements = rows(r, R.id.supplement_container);
        assertTrue(TaskRun.texts(row(supplements, 0)).contains("第6题|") && TaskRun.texts(row(supplements, 0)).contains("已批阅"));

        // Row 2 is the second question, because the header takes position 0. The review should
        // therefore open at page 1, not 2.
        row(objects, 2).performClick();
        WRSCheckTestResultActivity c = TaskRun.open(WRSCheckTestResultActivity.class, TaskRun.started(r, WRSCheckTestResultActivity.class));
        ViewPager pager = c.findViewById(R.id.problem_pager);
        assertEquals(1, pager.getCurrentItem());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) c.findViewById(R.id.problem_indicator)).getChildAt(0);
        // Five objective tabs plus one supplement tab.
        assertEquals(6, tabs.getChildCount());
        // Tabs 0 and 2 (both right) share one colour, and tabs 1 and 3 (both wrong) share another.
        // The supplement tab 5 matches neither.
        assertEquals(tabColour(tabs, 0), tabColour(tabs, 2));
        assertNotEquals(tabColour(tabs, 0), tabColour(tabs, 1));
        assertEquals(tabColour(tabs, 1), tabColour(tabs, 3));
        assertNotEquals(tabColour(tabs, 5), tabColour(tabs, 0));
        assertNotEquals(tabColour(tabs, 5), tabColour(tabs, 1));

        // the student's answer (A) selected, the right one and the points shown, no taps taken
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        TestSupport.waitFor("review page", () -> page != null);
        ViewGroup options = page.findViewById(R.id.selection_item_container);
        assertTrue(options.getChildAt(0).isSelected() && !options.getChildAt(2).isSelected());
        // This is a tap on an unselected option on a review page. It must leave the option
        // unselected.
        options.getChildAt(2).performClick();
        assertTrue(!options.getChildAt(2).isSelected());
        assertEquals("A;C", TaskRun.text(page, R.id.right_answer));
        assertEquals(View.VISIBLE, page.findViewById(R.id.resolver_block).getVisibility());
        assertTrue(TaskRun.texts(page.findViewById(R.id.know_point_block)).contains("动物过冬的方式"));
        assertTrue(TaskRun.texts(page.findViewById(R.id.ability_point_block)).contains("信息提取"));

        // Passing false jumps straight to the supplement page without a smooth-scroll animation.
        pager.setCurrentItem(5, false);
        View supp = ((FragmentPagerAdapter) pager.getAdapter()).getItem(5).getView();
        TestSupport.waitFor("supplement page", () -> supp != null);
        assertEquals(View.VISIBLE, supp.findViewById(R.id.judgement_block).getVisibility());
        assertTrue(TaskRun.texts(supp).contains("王老师"));

        // a subjective of another type before the fill-in one: the one row is the fill-in question
        QuestionModel m = JsonUtil.json2Bean("{\"subjectives\":[{\"question_id\":1,\"type\":{\"type\":4}},"
                + "{\"question_id\":2,\"type\":{\"type\":3}}]}", QuestionModel.class);
        LongSparseArray<LTestModel.QuestionsBean> answers = new LongSparseArray<>();
        answers.put(2, JsonUtil.json2Bean("{\"question_id\":2,\"correct\":1}", LTestModel.QuestionsBean.class));
        RecyclerView one = new RecyclerView(r);
        one.setLayoutManager(new LinearLayoutManager(r));
        one.setAdapter(new WRSExamResultAdapter(r, m, new LTestModel(), 0, answers, false, true));
        // The adapter yields exactly one row, so the type-4 subjective is left out.
        assertEquals(1, one.getAdapter().getItemCount());
        // The add-star mark is visible because question 2's answer has correct = 1.
        assertEquals(View.VISIBLE, row(one, 0).findViewById(R.id.add_star).getVisibility());

        // opened again by the system after a process restart, without the list's callback: it closes
        WRSCheckTestResultActivity.setCallback(null);
        assertTrue(TaskRun.open(WRSCheckTestResultActivity.class, new Intent()).isFinishing());
    }
}
