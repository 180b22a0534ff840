/*
 * Sets up an edge-to-edge status bar and builds the filler views that sit under it. After
 * setStatusBarMode lets the layout extend beneath a transparent bar, the caller adds a view from
 * createStatusBarView or setStatusBarColor at the top of its layout, sized to the system status
 * bar height. hasNavBar compares the real and the usable display sizes.
 */
package com.ixneren.wreaderkit.wrkutils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏：内容画到透明状态栏下面，调用方在页面顶部放一个状态栏高的 View 来占位、上色。
 */
public class SystemUiUtil {

    /**
     * 让内容延伸到透明的状态栏下面；darkText 为 true 时状态栏用深色文字（6.0 起才有）。
     *
     * @return 状态栏文字颜色可以设置时为 true（6.0 起），否则调用方该用深一些的占位颜色
     */
    public static boolean setStatusBarMode(Activity activity, boolean darkText) {
        if (activity == null) {
            return false;
        }
        Window window = activity.getWindow();
        // Before 5.0 there is no status bar color API, so only the translucent flag is set and the
        // text color cannot be changed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            return false;
        }
        // The translucent flag is cleared first, since with it the system draws its own tint over
        // the transparent color set below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN lets the content start at the top of the screen behind the bar, and
        // LAYOUT_STABLE keeps the insets fixed as bars show and hide.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        boolean canSetText = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (canSetText && darkText) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // This replaces all system UI visibility flags at once, so flags set elsewhere on the
        // decor view are cleared.
        window.getDecorView().setSystemUiVisibility(flags);
        return canSetText;
    }

    /**
     * 新建一个状态栏高的 View（未加入任何布局）
     */
    public static View createStatusBarView(Activity activity) {
        View view = new View(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
        return view;
    }

    /**
     * 新建一个以 color 为底色的状态栏高的 View（未加入任何布局）
     */
    public static View setStatusBarColor(Activity activity, int color) {
        View view = createStatusBarView(activity);
        view.setBackgroundColor(color);
        return view;
    }

    /**
     * 屏幕上有虚拟导航栏时为 true（整屏尺寸大于应用可用的尺寸）
     */
    public static boolean hasNavBar(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        // getRealMetrics includes the navigation bar area and getMetrics excludes it; a difference
        // in either dimension counts, which also covers a bar at the side in landscape.
        display.getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
    }

    private static int getStatusBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // When the platform has no such dimension the height is 0, which gives a zero-height
        // filler.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
