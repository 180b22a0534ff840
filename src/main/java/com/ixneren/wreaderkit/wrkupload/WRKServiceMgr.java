/*
 * Reads and writes the values the web page registers in the "service_pref" preferences, and
 * derives from them the user info, the login token and its validity, request signatures and
 * service base addresses. getUserInfo parses the stored "userinfo" JSON again on every lookup, so
 * getToken, getUserInfoDetail and tokenExpired each see the latest saved value; nothing is cached
 * in fields. Most address getters return fixed ApiManager hosts and ignore the context; only the
 * reader service address looks at the preferences first.
 */
package com.ixneren.wreaderkit.wrkupload;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixneren.wreaderkit.main.WRKApplication;
import com.ixneren.wreaderkit.wrkcommon.WRKCommon;
import com.ixneren.wreaderkit.wrkutils.ApiManager;
import com.ixneren.wreaderkit.wrkutils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 网页登记的服务（SharedPreferences "service_pref"，与 login_label 同一个文件）与由它们得出的
 * 用户信息、token、签名和各服务地址。
 * "userinfo" 是登录时网页登记的 JSON：identifier、name、orgCode、regionCode、classes {code, name}、
 * token 和 token_expire（毫秒时间戳）。
 */
public class WRKServiceMgr {

    private static final String SERVICE_PREF = "service_pref";

    /**
     * 签名有效的秒数
     */
    private static final long SIGN_VALID_SECONDS = 5 * 60;

    /**
     * 保存网页登记的服务："userinfo"、"reader_service_url"、"user_upload" 等
     */
    public static void setService(Context ctx, String name, String content) {
        // The file name matches the one getUserInfo and getReaderServiceURL read from, which is
        // how values saved here reach them.
        SharedPreferencesUtils.saveData(ctx, SERVICE_PREF, name, content);
    }

    /**
     * userinfo 中 key 的值（对象如 classes 给出其 JSON 文字）；没有时为 ""
     */
    public static String getUserInfoDetail(Context ctx, String key) {
        JSONObject info = getUserInfo(ctx);
        // org.json's isNull is true both for a missing key and for an explicit JSON null, so both
        // give "".
        if (info == null || info.isNull(key)) {
            return "";
        }
        // opt plus toString turns non-string values into text, e.g. a classes object becomes its
        // JSON text and a number 42 becomes "42".
        return info.opt(key).toString();
    }

    public static String getUserRegionCode(Context ctx) {
        return getUserInfoDetail(ctx, "regionCode");
    }

    /**
     * 清单 meta-data APP_TYPE 含 "HD" 的是平板
     */
    public static int getDeviceType(Context ctx) {
        // Any APP_TYPE containing HD counts as a pad, so a missing meta-data value (returned as
        // "") means phone.
        return getAppMetaData(ctx, WRKCommon.APP_TYPE).contains("HD") ? WRKCommon.PAD_TYPE : WRKCommon.PHONE_TYPE;
    }

    /**
     * 清单 application 下 meta-data 的值；没有时为 ""
     */
    public static String getAppMetaData(Context ctx, String key) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all, and values may
            // be non-strings such as integers, hence the toString.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 网页登记的阅读服务地址，没有登记时用 ApiManager.host
     */
    public static String getReaderServiceURL(Context ctx) {
        String url = SharedPreferencesUtils.getData(ctx, SERVICE_PREF, WRKCommon.READER_SERVER_URL, null);
        // Both a missing entry and an empty saved string fall back to the default host.
        return TextUtils.isEmpty(url) ? ApiManager.host : url;
    }

    public static String getHost(Context ctx) {
        return ApiManager.host;
    }

    public static String getTeachingServiceURL(Context ctx) {
        return ApiManager.host_teache;
    }

    public static String getUserCenterURL(Context ctx) {
        return ApiManager.host_user;
    }

    public static String getStorageURL(Context ctx) {
        return ApiManager.host_storage;
    }

    public static String getTrackCenterURL(Context ctx) {
        return ApiManager.host + ApiManager.RQ;
    }

    /**
     * 登录时得到的 token；没有时为 ""
     */
    public static String getToken(Context ctx) {
        return getUserInfoDetail(ctx, "token");
    }

    /**
     * token 为空、不是当前用户的 token、或已过了 userinfo 的 token_expire（没有有效期也算过期）时为 true
     */
    public static boolean tokenExpired(String token) {
        // Delegates to the private overload using the application-wide context from
        // WRKApplication, so callers need no context of their own.
        return tokenExpired(WRKApplication.getContext(), token);
    }

    /**
     * 在主线程回调 (token 未过期, token)
     */
    public static void requestTokenWithCallback(Context ctx, final TokenRequestCallback callback) {
        // Token and validity are worked out on the calling thread before posting, so the callback
        // sees the values from the moment of the call, even if userinfo changes before it runs.
        final String token = getToken(ctx);
        final boolean valid = !tokenExpired(ctx, token);
        // Posting to the main looper means the callback always runs later on the main thread,
        // never synchronously inside this call, even when the caller is already on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.requestTokenResult(valid, token);
            }
        });
    }

    /**
     * 请求签名：WRKCommon.SIGN_EXP 为几分钟后的秒级时间戳，WRKCommon.SIGN 为 apiPath + 该时间戳的
     * MD5（小写十六进制）
     */
    public static SparseArray<String> getSignAndSignExp(String apiPath) {
        // Integer division drops the milliseconds before the validity window is added, so exp is
        // in whole seconds.
        String exp = String.valueOf(System.currentTimeMillis() / 1000 + SIGN_VALID_SECONDS);
        SparseArray<String> sign = new SparseArray<>();
        sign.put(WRKCommon.SIGN_EXP, exp);
        // The signed text is the path directly followed by the expiry digits with no separator,
        // e.g. "/api/x" and "1000300" sign "/api/x1000300".
        sign.put(WRKCommon.SIGN, md5(apiPath + exp));
        return sign;
    }

    /**
     * 给 link 加上查询参数 token，打开后即为已登录；link 为空时返回 ""
     */
    public static String getSingleLogin(Context ctx, String link) {
        if (TextUtils.isEmpty(link)) {
            return "";
        }
        // appendQueryParameter encodes the token and keeps the existing query; with no stored
        // token the parameter is still added, with an empty value.
        return Uri.parse(link).buildUpon().appendQueryParameter("token", getToken(ctx)).build().toString();
    }

    private static JSONObject getUserInfo(Context ctx) {
        // A missing, empty or unparsable entry gives null, which every caller treats the same as
        // having no user.
        String json = SharedPreferencesUtils.getData(ctx, SERVICE_PREF, WRKCommon.PUSH_USER_INFO, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Three checks run in order: an empty token, a token that differs from the one in the saved
     * userinfo, and an expiry time that is not later than now. Any one of them counts as expired.
     */
    private static boolean tokenExpired(Context ctx, String token) {
        if (TextUtils.isEmpty(token)) {
            return true;
        }
        JSONObject info = getUserInfo(ctx);
        if (info == null || !token.equals(info.optString("token"))) {
            return true;
        }
        // A missing token_expire defaults to 0 and is therefore always in the past; the value is
        // compared in milliseconds, the same unit as System.currentTimeMillis.
        return info.optLong("token_expire", 0) <= System.currentTimeMillis();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes the digest a positive number, and %032x pads it with leading zeros,
            // so the result is always 32 lowercase hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path only wraps the checked exception.
            throw new IllegalStateException(e);
        }
    }
}
