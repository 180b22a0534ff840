/*
 * Robolectric tests, with native graphics, that inflate the judge-question layout and give its
 * CrystalEngineView rich-text JSON or plain text. They then walk the resulting view tree for
 * TextViews with id content and check their text, boldness, size and colour. Drawing completes
 * later, so draw polls with TestSupport.waitFor until the expected text appears. The image test
 * also advances the main looper in 50 ms steps so image loads can deliver, then checks each image
 * view's size.
 */
package com.ixneren.crystalengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.wrstudent.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The question layouts from the generated resources, and their rich-text titles laid out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrystalEngineViewTest {

    /**
     * Depth-first in child order, so the list follows reading order. A matching TextView is not
     * searched further, and TextViews with other ids are skipped.
     */
    private static void texts(View v, List<TextView> out) {
        if (v instanceof TextView && v.getId() == R.id.content) {
            out.add((TextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns only once the new drawing is visible. The condition tells a fresh "B.apple" drawing
     * from a leftover one by whether the first piece starts with "B", so a second call does not
     * read the previous tree.
     */
    private static List<TextView> draw(CrystalEngineView cev, String json) {
        List<TextView> out = new ArrayList<>();
        cev.drawRichText(json);
        cev.requestLayout();
        TestSupport.waitFor("rich text", () -> {
            out.clear();
            texts(cev, out);
            return !out.isEmpty() && (json.contains("B.apple") == out.get(0).getText().toString().startsWith("B"));
        });
        return out;
    }

    @Test
    public void questionTitleIsLaidOutAsStyledText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(com.ixneren.wrstudent.R.layout.layout_judge_question);
        View title = activity.findViewById(com.ixneren.wrstudent.R.id.question_title);
        assertTrue(title instanceof CrystalEngineView);

        // Plain strings are plain text. An object with t "b" marks its c text bold, and t "font"
        // gives its c text a px size and a colour.
        List<TextView> views = draw((CrystalEngineView) title, "[\"阅读《\", {\"t\": \"b\", \"c\": \"小河边的石头\"}, \"》第一章。\","
                + " {\"t\": \"font\", \"size\": \"16px\", \"color\": \"#e53935\", \"c\": \"多选：\"}]");
        StringBuilder all = new StringBuilder();
        for (TextView tv : views) {
            all.append(tv.getText());
            String t = tv.getText().toString();
            // A span may be split over several TextViews, so contains is used: any piece inside
            // the bold span must be bold, and every other piece must not be.
            assertEquals(t, "小河边的石头".contains(t), tv.getPaint().isFakeBoldText());
            // "16px" must come out as text size 16. All other pieces keep the engine default size
            // and black.
            assertEquals(t, "多选：".contains(t) ? 16f : CrystalEngineConfig.DEFAULTSIZE, tv.getTextSize(), 0.01);
            assertEquals(t, "多选：".contains(t) ? Color.parseColor("#e53935") : Color.BLACK, tv.getCurrentTextColor());
        }
        // Joining every piece in tree order must give back the whole title, so nothing is lost or
        // reordered.
        assertEquals("阅读《小河边的石头》第一章。多选：", all.toString());

        // A string that is not a JSON array is drawn as one plain, non-bold piece.
        views = draw((CrystalEngineView) title, "B.apple");
        assertEquals(1, views.size());
        assertEquals("B.apple", views.get(0).getText().toString());
        assertFalse(views.get(0).getPaint().isFakeBoldText());

        // A root with no children is drawn as the leaf it is.
        CEUnit leaf = new CEUnit();
        leaf.setContent("C.pear");
        leaf.setStyle(CEStyle.Left);
        views.clear();
        // Renders the lone unit directly into a 300 px wide area of unbounded height and collects
        // its content views.
        texts(new CERender(activity, null).drawing(new Rect(0, 0, 300, Integer.MAX_VALUE), leaf), views);
        assertEquals(1, views.size());
        assertEquals("C.pear", views.get(0).getText().toString());
    }

    /** Images are 100 px until loaded; once each has loaded or failed, the text is drawn again at their size and each image shown. */
    @Test
    public void imagesAreLoadedThenDrawnAtTheirSize() {
        // Opening of an img object. Each use below appends an id and then closes the string and
        // the object.
        String img = "{\"t\": \"img\", \"url\": \"" + TestSupport.server().storageUrl() + "/storage/cover/";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(com.ixneren.wrstudent.R.layout.layout_judge_question);
        CrystalEngineView cev = activity.findViewById(com.ixneren.wrstudent.R.id.question_title);
        // The same cover twice, plus an id "none" that fails to load.
        draw(cev, "[\"B.apple\", " + img + "1004\"}, " + img + "1004\"}, " + img + "none\"}]");

        List<CEImageView> images = new ArrayList<>();
        // Each poll advances the fake clock by 50 ms, so about four polls pass the 200 ms
        // batching.
        TestSupport.waitFor("images drawn at their size, the covers shown", () -> {
            // Picasso hands its results over in batches, after 200 ms on the clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            images.clear();
            // The images sit in the view's first child, alongside the text views.
            ViewGroup cont = (ViewGroup) cev.getChildAt(0);
            for (int i = 0; i < cont.getChildCount(); i++) {
                if (cont.getChildAt(i) instanceof CEImageView) images.add((CEImageView) cont.getChildAt(i));
            }
            // Done when all three images exist, the first has left its 100 px placeholder height,
            // and both covers show a 120 px wide picture.
            return images.size() == 3 && images.get(0).getImv().getLayoutParams().height != 100
                    && shown(images.get(0)) == 120 && shown(images.get(1)) == 120;
        });
        // Width and height pairs per image: both covers become 120x160, and the failed image keeps
        // its 100x100 placeholder.
        int[] sizes = {120, 160, 120, 160, 100, 100};
        for (int i = 0; i < 3; i++) {
            assertEquals(sizes[2 * i], images.get(i).getImv().getLayoutParams().width);
            assertEquals(sizes[2 * i + 1], images.get(i).getImv().getLayoutParams().height);
        }
    }

    /** The width of the picture the image view shows, 0 for none. */
    private static int shown(CEImageView v) {
        return v.getImv().getDrawable() == null ? 0 : v.getImv().getDrawable().getIntrinsicWidth();
    }
}
