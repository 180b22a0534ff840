package com.ixneren.wrstudent;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixneren.wreaderkit.home.WRKWebActivity;
import com.ixneren.wreaderkit.wrkutils.ApiManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared by the tests and the start: the stub server, sign-in as the page does it, waiting on the looper. */
public final class TestSupport {

    private static StubServer server;

    private TestSupport() {
    }

    /** Starts the server once per JVM and points ApiManager's host fields (and nothing else) at it. */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start();
        }
        ApiManager.host = server.readerUrl();
        ApiManager.host_teache = server.teachingUrl();
        ApiManager.host_user = server.userCentreUrl();
        ApiManager.host_storage = server.storageUrl();
        return server;
    }

    public static String httpGet(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** What a local server answers (status 200) to a path. */
    public interface Answer {
        String to(String path) throws Exception;
    }

    /** Starts a server on this machine that answers every call as given; returns its URL. */
    public static String localServer(Answer answer) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            byte[] b;
            try {
                b = answer.to(x.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IOException(e);
            }
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        s.start();
        return "http://127.0.0.1:" + s.getAddress().getPort();
    }

    /** The user info the sign-in page gets from the server for this student. */
    public static String userInfo(String identifier) throws Exception {
        return httpGet(server().readerUrl() + ApiManager.API_USER + identifier);
    }

    /** Signs in on the web page's bridge, as the sign-in page does: registerService("userinfo"), then login. */
    public static void signIn(WRKWebActivity page, String identifier) throws Exception {
        page.webCore.registerService("userinfo", userInfo(identifier));
        page.webCore.login();
    }

    /** Opens the sign-in page and signs the student in; the main screen is then the next started activity. */
    public static void signIn(String identifier) throws Exception {
        ActivityController<com.ixneren.wrstudent.main.WRSWebActivity> c =
                Robolectric.buildActivity(com.ixneren.wrstudent.main.WRSWebActivity.class).setup();
        signIn(c.get(), identifier);
        c.pause().stop().destroy();
    }

    /** Runs the main looper (and real time, for worker threads) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the looper with the clock (the splash waits 3 s) and worker threads, for at most the given
     * rounds of 200 ms, until the activity (or the application) starts another; returns its intent or null.
     */
    public static Intent runUntilStarted(Activity from, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = nextStarted(from);
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** The next activity the given one (or the application) started, or null. */
    public static Intent nextStarted(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
