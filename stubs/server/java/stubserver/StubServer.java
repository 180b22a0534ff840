/*
 * Runs a JDK HttpServer on loopback at a free port, after loading the JSON data, substituting
 * "${storage}"/"${base}", resolving "@now±N" times and indexing it into maps. Each request becomes
 * a Req and is handled under the server's lock: route picks a service by path prefix, whose
 * handler checks method and token, reads or changes in-memory state (sessions, shelves, exams,
 * papers, page views, uploads) and returns a Reply. A thrown Fail becomes a JSON refusal with its
 * status, and any other exception a 500. Sign-in must come first, since it issues the tokens auth
 * checks.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server side: the reader service, the teaching service, the user centre,
 * the storage service and the tracking service that the app reaches through ApiManager's host
 * fields. It is a small working replacement, run in-process on 127.0.0.1 (free port) by the tests
 * and by the start. Its data is one file, stub-data.json (class path "/stub-data.json", else
 * stubs/data/stub-data.json under the working directory); every answer is computed from that data
 * and from what the app sent before.
 *
 * <h2>Base URLs: one port, one prefix per service</h2>
 * <pre>
 *   ApiManager.host         = baseUrl()             reader service (sign-in, search, shelves, events, books)
 *                                                   + "/rq" = tracking service (page views, update check)
 *   ApiManager.host_teache  = baseUrl() + TEACHING  ("/teachingservice")
 *   ApiManager.host_user    = baseUrl() + USER      ("/userservice")
 *   ApiManager.host_storage = baseUrl() + STORAGE   ("/storage"; the app appends "/storage/cover/{id}")
 * </pre>
 *
 * <h2>Calls (path after the service's base URL)</h2>
 * Every call carries the header IXNEREN_TOKEN with a token issued by the sign-in, else 401 (403 when
 * a path names another user), except: the sign-in itself, the update check (signed instead), and the
 * files a downloader fetches without headers (EPUB, cover PNG, APK, event page). Every answer carries
 * Access-Control-Allow-* headers and OPTIONS is answered: the app's web pages call from file://.
 * <pre>
 * reader   GET    /api/user/{identifier}            sign-in stand-in: {identifier,name,orgCode,regionCode,
 *                                                   profession,classes:{code,name},token,token_expire(ms)}
 *          GET    /api/query                        q, ff+fv (fields by " ", values by "/=/"), of, om, orgid,
 *                                                   f_jl, pg, ps, facet → {num_found,start,docs[,facets]}
 *          GET    /api/query/suggest?q=             ["title", ...] (prefix matches first)
 *          GET    /api/key?org_code=                [{key_id,keyword,org_code}]
 *          GET    /api/xueke/names                  ["语文", ...]
 *          GET    /api/user/{id}/reads|collects     ?pg&ps → {pg,page_count,collections:[{id,title,cover,read_progress:{process}}]}
 *          DELETE /api/user/{id}/reads|collects     ?books=a&books=b → {"code":1,"deleted":n}
 *          POST   /api/user/{id}/reads              body {"book_id","chapter_id","paragraph_id"} (raw JSON, or the
 *                                                   same in a DATA field / form fields) → {"code":1,"process"}
 *          GET    /api/activities                   ?org_code&region_code&pg&ps → {pg,page_count,activities}
 *          GET    /api/mine/activities              ?pg&ps, events the user takes part in
 *          GET    /book/{id}.epub                   the book as EPUB (no token), = the docs' download_url
 *          GET    /event/{id}                       the event's web page (no token; ?token= is accepted)
 * track    GET    /rq/api/statistics/activity/{id}/pv   page views, each call counts → "129" (text)
 *          POST   /rq/api/app/update                headers IXNEREN_SIGN = md5hex("/api/app/update" + exp),
 *                                                   IXNEREN_SIGN_EXP = exp (epoch s, not past); body (DATA)
 *                                                   {app_key,version_code,os,device} → {update:yes|no,
 *                                                   new_version_name,new_version_code,app_url,update_log}
 * teaching GET    /api/student/new_task             count of not-started, still open tasks → "2" (text)
 *          GET    /api/student/{uid}/tasks          ?get_state&pg&ps&state=NotDone|Done → TaskModel
 *          GET    /api/student/{uid}/task/{id}      one task, with owner
 *          GET    /api/task/{id}/student/{uid}/answer        saved answers (LTestModel with task_id, no owner)
 *          GET    /api/task/{id}/questions                   QuestionModel without answers
 *          POST|PUT /api/exam                       body LTestModel (raw JSON or DATA field), state Save|Commit;
 *                                                   POST creates the exam (409 if one exists), PUT changes it (404 if none)
 *          GET    /api/task/{id}/student/{uid}/check/answer  LTestModel with correct 1/0 computed
 *          GET    /api/task/{id}/questions_answers           QuestionModel with answers (after Commit or end)
 *          GET    /api/random_exam/{resource_id}    a new random paper from the book's questions
 *          POST   /api/random_exam                  body LTestModel {paper_id,questions} → {"code":1}
 *          GET    /api/random_exam?paper_id=        the paper's answers with correct computed
 *          GET    /api/random_exam/paper/{id}       the paper with answers (after it was submitted)
 * user     GET    /api/grades/hds                   [{name,category_codes}]
 *          GET    /api/score/task/{id}              stars = right answers in the user's committed exam → "3"
 * storage  GET    /storage/cover/{id}               PNG, one colour per book (or per "images" entry)
 *          POST   /api/upload                       multipart, part "file" (WRKUploadMgr.upload) → {"id","name","size"}
 *          GET    /apk/{name}                       the newest APK (any bytes)
 * </pre>
 */
public final class StubServer {

    public static final String TEACHING = "/teachingservice";
    public static final String USER = "/userservice";
    public static final String STORAGE = "/storage";
    public static final String TRACK = "/rq";
    public static final String TOKEN_HEADER = "IXNEREN_TOKEN";
    public static final String SIGN_HEADER = "IXNEREN_SIGN";
    public static final String SIGN_EXP_HEADER = "IXNEREN_SIGN_EXP";
    /** The apiPath the app signs for the update check (WRKHomeActivity), without the "/rq" prefix. */
    public static final String UPDATE_SIGN_PATH = "/api/app/update";
    static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final Random paperRandom = new Random();
    private long tokenLifetimeMs = 2 * 3600 * 1000L;

    // data, indexed
    private final JsonObject data;
    private final Map<Long, JsonObject> books = new LinkedHashMap<>();
    private final Map<Long, JsonObject> questions = new HashMap<>();
    private final Map<Integer, JsonObject> supplements = new HashMap<>();
    private final Map<Integer, JsonObject> tasks = new LinkedHashMap<>();
    private final Map<String, JsonObject> students = new LinkedHashMap<>();
    private final Map<String, JsonObject> teachers = new HashMap<>();
    private final Map<String, JsonObject> classes = new HashMap<>();
    private final Map<Integer, JsonObject> events = new LinkedHashMap<>();
    private final Map<String, String> subjectNames = new LinkedHashMap<>(); // code -> name

    // state
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, List<JsonObject>> reads = new HashMap<>();   // user -> progress, newest first
    private final Map<String, List<Long>> collects = new HashMap<>();      // user -> book ids
    private final List<JsonObject> exams = new ArrayList<>();
    private final Map<Integer, JsonObject> papers = new HashMap<>();
    private final Map<Integer, Integer> pageViews = new HashMap<>();
    private final Map<String, JsonObject> uploads = new HashMap<>();       // id -> what was uploaded (not the bytes)
    private int nextExamId = 9100, nextPaperId = 5001, nextReviewId = 7100, nextUploadId = 1;

    private record Session(String identifier, long expire) {}

    /** An answer to send. */
    record Reply(int status, String type, byte[] body) {
        static Reply json(JsonElement e) { return json(200, e); }
        static Reply json(int status, JsonElement e) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }
        static Reply text(Object o) { return new Reply(200, "text/plain; charset=utf-8", String.valueOf(o).getBytes(StandardCharsets.UTF_8)); }
    }

    /** A refusal: status and message, sent as {"code":0,"msg":...}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        Fail(int status, String msg) { super(msg); this.status = status; }
    }

    // ------------------------------------------------------------------ life cycle

    /** Loads the data, binds 127.0.0.1 on a free port and starts serving. */
    public static StubServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            return new StubServer(http, loadDataText());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StubServer(HttpServer http, String dataText) {
        this.http = http;
        this.base = "http://127.0.0.1:" + http.getAddress().getPort();
        String text = dataText.replace("${storage}", base + STORAGE).replace("${base}", base);
        this.data = resolveTimes(JsonParser.parseString(text), LocalDateTime.now()).getAsJsonObject();
        index();
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public String baseUrl() { return base; }
    public String readerUrl() { return base; }
    public String teachingUrl() { return base + TEACHING; }
    public String userCentreUrl() { return base + USER; }
    public String storageUrl() { return base + STORAGE; }
    public String trackUrl() { return base + TRACK; }

    /** Lifetime of the tokens issued from now on (default two hours). */
    public synchronized void setTokenLifetimeMillis(long ms) { tokenLifetimeMs = ms; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Runs the server alone until killed, printing where it listens. */
    public static void main(String[] args) throws InterruptedException {
        StubServer s = start();
        System.out.println("host=" + s.readerUrl() + "\nhost_teache=" + s.teachingUrl()
                + "\nhost_user=" + s.userCentreUrl() + "\nhost_storage=" + s.storageUrl());
        Thread.currentThread().join();
    }

    private static String loadDataText() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-data.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Path file = Path.of("stubs", "data", "stub-data.json");
        if (Files.exists(file)) return Files.readString(file);
        throw new IOException("stub-data.json is neither on the class path nor under stubs/data");
    }

    /** Turns "@now+5d", "@now-2h", "@now+30m" into "yyyy-MM-dd HH:mm", in place. */
    private static JsonElement resolveTimes(JsonElement e, LocalDateTime now) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(resolveTimes(en.getValue(), now));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolveTimes(a.get(i), now));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = Pattern.compile("@now([+-]\\d+)([dhm])").matcher(e.getAsString());
            if (m.matches()) {
                long n = Long.parseLong(m.group(1));
                LocalDateTime t = switch (m.group(2)) { case "d" -> now.plusDays(n); case "h" -> now.plusHours(n); default -> now.plusMinutes(n); };
                return new JsonPrimitive(t.format(MINUTES));
            }
        }
        return e;
    }

    private void index() {
        for (JsonElement e : data.getAsJsonArray("subjects")) subjectNames.put(str(e, "code"), str(e, "name"));
        for (JsonElement e : data.getAsJsonArray("books")) books.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("questions")) questions.put(e.getAsJsonObject().get("question_id").getAsLong(), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("supplements")) supplements.put(e.getAsJsonObject().get("supplement_id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("tasks")) tasks.put(e.getAsJsonObject().get("task_id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("teachers")) teachers.put(str(e, "identifier"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("classes")) classes.put(str(e, "code"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("events")) {
            JsonObject ev = e.getAsJsonObject();
            events.put(ev.get("id").getAsInt(), ev);
            pageViews.put(ev.get("id").getAsInt(), ev.has("pv") ? ev.get("pv").getAsInt() : 0);
        }
        for (JsonElement e : data.getAsJsonArray("students")) {
            JsonObject s = e.getAsJsonObject();
            String id = str(s, "identifier");
            students.put(id, s);
            List<JsonObject> r = new ArrayList<>();
            for (JsonElement p : s.getAsJsonArray("reads")) r.add(p.getAsJsonObject().deepCopy());
            reads.put(id, r);
            List<Long> c = new ArrayList<>();
            for (JsonElement b : s.getAsJsonArray("collects")) c.add(b.getAsLong());
            collects.put(id, c);
        }
        for (JsonElement e : data.getAsJsonArray("exams")) exams.add(e.getAsJsonObject().deepCopy());
    }

    // ------------------------------------------------------------------ HTTP plumbing

    /** One request, its query parameters (repeatable) and body. */
    static final class Req {
        final String method, path, contentType;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final HttpExchange ex;
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            path = ex.getRequestURI().getPath();
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            parseForm(ex.getRequestURI().getRawQuery(), query);
            body = ex.getRequestBody().readAllBytes();
        }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }
        String param(String name) { return param(name, null); }
        String param(String name, String dflt) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? dflt : v.get(0);
        }
        List<String> params(String name) { return query.getOrDefault(name, List.of()); }
        int intParam(String name, int dflt) {
            String v = param(name);
            if (v == null || v.isBlank()) return dflt;
            try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { throw new Fail(400, "bad number in " + name + ": " + v); }
        }
    }

    static void parseForm(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private void handle(HttpExchange ex) {
        Reply reply;
        try {
            Req r = new Req(ex);
            if (r.method.equals("OPTIONS")) {
                reply = new Reply(204, "text/plain", new byte[0]);    // CORS preflight of the web pages (file:// origin)
            } else {
                synchronized (this) {
                    reply = route(r);
                }
            }
        } catch (Fail f) {
            reply = Reply.json(f.status, obj("code", 0, "msg", f.getMessage()));
        } catch (Exception e) {
            reply = Reply.json(500, obj("code", 0, "msg", String.valueOf(e)));
        }
        try (ex) {
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
            ex.getResponseHeaders().set("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE, OPTIONS");
            ex.getResponseHeaders().set("Access-Control-Allow-Headers", TOKEN_HEADER + ", " + SIGN_HEADER + ", " + SIGN_EXP_HEADER + ", Content-Type");
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            if (reply.body().length > 0) ex.getResponseBody().write(reply.body());
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private Reply route(Req r) {
        String p = r.path;
        if (p.startsWith(TEACHING + "/")) return teaching(r, p.substring(TEACHING.length()));
        if (p.startsWith(USER + "/")) return userCentre(r, p.substring(USER.length()));
        if (p.startsWith(STORAGE + "/")) return storage(r, p.substring(STORAGE.length()));
        if (p.startsWith(TRACK + "/")) return track(r, p.substring(TRACK.length()));
        return reader(r, p);
    }

    /** Matches "/api/x/{}/y" style patterns ("*" = one segment); returns the captured segments or null. */
    static String[] match(String path, String pattern) {
        String[] a = path.split("/", -1), b = pattern.split("/", -1);
        if (a.length != b.length) return null;
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length; i++) {
            if (b[i].equals("*")) {
                if (a[i].isEmpty()) return null;
                out.add(a[i]);
            } else if (!b[i].equals(a[i])) {
                return null;
            }
        }
        return out.toArray(new String[0]);
    }

    private static void method(Req r, String... allowed) {
        for (String m : allowed) if (m.equals(r.method)) return;
        throw new Fail(405, r.method + " not allowed on " + r.path);
    }

    private static Fail notFound(Req r) { return new Fail(404, "no such path: " + r.path); }

    /** The signed-in user behind the request's token. */
    private String auth(Req r) {
        String token = r.header(TOKEN_HEADER);
        if (token == null || token.isBlank()) throw new Fail(401, "missing " + TOKEN_HEADER);
        Session s = sessions.get(token.trim());
        if (s == null) throw new Fail(401, "token not issued here");
        if (s.expire() < System.currentTimeMillis()) throw new Fail(401, "token expired");
        return s.identifier();
    }

    /** auth(), and the path's user must be the token's user. */
    private String authAs(Req r, String uid) {
        String who = auth(r);
        if (!who.equals(uid)) throw new Fail(403, "token belongs to " + who + ", not " + uid);
        return who;
    }

    /** The request body as JSON: raw JSON, or the JSON in a DATA field (multipart or form), or the form fields. */
    static JsonObject bodyJson(Req r) {
        String ct = r.contentType == null ? "" : r.contentType.toLowerCase(Locale.ROOT);
        String text = new String(r.body, StandardCharsets.UTF_8).trim();
        Map<String, List<String>> fields = new LinkedHashMap<>();
        if (ct.startsWith("multipart/")) {
            for (Part part : parts(r)) fields.computeIfAbsent(part.name(), x -> new ArrayList<>()).add(new String(part.bytes(), StandardCharsets.UTF_8));
        } else if (ct.startsWith("application/x-www-form-urlencoded") || (!text.startsWith("{") && text.contains("="))) {
            parseForm(text, fields);
        } else {
            return parseObject(text);
        }
        if (fields.containsKey("DATA")) return parseObject(fields.get("DATA").get(0));
        if (fields.size() == 1 && fields.containsKey("")) return parseObject(fields.get("").get(0));
        JsonObject o = new JsonObject();
        fields.forEach((k, v) -> o.addProperty(k, v.get(0)));
        return o;
    }

    /** One part of a multipart body. */
    record Part(String name, String filename, byte[] bytes) {}

    /** The parts of a multipart body, byte for byte. */
    static List<Part> parts(Req r) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType == null ? "" : r.contentType);
        if (!m.find()) throw new Fail(400, "multipart without boundary");
        byte[] b = r.body, delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<Part> out = new ArrayList<>();
        int at = indexOf(b, delim, 0);
        while (at >= 0) {
            int start = at + delim.length, next = indexOf(b, delim, start);
            if (next < 0) break;
            int sep = indexOf(b, blank, start);
            if (sep > 0 && sep < next) {
                String head = new String(b, start, sep - start, StandardCharsets.UTF_8);
                Matcher n = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                int end = next - 2 >= sep + 4 && b[next - 2] == '\r' && b[next - 1] == '\n' ? next - 2 : next;
                out.add(new Part(n.find() ? n.group(1) : "", f.find() ? f.group(1) : null, Arrays.copyOfRange(b, sep + 4, end)));
            }
            at = next;
        }
        return out;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static JsonObject parseObject(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // refused below
        }
        throw new Fail(400, "body is not a JSON object");
    }

    // ------------------------------------------------------------------ reader service

    private Reply reader(Req r, String p) {
        String[] m;
        if ((m = match(p, "/api/user/*")) != null) { method(r, "GET"); return signIn(m[0]); }
        if (p.equals("/api/query")) { method(r, "GET"); auth(r); return query(r); }
        if (p.equals("/api/query/suggest")) { method(r, "GET"); auth(r); return suggest(r.param("q", "")); }
        if (p.equals("/api/key")) { method(r, "GET"); return hotKeys(r, auth(r)); }
        if (p.equals("/api/xueke/names")) { method(r, "GET"); auth(r); return Reply.json(GSON.toJsonTree(subjectNames.values())); }
        if ((m = match(p, "/api/user/*/reads")) != null) return shelf(r, authAs(r, m[0]), true);
        if ((m = match(p, "/api/user/*/collects")) != null) return shelf(r, authAs(r, m[0]), false);
        if (p.equals("/api/activities")) { method(r, "GET"); return events(r, auth(r), false); }
        if (p.equals("/api/mine/activities")) { method(r, "GET"); return events(r, auth(r), true); }
        Matcher epub = Pattern.compile("/book/(\\d+)\\.epub").matcher(p);
        if (epub.matches()) {
            method(r, "GET");
            return new Reply(200, "application/epub+zip", StubFiles.epub(book(Long.parseLong(epub.group(1))), this::coverPng));
        }
        if ((m = match(p, "/event/*")) != null) { method(r, "GET"); return eventPage(m[0]); }
        throw notFound(r);
    }

    private Reply signIn(String identifier) {
        JsonObject s = students.get(identifier);
        if (s == null) throw new Fail(404, "no user " + identifier);
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = StubFiles.hex(b);
        long expire = System.currentTimeMillis() + tokenLifetimeMs;
        sessions.put(token, new Session(identifier, expire));
        JsonObject cls = classes.get(str(s, "class"));
        return Reply.json(obj("identifier", identifier, "name", str(s, "name"), "orgCode", str(s, "orgCode"),
                "regionCode", str(s, "regionCode"), "profession", str(s, "profession"),
                "classes", obj("code", str(cls, "code"), "name", str(cls, "name")),
                "token", token, "token_expire", expire));
    }

    private JsonObject book(long id) {
        JsonObject b = books.get(id);
        if (b == null) throw new Fail(404, "no book " + id);
        return b;
    }

    private String coverUrl(long bookId) { return base + STORAGE + "/storage/cover/" + bookId; }

    /** A book as a search document (the names the app's BookModel reads). */
    private JsonObject doc(JsonObject b) {
        long id = b.get("id").getAsLong();
        return obj("ukey", String.valueOf(id), "book_id", id, "string_title", str(b, "title"),
                "string_creator", str(b, "creator"), "string_publisher", str(b, "publisher"),
                "string_abstract", str(b, "abstract"), "string_publishdate", str(b, "publishdate"),
                "string_ISBN", str(b, "isbn"), "string_cover", coverUrl(id), "download_url", base + "/book/" + id + ".epub",
                "multivalued_k12xk", b.get("k12xk"), "multivalued_fenhao_nj", b.get("fenhao_nj"),
                "multivalued_ACJ", b.get("acj"), "multivalued_type", GSON.toJsonTree(List.of("BOOK")),
                "multivalued_config", GSON.toJsonTree(List.of("FORMAT:EPUB", "CHAPTERS:" + b.getAsJsonArray("chapters").size(),
                        "QUESTION:" + (b.getAsJsonArray("question_pool").isEmpty() ? 0 : 1))),
                "orgid", b.get("orgs"), "weight", b.get("weight"), "sort_createtime", str(b, "create_time"));
    }

    /** Does the document hold value under field (field matched as is, or with multivalued_/string_ before it)? */
    private boolean docHas(JsonObject doc, String field, String value) {
        String f = field.toLowerCase(Locale.ROOT);
        String v = value;
        if (f.endsWith("k12xk")) {           // the app filters by subject name; documents hold codes
            for (Map.Entry<String, String> s : subjectNames.entrySet()) if (s.getValue().equals(value)) v = s.getKey();
        }
        for (Map.Entry<String, JsonElement> en : doc.entrySet()) {
            String k = en.getKey().toLowerCase(Locale.ROOT);
            if (!k.equals(f) && !k.equals("multivalued_" + f) && !k.equals("string_" + f)) continue;
            JsonElement e = en.getValue();
            if (e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) if (x.getAsString().equalsIgnoreCase(v)) return true;
            } else if (e.isJsonPrimitive() && e.getAsString().equalsIgnoreCase(v)) {
                return true;
            }
        }
        return false;
    }

    private String searchText(JsonObject b, boolean fullText) {
        StringBuilder sb = new StringBuilder();
        for (String k : List.of("title", "creator", "publisher", "abstract")) sb.append(str(b, k)).append('\n');
        if (fullText) {
            for (JsonElement c : b.getAsJsonArray("chapters")) {
                sb.append(str(c, "title")).append('\n');
                for (JsonElement para : c.getAsJsonObject().getAsJsonArray("paragraphs")) sb.append(para.getAsString()).append('\n');
            }
        }
        return sb.toString().toLowerCase(Locale.ROOT);
    }

    private Reply query(Req r) {
        int ps = Math.max(0, r.intParam("ps", 10)), pg = Math.max(1, r.intParam("pg", 1));
        String q = r.param("q", "").trim().toLowerCase(Locale.ROOT);
        String fjl = r.param("f_jl", "").toLowerCase(Locale.ROOT);
        boolean fullText = fjl.contains("fulltext");
        Set<String> kinds = new HashSet<>();
        for (String k : fjl.split("\\|")) if (!k.isBlank() && !k.contains("fulltext")) kinds.add(k.trim());
        String ff = r.param("ff", "").trim(), fv = r.param("fv", "");
        String[] fields = ff.isEmpty() ? new String[0] : ff.split("\\s+");
        String[] values = ff.isEmpty() ? new String[0] : fv.split("/=/", -1);
        if (fields.length != values.length) throw new Fail(400, "ff names " + fields.length + " fields but fv holds " + values.length + " values");
        String org = r.param("orgid", "").trim();

        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject b : books.values()) {
            JsonObject d = doc(b);
            if (!org.isEmpty() && !b.getAsJsonArray("orgs").isEmpty() && !docHas(d, "orgid", org)) continue;
            if (!kinds.isEmpty() && !kinds.contains("book")) continue;      // every document here is a book
            boolean ok = true;
            for (int i = 0; i < fields.length && ok; i++) ok = docHas(d, fields[i], values[i]);
            String text = q.isEmpty() ? "" : searchText(b, fullText);
            for (String term : q.isEmpty() ? new String[0] : q.split("\\s+")) ok &= text.contains(term);
            if (ok) hits.add(d);
        }
        String of = r.param("of", "weight");
        Comparator<JsonObject> order = of.equals("sort_createtime")
                ? Comparator.comparing((JsonObject d) -> str(d, "sort_createtime"))
                : Comparator.comparingDouble((JsonObject d) -> d.has(of) && d.get(of).isJsonPrimitive() && d.get(of).getAsJsonPrimitive().isNumber() ? d.get(of).getAsDouble() : 0);
        hits.sort("asc".equalsIgnoreCase(r.param("om", "desc")) ? order : order.reversed());

        int start = (pg - 1) * ps;
        JsonObject out = obj("num_found", hits.size(), "start", start,
                "docs", GSON.toJsonTree(hits.subList(Math.min(start, hits.size()), Math.min(start + ps, hits.size()))));
        String facet = r.param("facet");
        if (facet != null && !facet.isBlank()) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            boolean subjects = facet.toLowerCase(Locale.ROOT).endsWith("k12xk");
            if (subjects) subjectNames.values().forEach(n -> counts.put(n, 0));
            for (JsonObject d : hits) {
                JsonElement vals = d.get(facet);
                if (vals == null || !vals.isJsonArray()) continue;
                for (JsonElement v : vals.getAsJsonArray()) {
                    String key = subjects ? subjectNames.getOrDefault(v.getAsString(), v.getAsString()) : v.getAsString();
                    counts.merge(key, 1, Integer::sum);
                }
            }
            JsonArray facets = new JsonArray();
            facets.add(obj("name", facet, "fields", GSON.toJsonTree(counts)));
            out.add("facets", facets);
        }
        return Reply.json(out);
    }

    private Reply suggest(String q) {
        String k = q.trim().toLowerCase(Locale.ROOT);
        Set<String> out = new LinkedHashSet<>();
        if (!k.isEmpty()) {
            for (JsonObject b : books.values()) if (str(b, "title").toLowerCase(Locale.ROOT).startsWith(k)) out.add(str(b, "title"));
            for (JsonObject b : books.values()) if (str(b, "title").toLowerCase(Locale.ROOT).contains(k)) out.add(str(b, "title"));
            for (JsonObject b : books.values()) if (str(b, "creator").toLowerCase(Locale.ROOT).contains(k)) out.add(str(b, "creator"));
        }
        return Reply.json(GSON.toJsonTree(new ArrayList<>(out).subList(0, Math.min(10, out.size()))));
    }

    private Reply hotKeys(Req r, String who) {
        String org = r.param("org_code", "").trim();
        if (org.isEmpty()) org = str(students.get(who), "orgCode");
        JsonArray out = new JsonArray();
        for (JsonElement k : data.getAsJsonArray("hot_keys")) if (str(k, "org_code").equals(org)) out.add(k.deepCopy());
        return Reply.json(out);
    }

    /** "已读67%" from the chapter's place in the book; chapter ids may come as "c2", "c2.xhtml" or "OEBPS/c2.xhtml". */
    private String process(JsonObject progress) {
        JsonObject b = books.get(progress.get("book_id").getAsLong());
        JsonArray chapters = b.getAsJsonArray("chapters");
        int i = chapterIndex(b, str(progress, "chapter_id"));
        return i < 0 ? "未读" : "已读" + (i + 1) * 100 / chapters.size() + "%";
    }

    private static int chapterIndex(JsonObject book, String chapterId) {
        String id = chapterId == null ? "" : chapterId.replaceAll("^.*/", "").replaceAll("\\.x?html?$", "");
        JsonArray chapters = book.getAsJsonArray("chapters");
        for (int i = 0; i < chapters.size(); i++) if (str(chapters.get(i), "id").equals(id)) return i;
        return -1;
    }

    private Reply shelf(Req r, String who, boolean isReads) {
        List<JsonObject> progress = reads.get(who);
        List<Long> collected = collects.get(who);
        switch (r.method) {
            case "GET" -> {
                List<Long> ids = new ArrayList<>();
                if (isReads) progress.forEach(p -> ids.add(p.get("book_id").getAsLong()));
                else ids.addAll(collected);
                int ps = Math.max(1, r.intParam("ps", 12)), pg = Math.max(1, r.intParam("pg", 1));
                JsonArray items = new JsonArray();
                for (Long id : page(ids, pg, ps)) {
                    JsonObject b = books.get(id);
                    JsonObject item = obj("id", id, "title", str(b, "title"), "cover", coverUrl(id));
                    progress.stream().filter(p -> p.get("book_id").getAsLong() == id).findFirst()
                            .ifPresent(p -> item.add("read_progress", obj("process", process(p), "chapter_id", str(p, "chapter_id"),
                                    "paragraph_id", str(p, "paragraph_id"))));
                    items.add(item);
                }
                return Reply.json(obj("pg", pg, "ps", ps, "page_count", pageCount(ids.size(), ps), "total", ids.size(), "collections", items));
            }
            case "DELETE" -> {
                List<String> gone = r.params("books");
                if (gone.isEmpty()) throw new Fail(400, "no books= given");
                Set<Long> ids = new HashSet<>();
                for (String g : gone) for (String one : g.split(",")) {
                    try { ids.add(Long.parseLong(one.trim())); } catch (NumberFormatException e) { throw new Fail(400, "bad book id " + one); }
                }
                int before = isReads ? progress.size() : collected.size();
                if (isReads) progress.removeIf(p -> ids.contains(p.get("book_id").getAsLong()));
                else collected.removeIf(ids::contains);
                return Reply.json(obj("code", 1, "deleted", before - (isReads ? progress.size() : collected.size())));
            }
            case "POST" -> {
                if (!isReads) throw new Fail(405, "POST is for reads only");
                JsonObject b = bodyJson(r);
                if (!b.has("book_id")) throw new Fail(400, "book_id missing");
                long bookId;
                try { bookId = b.get("book_id").getAsLong(); } catch (RuntimeException e) { throw new Fail(400, "bad book_id"); }
                JsonObject book = book(bookId);
                String chapter = b.has("chapter_id") ? str(b, "chapter_id") : str(b, "resource_id");
                int i = chapterIndex(book, chapter);
                if (i < 0) throw new Fail(400, "book " + bookId + " has no chapter " + chapter);
                JsonObject p = obj("book_id", bookId, "chapter_id", str(book.getAsJsonArray("chapters").get(i), "id"),
                        "paragraph_id", b.has("paragraph_id") ? str(b, "paragraph_id") : "");
                progress.removeIf(x -> x.get("book_id").getAsLong() == bookId);
                progress.add(0, p);
                return Reply.json(obj("code", 1, "process", process(p)));
            }
            default -> throw new Fail(405, r.method + " not allowed on " + r.path);
        }
    }

    private Reply events(Req r, String who, boolean mine) {
        String org = r.param("org_code", "").trim(), region = r.param("region_code", "").trim();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : events.values()) {
            boolean joined = GSON.fromJson(e.get("participants"), List.class).contains(who);
            if (mine) {
                if (!joined) continue;
            } else {
                if (!e.get("public").getAsBoolean()) continue;
                JsonArray orgs = e.getAsJsonArray("orgs");
                if (!orgs.isEmpty() && !orgs.contains(new JsonPrimitive(org))) continue;
                if (!str(e, "region").isEmpty() && !str(e, "region").equals(region)) continue;
            }
            int id = e.get("id").getAsInt();
            list.add(obj("id", id, "title", str(e, "title"),
                    "link", obj("mobile_logo", storageUrl() + "/storage/cover/" + str(e, "image"), "mobile_link", base + "/event/" + id),
                    "time", obj("start_time", str(e, "start_time"), "end_time", str(e, "end_time"))));
        }
        int ps = Math.max(1, r.intParam("ps", 10)), pg = Math.max(1, r.intParam("pg", 1));
        return Reply.json(obj("pg", pg, "page_count", pageCount(list.size(), ps), "total", list.size(), "activities", GSON.toJsonTree(page(list, pg, ps))));
    }

    private Reply eventPage(String id) {
        JsonObject e;
        try { e = events.get(Integer.parseInt(id)); } catch (NumberFormatException x) { e = null; }
        if (e == null) throw new Fail(404, "no event " + id);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + StubFiles.xml(str(e, "title")) + "</title></head><body><h1>"
                + StubFiles.xml(str(e, "title")) + "</h1><p>" + StubFiles.xml(str(e, "description")) + "</p><p>截止：" + str(e, "end_time") + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ tracking service

    private Reply track(Req r, String p) {
        String[] m;
        if ((m = match(p, "/api/statistics/activity/*/pv")) != null) {
            method(r, "GET");
            auth(r);
            Integer id;
            try { id = Integer.valueOf(m[0]); } catch (NumberFormatException e) { id = null; }
            if (id == null || !events.containsKey(id)) throw new Fail(404, "no event " + m[0]);
            return Reply.text(pageViews.merge(id, 1, Integer::sum));
        }
        if (p.equals(UPDATE_SIGN_PATH)) {
            method(r, "POST");
            checkSign(r, UPDATE_SIGN_PATH);
            JsonObject b = bodyJson(r);
            if (!b.has("version_code")) throw new Fail(400, "version_code missing");
            int code;
            try { code = b.get("version_code").getAsInt(); } catch (RuntimeException e) { throw new Fail(400, "bad version_code"); }
            JsonObject v = data.getAsJsonObject("app_version");
            boolean sameOs = !b.has("os") || str(b, "os").equalsIgnoreCase(str(v, "os"));
            boolean newer = sameOs && code < v.get("version_code").getAsInt();
            return Reply.json(obj("update", newer ? "yes" : "no", "new_version_name", str(v, "version_name"),
                    "new_version_code", v.get("version_code"), "app_url", storageUrl() + "/apk/" + str(v, "apk"),
                    "update_log", GSON.toJson(v.get("update_log"))));
        }
        throw notFound(r);
    }

    private static void checkSign(Req r, String apiPath) {
        String sign = r.header(SIGN_HEADER), exp = r.header(SIGN_EXP_HEADER);
        if (sign == null || exp == null) throw new Fail(401, "missing " + SIGN_HEADER + " / " + SIGN_EXP_HEADER);
        long expSeconds;
        try { expSeconds = Long.parseLong(exp.trim()); } catch (NumberFormatException e) { throw new Fail(401, "bad " + SIGN_EXP_HEADER); }
        if (!StubFiles.md5Hex(apiPath + exp.trim()).equalsIgnoreCase(sign.trim())) throw new Fail(401, "wrong sign");
        if (expSeconds * 1000 < System.currentTimeMillis()) throw new Fail(403, "sign expired");
    }

    // ------------------------------------------------------------------ user centre

    private Reply userCentre(Req r, String p) {
        String[] m;
        if (p.equals("/api/grades/hds")) { method(r, "GET"); auth(r); return Reply.json(data.getAsJsonArray("grades").deepCopy()); }
        if ((m = match(p, "/api/score/task/*")) != null) {
            method(r, "GET");
            String who = auth(r);
            JsonObject exam = exam(visibleTask(who, m[0]).get("task_id").getAsInt(), who);
            int stars = 0;
            if (exam != null && "Commit".equals(str(exam, "state"))) {
                for (JsonElement a : exam.getAsJsonArray("questions")) stars += correct(a.getAsJsonObject());
            }
            return Reply.text(stars);
        }
        throw notFound(r);
    }

    // ------------------------------------------------------------------ storage service

    private Reply storage(Req r, String p) {
        String[] m;
        if ((m = match(p, "/storage/cover/*")) != null) { method(r, "GET"); return new Reply(200, "image/png", coverPng(m[0])); }
        if (p.equals("/api/upload")) {
            method(r, "POST");
            String who = auth(r);
            if (r.contentType == null || !r.contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) throw new Fail(400, "upload wants multipart/form-data");
            Part file = parts(r).stream().filter(x -> x.name().equals("file")).findFirst().orElseThrow(() -> new Fail(400, "no part named file"));
            String id = "res-" + nextUploadId++;
            uploads.put(id, obj("id", id, "user_id", who, "name", file.filename() == null ? "" : file.filename(), "size", file.bytes().length));
            return Reply.json(uploads.get(id));
        }
        if ((m = match(p, "/apk/*")) != null) {
            method(r, "GET");
            JsonObject v = data.getAsJsonObject("app_version");
            if (!m[0].equals(str(v, "apk"))) throw new Fail(404, "no such apk " + m[0]);
            return new Reply(200, "application/vnd.android.package-archive", StubFiles.apk(str(v, "version_name"), v.get("version_code").getAsInt()));
        }
        throw notFound(r);
    }

    private byte[] coverPng(String id) {
        String color = null;
        try { JsonObject b = books.get(Long.parseLong(id)); if (b != null) color = str(b, "color"); } catch (NumberFormatException ignored) { /* not a book */ }
        JsonObject images = data.getAsJsonObject("images");
        if (color == null && images.has(id)) color = images.get(id).getAsString();
        if (color == null) throw new Fail(404, "no image " + id);
        return StubFiles.png(Integer.parseInt(color.substring(1), 16));
    }

    // ------------------------------------------------------------------ teaching service

    private Reply teaching(Req r, String p) {
        String[] m;
        if (p.equals("/api/student/new_task")) { method(r, "GET"); return Reply.text(newTasks(auth(r))); }
        if ((m = match(p, "/api/student/*/tasks")) != null) { method(r, "GET"); return taskList(r, authAs(r, m[0])); }
        if ((m = match(p, "/api/student/*/task/*")) != null) {
            method(r, "GET");
            String who = authAs(r, m[0]);
            return Reply.json(taskBean(visibleTask(who, m[1]), who, true));
        }
        if ((m = match(p, "/api/task/*/student/*/answer")) != null) {
            method(r, "GET");
            String who = authAs(r, m[1]);
            return Reply.json(answers(visibleTask(who, m[0]), who, false));
        }
        if ((m = match(p, "/api/task/*/student/*/check/answer")) != null) {
            method(r, "GET");
            String who = authAs(r, m[1]);
            return Reply.json(answers(visibleTask(who, m[0]), who, true));
        }
        if ((m = match(p, "/api/task/*/questions")) != null) {
            method(r, "GET");
            JsonObject t = visibleTask(auth(r), m[0]);
            return Reply.json(questionModel(longs(t.getAsJsonArray("questions")), ints(t.getAsJsonArray("supplements")), false, null));
        }
        if ((m = match(p, "/api/task/*/questions_answers")) != null) {
            method(r, "GET");
            String who = auth(r);
            JsonObject t = visibleTask(who, m[0]);
            JsonObject exam = exam(t.get("task_id").getAsInt(), who);
            boolean ended = LocalDateTime.parse(str(t, "end_time"), MINUTES).isBefore(LocalDateTime.now());
            if (!ended && (exam == null || !"Commit".equals(str(exam, "state")))) throw new Fail(403, "answers are shown after the exam is committed");
            return Reply.json(questionModel(longs(t.getAsJsonArray("questions")), ints(t.getAsJsonArray("supplements")), true, null));
        }
        if (p.equals("/api/exam")) { method(r, "POST", "PUT"); return submitExam(r, auth(r)); }
        if (p.equals("/api/random_exam")) {
            method(r, "GET", "POST");
            String who = auth(r);
            return r.method.equals("POST") ? submitPaper(r, who) : paperResult(r, who);
        }
        if ((m = match(p, "/api/random_exam/paper/*")) != null) {
            method(r, "GET");
            JsonObject paper = paper(auth(r), m[0]);
            if (!paper.has("answers")) throw new Fail(403, "the paper's answers are shown after it was submitted");
            return Reply.json(questionModel(longs(paper.getAsJsonArray("questions")), List.of(), true, paper.get("paper_id").getAsInt()));
        }
        if ((m = match(p, "/api/random_exam/*")) != null) { method(r, "GET"); return newPaper(auth(r), m[0]); }
        throw notFound(r);
    }

    private JsonObject visibleTask(String who, String taskId) {
        JsonObject t;
        try { t = tasks.get(Integer.parseInt(taskId)); } catch (NumberFormatException e) { t = null; }
        String cls = str(students.get(who), "class");
        if (t == null || !t.getAsJsonArray("classes").contains(new JsonPrimitive(cls))) throw new Fail(404, "no task " + taskId + " for " + who);
        return t;
    }

    private JsonObject exam(int taskId, String who) {
        for (JsonObject e : exams) if (e.get("task_id").getAsInt() == taskId && str(e, "user_id").equals(who)) return e;
        return null;
    }

    private String studentState(JsonObject task, String who) {
        JsonObject e = exam(task.get("task_id").getAsInt(), who);
        return e == null ? "NotStart" : "Commit".equals(str(e, "state")) ? "Done" : "Doing";
    }

    private int newTasks(String who) {
        int n = 0;
        String cls = str(students.get(who), "class");
        for (JsonObject t : tasks.values()) {
            if (t.getAsJsonArray("classes").contains(new JsonPrimitive(cls)) && studentState(t, who).equals("NotStart")
                    && LocalDateTime.parse(str(t, "end_time"), MINUTES).isAfter(LocalDateTime.now())) n++;
        }
        return n;
    }

    private JsonObject taskBean(JsonObject t, String who, boolean withState) {
        int id = t.get("task_id").getAsInt();
        JsonObject teacher = teachers.get(str(t, "teacher"));
        JsonObject cls = classes.get(str(students.get(who), "class"));
        int done = t.has("others_done") ? t.get("others_done").getAsInt() : 0;
        for (JsonObject s : students.values()) {
            if (str(s, "class").equals(str(cls, "code")) && "Done".equals(studentState(t, str(s, "identifier")))) done++;
        }
        int size = Math.max(1, cls.get("size").getAsInt());
        long resource = t.get("resource_id").getAsLong();
        JsonArray resources = new JsonArray();
        resources.add(obj("resource_id", resource, "resource_name", str(book(resource), "title")));
        JsonObject bean = obj("task_id", id, "task_title", str(t, "task_title"), "description", str(t, "description"),
                "create_time", str(t, "create_time"), "responsibility_teacher_name", str(teacher, "name"),
                "time", obj("start_time", str(t, "start_time"), "end_time", str(t, "end_time")),
                "classes_state", obj("complete_count", done, "degree", Math.min(100, done * 100 / size) + "%"),
                "resources", resources,
                "owner", obj("teacher", obj("teacher_identifier", str(teacher, "identifier"), "teacher_name", str(teacher, "name"))));
        if (withState) bean.addProperty("student_task_state", studentState(t, who));
        return bean;
    }

    private Reply taskList(Req r, String who) {
        String state = r.param("state", "");
        String cls = str(students.get(who), "class");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : tasks.values()) {
            if (!t.getAsJsonArray("classes").contains(new JsonPrimitive(cls))) continue;
            boolean done = studentState(t, who).equals("Done");
            if (state.equals("Done") && !done || state.equals("NotDone") && done) continue;
            list.add(t);
        }
        list.sort(Comparator.comparing((JsonObject t) -> str(t, "create_time")).reversed());
        int ps = Math.max(1, r.intParam("ps", 10)), pg = Math.max(1, r.intParam("pg", 1));
        boolean withState = "true".equalsIgnoreCase(r.param("get_state", "false"));
        JsonArray out = new JsonArray();
        for (JsonObject t : page(list, pg, ps)) out.add(taskBean(t, who, withState));
        return Reply.json(obj("pg", pg, "ps", ps, "page_count", pageCount(list.size(), ps), "total", list.size(), "tasks", out));
    }

    /** The saved answers of a task (LTestModel, with task_id and without owner); correct 1/0 when checking. */
    private JsonObject answers(JsonObject t, String who, boolean check) {
        JsonObject e = exam(t.get("task_id").getAsInt(), who);
        JsonObject out = obj("task_id", t.get("task_id").getAsInt(), "resource_id", t.get("resource_id").getAsLong());
        JsonArray qs = new JsonArray(), ss = new JsonArray();
        if (e != null) {
            out.addProperty("exam_id", e.get("exam_id").getAsInt());
            for (String k : List.of("state", "start_time", "end_time")) if (e.has(k)) out.add(k, e.get(k));
            for (JsonElement a : e.getAsJsonArray("questions")) {
                JsonObject q = a.getAsJsonObject().deepCopy();
                if (check) q.addProperty("correct", correct(q));
                qs.add(q);
            }
            for (JsonElement s : e.getAsJsonArray("supplements")) ss.add(s.deepCopy());
        }
        out.add("questions", qs);
        out.add("supplements", ss);
        return out;
    }

    private Reply submitExam(Req r, String who) {
        JsonObject b = bodyJson(r);
        if (!b.has("task_id")) throw new Fail(400, "task_id missing");
        JsonObject t = visibleTask(who, str(b, "task_id"));
        int taskId = t.get("task_id").getAsInt();
        String state = str(b, "state");
        if (!state.equals("Save") && !state.equals("Commit")) throw new Fail(400, "state must be Save or Commit, not '" + state + "'");
        if (b.has("owner") && b.get("owner").isJsonObject() && b.getAsJsonObject("owner").has("user_id")
                && !str(b.getAsJsonObject("owner"), "user_id").equals(who)) throw new Fail(403, "owner.user_id is not the token's user");
        JsonObject e = exam(taskId, who);
        if (b.has("exam_id") && (e == null || e.get("exam_id").getAsInt() != b.get("exam_id").getAsInt())) {
            throw new Fail(404, "no exam " + str(b, "exam_id") + " of " + who + " for task " + taskId);
        }
        if (e != null && "Commit".equals(str(e, "state"))) throw new Fail(409, "task " + taskId + " was committed already");
        if (e != null && r.method.equals("POST")) throw new Fail(409, "exam " + e.get("exam_id") + " exists: PUT to change it");
        if (e == null && r.method.equals("PUT")) throw new Fail(404, "no exam of " + who + " for task " + taskId + ": POST first");
        if (e == null) {
            e = obj("exam_id", nextExamId++, "task_id", taskId, "user_id", who, "resource_id", t.get("resource_id").getAsLong(),
                    "questions", new JsonArray(), "supplements", new JsonArray());
            exams.add(e);
        }
        e.addProperty("state", state);
        if (!e.has("start_time") && b.has("start_time")) e.add("start_time", b.get("start_time"));
        if (b.has("end_time")) e.add("end_time", b.get("end_time"));
        if (b.has("owner")) e.add("owner", b.get("owner"));
        mergeAnswers(e.getAsJsonArray("questions"), b.getAsJsonArray("questions"), "question_id", longs(t.getAsJsonArray("questions")));
        Set<Long> suppIds = new HashSet<>();
        for (Integer i : ints(t.getAsJsonArray("supplements"))) suppIds.add(i.longValue());
        mergeAnswers(e.getAsJsonArray("supplements"), b.getAsJsonArray("supplements"), "supplement_id", suppIds);
        for (JsonElement s : e.getAsJsonArray("supplements")) {
            JsonObject so = s.getAsJsonObject();
            boolean review = so.has("review") && so.get("review").getAsBoolean();
            if (review && (!so.has("review_id") || so.get("review_id").getAsInt() < 0)) so.addProperty("review_id", nextReviewId++);
            if (!review) so.remove("review_id");
        }
        return Reply.json(obj("code", 1, "exam_id", e.get("exam_id").getAsInt(), "state", state));
    }

    /** Puts each sent answer whose id belongs to the paper into stored, replacing the older answer with that id. */
    private static void mergeAnswers(JsonArray stored, JsonArray sent, String idKey, java.util.Collection<Long> allowed) {
        if (sent == null) return;
        for (JsonElement x : sent) {
            if (!x.isJsonObject() || !x.getAsJsonObject().has(idKey)) throw new Fail(400, "an answer without " + idKey);
            JsonObject a = x.getAsJsonObject();
            long id = a.get(idKey).getAsLong();
            if (!allowed.contains(id)) throw new Fail(400, idKey + " " + id + " is not in this paper");
            JsonObject keep = new JsonObject();
            for (String k : List.of(idKey, "answer", "subjective", "review", "review_id")) if (a.has(k) && !a.get(k).isJsonNull()) keep.add(k, a.get(k));
            for (int i = 0; i < stored.size(); i++) {
                JsonObject old = stored.get(i).getAsJsonObject();
                if (old.get(idKey).getAsLong() == id) {
                    if (old.has("review_id") && !keep.has("review_id")) keep.add("review_id", old.get("review_id"));
                    if (old.has("teacher_judgment")) keep.add("teacher_judgment", old.get("teacher_judgment"));
                    stored.remove(i);
                    break;
                }
            }
            stored.add(keep);
        }
    }

    /** 1 when the stored answer {question_id, answer} matches the question's correct answer, else 0. */
    int correct(JsonObject answer) {
        JsonObject q = questions.get(answer.get("question_id").getAsLong());
        if (q == null || !answer.has("answer") || answer.get("answer").isJsonNull()) return 0;
        String given = answer.get("answer").getAsString().trim();
        String right = q.getAsJsonObject("stem").get("answer").getAsString().trim();
        switch (q.getAsJsonObject("type").get("type").getAsInt()) {
            case 1: // letters joined by ";", any order
                return new HashSet<>(List.of(given.toUpperCase(Locale.ROOT).split("\\s*;\\s*")))
                        .equals(new HashSet<>(List.of(right.toUpperCase(Locale.ROOT).split("\\s*;\\s*")))) ? 1 : 0;
            case 3: // JSON arrays of blanks, compared in order, trimmed
                try {
                    JsonArray g = JsonParser.parseString(given).getAsJsonArray(), w = JsonParser.parseString(right).getAsJsonArray();
                    if (g.size() != w.size()) return 0;
                    for (int i = 0; i < g.size(); i++) if (!g.get(i).getAsString().trim().equalsIgnoreCase(w.get(i).getAsString().trim())) return 0;
                    return 1;
                } catch (RuntimeException e) {
                    return given.equals(right) ? 1 : 0;
                }
            case 7: // [{"A":"b"}, ...]: the same pairs, whichever side each line started from
                return pairs(given) != null && pairs(given).equals(pairs(right)) ? 1 : 0;
            default: // 0 single choice, 2 judge, 6 sort: the same text
                return given.equalsIgnoreCase(right) ? 1 : 0;
        }
    }

    private static Set<String> pairs(String json) {
        try {
            Set<String> out = new HashSet<>();
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                    String a = en.getKey().trim(), b = en.getValue().getAsString().trim();
                    out.add(Character.isUpperCase(a.charAt(0)) ? a + "-" + b : b + "-" + a);
                }
            }
            return out;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** QuestionModel: objectives (types 0,1,2,6,7), subjectives (type 3), supplements; answers and answer points only if asked. */
    private JsonObject questionModel(List<Long> qids, List<Integer> sids, boolean withAnswers, Integer paperId) {
        JsonArray objectives = new JsonArray(), subjectives = new JsonArray(), supps = new JsonArray();
        for (Long id : qids) {
            JsonObject q = questions.get(id).deepCopy();
            if (!withAnswers) {
                q.getAsJsonObject("stem").remove("answer");
                q.getAsJsonObject("stem").remove("answer_point");
            }
            (q.getAsJsonObject("type").get("type").getAsInt() == 3 ? subjectives : objectives).add(q);
        }
        for (Integer id : sids) supps.add(supplements.get(id).deepCopy());
        JsonObject out = new JsonObject();
        if (paperId != null) out.addProperty("paper_id", paperId);
        out.add("objectives", objectives);
        out.add("subjectives", subjectives);
        out.add("supplements", supps);
        return out;
    }

    private Reply newPaper(String who, String resourceId) {
        long rid;
        try { rid = Long.parseLong(resourceId); } catch (NumberFormatException e) { throw new Fail(404, "no resource " + resourceId); }
        List<Long> pool = longs(book(rid).getAsJsonArray("question_pool"));
        Collections.shuffle(pool, paperRandom);
        List<Long> picked = new ArrayList<>(pool.subList(0, Math.min(5, pool.size())));
        int id = nextPaperId++;
        papers.put(id, obj("paper_id", id, "resource_id", rid, "user_id", who, "questions", GSON.toJsonTree(picked)));
        return Reply.json(questionModel(picked, List.of(), false, id));
    }

    private JsonObject paper(String who, String paperId) {
        JsonObject p;
        try { p = papers.get(Integer.parseInt(paperId.trim())); } catch (NumberFormatException e) { p = null; }
        if (p == null) throw new Fail(404, "no paper " + paperId);
        if (!str(p, "user_id").equals(who)) throw new Fail(403, "paper " + paperId + " belongs to another user");
        return p;
    }

    private Reply submitPaper(Req r, String who) {
        JsonObject b = bodyJson(r);
        if (!b.has("paper_id")) throw new Fail(400, "paper_id missing");
        JsonObject p = paper(who, str(b, "paper_id"));
        if (p.has("answers")) throw new Fail(409, "paper " + str(b, "paper_id") + " was submitted already");
        JsonArray answers = new JsonArray();
        mergeAnswers(answers, b.getAsJsonArray("questions"), "question_id", longs(p.getAsJsonArray("questions")));
        p.add("answers", answers);
        for (String k : List.of("start_time", "end_time")) if (b.has(k)) p.add(k, b.get(k));
        return Reply.json(obj("code", 1, "paper_id", p.get("paper_id").getAsInt()));
    }

    private Reply paperResult(Req r, String who) {
        String id = r.param("paper_id");
        if (id == null || id.isBlank()) throw new Fail(400, "paper_id missing");
        JsonObject p = paper(who, id);
        JsonArray qs = new JsonArray();
        if (p.has("answers")) {
            for (JsonElement a : p.getAsJsonArray("answers")) {
                JsonObject q = a.getAsJsonObject().deepCopy();
                q.addProperty("correct", correct(q));
                qs.add(q);
            }
        }
        JsonObject out = obj("paper_id", p.get("paper_id").getAsInt(), "resource_id", p.get("resource_id").getAsLong(),
                "state", p.has("answers") ? "Commit" : "NotStart", "questions", qs, "supplements", new JsonArray());
        for (String k : List.of("start_time", "end_time")) if (p.has(k)) out.add(k, p.get(k));
        return Reply.json(out);
    }

    // ------------------------------------------------------------------ small helpers

    static String str(JsonElement o, String key) {
        if (o == null || !o.isJsonObject()) return "";
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement j ? j : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static List<Long> longs(JsonArray a) {
        List<Long> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsLong());
        return out;
    }

    static List<Integer> ints(JsonArray a) {
        List<Integer> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsInt());
        return out;
    }

    static <T> List<T> page(List<T> all, int pg, int ps) {
        int from = Math.min((pg - 1) * ps, all.size());
        return all.subList(from, Math.min(from + ps, all.size()));
    }

    /** At least 1, so that an empty list's first page is also its last (the app stops when pg == page_count). */
    static int pageCount(int n, int ps) { return Math.max(1, (n + ps - 1) / ps); }
}
