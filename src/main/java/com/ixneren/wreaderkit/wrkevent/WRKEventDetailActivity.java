/*
 * Shows an event web page whose URL is the intent's action, and puts each page title in the
 * header. The "rooturl" extra names the page at which back closes the activity. Each finished page
 * load sets isRootUrl, and onBack and onBackPressed use it to either step back through the WebView
 * history or finish. Page script can call openNativeWindow through the object "hdapp"; the call is
 * moved to the UI thread, and only "share" is handled, by parsing the parameter into ShareData and
 * showing a share dialog. When the device has no navigation bar, a status bar view is inserted at
 * the top of the root layout.
 */
package com.ixneren.wreaderkit.wrkevent;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.wreaderkit.R;
import com.ixneren.wreaderkit.entity.ShareData;
import com.ixneren.wreaderkit.wrkcontrols.WRKShareDialog;
import com.ixneren.wreaderkit.wrkutils.AndroidBug5497Workaround;
import com.ixneren.wreaderkit.wrkutils.JsonUtil;
import com.ixneren.wreaderkit.wrkutils.SystemUiUtil;

public class WRKEventDetailActivity extends AppCompatActivity {

    /**
     * Intent extra key for the URL at which back navigation closes the activity.
     */
    public static final String STRING_ROOT_URL = "rooturl";

    private WebView eventBrowser;
    private TextView titleContent;
    private String rootUrl = "";
    private LinearLayout mRoot ;
    private View mStatusBarView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrkevent_detail);
        titleContent = (TextView) findViewById(R.id.title_content);
        eventBrowser = (WebView) findViewById(R.id.event_browser);
        mRoot = (LinearLayout) findViewById(R.id.activity_root);

        if(!SystemUiUtil.hasNavBar(this))
        {

            if (mStatusBarView == null) {
                mStatusBarView = SystemUiUtil.createStatusBarView(this);//2、创建一个statusBarView
            }
            // Checking the first child keeps the status bar view from being added twice.
            if (mRoot.getChildAt(0) != mStatusBarView) {//若原来的contentView中还未添加statusBarView
                mRoot.addView(mStatusBarView, 0);//3、将statusBarView添加到contentView中
            }

            // 重新设置状态栏背景
            boolean result = SystemUiUtil.setStatusBarMode(this, true);
            // The result of setStatusBarMode picks white or the fallback color; on API 23 and
            // above, the next line sets white regardless.
            mStatusBarView.setBackgroundColor(result ? getResources().getColor(R.color.white): getResources().getColor(R.color.status_bar_white_color));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                mStatusBarView.setBackgroundColor(getResources().getColor(R.color.white));
            }
            AndroidBug5497Workaround.assistActivity(this);//处理键盘盖住输入框的问题
        }

        initBrowser();
        String action = getIntent().getAction();
        // If the extra is missing, rootUrl becomes null; equalsIgnoreCase(null) then returns
        // false, so every loaded page counts as a non-root page.
        rootUrl = getIntent().getStringExtra(STRING_ROOT_URL);
        eventBrowser.loadUrl(action);
    }

    private void initBrowser() {
        eventBrowser.getSettings().setJavaScriptEnabled(true);
        eventBrowser.setVerticalScrollBarEnabled(false); //取消滚动条
        eventBrowser.setHorizontalScrollBarEnabled(false); //取消滚动条
        eventBrowser.getSettings().setAllowFileAccess(true);
        eventBrowser.getSettings().setDomStorageEnabled(true);
        eventBrowser.getSettings().setDatabaseEnabled(true);
        eventBrowser.getSettings().setTextZoom(100);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // 不允许file URL中的JS访问其他文件
            eventBrowser.getSettings().setAllowFileAccessFromFileURLs(false);//（api 16开始可用）
            // 不允许file URL中的JS跨域访问
            eventBrowser.getSettings().setAllowUniversalAccessFromFileURLs(false);//（api 16开始可用）
        }
        eventBrowser.getSettings().setAllowFileAccess(true);
        eventBrowser.getSettings().setAllowContentAccess(true);
        // Exposes this activity to page script as "hdapp"; on API 17 and above, only methods
        // annotated @JavascriptInterface, here openNativeWindow, can be called.
        eventBrowser.addJavascriptInterface(this,"hdapp");

        eventBrowser.setWebViewClient(new WebViewClient(){
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Compared without regard to case, so a root URL differing only in letter case
                // still counts as the root page.
                isRootUrl = url.equalsIgnoreCase(rootUrl);
            }
        });
        eventBrowser.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsAlert(webView, url, message, jsResult);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                titleContent.setText(title);
            }
        });

    }
    /**
     * Starts true, so back closes the activity before the first page finishes loading.
     */
    Boolean isRootUrl = true;
    public void onBack(View view){
        // On the root page, back closes the activity even if the WebView has history.
        if(isRootUrl){
            finish();
        }else {
            if(eventBrowser.canGoBack()){
                eventBrowser.goBack();
            }else{
                finish();
            }
        }
    }

    public void closeBrowser(View view){
        finish();
    }

    @Override
    public void onBackPressed() {
        // Same rule as onBack, except the fallback is the default back handling.
        if(!isRootUrl && eventBrowser.canGoBack()){
            eventBrowser.goBack();
        }else{
            super.onBackPressed();
        }
    }

    @JavascriptInterface
    public void openNativeWindow(final String name ,final String param){
        // WebView calls JavaScript interface methods off the UI thread, so the dialog is shown
        // through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openNativeWindowByName(name,param);
            }
        });
    }

    private void openNativeWindowByName(String name,String param) {
        // Any other name is ignored.
        if("share".equals(name)){
            showShareUI(param);
        }
    }

    private void showShareUI(String param) {
        // param must be JSON that JsonUtil can map to ShareData.
        ShareData shareData = JsonUtil.json2Bean(param,ShareData.class);
        WRKShareDialog dialog = new WRKShareDialog(this);
        dialog.setShareData(shareData);
        dialog.show();

    }
}
