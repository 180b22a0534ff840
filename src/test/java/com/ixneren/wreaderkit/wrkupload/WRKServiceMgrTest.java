/*
 * Checks how WRKServiceMgr reads its settings and the signed-in user from stored values. Values
 * are written through setService, as sign-in would write them, then read back through the getters.
 * The tests cover the default and overridden reader URL, fields of the stored userinfo JSON, token
 * expiry and the token callback, and the request signature.
 */
package com.ixneren.wreaderkit.wrkupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseArray;

import com.ixneren.wreaderkit.wrkcommon.WRKCommon;
import com.ixneren.wreaderkit.wrkutils.ApiManager;
import com.ixneren.wrstudent.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class WRKServiceMgrTest {

    private final Context ctx = TestSupport.context();

    @Test
    public void servicesAndUserInfoAsTheSignInStoresThem() throws Exception {
        // Before any setService, the reader URL is ApiManager.host and the token is "".
        assertEquals(ApiManager.host, WRKServiceMgr.getReaderServiceURL(ctx));
        assertEquals("", WRKServiceMgr.getToken(ctx));
        WRKServiceMgr.setService(ctx, WRKCommon.READER_SERVER_URL, "http://reader.example/svc");
        assertEquals("http://reader.example/svc", WRKServiceMgr.getReaderServiceURL(ctx));

        JSONObject info = new JSONObject(TestSupport.userInfo("s1001"));
        WRKServiceMgr.setService(ctx, "userinfo", info.toString());
        assertEquals("s1001", WRKServiceMgr.getUserInfoDetail(ctx, "identifier"));
        assertEquals(info.getString("regionCode"), WRKServiceMgr.getUserRegionCode(ctx));
        JSONObject classes = new JSONObject(WRKServiceMgr.getUserInfoDetail(ctx, "classes"));
        assertEquals(info.getJSONObject("classes").getString("code"), classes.getString("code"));
        // A field missing from userinfo gives "" rather than null.
        assertEquals("", WRKServiceMgr.getUserInfoDetail(ctx, "no_such_field"));
        String token = WRKServiceMgr.getToken(ctx);
        assertEquals(info.getString("token"), token);
        // The URL already has a query, so the token is joined with "&"; EventsTest shows "?token="
        // for a link without one.
        assertEquals("http://e.example/p?a=1&token=" + token, WRKServiceMgr.getSingleLogin(ctx, "http://e.example/p?a=1"));
    }

    @Test
    public void tokenExpiresWithItsTimeOrWhenNotTheUsers() throws Exception {
        JSONObject info = new JSONObject().put("token", "t1").put("token_expire", System.currentTimeMillis() + 60000);
        WRKServiceMgr.setService(ctx, "userinfo", info.toString());
        // A token counts as unexpired only if it equals the stored one and the stored expiry lies
        // ahead, so "t2" and "" are expired.
        assertFalse(WRKServiceMgr.tokenExpired("t1"));
        assertTrue(WRKServiceMgr.tokenExpired("t2"));
        assertTrue(WRKServiceMgr.tokenExpired(""));
        final Object[] got = new Object[2];
        // The callback runs asynchronously; with t1 still valid it should report true and hand
        // back t1.
        WRKServiceMgr.requestTokenWithCallback(ctx, (ok, token) -> { got[0] = ok; got[1] = token; });
        TestSupport.waitFor("token callback", () -> got[0] != null);
        assertEquals(true, got[0]);
        assertEquals("t1", got[1]);

        // Once its stored expiry has passed, the same token counts as expired.
        WRKServiceMgr.setService(ctx, "userinfo", info.put("token_expire", System.currentTimeMillis() - 1).toString());
        assertTrue(WRKServiceMgr.tokenExpired("t1"));
        // A null expiry also counts as expired.
        WRKServiceMgr.setService(ctx, "userinfo", info.put("token_expire", null).toString());
        assertTrue(WRKServiceMgr.tokenExpired("t1"));
    }

    @Test
    public void signIsMd5OfPathAndAnExpiryAhead() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        SparseArray<String> sign = WRKServiceMgr.getSignAndSignExp("/api/app/update");
        long exp = Long.parseLong(sign.get(WRKCommon.SIGN_EXP));
        // The expiry is in Unix seconds, later than now and at most an hour ahead.
        assertTrue(exp > now && exp <= now + 3600);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("/api/app/update" + exp).getBytes("UTF-8"));
        // The sign is the 32-digit lowercase hex MD5 of the path followed by the expiry's decimal
        // digits: for an expiry E it hashes the text "/api/app/update" + E.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sign.get(WRKCommon.SIGN));
    }
}
