package com.ixneren.wrstudent;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixneren.wreaderkit.home.WRKWebActivity;
import com.ixneren.wrstudent.main.WRSMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in its host, Robolectric, with the stub server running. It launches the
 * manifest's launcher activity, lets the main looper run, follows each activity that is started and
 * saves a PNG of each screen it reaches. With -Dstudent=ID it signs that student in on the sign-in
 * page as the page does, and shows the main screen's three tabs.
 * Run: mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dstudent=s1001]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private final File shots = new File(System.getProperty("shots", "target/screens")).getAbsoluteFile();
    private int count;

    @Test
    public void start() throws Exception {
        TestSupport.server();
        String student = System.getProperty("student", "");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shots.mkdirs();
        System.out.println("screens: " + shots);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int step = 0; step < 8 && intent != null; step++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            intent = TestSupport.runUntilStarted(activity, 50);
            save(activity);
            if (intent == null && activity.findViewById(com.ixneren.wreaderkit.R.id.wrt_guide_page_skip_button) != null) {
                activity.findViewById(com.ixneren.wreaderkit.R.id.wrt_guide_page_skip_button).performClick();
                intent = TestSupport.runUntilStarted(activity, 50);
            }
            if (intent == null && activity instanceof WRKWebActivity && !student.isEmpty()) {
                TestSupport.signIn((WRKWebActivity) activity, student);
                intent = TestSupport.runUntilStarted(activity, 50);
            }
            if (activity instanceof WRSMainActivity) {
                ViewGroup tabs = activity.findViewById(R.id.tabs_container);
                for (int i = 1; i < tabs.getChildCount(); i++) {
                    tabs.getChildAt(i).performClick();
                    TestSupport.runUntilStarted(activity, 50);
                    save(activity);
                }
            }
        }
    }

    private void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(shots, String.format("%02d-%s.png", ++count, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
        if (activity instanceof WRKWebActivity) { // Robolectric draws no page content: say which page it is
            System.out.println("page: " + shadowOf((WebView) activity.findViewById(com.ixneren.wreaderkit.R.id.homeWebView)).getLastLoadedUrl());
        }
    }
}
