/*
 * Robolectric tests of sharing in which WRKShareUtil's singleton gets a dynamic-proxy IWXAPI that
 * records every call and answers from the installed and supportApi fields. Bridge calls run on a
 * separate thread that is joined before the main looper is idled. The share dialog is taken from
 * ShadowDialog, and sent() waits for shareToWx's worker thread to reach sendReq. The singleton is
 * dropped after each test so the next one builds a fresh instance. Further tests cover the entry
 * activity receiving WeChat's answer, the tab bar and the flow layout.
 */
package com.ixneren.wreaderkit.wrkcontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixneren.wreaderkit.R;
import com.ixneren.wreaderkit.home.WRKWebCore;
import com.ixneren.wreaderkit.wrkevent.WRKEventDetailActivity;
import com.ixneren.wreaderkit.wrkutils.WRKShareUtil;
import com.ixneren.wrstudent.TestSupport;
import com.ixneren.wrstudent.main.WRSWebActivity;
import com.ixneren.wrstudent.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Sharing: the share dialog opened by the page's bridge and by the event page, the request handed to
 * the WeChat API (WeChat itself cannot run here: the API object is replaced by one that records what
 * it is given), and WXEntryActivity receiving WeChat's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Each entry holds the method name and its first argument, or null. Access is synchronized
     * because shareToWx calls the API from a worker thread.
     */
    private final List<Object[]> calls = new ArrayList<>();
    /**
     * Answers for isWXAppInstalled and getWXAppSupportAPI. Tests change them between shares.
     */
    private boolean installed = true;
    private int supportApi = Build.TIMELINE_SUPPORTED_SDK_INT;

    /**
     * Share JSON with the image URL left as %s for String.format.
     */
    private static final String PAGE = "{\"title\":\"小王子\",\"description\":\"我在读《小王子》\",\"url\":\"http://example.org/detail/1001\",\"image\":\"%s\"}";

    /** Puts a recording WeChat API into the app's share helper. */
    private void fakeWeChat() throws Exception {
        // Other methods answer true, 0 or null according to their return type, so calls such as
        // registerApp and sendReq succeed.
        IWXAPI api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class}, (p, m, args) -> {
            synchronized (calls) {
                calls.add(new Object[]{m.getName(), args == null ? null : args[0]});
            }
            switch (m.getName()) {
                case "isWXAppInstalled": return installed;
                case "getWXAppSupportAPI": return supportApi;
                default: return m.getReturnType() == boolean.class ? true : m.getReturnType() == int.class ? 0 : null;
            }
        });
        Field f = WRKShareUtil.class.getDeclaredField("mApi");
        f.setAccessible(true);
        // getInstance first builds the singleton if needed, and its real API is then overwritten,
        // so every later share goes to the recorder.
        f.set(WRKShareUtil.getInstance(), api);
    }

    @After
    public void dropShareUtil() throws Exception {
        Field f = WRKShareUtil.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        // Clears the singleton, so the next test's getInstance builds a new one whose API can be
        // swapped again.
        f.set(null, null);
    }

    private SendMessageToWX.Req sent() {
        // Polled because the request is sent from shareToWx's own thread.
        TestSupport.waitFor("request to WeChat", () -> find("sendReq") != null);
        return (SendMessageToWX.Req) find("sendReq");
    }

    /**
     * Returns the argument of the first recorded call to the method, or null when no call was
     * made.
     */
    private Object find(String method) {
        synchronized (calls) {
            for (Object[] c : calls) {
                if (c[0].equals(method)) return c[1];
            }
        }
        return null;
    }

    /** Makes the call as the WebView makes bridge calls: off the UI thread. */
    private static void fromBridge(Runnable call) throws InterruptedException {
        Thread bridge = new Thread(call);
        bridge.start();
        bridge.join();
        // Idling runs what the bridge posted to the main thread, such as showing the dialog.
        ShadowLooper.idleMainLooper();
    }

    private Dialog shareFromPage(String image) throws InterruptedException {
        WRSWebActivity page = Robolectric.buildActivity(WRSWebActivity.class).setup().get();
        WebView web = page.findViewById(R.id.homeWebView);
        fromBridge(() -> ((WRKWebCore) shadowOf(web).getJavascriptInterface("hdapp")).openNativeWindow("share", String.format(PAGE, image)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WRKShareDialog && dialog.isShowing());
        return dialog;
    }

    @Test
    public void pageSharesToWeChatFriend() throws Exception {
        String cover = TestSupport.server().storageUrl() + "/storage/cover/1001";
        fakeWeChat();
        Dialog dialog = shareFromPage(cover);
        // Registration has already happened by the time the dialog is showing.
        assertEquals("wx0000000000000000", find("registerApp"));
        dialog.findViewById(R.id.share_to_friend).performClick();
        assertFalse(dialog.isShowing());
        SendMessageToWX.Req req = sent();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("小王子", req.message.title);
        assertEquals("我在读《小王子》", req.message.description);
        assertEquals("http://example.org/detail/1001", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // thumbData is present, so a thumbnail was attached.
        assertNotNull(req.message.thumbData);
    }

    @Test
    public void targetsFollowWeChatStateAndCancel() throws Exception {
        fakeWeChat();
        // Exactly at the threshold, the circle button goes to the timeline scene.
        supportApi = Build.TIMELINE_SUPPORTED_SDK_INT;
        shareFromPage("").findViewById(R.id.share_to_circle).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent().scene);

        // Clears earlier calls, so the final null check covers only the shares below.
        calls.clear();
        installed = false;
        supportApi = 0;
        Dialog dialog = shareFromPage("");
        dialog.findViewById(R.id.share_to_friend).performClick();   // no WeChat: the dialog stays
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.share_to_circle).performClick();   // too old for moments: closes, sends nothing
        assertFalse(dialog.isShowing());
        Dialog cancelled = shareFromPage("");
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertFalse(cancelled.isShowing());
        TestSupport.waitFor("worker threads", () -> true);
        // None of the missing-WeChat, too-old or cancelled dialogs sent a request.
        assertNull(find("sendReq"));
    }

    @Test
    public void eventPageShares() throws Exception {
        fakeWeChat();
        Intent intent = new Intent(TestSupport.context(), WRKEventDetailActivity.class).setAction("about:blank");
        WRKEventDetailActivity page = Robolectric.buildActivity(WRKEventDetailActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.event_browser);
        // The event page itself is the hdapp interface and takes the same share call as the
        // bridge.
        fromBridge(() -> ((WRKEventDetailActivity) shadowOf(web).getJavascriptInterface("hdapp")).openNativeWindow("share", String.format(PAGE, "")));
        ShadowDialog.getLatestDialog().findViewById(R.id.share_to_friend).performClick();
        assertEquals("http://example.org/detail/1001", ((WXWebpageObject) sent().message.mediaObject).webpageUrl);
    }

    /** The entry activity as WeChat starts it; records the answer the SDK hands it. */
    public static class Entry extends WXEntryActivity {
        BaseResp answer;

        @Override
        public void onResp(BaseResp resp) {
            answer = resp;
            super.onResp(resp);
        }
    }

    @Test
    public void entryReceivesWeChatAnswerAndCloses() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.transaction = "webpage1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();     // WeChat's answer, in the SDK's own form
        args.targetPkgName = TestSupport.context().getPackageName();
        args.targetClassName = Entry.class.getName();
        // The same token is put on the received intent below. The second Entry, started without
        // it, records no answer.
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(TestSupport.context(), args));
        // The SDK sends by starting the target activity, so the intent is taken from the
        // application's started list.
        Intent fromWeChat = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();

        fromWeChat.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Entry entry = Robolectric.buildActivity(Entry.class, fromWeChat).setup().get();
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, entry.answer.errCode);
        assertEquals("webpage1", entry.answer.transaction);
        assertTrue(entry.isFinishing());

        // An intent that did not come from WeChat yields no answer but still closes the activity.
        Entry other = Robolectric.buildActivity(Entry.class, new Intent()).setup().get();
        assertNull(other.answer);
        assertTrue(other.isFinishing());
    }

    @Test
    public void tabBarMadeInCodeMarksTheTappedTab() {
        WRKTabBarIndicator bar = new WRKTabBarIndicator(TestSupport.context());
        // Three identical items. Tapping the second must colour only its label with the selected
        // colour and the others with the normal one.
        for (int i = 0; i < 3; i++) {
            bar.addItem(new WRKTabBarItem(R.drawable.share_wechat, R.drawable.share_moments, 0,
                    R.string.string_give_storage_permission, Color.GREEN, Color.GRAY));
        }
        bar.setOnIndicateListener((v, which) -> { });
        bar.getChildAt(1).performClick();
        for (int i = 0; i < 3; i++) {
            // Each item's label is its second child.
            TextView text = (TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(1);
            assertEquals(i == 1 ? Color.GREEN : Color.GRAY, text.getCurrentTextColor());
        }
    }

    @Test
    public void flowLayoutGivesAWideChildOnItsOwnLineTheWidth() {
        WRKFlowLayout flow = new WRKFlowLayout(TestSupport.context());
        // On a 500 px line the three 100 px children fit in 300 px. Adding the 400 px child would
        // need 700 px, so it wraps to a line whose top is 30.
        for (int w : new int[]{100, 100, 100, 400}) {
            View child = new View(TestSupport.context());
            child.setMinimumWidth(w);
            child.setMinimumHeight(20);
            flow.addView(child);
        }
        // Exactly 500 px wide. A height spec of 0 means UNSPECIFIED, so the layout picks its own
        // height.
        flow.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), 0);
        flow.layout(0, 0, 500, flow.getMeasuredHeight());
        assertEquals(30, flow.getChildAt(3).getTop());     // a line of its own
        assertEquals(500, flow.getChildAt(3).getWidth());  // not the width of the line above's last child
    }
}
