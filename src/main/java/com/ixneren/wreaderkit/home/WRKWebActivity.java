/*
 * Hosts a WRKWebCore in a WebView, taking its start URL from the launching intent's action string.
 * On creation it registers itself with WRKApplication. On devices without a navigation bar, it
 * also inserts a status bar view at the top of the root layout. Lifecycle events, activity results
 * and key presses are forwarded to webCore. webCore calls back through WRKWebCoreCallback to close
 * this window, exit the app or open another native window.
 */
package com.ixneren.wreaderkit.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ixneren.wreaderkit.R;
import com.ixneren.wreaderkit.main.WRKApplication;
import com.ixneren.wreaderkit.wrkcontrols.WRKBaseActivity;
import com.ixneren.wreaderkit.wrkutils.AndroidBug5497Workaround;
import com.ixneren.wreaderkit.wrkutils.SystemUiUtil;

/**
 * webview的承载Activity
 *
 */

public class WRKWebActivity extends WRKBaseActivity implements WRKWebCore.WRKWebCoreCallback {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WRKApplication app = (WRKApplication) getApplication();
        app.addActivity(this);
        setContentView(R.layout.activity_wrthome);
        WebView webView = (WebView) findViewById(R.id.homeWebView);


        LinearLayout mRoot = (LinearLayout) findViewById(R.id.activity_root);
        if (!SystemUiUtil.hasNavBar(this)) {
            if (mStatusBarView == null) {
                mStatusBarView = SystemUiUtil.createStatusBarView(this);
            }
            // Adds the view at index 0 only if it is not already there, so a repeated call does
            // not stack two status bars.
            if (mRoot.getChildAt(0) != mStatusBarView) {
                mRoot.addView(mStatusBarView, 0);
            }
            // White when setStatusBarMode reports success, otherwise status_bar_white_color; on
            // Android 6.0 (API 23) and later the color is forced to white either way.
            boolean result = SystemUiUtil.setStatusBarMode(this, true);
            mStatusBarView.setBackgroundColor(
                    result ? getResources().getColor(R.color.white) : getResources().getColor(R.color.status_bar_white_color));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mStatusBarView.setBackgroundColor(getResources().getColor(R.color.white));
            }
            AndroidBug5497Workaround.assistActivity(this);
        }

        String url = null;
        Intent intent = getIntent();
        // The URL travels in the intent's action field, not in an extra; with no action, null is
        // passed to WRKWebCore and to loadDefaultURL.
        if (intent != null && intent.getAction() != null)
            url = intent.getAction();
        webCore = new WRKWebCore(webView, url, this, this);
        showEntries(url);
    }

    public WRKWebCore webCore = null;

    @Override
    public void showEntries(String str) {
        if (webCore != null) {
            webCore.loadDefaultURL(str);
        }
    }

    @Override
    public void doAccept(int permissionCode, int action) {
        if (webCore != null)
            webCore.doAccept(permissionCode, action);
    }

    private View mStatusBarView;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (webCore != null)
            webCore.onReload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webCore != null) {
            webCore.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is not called, so results reach only webCore.
        if (webCore != null)
            webCore.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // There is no null check because webCore is set in onCreate before any key event.
        // super.onKeyDown is never called, so webCore's return value alone decides whether the key
        // is consumed.
        return webCore.onKeyDown(keyCode, event);
    }

    @Override
    public void closeNativeWindow() {
        finish();
    }

    @Override
    public void exitApp() {
        WRKApplication app = (WRKApplication) getApplication();
        app.exit();
    }

    @Override
    public void openTaskModule() {

    }

    @Override
    public void openTestBlock(String resourceId) {

    }

    @Override
    public void requestPermission(int requestCode, int action) {
        super.requestPermission(requestCode, action);
    }

    @Override
    public void openNewWindow(String url) {
        WRKOpenActivityUtil.openNativeWindow(url, this);
    }

    @Override
    public void openMainBlock() {

    }

    @Override
    public void openBookShelfBlock(String url) {

    }

    @Override
    public void openActivityBlock() {

    }
}
