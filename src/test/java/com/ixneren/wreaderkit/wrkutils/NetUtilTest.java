/*
 * Calls NetUtil's three request forms against the stub server: requestData with a
 * JsonRequestCallback, getDataFromNetWithLabel with a labelled callback, and submitData with a
 * success flag. Answers arrive asynchronously, so each callback records into an array or list and
 * the test waits for the expected count. The lists take two entries per answer, which is why the
 * waits look for sizes 2, 4, 6 and so on. Headers carry the signed-in student's token under
 * IXNEREN_TOKEN.
 */
package com.ixneren.wreaderkit.wrkutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseArray;

import com.ixneren.wreaderkit.task.TaskModel;
import com.ixneren.wreaderkit.wrkcommon.WRKCommon;
import com.ixneren.wreaderkit.wrkupload.WRKServiceMgr;
import com.ixneren.wrstudent.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.http.HttpMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** NetUtil's three request forms against the stub server, as the app's screens call them. */
@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

    private final Context ctx = TestSupport.context();
    /**
     * Header map holding s1001's token; rebuilt before each test.
     */
    private TreeMap<String, String> token;

    @Before
    public void signIn() throws Exception {
        TestSupport.server();
        token = new TreeMap<>();
        token.put("IXNEREN_TOKEN", new JSONObject(TestSupport.userInfo("s1001")).getString("token"));
    }

    /**
     * Pairs consecutive arguments as key and value, so map("pg", "1", "ps", "2") gives {pg=1,
     * ps=2}; an odd count would make kv[i + 1] run past the end.
     */
    private static TreeMap<String, String> map(String... kv) {
        TreeMap<String, String> m = new TreeMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** requestData's answer, or "error". */
    private String request(String url, TreeMap<String, String> params, TreeMap<String, String> headers) {
        // A one-element array lets the anonymous callback hand its answer out; waitFor polls until
        // it is set.
        String[] got = new String[1];
        NetUtil.requestData(url, params, headers, new JsonRequestCallback() {
            public void onRequestFinish(String json) { got[0] = json; }
            public void onRequestError() { got[0] = "error"; }
        });
        TestSupport.waitFor(url, () -> got[0] != null);
        return got[0];
    }

    /**
     * Returns the task ids of page pg followed by the negated page count, so one list compares
     * both; [303, 301, -2] means tasks 303 and 301 on page 1 of 2, at 2 tasks per page.
     */
    private List<Integer> tasks(String state, int pg) {
        String url = WRKServiceMgr.getTeachingServiceURL(ctx) + "/api/student/s1001/tasks";
        TaskModel m = JsonUtil.json2Bean(request(url, map("pg", "" + pg, "ps", "2", "get_state", "true", "state", state), token), TaskModel.class);
        assertEquals(pg, m.getPg());
        List<Integer> ids = new ArrayList<>();
        for (TaskModel.TasksBean t : m.getTasks()) ids.add(t.getTask_id());
        ids.add(-m.getPage_count());
        return ids;
    }

    @Test
    public void requestDataPagesTheStudentsTasks() {
        assertEquals(List.of(303, 301, -2), tasks("NotDone", 1));
        assertEquals(List.of(306, -2), tasks("NotDone", 2));
        assertEquals(List.of(302, -1), tasks("Done", 1));
        String url = WRKServiceMgr.getTeachingServiceURL(ctx) + "/api/student/s1001/tasks";
        // Without the token header the request is expected to fail.
        assertEquals("error", request(url, map("pg", "9"), null));
        String count = WRKServiceMgr.getTeachingServiceURL(ctx) + ApiManager.new_task;
        String fromNet = request(count, null, token);
        // With no parameters, the assertion message says the second answer comes from a 2 s cache.
        assertEquals("the same answer again from the 2 s cache", fromNet, request(count, null, token));
    }

    @Test
    public void labelledRequestSearchesAndReportsRefusal() throws Exception {
        String url = WRKServiceMgr.getReaderServiceURL(ctx) + ApiManager.QUERY;
        List<Object> got = new ArrayList<>();
        JsonCallBackWithLabel cb = new JsonCallBackWithLabel() {
            public void onRequestFinish(String json, int label) { got.add(label); got.add(json); }
            public void onRequestError(String error, int label) { got.add(label); got.add("error " + error); }
        };
        // The label 7 is expected back unchanged beside the answer.
        NetUtil.getDataFromNetWithLabel(url, map("q", "石头"), token, cb, 7);
        TestSupport.waitFor("search", () -> got.size() == 2);
        assertEquals(7, got.get(0));
        JSONObject found = new JSONObject((String) got.get(1));
        assertEquals(1, found.getInt("num_found"));
        assertEquals("小河边的石头", found.getJSONArray("docs").getJSONObject(0).getString("string_title"));

        // 13 results at 2 per page fill 6 pages with 12, so page 7 holds the remaining 1.
        NetUtil.getDataFromNetWithLabel(url, map("pg", "7", "ps", "2"), token, cb, 8);
        TestSupport.waitFor("page 7", () -> got.size() == 4);
        found = new JSONObject((String) got.get(3));
        assertEquals(13, found.getInt("num_found"));
        assertEquals(1, found.getJSONArray("docs").length());

        // A forged token ends in onRequestError, still labelled 9, with a message containing
        // "Unauthorized".
        NetUtil.getDataFromNetWithLabel(url, map("q", "石头"), map("IXNEREN_TOKEN", "forged"), cb, 9);
        TestSupport.waitFor("refusal", () -> got.size() == 6);
        assertEquals(9, got.get(4));
        assertTrue((String) got.get(5), ((String) got.get(5)).startsWith("error") && ((String) got.get(5)).contains("Unauthorized"));
    }

    @Test
    public void submitDataChecksForUpdatesSignedAndPostsReadingProgress() throws Exception {
        String update = WRKServiceMgr.getHost(ctx) + "/rq/api/app/update";
        List<Object> got = new ArrayList<>();
        NetUtil.SubmitAnswerCallBack cb = (ok, msg, label) -> { got.add(ok); got.add(msg); };
        for (int code = 92; code <= 93; code++) {
            // n is fixed before the call: each answer adds ok and msg, so the wait is for two more
            // entries.
            int n = got.size() + 2;
            // The signature covers "/api/app/update", the path without the "/rq" prefix used in
            // the URL.
            SparseArray<String> sign = WRKServiceMgr.getSignAndSignExp("/api/app/update");
            NetUtil.submitData(update, map("IXNEREN_SIGN", sign.get(WRKCommon.SIGN), "IXNEREN_SIGN_EXP", sign.get(WRKCommon.SIGN_EXP)),
                    map("DATA", "{\"app_key\":\"com.ixneren.wrstudent\",\"version_code\":" + code + ",\"os\":\"Android\",\"device\":\"phone\"}"),
                    HttpMethod.POST, cb, 0);
            TestSupport.waitFor("update check", () -> got.size() == n);
            assertEquals(true, got.get(got.size() - 2));
            // Version code 92 is told an update exists; 93 is not.
            assertEquals(code == 92 ? "yes" : "no", new JSONObject((String) got.get(got.size() - 1)).getString("update"));
        }
        // A sign of "0" with a valid expiry is expected to be refused, giving false.
        NetUtil.submitData(update, map("IXNEREN_SIGN", "0", "IXNEREN_SIGN_EXP", "" + (System.currentTimeMillis() / 1000 + 60)),
                map("DATA", "{\"version_code\":1}"), HttpMethod.POST, cb, 0);
        TestSupport.waitFor("unsigned", () -> got.size() == 6);
        assertEquals(false, got.get(4));

        String reads = WRKServiceMgr.getReaderServiceURL(ctx) + "/api/user/s1001/reads";
        // Reading progress posted with the token succeeds.
        NetUtil.submitData(reads, token, map("DATA", "{\"book_id\":\"1001\",\"chapter_id\":\"c2\",\"paragraph_id\":\"0\"}"), HttpMethod.POST, cb, 0);
        TestSupport.waitFor("progress", () -> got.size() == 8);
        assertEquals(true, got.get(6));
        // A DELETE with neither headers nor parameters, so no token, is expected to fail.
        NetUtil.submitData(reads + "?books=1001", null, null, HttpMethod.DELETE, cb, 0);
        TestSupport.waitFor("no token", () -> got.size() == 10);
        assertFalse((Boolean) got.get(8));
    }
}
