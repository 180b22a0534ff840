/*
 * Keeps one lazily created helper for the whole process around the WeChat SDK's IWXAPI, built from
 * the application context and the app id read from manifest meta-data. Callers register the app
 * with regToWeiXin and may check installation and timeline support. They then call shareToWx,
 * which builds a web-page message on a new thread. That thread attaches a 120-pixel square
 * thumbnail, taken from the image URL or from the app icon, and sends the message to the chat or
 * timeline scene.
 */
package com.ixneren.wreaderkit.wrkutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ixneren.wreaderkit.entity.ShareData;
import com.ixneren.wreaderkit.main.WRKApplication;
import com.ixneren.wreaderkit.wrkcommon.WRKCommon;
import com.ixneren.wreaderkit.wrkupload.WRKServiceMgr;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 微信分享: registers the app with WeChat (app id from the manifest meta-data WX_APP_ID) and shares
 * a web page to a chat (scene 0) or to the timeline (scene 1).
 */
public class WRKShareUtil {

    /**
     * Edge in pixels of the square thumbnail. loadThumb scales every source bitmap to it without
     * keeping the aspect ratio, so an 800x600 image becomes 120x120.
     */
    private static final int THUMB_SIZE = 120;
    /**
     * Created by the first getInstance call and then reused. getInstance is synchronized, so two
     * threads cannot build two instances.
     */
    private static WRKShareUtil sInstance;

    private final Context mContext;
    private final String mAppId;
    private final IWXAPI mApi;

    private WRKShareUtil(Context context) {
        mContext = context;
        mAppId = WRKServiceMgr.getAppMetaData(context, WRKCommon.WX_APP_ID);
        // The same app id is passed again later to registerApp, so creating the API object and
        // registering it are separate steps.
        mApi = WXAPIFactory.createWXAPI(context, mAppId, true);
    }

    public static synchronized WRKShareUtil getInstance() {
        if (sInstance == null) {
            // Always built from the application context, so the long-lived singleton holds no
            // activity.
            sInstance = new WRKShareUtil(WRKApplication.getContext());
        }
        return sInstance;
    }

    public void regToWeiXin() {
        mApi.registerApp(mAppId);
    }

    public boolean isWeiXinAppInstall() {
        return mApi.isWXAppInstalled();
    }

    /** Whether the installed WeChat can share to the timeline. */
    public boolean isWXAppSupportAPI() {
        // A reported level exactly equal to the threshold counts as supported.
        return mApi.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT;
    }

    /**
     * Sends the page data.getUrl() with its title, description and a thumbnail of data.getImage()
     * (the app icon when that cannot be loaded). Runs on a worker thread, which loads the image.
     */
    public void shareToWx(final ShareData data, final Context context, final int scene) {
        // A null data returns at once and sends nothing. Null fields inside data are passed
        // through as they are.
        if (data == null) {
            return;
        }
        // Opening the image URL does network I/O, which must stay off the main thread. The thread
        // is not joined, so the request reaches WeChat some time after this method returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(data.getUrl()));
                msg.title = data.getTitle();
                msg.description = data.getDescription();
                Bitmap thumb = loadThumb(data.getImage(), context);
                if (thumb != null) {
                    msg.setThumbImage(thumb);
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds makes the tag differ between shares made in
                // different milliseconds, so a reply carrying it can be matched to its request.
                req.transaction = "webpage" + System.currentTimeMillis();
                req.message = msg;
                // Only scene 1 selects the timeline. Scene 0 and any other value fall back to a
                // chat session.
                req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                mApi.sendReq(req);
            }
        }).start();
    }

    /**
     * Tries the URL first, then the app icon, and scales whichever decodes. Returns null only when
     * both fail.
     */
    private static Bitmap loadThumb(String image, Context context) {
        Bitmap src = null;
        if (!TextUtils.isEmpty(image)) {
            // try-with-resources closes the stream even when decoding fails. An IOException, such
            // as a malformed URL or no network, is only logged and leads to the icon fallback.
            try (InputStream in = new URL(image).openStream()) {
                src = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Also reached when the stream opened but did not decode as an image, since decodeStream
        // then returns null.
        if (src == null) {
            src = BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
        }
        return src == null ? null : Bitmap.createScaledBitmap(src, THUMB_SIZE, THUMB_SIZE, true);
    }
}
