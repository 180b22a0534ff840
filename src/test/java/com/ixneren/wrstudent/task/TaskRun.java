/*
 * Shared setup for the task tests. signIn starts a StubServer, points ApiManager's static hosts at
 * its URLs, and logs in through a web activity. The other helpers open activities, take started
 * intents, call the teaching service and read texts from views. The static server field is the
 * state shared by signIn, teaching and stop. teaching needs signIn first, because it reads that
 * server and the token the login stored.
 */
package com.ixneren.wrstudent.task;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.wreaderkit.wrkupload.WRKServiceMgr;
import com.ixneren.wreaderkit.wrkutils.ApiManager;
import com.ixneren.wrstudent.TestSupport;
import com.ixneren.wrstudent.main.WRSWebActivity;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** The task tests' run: a fresh stub server per test (the answers change its data), signed in as the page does. */
final class TaskRun {

    /**
     * This is set by signIn and cleared by stop, and it is null between tests.
     */
    static StubServer server;

    private TaskRun() {
    }

    static void signIn(String student) throws Exception {
        // Stopping first means a second signIn never leaves an earlier server running.
        stop();
        server = StubServer.start();
        // These hosts are static, so every later app request in the test goes to this server.
        ApiManager.host = server.readerUrl();
        ApiManager.host_teache = server.teachingUrl();
        ApiManager.host_user = server.userCentreUrl();
        ApiManager.host_storage = server.storageUrl();
        WRSWebActivity page = Robolectric.buildActivity(WRSWebActivity.class).setup().get();
        // The userinfo service is given the student's JSON fetched from the server, which the
        // login then uses.
        page.webCore.registerService("userinfo", TestSupport.httpGet(server.readerUrl() + ApiManager.API_USER + student));
        page.webCore.login();
        // Draining the intents the login started keeps them from being matched by later started()
        // calls.
        while (TestSupport.nextStarted(page) != null) {
        }
    }

    static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** GET (or, with a body, POST) on the teaching service with the signed-in token. */
    static String teaching(String path, String... body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.teachingUrl() + path).openConnection();
        c.setRequestProperty(StubServer.TOKEN_HEADER, WRKServiceMgr.getToken(TestSupport.context()));
        // Only the first body is sent. Any further arguments are ignored.
        if (body.length > 0) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body[0].getBytes(StandardCharsets.UTF_8));
        }
        // For a status of 400 or higher, the error stream is read, so error bodies come back as
        // text instead of throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** The next started activity of the given type (others are skipped), or null. */
    static Intent started(Activity from, Class<?> type) {
        // Each intent taken is consumed. Intents of other types are dropped, so a later call
        // cannot find them.
        for (Intent i = TestSupport.nextStarted(from); i != null; i = TestSupport.nextStarted(from)) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** All the texts under a view, joined by "|". */
    static String texts(View v) {
        // A TextView ends the recursion. For example, a group of two TextViews "A" and "B" gives
        // "A|B|".
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    static String text(View row, int id) {
        // The id must name a TextView under row, or the cast or the lookup fails.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs the looper with real time for a while (animations, worker threads). */
    static void settle(long ms) {
        // Wall-clock time is used, so real time passes while waitFor keeps running the looper.
        long end = System.currentTimeMillis() + ms;
        TestSupport.waitFor("time", () -> System.currentTimeMillis() >= end);
    }
}
