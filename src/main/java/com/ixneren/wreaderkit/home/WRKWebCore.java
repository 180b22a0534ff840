/*
 * Connects an HTML app running in a WebView to native Android features. The instance is registered
 * as the script object "hdapp", so page script calls its JavascriptInterface methods directly.
 * Results go back as return values, or later by loading a notify script addressed to a controller
 * name and a callback name. Most requests save that pair in shared fields, and camera, album,
 * crop, download and reload results all go to whichever pair was saved last. The host activity has
 * to forward doAccept after a permission grant, plus onActivityResult, onKeyDown, onResume and
 * onDestroy. The constructor also subscribes to connectivity broadcasts and to download progress.
 */
package com.ixneren.wreaderkit.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ixneren.wreaderkit.R;
import com.ixneren.wreaderkit.entity.ShareData;
import com.ixneren.wreaderkit.main.ScanActivity;
import com.ixneren.wreaderkit.wrkcommon.WRKCommon;
import com.ixneren.wreaderkit.wrkcommon.WRKJOSNObject;
import com.ixneren.wreaderkit.wrkcontrols.WRKBaseActivity;
import com.ixneren.wreaderkit.wrkcontrols.WRKShareDialog;
import com.ixneren.wreaderkit.wrkdb.WRKBook;
import com.ixneren.wreaderkit.wrkdb.WRKDBManager;
import com.ixneren.wreaderkit.wrkdownload.WRKDownloadMgr;
import com.ixneren.wreaderkit.wrkreading.WRKReading;
import com.ixneren.wreaderkit.wrkupload.WRKServiceMgr;
import com.ixneren.wreaderkit.wrkupload.WRKUploadMgr;
import com.ixneren.wreaderkit.wrkutils.BitmapUtil;
import com.ixneren.wreaderkit.wrkutils.JsonUtil;
import com.ixneren.wreaderkit.wrkutils.Log;
import com.ixneren.wreaderkit.wrkutils.SharedPreferencesUtils;
import com.ixneren.wreaderkit.wrkutils.WRKFileUtil;
import com.ixneren.wreaderkit.wrkutils.WRKSelectPath;
import com.czt.mp3recorder.MP3Recorder;
import com.gallelio.activity.FolioActivity;
import com.gallelio.util.ProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * javascript interface
 */
public class WRKWebCore implements WRKDownloadMgr.WRKDLMgrCurrentCallback {
    /**
     * openWithSelectPath asks for these permissions with request code 102.
     */
    public static final String[] WRITE_EXTERNAL_STORAGE_PERMS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * The page sets this flag through setHuidu, and onPageStarted clears it on every new page.
     * While it is true, onKeyDown only tells the page about Back and neither navigates nor
     * consumes the key.
     */
    boolean isHuidu = false;
    protected WebView mWebview = null;
    protected Activity activity = null;
    /**
     * openCamara makes this name, and both doAccept and the CAMERA_REQUEST_CODE result rebuild the
     * photo path from it. A second openCamara call before the first result comes back replaces it.
     */
    private String cameraFileName = "";
    /**
     * Each picker or camera request sets this flag. When it is true, sendImageListPath reports a
     * thumbnail path together with the original path.
     */
    private boolean isGenerateThumbnail = false;
    /**
     * startCrop stores this output Uri. The crop result reads the image from it, and the default
     * branch of onActivityResult only acts when it is non-null.
     */
    private Uri urioutputFile = null;
    /**
     * This is the controller half of the pair that receives asynchronous results. Any later
     * request that saves a pair overwrites it.
     */
    private String jscontroller = "";
    /**
     * These are the host activity's hooks. Several methods check for null before calling them.
     */
    private WRKWebCoreCallback callback = null;
    private String jscallback = "";
    /**
     * This dialog is shown on page start and dismissed on finish or on a load error.
     */
    private Dialog pgDailog;
    /**
     * It is passed to the JPush alias and tag calls, and it ignores the result code.
     */
    private TagAliasCallback tagAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
        }
    };
    // Voice
    private MediaRecorder recorder;
    /**
     * This timer stops a recording automatically. It is created on start and cancelled and cleared
     * on stop, because a cancelled Timer cannot take new tasks.
     */
    private Timer timer;
    /**
     * It is set once the audio permission has been requested, so repeated recordVoice calls
     * without the permission do not ask again.
     */
    private boolean isAudioRequest = false;
    /**
     * The recorder is created on the first start and bound to that file. Later starts reuse it,
     * which works because the voice path is fixed.
     */
    private MP3Recorder mRecorder;

    /**
     * This is the last network state sent to the page. It starts false, so the first broadcast
     * that finds a network sends "true".
     */
    private boolean netstatus = false;
    private BroadcastReceiver brNetStatus = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts that arrive without a WebView are dropped.
            if (mWebview == null)
                return;
            if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return;
            }

            // The page is notified only when the state flips. For example, two "available"
            // broadcasts in a row send a single "true".
            mConnectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            netInfo = mConnectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isAvailable()) {
                if (!netstatus) {
                    netstatus = true;
                    mWebview.loadUrl(WRKCommon.getScriptJsNotify("true", "controller", "netstatuschanged"));
                }
            } else {
                if (netstatus) {
                    netstatus = false;
                    mWebview.loadUrl(WRKCommon.getScriptJsNotify("false", "controller", "netstatuschanged"));
                }
            }
        }
    };
    private ConnectivityManager mConnectivityManager;
    private NetworkInfo netInfo;
    /**
     * onResume reloads this URL every time the activity resumes.
     */
    private String url;

    public WRKWebCore(WebView web, String defaultURL, Activity activity, WRKWebCoreCallback coreCallback) {
        this.callback = coreCallback;
        mWebview = web;
        this.activity = activity;
        if (defaultURL != null) {
            this.url = defaultURL;
        }

        // The settings stay in this order: file access is switched on here and set again below,
        // after the file-URL restrictions.
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.setVerticalScrollBarEnabled(false);
        mWebview.setHorizontalScrollBarEnabled(false);
        mWebview.getSettings().setAllowFileAccess(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setDatabaseEnabled(true);
        mWebview.getSettings().setTextZoom(100);

        // WebSQL data goes into the app-private "database" directory, and the app cache goes into
        // the activity cache directory.
        String dir = this.activity.getDir("database", Context.MODE_PRIVATE).getPath();
        mWebview.getSettings().setDatabasePath(dir);
        String appCachePath = activity.getCacheDir().getAbsolutePath();
        mWebview.getSettings().setAppCachePath(appCachePath);
        mWebview.getSettings().setAppCacheEnabled(true);

        mWebview.setWebViewClient(new WRTWebViewClient());
        // Page script reaches every JavascriptInterface method through the global name "hdapp".
        mWebview.addJavascriptInterface(this, "hdapp");
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                                long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // Whenever a database exceeds its quota, the quota is raised to 10 × 1024 × 1024 =
                // 10,485,760 bytes.
                quotaUpdater.updateQuota(10 * 1024 * 1024);
            }

        });


        // Pages loaded from file URLs cannot read other files or other origins. Plain file access
        // stays on, so the local index.html can still load.
        mWebview.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebview.getSettings().setAllowFileAccess(true);
        mWebview.getSettings().setAllowContentAccess(true);
        mWebview.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // set download listener
        WRKDownloadMgr dl = WRKDownloadMgr.getInstance(activity);
        // This replaces the download manager's current callback, so updateDownloadInfo now gets
        // its progress events.
        dl.setCurrentCallback(this);

        // register receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on the activity and stays registered until onDestroy
        // unregisters it.
        this.activity.registerReceiver(brNetStatus, filter);
    }

    public void setUrl(String url) {
        // This only stores the URL; the next onResume loads it.
        this.url = url;
    }

    /**
     * load default URL
     */
    public void loadDefaultURL(String url) {

        // The local entry page is index.html inside the "app" folder under the H5 path.
        File file = new File(WRKFileUtil.getH5Path() + "/app", "index.html");

        if (url != null) {
            this.url = url;
        } else {
            this.url = "file://" + file.getAbsolutePath();

        }
        mWebview.loadUrl(this.url);
    }


    /**
     * Accept custom permission
     */
    public void doAccept(int code, int action) {
        // Called after a permission is granted, this resumes the request that was waiting for it.
        // It uses the file name or the controller and callback pair saved before the permission
        // prompt.
        if (code == WRKCommon.REQUEST_CAMARE) {
            if (action == WRKBaseActivity.REQUEST_ACTION_CAMERA) {
                WRKOpenActivityUtil.openCamara(cameraFileName, activity);
            } else if (action == WRKBaseActivity.REQUEST_ACTION_SCAN) {
                WRKOpenActivityUtil.openScanCamera(jscontroller, jscallback, activity);
            }
        }
    }

    /*****************Javascript interface **************************/

    @JavascriptInterface
    public String getBookState(String bookid) {
        // It returns the download manager's state string for the given book id unchanged.
        WRKDownloadMgr dl = WRKDownloadMgr.getInstance(activity);
        return dl.getBookState(bookid);
    }

    /**
     * Download progress is notified to the pair saved here through updateDownloadInfo. A later
     * request that saves another pair redirects those notifications.
     */
    @JavascriptInterface
    public void startDownload(String jsonbook, String ctr, String callback) {
        jscontroller = ctr;
        jscallback = callback;

        // downoad
        String fromurl = "";
        String coverstr = "";
        String fileID = "";
        String bookname = "";
        // All four keys are required. If one is missing, the JSONException is logged and the
        // method returns without starting a download or telling the page.
        try {
            JSONObject jsonObject = new JSONObject(jsonbook);
            fromurl = jsonObject.getString("url");
            coverstr = jsonObject.getString("cover");
            fileID = jsonObject.getString("book_id");
            bookname = jsonObject.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        WRKDownloadMgr dl = WRKDownloadMgr.getInstance(activity);

        // Books the manager already reports as finished are skipped silently.
        if (dl.getBookFinished(fileID)) {
            return;
        }

        try {
            // Failures are only logged, and the page gets no notification.
            dl.startDownload(fileID, fromurl, coverstr, bookname);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * bookInfo is passed on as an SD-card path to the EPUB reader, and "1" is returned whether or
     * not that succeeds.
     */
    @JavascriptInterface
    public String openBook(String bookInfo) {

        openWithBookInfo(bookInfo);
        return "1";
    }

    @JavascriptInterface
    public void openImagePicker(String isgenerateThumb, String ctr, String callback) {
        jscontroller = ctr;
        jscallback = callback;
        // Only the exact string "true" turns thumbnails on, and a null argument throws here.
        isGenerateThumbnail = isgenerateThumb.equals("true");
        WRKOpenActivityUtil.openImagePicker(activity);

    }

    @JavascriptInterface
    public void scanBarcode(String jsfun, String jsparamter) {

        // Here the pair is saved with jsfun as the controller and jsparamter as the callback. That
        // lets doAccept reopen the scanner with the same values after the camera permission is
        // granted.
        setControllerCallback(jsfun, jsparamter);

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            // Without the camera permission the host is asked, and the scanner opens later through
            // doAccept.
            callback.requestPermission(WRKCommon.REQUEST_CAMARE, WRKBaseActivity.REQUEST_ACTION_SCAN);
        } else {
            WRKOpenActivityUtil.openScanCamera(jsfun, jsparamter, activity);
        }
    }


    @JavascriptInterface
    public void openCamara(String isgenerateThumb, String ctr, String callback) {

        setControllerCallback(ctr, callback);

        isGenerateThumbnail = isgenerateThumb.equals("true");
        // The random name plus ".jpg" is kept so the camera result can be found under the cache
        // image path.
        cameraFileName = WRKFileUtil.getRandomFileName() + ".jpg";
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {


            this.callback.requestPermission(WRKCommon.REQUEST_CAMARE, WRKBaseActivity.REQUEST_ACTION_CAMERA);
        } else {
            WRKOpenActivityUtil.openCamara(cameraFileName, activity);
        }
    }


    /**
     * This overload with three strings treats its first argument as the window name and passes no
     * JSON parameter.
     */
    @JavascriptInterface
    public void openNativeWindow(String jsfunc, String ctr, String callback) {


        setControllerCallback(ctr, callback);
        openNativeWindowByName(jsfunc, null);


    }

    @JavascriptInterface
    public void openNativeWindow(String windowName, String json, String ctr, String callback) {

        setControllerCallback(ctr, callback);
        openNativeWindowByName(windowName, json);
    }

    /**
     * Unlike the other overloads, this one leaves the saved controller and callback pair
     * unchanged.
     */
    @JavascriptInterface
    public void openNativeWindow(String windowName, String json) {
        openNativeWindowByName(windowName, json);
    }

    @JavascriptInterface
    public void openNativeWindow(String windowName) {
        // This overload clears the saved pair to empty strings, so later asynchronous results are
        // addressed to empty names.
        setControllerCallback("", "");
        openNativeWindowByName(windowName, null);

    }


    @JavascriptInterface
    public String getAllBooks() {


        // It returns every stored book as one JSON array string.
        WRKDBManager db = WRKDBManager.getInstance(activity);
        List<WRKBook> list = db.findAllBooks();
        return WRKJOSNObject.getBookArrayJsonString(list);

    }

    @JavascriptInterface
    public boolean deleteBook(String productID) {
        // The result is true when a record with this ID was found and deleted, whatever happens to
        // its folder, and false when there is no such book.
        boolean ret = true;
        WRKDBManager db = WRKDBManager.getInstance(activity);
        WRKBook book = db.findBookBy(productID);
        if (book != null) {
            db.delBook(book);

            // delete file
            String fileFolder = WRKFileUtil.getBookDataPath() + "/" + book.getBookid() + "/";
            File file = new File(fileFolder);
            if (file.exists()) {


                WRKFileUtil.deleteFolderFile(fileFolder, true);
            }
        } else {
            ret = false;
        }

        return ret;
    }

    @JavascriptInterface
    public boolean isActiveNetwork() {
        // This checks every network the system reports and returns true if any of them is
        // CONNECTED. It does not use the netstatus field.
        ConnectivityManager mgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr != null) {
            NetworkInfo[] info = mgr.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @JavascriptInterface
    public void closeNativeWindow() {
        if (callback != null) {
            callback.closeNativeWindow();
        }

    }

    @JavascriptInterface
    public void exitApp() {
        // The receiver is unregistered first, and onDestroy swallows errors, so a second onDestroy
        // from the host does no harm.
        this.onDestroy();

        if (callback != null) {
            callback.exitApp();

        }
    }

    @JavascriptInterface
    public void setHuidu() {
        isHuidu = true;
    }


    @JavascriptInterface
    public void clearNativeCache(String ctr, String callback) {

        // The cache directory's contents are deleted on the bridge thread. The notification is
        // then posted to the WebView's thread, because loadUrl must run there.
        setControllerCallback(ctr, callback);
        File dir = activity.getCacheDir();
        // delete all cache file
        WRKFileUtil.deleteFolderFile(dir.getPath(), false);
        mWebview.post(new Runnable() {
            @Override
            public void run() {
                // The saved pair is read when the runnable runs, so it uses the values current at
                // that moment.
                String jsstr = WRKCommon.getScriptJsNotify("ok", jscontroller, jscallback);
                mWebview.loadUrl(jsstr);
            }
        });

    }


    @JavascriptInterface
    public void recordVoice(String jsfunc, String paramter, boolean isStart, int duration) {
        // Every recording uses this one fixed file, so a new recording replaces the previous one.
        final String path = WRKFileUtil.getCacheDataPath() + "/voice.mp3";
        // Without the permission, a toast is shown and the permission is requested once. The call
        // itself is dropped, so the page has to call again after the grant.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity, R.string.string_give_audio_permission, Toast.LENGTH_LONG).show();

            if (this.callback == null || isAudioRequest == true)
                return;

            isAudioRequest = true;
            this.callback.requestPermission(WRKCommon.REQUEST_AUDIO, WRKBaseActivity.REQUEST_ACTION_AUDIO);
            return;
        }

        startRecordVoice(jsfunc, paramter, isStart, duration, path);

    }

    /**
     * When isStart is true, this deletes the old file, starts recording and schedules an automatic
     * stop after the given number of seconds. When it is false, it stops recording, cancels the
     * timer and sends the file path to the page.
     */
    private void startRecordVoice(final String jsfunc, final String paramter, boolean isStart, int duration, final String path) {


        if (isStart) {
            final File file = new File(path);
            try {
                // A failed delete is ignored, and the recorder writes over the same path.
                WRKFileUtil.deleteFile(file);
            } catch (Exception e1) {
            }

            if (timer == null) {
                // The Timer is created with true, so its thread is a daemon thread and does not
                // keep the process alive.
                timer = new Timer(true);
            }

            if (mRecorder == null) {
                mRecorder = new MP3Recorder(file);
            }

            try {
                mRecorder.start();

                // stop automatically after the given number of seconds
                timer.schedule(new JSVoiceTask(jsfunc, paramter) {
                    @Override
                    public void run() {
                        recordVoice(func, param, false, -1);
                    }
                }, (long) duration * 1000);
            } catch (final Exception e) {

                // A failed start is reported on the UI thread as a false result carrying the
                // exception message.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mWebview.loadUrl(WRKCommon.getScriptJsNotify(WRKJOSNObject.getVoiceResult(false, "" + e.getLocalizedMessage()), jsfunc, paramter));
                    }
                });
                return;
            }
        } else {
            // A stop with no recorder ever created does nothing, and the page gets no result.
            if (mRecorder != null)
                try {
                    mRecorder.stop();
                    // Cancelling the timer keeps a manual stop from being followed by a second,
                    // automatic stop.
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                        timer = null;
                    }
                    // A successful stop is reported as a true result carrying the MP3 path.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            mWebview.loadUrl(WRKCommon.getScriptJsNotify(WRKJOSNObject.getVoiceResult(true, path), jsfunc, paramter));
                        }
                    });
                } catch (Exception e) {

                }
        }
    }


    @JavascriptInterface
    public String getNativeCache() {


        // It returns the total size of the cache directory as a formatted string.
        File dir = activity.getCacheDir();
        long size = WRKFileUtil.getFolderSize(dir);
        return WRKFileUtil.formatFileSizeToString(size);
    }

    @JavascriptInterface
    public void cropImage(String path, String jsfunc, String jscallback) {

        // The path string is parsed as a Uri, and the cropped image comes back through the
        // CROP_REQUEST_CODE branch of onActivityResult.
        setControllerCallback(jsfunc, jscallback);
        startCrop(Uri.parse(path));

    }

    /**
     * login resumes JPush if it was stopped, stores the "login_in" label in "service_pref" and
     * asks the host to open the main block.
     */
    @JavascriptInterface
    public void login() {

        if (activity != null) {
            if (JPushInterface.isPushStopped(activity.getApplicationContext())) {
                JPushInterface.resumePush(activity.getApplicationContext());
            }
        }

        SharedPreferencesUtils.saveData(activity, "service_pref", "login_label", "login_in");
        if (callback != null) {
            callback.openMainBlock();
        }

    }

    @JavascriptInterface
    public void logout() {
        // logout stores the "login_out" label and stops JPush delivery.
        SharedPreferencesUtils.saveData(activity, "service_pref", "login_label", "login_out");
        if (activity != null)
            JPushInterface.stopPush(activity.getApplicationContext());

    }

    @JavascriptInterface
    public void registerService(String servicename, String content) {
        // Every service is stored, and the "userinfo" service also sets the push alias and tags
        // from its content.
        WRKServiceMgr.setService(activity, servicename, content);

        if (servicename.equals("userinfo")) {
            setTagsAndAlias(content);
        }

    }

    private void setTagsAndAlias(String content) {

        // The alias comes from "identifier" and stays null when that key is absent or null. One
        // profession value sets a class-code tag plus the alias, the other sets only the alias,
        // and any other value sets nothing.
        try {
            JSONObject object = new JSONObject(content);
            String alias = null;
            if (!object.isNull("identifier")) {
                alias = object.get("identifier").toString();
            }

            String profession = null;
            if (!object.isNull("profession")) {
                profession = object.get("profession").toString();
            }


            if ("\u5b66\u751f".equals(profession)) {
                // 学生
                Set<String> tagSet = new HashSet<>();

                String cclasscode = null;
                // If "classes" or its "code" is missing, a JSONException jumps to the catch block,
                // so neither the alias nor the tags are set.
                JSONObject classObject = (JSONObject) object.get("classes");
                cclasscode = classObject.get("code").toString();


                if (cclasscode != null) {
                    tagSet.add(cclasscode);
                } else {
                    return;
                }

                // The tag set is first filtered through JPush's own validity check.
                Set<String> filterTagSet = JPushInterface.filterValidTags(tagSet);
                JPushInterface.setAliasAndTags(activity, alias, filterTagSet, tagAliasCallback);
            } else if ("\u8001\u5e08".equals(profession)) {
                //老师
                JPushInterface.setAlias(activity, alias, tagAliasCallback);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void uploadfile(final String jsStr, final String controller, final String callback) {


        setControllerCallback(controller, callback);
        // The upload blocks, so it runs on a new thread. The result is addressed with this call's
        // own controller and callback arguments rather than the shared fields, so a later request
        // cannot redirect it.
        Thread th = new Thread() {

            public void run() {

                String jsuploadStr = WRKUploadMgr.getInstance().upload(activity, jsStr);

                final String json = WRKCommon.getScriptJsNotify(jsuploadStr, controller, callback);
                mWebview.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebview.loadUrl(json);
                    }
                });
            }
        };
        th.start();
    }

    /*****************interface end **************************/


    public void onReload() {
        // The page is notified only when the saved callback is exactly "windowReactive", and the
        // payload is empty.
        if (jscontroller != null && jscallback != null && jscallback.equals("windowReactive")) {
            String jsstr = WRKCommon.getScriptJsNotify("", jscontroller, jscallback);
            mWebview.loadUrl(jsstr);
        }

    }


    public void onResume() {
        if (mWebview != null) {
            // Each resume reloads the stored URL. That restarts the page, shows the progress
            // dialog and clears isHuidu.
            mWebview.loadUrl(url);
        }
    }

    /**
     * callback onDestroy
     */
    public void onDestroy() {
        if (brNetStatus != null) {
            try {
                // Unregistering a receiver that is not registered throws, so the exception is
                // swallowed and repeat calls stay harmless.
                activity.unregisterReceiver(brNetStatus);
            } catch (Exception e) {
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case WRKCommon.CAMERA_REQUEST_CODE:
                    // The photo path is rebuilt from the name saved in openCamara, not taken from
                    // the returned intent.
                    sendImageListPath("file://" + WRKFileUtil.getCacheImagePath() + "/" + cameraFileName);
                    break;
                case WRKCommon.ALBUM_REQUEST_CODE:
                    if (intent != null) {

                        // The album's content Uri is turned into a file path before it is sent as
                        // a file URL.
                        String imagepath = WRKSelectPath.getPathByUri(activity, intent.getData());
                        sendImageListPath("file://" + imagepath);
                    }
                    break;

                case WRKCommon.CROP_REQUEST_CODE:
                // The crop result is read from the output Uri fixed in startCrop, and the returned
                // intent only has to be non-null.
                if (intent != null && urioutputFile != null) {
                    String imagepath = WRKSelectPath.getPathByUri(activity, urioutputFile);
                    sendImageListPath("file://" + imagepath);
                }
                break;
                case WRKCommon.REQ_SCAN:
                if (intent != null) {
                    elegentReader(intent);
                }
                break;
                case WRKCommon.REQ_CAMERA_REQUEST:
                // The result of the camera permission request opens the scanner, and its answer
                // comes back as REQ_SCAN.
                activity.startActivityForResult(new Intent(activity, ScanActivity.class), WRKCommon.REQ_SCAN);
                break;
                case WRKCommon.UPLOAD_READ_CODE: {
                    // Reading progress comes back as extras: the chapter is taken from
                    // "resource_id", and it is uploaded together with the book and paragraph IDs.
                    String paragraphID = intent.getStringExtra("paragraph_id");
                    String chapterID = intent.getStringExtra("resource_id");

                    String bookID = intent.getStringExtra("book_id");


                    WRKUploadMgr.getInstance().uploadReadProgress(this.activity, bookID, chapterID, paragraphID);
                }
                break;
                default:
                // other just is file
                if (intent != null) {
                    if (urioutputFile != null) {
                        if (resultCode == Activity.RESULT_OK) {
                            Uri uri = intent.getData();
                            String path = WRKSelectPath.getPathByUri(activity, uri);
                            if (path != null) {
                                WRKReading.openEpub(FolioActivity.EpubSourceType.SD_CARD, path, activity);
                            }
                        }

                    }
                }
                break;
            }
        }
    }

    /**
     * When the URI field is visible, a result containing "://" is put into the field and anything
     * else is shown in a toast. When the field is hidden, the result goes to the page using
     * JS_FUNC and JS_PARAM from the intent rather than the saved pair.
     */
    private void elegentReader(Intent intent) {


        EditText eturi = (EditText) activity.findViewById(R.id.eturi);

        String scanresult = intent.getStringExtra("SCANCODE");
        String fun = intent.getStringExtra("JS_FUNC");
        String param = intent.getStringExtra("JS_PARAM");
        if (eturi.getVisibility() == View.VISIBLE) {
            if (scanresult.indexOf("://") > -1) {
                eturi.setText(scanresult);
            } else {
                Toast.makeText(activity, "URL--> " + scanresult, Toast.LENGTH_LONG).show();
            }
        } else {
            String jsstr = WRKCommon.getScriptJsNotify(scanresult, fun, param);
            mWebview.loadUrl(jsstr);
        }

    }


    /**
     * Back always sends the native go-back script to the page first. Without isHuidu, it then goes
     * back in WebView history, or tracks the event and returns true when there is no history left.
     * Every other key returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mWebview.loadUrl(WRKCommon.getScriptNativeGoBack());
            if (!isHuidu) {
                if (mWebview.canGoBack()) {
                    mWebview.goBack();
                } else {
                    // the activity's own Back (its onKeyDown comes here): tracked, it leaves on key up
                    event.startTracking();
                    ret = true;
                }
            }
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * The download manager calls this with a book. The book's state string is then sent to the
     * saved pair, which is the last startDownload's pair unless another request has replaced it.
     */
    @Override
    public void updateDownloadInfo(WRKBook info) {
        WRKDownloadMgr dl = WRKDownloadMgr.getInstance(activity);
        String str = dl.getBookState(info.getBookid());
        String jsstr = WRKCommon.getScriptJsNotify(str, jscontroller, jscallback);
        Log.e("Download", jsstr);
        mWebview.loadUrl(jsstr);


    }


    /*****************Callback interface **************************/
    public interface WRKWebCoreCallback {

        // close window
        void closeNativeWindow();

        //show custom entry
        void showEntries(String entries);

        // open news different window
        void openNewWindow(String name);

        /**
         * login calls this.
         */
        void openMainBlock();

        /**
         * This receives the window name "reads" or "collects".
         */
        void openBookShelfBlock(String bookToShow);

        void openActivityBlock();

        /**
         * This receives the parameter of a "random_exam" window, or of a "task" window that has a
         * non-empty parameter.
         */
        void openTestBlock(String testSetId);

        /**
         * This is called for a "task" window with an empty or null parameter.
         */
        void openTaskModule();

        /**
         * The code and action given here are the ones doAccept expects back after a grant.
         */
        void requestPermission(int code, int action);


        /**
         * exitApp calls this after unregistering the network receiver.
         */
        void exitApp();
    }
// --------------------------------
//	 Private function
// --------------------------------

    private void openWithBookInfo(String bookInfo) {

        // bookInfo is used as-is as the SD-card path of the EPUB.
        WRKReading.openEpub(FolioActivity.EpubSourceType.SD_CARD, bookInfo, activity);
    }


    /**
     * Without the write permission, this only asks for it with code 102 and does not open the
     * picker. With the permission, it opens a picker for any openable type using request code 1.
     */
    private void openWithSelectPath() {

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(activity, WRITE_EXTERNAL_STORAGE_PERMS, 102);
        } else {

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(intent, 1);
        }
    }

    private void startCrop(Uri uri) {
        // The output file is "crop_" plus a random name plus ".jpg" in the cache image folder.
        String cachepath = WRKFileUtil.getCacheImagePath() + "/crop_" + WRKFileUtil.getRandomFileName() + ".jpg";

        urioutputFile = Uri.parse("file://" + cachepath);
        WRKOpenActivityUtil.openCropActivity(uri, urioutputFile, activity);
    }


    /**
     * With thumbnails on, the JSON lists the thumbnail path first and the original path second.
     * Otherwise it holds the single path, and either way it goes to the saved pair.
     */
    private void sendImageListPath(String path) {
        String json = "";
        if (isGenerateThumbnail) {
            String scalePath = BitmapUtil.createThumbnailBitmap(path);

            ArrayList<String> pathlist = new ArrayList<String>();
            pathlist.add(scalePath);
            pathlist.add(path);

            json = WRKJOSNObject.getImageListJsonStringByPathList(pathlist);
        } else {
            json = WRKJOSNObject.getImageListJsonStringByPath(path);
        }
        Log.e("json", json);
        String jsstr = WRKCommon.getScriptJsNotify(json, jscontroller, jscallback);

        mWebview.loadUrl(jsstr);
    }

    private void setControllerCallback(String controller, String callback) {
        jscontroller = controller;
        jscallback = callback;
    }

    /**
     * This dispatches on the window name. "share" builds its dialog on the UI thread, because
     * bridge calls arrive on another thread. "reads" and "collects" are passed through by name,
     * and any name that is not recognised goes to openNewWindow.
     */
    private void openNativeWindowByName(String jsfunc, final String param) {
        if ("share".equals(jsfunc)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShareUI(param);
                }
            });
        } else if ("activity".equals(jsfunc)) {
            callback.openActivityBlock();
        } else if ("random_exam".equals(jsfunc)) {
            if (callback != null) {
                callback.openTestBlock(param);
            }
        } else if ("reads".equals(jsfunc) || "collects".equals(jsfunc)) {
            if (callback != null) {
                callback.openBookShelfBlock(jsfunc);
            }
        } else if (jsfunc.equals("task")) {
            if (callback != null) {
                // An empty or null parameter opens the task module, and anything else is treated
                // as a test set ID.
                if (TextUtils.isEmpty(param)) {
                    callback.openTaskModule();
                } else {
                    callback.openTestBlock(param);
                }
            }
        } else {
            if (callback != null) {
                callback.openNewWindow(jsfunc);
            }
        }
    }

    private void showShareUI(String param) {
        // The JSON parameter is mapped onto ShareData before the dialog is shown.
        ShareData shareData = JsonUtil.json2Bean(param, ShareData.class);
        WRKShareDialog dialog = new WRKShareDialog(activity);
        dialog.setShareData(shareData);
        dialog.show();
    }

    // --------------------------------
    // 	 Callback
    // --------------------------------
    public class WRTWebViewClient extends WebViewClient {


        /**
         * A failed load dismisses the progress dialog, so it does not stay on screen.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            super.onReceivedError(view, request, error);

            if (pgDailog != null && pgDailog.isShowing()) {
                pgDailog.dismiss();
            }

        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);


            if (pgDailog != null && pgDailog.isShowing()) {
                pgDailog.dismiss();
            }

        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // isHuidu is cleared on every new page, so the flag only lasts until the next
            // navigation.
            isHuidu = false;

            super.onPageStarted(view, url, favicon);
            // show window
            if (pgDailog == null || !pgDailog.isShowing()) {

                pgDailog = ProgressDialog.show(activity, activity.getString(com.gallelio.R.string.please_wait));
            }
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // After each load this runs WRKCommon's huidu script, because onPageStarted has
            // cleared the flag.
            mWebview.loadUrl(WRKCommon.getScriptGetHuidu());

            // close window
            if (pgDailog != null && pgDailog.isShowing()) {
                pgDailog.dismiss();
            }
        }
    }

    /**
     * Timer task that remembers the JS function and parameter to notify
     */
    private abstract class JSVoiceTask extends TimerTask {
        /**
         * Both values are captured when the task is scheduled, so the automatic stop notifies the
         * same script target as the start request.
         */
        String func;
        String param;

        public JSVoiceTask(String jsfunc, String jsparam) {
            super();
            this.param = jsparam;
            this.func = jsfunc;

        }

    }
}
