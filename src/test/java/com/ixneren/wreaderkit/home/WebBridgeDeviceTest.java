/*
 * Robolectric tests that sign in a test student, open WRSWebActivity, and call the WRKWebCore
 * object registered there as the "hdapp" JavaScript interface. The tests play the system's part:
 * picker, camera, crop and scanner results come back through receiveResult, permission grants
 * through onRequestPermissionsResult, and broadcasts by sending them and idling the main looper.
 * Each test then reads told() for the callback the bridge loaded, or checks the next started
 * activity. personalTab repeats some calls with the bridge of WRSMainActivity's personal tab, and
 * uploads and recording are awaited with TestSupport.waitFor.
 */
package com.ixneren.wreaderkit.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixneren.wreaderkit.R;
import com.ixneren.wreaderkit.main.ScanActivity;
import com.ixneren.wreaderkit.wrkutils.WRKFileUtil;
import com.ixneren.wrstudent.TestSupport;
import com.ixneren.wrstudent.main.WRSMainActivity;
import com.ixneren.wrstudent.main.WRSWebActivity;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/**
 * The web page's device calls on WRKWebCore, on the sign-in page (WRSWebActivity) and on the personal
 * tab of WRSMainActivity. The page's JS does not run here: what the bridge tells the page is read from
 * the "javascript:jsNotify(...)" URLs the WebView was given.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeDeviceTest {

    /**
     * Current host, WebView and bridge. bind replaces web and core when a test moves to another
     * host, so told() then reads the new WebView.
     */
    Activity page;
    WebView web;
    WRKWebCore core;

    @Before
    public void openSignedInPage() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");   // keeps the first test's folders otherwise
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        TestSupport.server();
        TestSupport.signIn("s1001");
        page = Robolectric.buildActivity(WRSWebActivity.class).setup().get();
        bind(page);
        // Drains the activities the page started while opening, so started() and open() see only
        // the ones each test causes.
        while (TestSupport.nextStarted(page) != null) {
        }
    }

    void bind(Activity activity) {
        web = activity.findViewById(R.id.homeWebView);
        // Looked up by the interface name the page's JS uses.
        core = (WRKWebCore) shadowOf(web).getJavascriptInterface("hdapp");
    }

    /** The last call to the page, with JS string escapes dropped. */
    String told() {
        // The result is the whole javascript: URL, whose arguments are the payload and then two
        // names. Dropping backslashes lets assertions write the JSON quotes plainly.
        return shadowOf(web).getLastLoadedUrl().replace("\\", "");
    }

    /**
     * Writes a real 800x600 JPEG into the app's image cache, so pickers and croppers get a
     * decodable file.
     */
    static File picture() throws Exception {
        File file = new File(WRKFileUtil.getCacheImagePath(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static ShadowActivity.IntentForResult started(Activity activity, int requestCode) {
        // Consumes the next started-for-result intent, so two calls check two successive starts.
        // The assertion fails when the request code differs.
        ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, r.requestCode);
        return r;
    }

    WRSMainActivity personalTab() {
        WRSMainActivity main = Robolectric.buildActivity(WRSMainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(com.ixneren.wrstudent.R.id.tabs_container)).getChildAt(2).performClick();
        TestSupport.waitFor("personal tab", () -> main.findViewById(R.id.homeWebView) != null);
        bind(main);
        return main;
    }

    @Test
    public void pickedPhotographedAndCroppedImagesReachPage() throws Exception {
        File pic = picture();
        core.openImagePicker("true", "c1", "onPick");
        ShadowActivity.IntentForResult pick = started(page, 11);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        String list = told();
        // The thumbnail must be a newly written thumb_ file, and the original must be the picked
        // file's own path, under the key "orignal" as the bridge writes it.
        assertTrue(list, list.matches("javascript:jsNotify\\('\\{\"imagelist\":\\[\\{\"thumbnail\":\"file://.*/thumb_\\w+\\.jpg\",\"orignal\":\"file://"
                + pic + "\"}]}', 'c1', 'onPick'\\)"));
        // Pulls the thumbnail path out of the callback and checks that the file really exists.
        assertTrue(new File(list.replaceAll(".*\"thumbnail\":\"file://([^\"]*)\".*", "$1")).isFile());

        core.openCamara("false", "c2", "onPhoto");                     // no camera permission yet: asked first
        assertEquals(Manifest.permission.CAMERA, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        started(page, 2017);                                            // the permission request, not the camera
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Calling the handler directly stands in for the system dialog. Only after the grant does
        // the camera start with code 12.
        page.onRequestPermissionsResult(2017, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult photo = started(page, 12);
        // The camera returns no data, so the answer is built from the output URI the bridge put in
        // the camera intent: that file name inside the image cache.
        String name = ((Uri) photo.intent.getParcelableExtra("output")).getLastPathSegment();
        shadowOf(page).receiveResult(photo.intent, Activity.RESULT_OK, null);
        assertEquals("javascript:jsNotify('{\"imagelist\":[{\"orignal\":\"file://" + WRKFileUtil.getCacheImagePath() + "/" + name
                + "\"}]}', 'c2', 'onPhoto')", told());

        core.cropImage("file://" + pic, "c3", "onCrop");
        // Crop uses request code 14.
        shadowOf(page).receiveResult(started(page, 14).intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(told().contains("onPhoto"));                          // a cancelled crop tells the page nothing
        core.cropImage("file://" + pic, "c3", "onCrop");
        shadowOf(page).receiveResult(started(page, 14).intent, Activity.RESULT_OK, new Intent());
        // A successful crop answers with a new crop_ file, not the source picture.
        assertTrue(told(), told().matches(".*\"orignal\":\"file://.*/crop_\\w+\\.jpg\"}]}', 'c3', 'onCrop'\\)"));
    }

    @Test
    public void personalTabAsksCameraPermissionThenGetsPhoto() {
        WRSMainActivity main = personalTab();
        // Drains whatever the tab started while opening.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
        }
        core.openCamara("false", "c2", "onPhoto");
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        // Here the request code is read from the permission request rather than fixed.
        started(main, ask.requestCode);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult photo = started(main, 12);
        shadowOf(main).receiveResult(photo.intent, Activity.RESULT_OK, null);   // cameras writing to EXTRA_OUTPUT return no data
        String name = ((Uri) photo.intent.getParcelableExtra("output")).getLastPathSegment();
        assertTrue(told(), told().matches("javascript:jsNotify\\('\\{\"imagelist\":\\[\\{\"orignal\":\"file://.*/" + name + "\"}]}', 'c2', 'onPhoto'\\)"));
    }

    /** Starts the scan as the page does, lets ScanActivity decode a code and hands its answer back. */
    void scan(Activity host, String code) {
        // Granted up front, so scanBarcode starts the scanner with code 16 at once instead of
        // asking first.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        core.scanBarcode("personal", "onScan");
        ShadowActivity.IntentForResult r = started(host, 16);
        // ScanActivity is built from the very intent the host started and is fed a decoded QR
        // result as the camera library would deliver it.
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, r.intent).setup().get();
        scanner.barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
        assertTrue(scanner.isFinishing());
        // The scanner's result code and intent go back to the host, as the system would return
        // them after the scanner finishes.
        shadowOf(host).receiveResult(r.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void scannedCodeReachesPageOrOpensPersonsPage() {
        scan(page, "s1002");
        // On the sign-in page the raw code goes to the page with the two names passed to
        // scanBarcode.
        assertEquals("javascript:jsNotify('s1002', 'personal', 'onScan')", told());

        WRSMainActivity main = personalTab();
        while (TestSupport.nextStarted(main) != null) {
        }
        main.sendBroadcast(new Intent("broadcast_receiver_scan").putExtra("SCANCODE", "s1002"));   // open to other apps: ignored
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // On the personal tab a scanned URL opens another person's page. The code is URL-encoded
        // into the route, so "a%20b" becomes "a%2520b".
        scan(main, "http://example.org/a%20b");
        // Polled because the started activity shows up only after the broadcast has been handled.
        TestSupport.waitFor("broadcast", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent person = shadowOf(main).getNextStartedActivity();
        assertEquals(WRSWebActivity.class.getName(), person.getComponent().getClassName());
        assertTrue(person.getAction().endsWith("/app/index.html#/personal/other/http%3A%2F%2Fexample.org%2Fa%2520b"));
    }

    @Test
    public void voiceRecordedAfterMicPermission() throws Exception {
        // Without RECORD_AUDIO this first call only asks for the permission.
        core.recordVoice("onVoice", "p", true, 1);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        File voice = new File(WRKFileUtil.getCacheDataPath(), "voice.mp3");

        core.recordVoice("onVoice", "p", true, 1);                     // stops by itself after 1 s
        TestSupport.waitFor("voice", () -> told().contains("onVoice"));
        // The answer holds ret true and the file path as msg. Here the callback name comes before
        // "p", the reverse of the other calls' order.
        assertEquals("javascript:jsNotify('{\"ret\":true,\"msg\":\"" + voice + "\"}', 'onVoice', 'p')", told());
        assertTrue(voice.length() > 0);

        core.recordVoice("onVoice2", "p", true, 60);                   // stopped when asked
        // false with -1 stops the recording started just above, well before its 60 s limit.
        core.recordVoice("onVoice2", "p", false, -1);
        TestSupport.waitFor("voice 2", () -> told().contains("onVoice2"));
        assertTrue(told().startsWith("javascript:jsNotify('{\"ret\":true"));
    }

    @Test
    public void voiceErrorReachesPage() throws Exception {
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        File dir = new File(WRKFileUtil.getCacheDataPath());
        // Putting a plain file where the data folder was makes creating voice.mp3 inside it fail.
        WRKFileUtil.deleteFile(dir);
        assertTrue(dir.createNewFile());                                // no folder to record into
        core.recordVoice("onVoice", "p", true, 1);
        TestSupport.waitFor("voice error", () -> told().contains("onVoice"));
        // An error answer carries ret false and a message that begins with that path.
        assertTrue(told(), told().startsWith("javascript:jsNotify('{\"ret\":false,\"msg\":\"" + dir));
    }

    @Test
    public void filesUploadedAndAnswerReachesPage() throws Exception {
        File pic = picture();
        // One existing and one missing file. The answer keeps their order, with a server resID for
        // the first and an empty resID for the missing one.
        core.uploadfile("{\"filelist\":[\"file://" + pic + "\",\"file:///no/such.jpg\"]}", "up", "onUpload");
        core.openNativeWindow("reads", "shelf", "onShelf");             // another call while the upload runs
        TestSupport.waitFor("upload", () -> told().contains("filelist"));
        assertTrue(told(), told().matches("javascript:jsNotify\\('\\{\"filelist\":\\[\\{\"originalpath\":\"file://" + pic
                + "\",\"resID\":\"[^\"]+\"},\\{\"originalpath\":\"file:///no/such.jpg\",\"resID\":\"\"}]}', 'up', 'onUpload'\\)"));
    }

    @Test
    public void cacheSizeClearedAndNetworkChangesToldToPage() throws Exception {
        File junk = new File(page.getCacheDir(), "junk.bin");
        // 3 * 1024 bytes must be reported as "3.00KB", in KB with two decimals, and an empty cache
        // as "0B".
        Files.write(junk.toPath(), new byte[3 * 1024]);
        assertEquals("3.00KB", core.getNativeCache());
        core.clearNativeCache("personal", "onClearCache");
        // Lets work posted by clearNativeCache run before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(junk.exists());
        assertEquals("0B", core.getNativeCache());

        assertTrue(core.isActiveNetwork());
        // Each connectivity broadcast is answered with the current state under "controller" and
        // "netstatuschanged": "true" while a network is active.
        page.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:jsNotify('true', 'controller', 'netstatuschanged')", told());
        // With no active network info, the next broadcast reports "false".
        shadowOf(page.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        page.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:jsNotify('false', 'controller', 'netstatuschanged')", told());
        assertFalse(core.isActiveNetwork());
    }

    /** Calls openNativeWindow with the given arguments; returns the screen it started as "Class extras-or-action". */
    String open(Activity host, String... args) {
        // One, two or four arguments pick the matching overload. In the four-argument call the
        // last two are fixed to "c" and "cb".
        if (args.length == 1) core.openNativeWindow(args[0]);
        else if (args.length == 2) core.openNativeWindow(args[0], args[1]);
        else core.openNativeWindow(args[0], args[1], "c", "cb");
        Intent i = TestSupport.nextStarted(host);
        // Intents without extras are described by their action, which carries the URL for web
        // screens. The class name is cut after its last dot.
        String what = i.getExtras() == null ? i.getAction() : i.getExtras().toString();
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + what;
    }

    @Test
    public void namedWindowsOpenTheirScreensOnPageAndTab() {
        // "reads" and "collects" both open the shelf, told apart by the reads flag. "task" opens
        // the list without an id, or a single task with one. "random_exam" takes its id, and a URL
        // opens the web screen.
        assertEquals("WRSBookShelfActivity Bundle[{reads=true}]", open(page, "reads"));
        assertEquals("WRSBookShelfActivity Bundle[{reads=false}]", open(page, "collects"));
        assertEquals("WRSTaskListActivity null", open(page, "task"));
        assertEquals("WRSOperateTaskActivity Bundle[{resource_id=305}]", open(page, "task", "305"));
        assertEquals("WRSOperateTaskActivity Bundle[{resource_id=1001}]", open(page, "random_exam", "1001", "4 arguments"));
        assertEquals("WRSWebActivity file:///x/index.html#/classes", open(page, "file:///x/index.html#/classes"));

        WRSMainActivity main = personalTab();
        while (TestSupport.nextStarted(main) != null) {
        }
        // The personal tab opens a URL in the same web screen as the sign-in page does.
        assertEquals("WRSWebActivity file:///x/index.html#/classes", open(main, "file:///x/index.html#/classes"));
    }
}
