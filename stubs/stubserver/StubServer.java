/*
 * Stands for the app's backend server: a small working replacement that runs on this machine and answers the API
 * the client in cecommon/server uses (UserV2, MessageV2, VipV2, BodyShow, ClientConfig, and the order-status script
 * v2.php of the fixed payment host). It also takes the uploads its upload tokens name (PUT /upload/<token>), serves
 * the stored files back (/obj/<md5>.<ext>, thumbnails at /thumb/...), the chat emoji images (/emoji/<name>.png)
 * and the terms page (/terms.html).
 * Plain JDK HttpServer behind a small relay that mends request lines (see relay()), loopback only.
 * All state is kept in memory: users, cookie sessions, profiles, photos and uploaded files, messages with one global
 * increasing id, heart-moves, say-hi, visits, body shows and loves, reports, VIP times, search filters; every reply
 * is computed from it.
 * The session is the cookie SID set by Login2 and Register. Errors: an HTTP 4xx status with a JSON string literal
 * body (e.g. "not logged in"), which never parses as the object or list the client expects.
 * VIP is never granted by the server (purchases are not verified, order status answers unpaid); only a test may set
 * it with setVipLevelForTest.
 */
package stubserver;

import asian.naughtydate.cecommon.data.CodedValue;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.CoreEnums.CloudObjectType;
import asian.naughtydate.cecommon.data.CoreEnums.MessageBehaviorType;
import asian.naughtydate.cecommon.data.CoreEnums.MessageContentType;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

/**
 * Each client connection comes in on the front socket and is relayed to the inner HttpServer,
 * whose handle runs dispatch while holding this object's lock, so requests read and change the
 * shared in-memory state one at a time. A Fail becomes its own status and message, and any other
 * RuntimeException becomes a 500. File paths are answered directly; any other path becomes a Req
 * holding the query and form pairs and the SID cookie's user, which api then routes. Only the
 * routes in api's first switch work without a session, and the others answer 401, or 404 for an
 * unknown controller. A stored file is used only after GetObjectUploadToken, a PUT with a matching
 * MD5, and the owner and kind checks in uploaded.
 */
public class StubServer implements HttpHandler {

    /** Wire format of every date, both ways. */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    static final String COOKIE = "SID";
    static final String GREETING = "Hi, nice to meet you!";
    static final int PAGE_SIZE = 20;
    static final int FREE_REPLIES_FOR_RATING = 3;
    static final int THUMB_SIZE = 200;
    /** Profile texts, by their JSON names; "" while unset. */
    static final String[] TEXT_FIELDS = {"Name", "Constellation", "HeightFt", "BodyType", "Description", "Language",
            "Ethnicity", "Drinking", "HairColor", "EyeColor", "Naken", "Faith", "Education", "Income", "Work", "Smoking",
            "Questions", "QuestionContent", "Area", "Recording", "IconUrl", "BigIconUrl"};
    /** The TEXT_FIELDS only uploads or the province set; SetProfile may not write them as text. */
    static final List<String> NOT_SETTABLE = java.util.Arrays.asList("Area", "Recording", "IconUrl", "BigIconUrl");

    private static volatile StubServer current;

    private final HttpServer http;
    /** The port the client calls; see relay(). */
    private final ServerSocket front;
    private final ExecutorService executor;
    private final Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
    private final SecureRandom random = new SecureRandom();
    private boolean verbose;

    // The state; package-private, so a test in package stubserver can assert on what the server holds.
    final Map<Long, User> users = new LinkedHashMap<Long, User>();
    final Map<String, Long> sessions = new HashMap<String, Long>();
    final List<Msg> messages = new ArrayList<Msg>();
    final List<Show> shows = new ArrayList<Show>();
    final Map<String, Upload> uploads = new HashMap<String, Upload>();
    final Map<String, Obj> objects = new HashMap<String, Obj>();
    /** reporter, reported user, reason. */
    final List<long[]> reports = new ArrayList<long[]>();
    final List<String> buyFailures = new ArrayList<String>();
    final List<String> purchaseAttempts = new ArrayList<String>();
    final List<String> orderQueries = new ArrayList<String>();
    /** Id 1 stays free for the system account the client treats apart. */
    private long nextUserId = 10001;
    private long nextMessageId = 1;
    private long nextShowId = 1;
    private long nextPhotoId = 1;

    static class User {
        long id;
        String password;
        int gender;
        int age;
        Date birthday;
        Date lastActive = new Date();
        int height;
        int weight;
        String areaKey = "";
        final Map<String, String> text = new HashMap<String, String>();
        List<String> labels = new ArrayList<String>();
        final List<Photo> photos = new ArrayList<Photo>();
        /** VipLevel value -> end of that level. */
        final Map<Integer, Date> vipUntil = new HashMap<Integer, Date>();
        /** Search filter: an area Key, "" for all. */
        String province = "";
        List<Long> lastRecommended;
        boolean batchHiDone;
        final Set<Long> heartMoved = new HashSet<Long>();
        final Set<Long> saidHi = new HashSet<Long>();
        final Set<Long> invitedToRecord = new HashSet<Long>();
        boolean alertPending = true;
        int freeReplies;

        String text(String field) {
            String v = text.get(field);
            return v == null ? "" : v;
        }
    }

    static class Photo {
        long id;
        String url;
    }

    static class Show {
        long id;
        long userId;
        String content;
        String photoUrl;
        String recordingUrl;
        Date time = new Date();
        final Set<Long> loves = new HashSet<Long>();
    }

    static class Msg {
        long id;
        long from;
        long to;
        int behavior;
        int contentType;
        String content;
        Date time = new Date();
    }

    static class Upload {
        long owner;
        String md5;
        String name;
        int type;
    }

    static class Obj {
        byte[] bytes;
        String mime;
        byte[] thumb;
        final Set<Long> owners = new HashSet<Long>();
    }

    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class Reply {
        final int status;
        final byte[] body;
        final String type;

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    /** One API call: its route "Controller/Action", the query and form pairs merged, the session user. */
    static class Req {
        String route;
        String base;
        final List<String[]> params = new ArrayList<String[]>();
        User user;

        List<String> all(String key) {
            List<String> values = new ArrayList<String>();
            for (String[] p : params) {
                if (p[0].equalsIgnoreCase(key)) {
                    values.add(p[1]);
                }
            }
            return values;
        }

        String opt(String key) {
            List<String> values = all(key);
            return values.isEmpty() ? null : values.get(0);
        }

        String str(String key) {
            String v = opt(key);
            if (v == null) {
                throw new Fail(400, "missing parameter " + key);
            }
            return v;
        }

        long lng(String key) {
            return parseLong(str(key), key);
        }

        int integer(String key) {
            long v = lng(key);
            if (v != (int) v) {
                throw new Fail(400, "parameter " + key + " out of range");
            }
            return (int) v;
        }

        int integer(String key, int fallback) {
            return opt(key) == null || opt(key).isEmpty() ? fallback : integer(key);
        }
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 50);
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", this);
    }

    /** Starts a server on 127.0.0.1:port. */
    public static StubServer start(int port) {
        try {
            final StubServer server = new StubServer(port);
            server.http.start();
            server.executor.execute(new Runnable() {
                @Override
                public void run() {
                    server.acceptLoop();
                }
            });
            current = server;
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        http.stop(0);
        executor.shutdownNow();
        if (current == this) {
            current = null;
        }
    }

    /** Runs until killed: port from args[0], default 80 (the client sends no port). */
    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        server.verbose = true;
        System.out.println("stub server listening on http://127.0.0.1:" + server.front.getLocalPort() + "/");
    }

    /**
     * Test-only: the one way to give a user a VIP level, for the given number of days from now (0 or less ends it).
     * Acts on the server started last.
     */
    public static void setVipLevelForTest(long userId, CoreEnums.VipLevel level, int days) {
        StubServer server = current;
        synchronized (server) {
            User u = server.users.get(userId);
            if (u == null) {
                throw new IllegalArgumentException("no user " + userId);
            }
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, days);
            u.vipUntil.put(level.val(), c.getTime());
        }
    }

    // ---------------------------------------------------------------- transport

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                final Socket client = front.accept();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        relay(client);
                    }
                });
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /**
     * The JDK server refuses a request target holding { } | \ ^ ` (java.net.URI rejects them), and OkHttp 2 sends
     * them unencoded in query values (chat texts like "^_^", JSON payloads). So the client's port is this relay:
     * it percent-encodes them in the request line, asks for "Connection: close" (one request per connection, so
     * only the first line needs it) and pipes the rest both ways to the JDK server on its inner port.
     */
    private void relay(final Socket client) {
        try {
            final Socket inner = new Socket(InetAddress.getByName("127.0.0.1"), http.getAddress().getPort());
            final InputStream in = new BufferedInputStream(client.getInputStream());
            final OutputStream out = inner.getOutputStream();
            String line = readLine(in);
            StringBuilder fixed = new StringBuilder();
            for (char c : line.toCharArray()) {
                fixed.append("{}|\\^`\"<>".indexOf(c) >= 0 ? String.format("%%%02X", (int) c) : String.valueOf(c));
            }
            StringBuilder head = new StringBuilder(fixed).append("\r\n");
            while (!(line = readLine(in)).isEmpty()) {
                if (!line.toLowerCase(Locale.US).startsWith("connection:")) {
                    head.append(line).append("\r\n");
                }
            }
            out.write(head.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    pipe(in, out, inner);
                }
            });
            pipe(inner.getInputStream(), client.getOutputStream(), client);
            inner.close();
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** One header line, ISO-8859-1, without its CR LF. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder s = new StringBuilder();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                s.append((char) b);
            }
        }
        if (b == -1 && s.length() == 0) {
            throw new IOException("connection closed");
        }
        return s.toString();
    }

    private static void pipe(InputStream from, OutputStream to, Socket toSocket) {
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = from.read(buffer)) != -1) {
                to.write(buffer, 0, n);
                to.flush();
            }
            toSocket.shutdownOutput();
        } catch (IOException e) {
            // one side closed
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                reply = dispatch(ex, path, body);
            }
        } catch (Fail f) {
            reply = json(f.status, f.getMessage());
        } catch (RuntimeException e) {
            reply = json(500, "server error: " + e);
        }
        if (verbose) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + reply.status);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply dispatch(HttpExchange ex, String path, byte[] body) {
        if (path.equals("/terms.html")) {
            return new Reply(200, StubData.TERMS_HTML.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        }
        if (path.startsWith("/upload/")) {
            storeUpload(path.substring("/upload/".length()), body);
            return new Reply(200, new byte[0], "text/plain");
        }
        if (path.startsWith("/obj/") || path.startsWith("/thumb/")) {
            boolean thumb = path.startsWith("/thumb/");
            Obj o = objects.get(path.substring(path.indexOf('/', 1) + 1));
            if (o == null) {
                throw new Fail(404, "no such object");
            }
            return thumb ? new Reply(200, thumbnail(o), "image/jpeg") : new Reply(200, o.bytes, o.mime);
        }
        if (path.startsWith("/emoji/") && path.endsWith(".png")) {
            byte[] png = StubData.emojiImage(path.substring("/emoji/".length(), path.length() - ".png".length()));
            if (png == null) {
                throw new Fail(404, "no such emoji");
            }
            return new Reply(200, png, "image/png");
        }
        Req r = new Req();
        r.route = path.substring(1);
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + front.getLocalPort());
        parsePairs(ex.getRequestURI().getRawQuery(), r.params);
        parsePairs(new String(body, StandardCharsets.UTF_8), r.params);
        r.user = sessionUser(ex);
        return json(200, api(r, ex));
    }

    private Reply json(int status, Object value) {
        return new Reply(status, gson.toJson(value).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static void parsePairs(String raw, List<String[]> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            into.add(new String[]{decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1))});
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            throw new Fail(400, "bad encoding");
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private User sessionUser(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        User found = null;
        if (headers != null) {
            for (String header : headers) {
                for (String cookie : header.split("[;,]")) {
                    String[] kv = cookie.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(COOKIE) && sessions.containsKey(kv[1])) {
                        found = users.get(sessions.get(kv[1]));
                    }
                }
            }
        }
        return found;
    }

    private void startSession(HttpExchange ex, User u) {
        String token = hex(16);
        sessions.put(token, u.id);
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/; HttpOnly");
    }

    // ---------------------------------------------------------------- API

    private Object api(Req r, HttpExchange ex) {
        switch (r.route) {
            case "UserV2/Login2": {
                User u = users.get(r.lng("Id"));
                if (u == null || !u.password.equals(r.str("Password"))) {
                    throw new Fail(401, "wrong id or password");
                }
                u.lastActive = new Date();
                startSession(ex, u);
                return obj("Member", memberWithBatchHi(u), "Area", StubData.areas());
            }
            case "UserV2/Register": {
                int gender = coded(CoreEnums.Gender.values(), r.integer("Gender"), "Gender").val();
                int age = r.integer("Age");
                if (age < 18 || age > 120) {
                    throw new Fail(400, "age must be 18 to 120");
                }
                User u = register(gender, age);
                startSession(ex, u);
                return obj("id", u.id, "password", u.password, "Member", memberWithBatchHi(u), "Area", StubData.areas());
            }
            case "ClientConfig/AppConfig":
                return obj("EmojiConfig", StubData.emojiConfig(r.base), "ShowAllMessage", true);
            case "MessageV2/UpdateQuestionsLibrary":
                return StubData.questionSet();
            case "VipV2/Price":
                return StubData.prices();
            case "v2.php":
                return orderStatus(r);
            default:
                break;
        }
        User me = r.user;
        if (me == null) {
            if (!isAction(r.route)) {
                throw new Fail(404, "unknown action " + r.route);
            }
            throw new Fail(401, "not logged in");
        }
        me.lastActive = new Date();
        switch (r.route) {
            case "UserV2/Profiles":
                return profile(me);
            case "UserV2/ViewProfile":
                return profile(user(r.lng("userId")));
            case "UserV2/ViewProfileWithBodyShows": {
                User u = user(r.lng("userId"));
                if (u != me) {
                    deliver(me, u, MessageBehaviorType.Visitor, MessageContentType.Txt, "");
                }
                List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
                for (Photo p : u.photos) {
                    photos.add(photoInfo(p));
                }
                return obj("Member", profile(u), "BodyShows", showViews(showsOf(u.id), me), "PrivatePhotos", photos);
            }
            case "UserV2/SetProfile":
                setProfile(me, r.all("field"), r.all("value"));
                return profile(me);
            case "UserV2/SetSearchFilter": {
                String province = r.str("Province").trim();
                if (!province.isEmpty() && !province.equals("0") && StubData.area(province) == null) {
                    throw new Fail(400, "unknown area " + province);
                }
                me.province = StubData.area(province) == null ? "" : StubData.area(province)[0];
                return obj();
            }
            case "UserV2/HomeUserList":
                return profiles(page(candidates(me, false), r.integer("Page", 1), r.integer("Count", PAGE_SIZE)));
            case "UserV2/HeartMoveList": {
                List<User> deck = candidates(me, true);
                for (java.util.Iterator<User> it = deck.iterator(); it.hasNext(); ) {
                    if (me.heartMoved.contains(it.next().id)) {
                        it.remove();
                    }
                }
                return profiles(page(deck, r.integer("page", 1), r.integer("count", PAGE_SIZE)));
            }
            case "UserV2/HeartMove": {
                User u = other(me, r.lng("useId"));
                if (me.heartMoved.add(u.id)) {
                    deliver(me, u, MessageBehaviorType.HeartMove, MessageContentType.Txt, "");
                }
                return obj();
            }
            case "UserV2/SayHi":
                sayHi(me, other(me, r.lng("toUserId")));
                return obj();
            case "UserV2/RecommendUsersForBatchSayHi": {
                List<User> picked = recommend(me, r.integer("userCount"));
                me.lastRecommended = new ArrayList<Long>();
                for (User u : picked) {
                    me.lastRecommended.add(u.id);
                }
                return profiles(picked);
            }
            case "UserV2/BatchSayHi": {
                int count = r.integer("userCount");
                List<User> targets = new ArrayList<User>();
                if (me.lastRecommended != null) {
                    for (Long id : me.lastRecommended) {
                        targets.add(users.get(id));
                    }
                } else {
                    targets = recommend(me, count);
                }
                for (User u : targets.subList(0, Math.min(Math.max(count, 0), targets.size()))) {
                    sayHi(me, u);
                }
                me.lastRecommended = null;
                me.batchHiDone = true;
                return obj();
            }
            case "UserV2/InviteRecording":
                other(me, r.lng("userId")).invitedToRecord.add(me.id);
                return obj();
            case "UserV2/Disclose": {
                User u = other(me, r.lng("userId"));
                int reason = r.integer("reasonId");
                if (reason < 0 || reason > 5) {
                    throw new Fail(400, "unknown reason " + reason);
                }
                reports.add(new long[]{me.id, u.id, reason});
                return obj();
            }
            case "UserV2/GetObjectUploadToken":
                return uploadToken(r, me);
            case "UserV2/SetOrAddObject":
                setOrAddObject(me, r.str("objectId"), coded(CloudObjectType.values(), r.integer("objectType"), "objectType"));
                return profile(me);
            case "UserV2/PrivatePhotosList": {
                List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
                for (Photo p : page(user(r.lng("userId")).photos, r.integer("page", 1), PAGE_SIZE)) {
                    photos.add(photoInfo(p));
                }
                return photos;
            }
            case "UserV2/DeletePrivatePhoto": {
                long id = r.lng("photoId");
                for (Photo p : me.photos) {
                    if (p.id == id) {
                        me.photos.remove(p);
                        return obj();
                    }
                }
                throw new Fail(404, "no private photo " + id);
            }
            case "UserV2/ModifyPassword": {
                String newPassword = r.str("newPassword");
                if (!me.password.equals(r.str("oldPassword"))) {
                    return obj("result", 1, "msg", "The old password is wrong.");
                }
                if (newPassword.length() < 6) {
                    return obj("result", 1, "msg", "The new password needs at least 6 characters.");
                }
                me.password = newPassword;
                return obj("result", 0, "msg", "");
            }
            case "UserV2/MyVipInfo":
                return obj("VipLevel", vipLevel(me), "CharmValue", charm(me), "GoldenCoins", 0,
                        "TopVipTime", me.vipUntil.get(CoreEnums.VipLevel.TopVip.val()),
                        "MessageVipTime", me.vipUntil.get(CoreEnums.VipLevel.MessageVip.val()),
                        "DiamondVipTime", me.vipUntil.get(CoreEnums.VipLevel.DiamondVip.val()));
            case "UserV2/ReportBuyFail":
                buyFailures.add(me.id + ": " + r.opt("message"));
                return new ArrayList<Object>();
            case "MessageV2/MyReceived": {
                long after = r.lng("messageIdAfter");
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Msg m : messages) {
                    if (m.to == me.id && m.id > after) {
                        list.add(obj("MessageId", m.id, "UserId", m.from, "ToUserId", m.to, "Content", m.content,
                                "ContentType", m.contentType, "BehaviorType", m.behavior, "Time", m.time,
                                "Readed", CoreEnums.DBReaded.NotRead.name()));
                    }
                }
                return list;
            }
            case "MessageV2/Send":
                return obj("messageId", send(me, other(me, r.lng("toUserId")), r.str("content"),
                        coded(MessageContentType.values(), r.integer("contentType"), "contentType")).id);
            case "MessageV2/GetChatUserInfos": {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (String id : r.all("id")) {
                    User u = users.get(parseLong(id, "id"));
                    if (u != null) {
                        list.add(obj("UserId", u.id, "Name", u.text("Name"), "Age", u.age, "Gender", u.gender,
                                "Height", u.height, "Weight", u.weight, "Area", u.text("Area"), "VipLevel", vipLevel(u),
                                "IconUrl", u.text("IconUrl"), "LastActiveTime", u.lastActive,
                                "BodyType", u.text("BodyType"), "HeightFt", u.text("HeightFt")));
                    }
                }
                return list;
            }
            case "MessageV2/GetChatMemberInfo": {
                List<User> list = new ArrayList<User>();
                for (String id : r.all("id")) {
                    User u = users.get(parseLong(id, "id"));
                    if (u != null) {
                        list.add(u);
                    }
                }
                return profiles(list);
            }
            case "MessageV2/ReplyMsgAlertInfo":
                return alertInfo(me);
            case "MessageV2/ReplyMsgGoClick":
                if (me.alertPending) {
                    me.alertPending = false;
                    me.freeReplies += FREE_REPLIES_FOR_RATING;
                }
                return alertInfo(me);
            case "VipV2/IabBuyProduct": {
                String productId = r.str("productId");
                purchaseAttempts.add(me.id + " " + productId + " " + r.opt("iabOrderId") + " " + r.opt("payLoad"));
                if (!StubData.isProduct(productId)) {
                    throw new Fail(404, "unknown product " + productId);
                }
                throw new Fail(402, "purchase not verified");
            }
            case "BodyShow/Home": {
                List<Show> list = new ArrayList<Show>();
                for (Show s : shows) {
                    if (me.province.isEmpty() || me.province.equals(users.get(s.userId).areaKey)) {
                        list.add(s);
                    }
                }
                return showViews(page(newestFirst(list), r.integer("Page", 1), PAGE_SIZE), me);
            }
            case "BodyShow/BodyShowList":
                return showViews(page(showsOf(user(r.lng("userId")).id), r.integer("page", 1), PAGE_SIZE), me);
            case "BodyShow/Love":
                show(r.lng("bodyshowId")).loves.add(me.id);
                return new ArrayList<Object>();
            case "BodyShow/AddBodyShow": {
                Show s = new Show();
                s.photoUrl = r.str("photoUrl");
                uploaded(s.photoUrl, me, true);
                s.recordingUrl = r.opt("recordingUrl") == null ? "" : r.opt("recordingUrl");
                if (!s.recordingUrl.isEmpty()) {
                    uploaded(s.recordingUrl, me, false);
                }
                s.content = r.opt("content") == null ? "" : r.opt("content");
                s.id = nextShowId++;
                s.userId = me.id;
                shows.add(s);
                return showViews(showsOf(me.id), me);
            }
            case "BodyShow/Delete": {
                Show s = show(r.lng("bodyShowId"));
                if (s.userId != me.id) {
                    throw new Fail(403, "not your body show");
                }
                shows.remove(s);
                return obj();
            }
            default:
                throw new Fail(404, "unknown action " + r.route);
        }
    }

    private static boolean isAction(String route) {
        return route.startsWith("UserV2/") || route.startsWith("MessageV2/") || route.startsWith("VipV2/")
                || route.startsWith("BodyShow/");
    }

    /** api.service.example/v2.php?a=orderStatus, orderNO in the form: no order is ever paid here. */
    private Object orderStatus(Req r) {
        if (!"orderStatus".equals(r.opt("a"))) {
            throw new Fail(404, "unknown action " + r.opt("a"));
        }
        String orderNo = r.str("orderNO");
        orderQueries.add(orderNo);
        return obj("return_code", "SUCCESS", "return_msg", "NOTPAY", "status", 0);
    }

    // ---------------------------------------------------------------- users and profiles

    private User register(int gender, int age) {
        User u = new User();
        u.id = nextUserId++;
        StringBuilder password = new StringBuilder();
        String alphabet = "abcdefghjkmnpqrstuvwxyz23456789";
        for (int i = 0; i < 8; i++) {
            password.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        u.password = password.toString();
        u.gender = gender;
        u.age = age;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -age);
        u.birthday = c.getTime();
        u.text.put("Name", String.valueOf(u.id));
        // Each member of the other gender hears of the newcomer.
        for (User other : users.values()) {
            if (other.gender != gender) {
                deliver(u, other, MessageBehaviorType.Recommend, MessageContentType.Txt, String.valueOf(u.id));
            }
        }
        users.put(u.id, u);
        return u;
    }

    private User user(long id) {
        User u = users.get(id);
        if (u == null) {
            throw new Fail(404, "no user " + id);
        }
        return u;
    }

    /** Another user than me. */
    private User other(User me, long id) {
        User u = user(id);
        if (u == me) {
            throw new Fail(400, "not allowed on yourself");
        }
        return u;
    }

    private int vipLevel(User u) {
        int level = CoreEnums.VipLevel.None.val();
        Date now = new Date();
        for (Map.Entry<Integer, Date> e : u.vipUntil.entrySet()) {
            if (e.getValue().after(now) && e.getKey() > level) {
                level = e.getKey();
            }
        }
        return level;
    }

    /** Loves received on the user's body shows. */
    private int charm(User u) {
        int loves = 0;
        for (Show s : showsOf(u.id)) {
            loves += s.loves.size();
        }
        return loves;
    }

    private Map<String, Object> profile(User u) {
        Map<String, Object> m = obj("Id", u.id, "Age", u.age, "Gender", u.gender, "Height", u.height, "Weight", u.weight,
                "Birthday", u.birthday, "VipLevel", vipLevel(u), "Labels", u.labels, "CharmValue", charm(u));
        for (String field : TEXT_FIELDS) {
            m.put(field, u.text(field));
        }
        List<Map<String, Object>> summary = new ArrayList<Map<String, Object>>();
        for (Show s : showsOf(u.id)) {
            summary.add(obj("BodyShowId", s.id, "PhotoUrl", s.photoUrl, "PhotoUrlIcon", thumbUrl(s.photoUrl),
                    "RecordingUrl", s.recordingUrl));
        }
        m.put("BodyShowCount", summary.size());
        m.put("BodyShowSummary", summary);
        List<String> photos = new ArrayList<String>();
        List<String> icons = new ArrayList<String>();
        for (Photo p : u.photos) {
            photos.add(p.url);
            icons.add(thumbUrl(p.url));
        }
        m.put("PrivatePhotosCount", photos.size());
        m.put("PrivatePhotos", photos);
        m.put("PrivatePhotosIcon", icons);
        return m;
    }

    private List<Map<String, Object>> profiles(List<User> list) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (User u : list) {
            out.add(profile(u));
        }
        return out;
    }

    private Map<String, Object> memberWithBatchHi(User u) {
        Map<String, Object> m = profile(u);
        m.put("ShowBatchHiAlert", !u.batchHiDone && !recommend(u, 1).isEmpty());
        return m;
    }

    private static Map<String, Object> photoInfo(Photo p) {
        return obj("PhotoId", p.id, "PhotoUrl", p.url);
    }

    /** Members of the other gender in my search area, the most recently active first. */
    private List<User> candidates(User me, boolean withBodyShows) {
        List<User> list = new ArrayList<User>();
        for (User u : users.values()) {
            if (u.gender != me.gender && (me.province.isEmpty() || me.province.equals(u.areaKey))
                    && (!withBodyShows || !showsOf(u.id).isEmpty())) {
                list.add(u);
            }
        }
        Collections.sort(list, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return b.lastActive.compareTo(a.lastActive);
            }
        });
        return list;
    }

    private List<User> recommend(User me, int count) {
        List<User> list = new ArrayList<User>();
        for (User u : candidates(me, false)) {
            if (list.size() < count && !me.saidHi.contains(u.id)) {
                list.add(u);
            }
        }
        return list;
    }

    private void setProfile(User me, List<String> fields, List<String> values) {
        if (fields.isEmpty() || fields.size() != values.size()) {
            throw new Fail(400, "field and value must come in pairs");
        }
        // Every pair is checked before any is applied.
        List<Object[]> changes = new ArrayList<Object[]>();
        for (int i = 0; i < fields.size(); i++) {
            changes.add(profileChange(fields.get(i), values.get(i).trim()));
        }
        for (Object[] c : changes) {
            String field = (String) c[0];
            if (field.equals("Birthday")) {
                me.birthday = (Date) c[1];
                me.age = yearsSince(me.birthday);
            } else if (field.equals("Area")) {
                me.areaKey = ((String[]) c[1])[0];
                me.text.put("Area", ((String[]) c[1])[1]);
            } else if (field.equals("Height")) {
                me.height = (Integer) c[1];
            } else if (field.equals("Weight")) {
                me.weight = (Integer) c[1];
            } else if (field.equals("Labels")) {
                me.labels = castList(c[1]);
            } else {
                me.text.put(field, (String) c[1]);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> castList(Object o) {
        return (List<String>) o;
    }

    /** The field's JSON name and the checked value. */
    private Object[] profileChange(String key, String value) {
        String k = key.replace("_", "").toLowerCase(Locale.US);
        if (k.equals("birthday")) {
            Date d = parseDate(value);
            if (yearsSince(d) < 18 || yearsSince(d) > 120) {
                throw new Fail(400, "age must be 18 to 120");
            }
            return new Object[]{"Birthday", d};
        }
        if (k.equals("province")) {
            String[] area = StubData.area(value);
            if (area == null) {
                throw new Fail(400, "unknown area " + value);
            }
            return new Object[]{"Area", area};
        }
        if (k.equals("height") || k.equals("weight")) {
            String digits = value.replaceAll("^(\\d*).*$", "$1");
            int n = digits.isEmpty() || digits.length() > 3 ? -1 : Integer.parseInt(digits);
            if (k.equals("height") ? n < 100 || n > 250 : n < 30 || n > 250) {
                throw new Fail(400, "bad " + key + " " + value);
            }
            return new Object[]{k.equals("height") ? "Height" : "Weight", n};
        }
        if (k.equals("labels")) {
            List<String> labels = new ArrayList<String>();
            for (String label : value.split(";")) {
                if (!label.trim().isEmpty()) {
                    labels.add(label.trim());
                }
            }
            return new Object[]{"Labels", labels};
        }
        for (String field : TEXT_FIELDS) {
            if (field.toLowerCase(Locale.US).equals(k) && !NOT_SETTABLE.contains(field)) {
                if (field.equals("Name") && value.isEmpty()) {
                    throw new Fail(400, "the name may not be empty");
                }
                if (field.equals("Questions")) {
                    checkAnswers(value);
                }
                return new Object[]{field, value};
            }
        }
        throw new Fail(400, "unknown profile field " + key);
    }

    /** A JSON list of at most 10 {"1": questionId, "2": choiceId} of the question library. */
    private static void checkAnswers(String json) {
        try {
            int n = 0;
            for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) {
                JsonObject answer = e.getAsJsonObject();
                if (++n > 10 || !StubData.hasChoice(answer.get("1").getAsLong(), answer.get("2").getAsLong())) {
                    throw new Fail(400, "bad questions");
                }
            }
        } catch (RuntimeException e) {
            throw e instanceof Fail ? (Fail) e : new Fail(400, "bad questions");
        }
    }

    private Map<String, Object> alertInfo(User u) {
        boolean alert = u.alertPending && u.gender == CoreEnums.Gender.Male.val()
                && vipLevel(u) < CoreEnums.VipLevel.MessageVip.val();
        return obj("Alert", alert, "FreeMessageCount", u.freeReplies, "AlertTitle", "Do you like the app?",
                "AlertContent", "Rate it in the store and get " + FREE_REPLIES_FOR_RATING + " free replies.",
                "AlertCancelButtonText", "Not now", "AlertGoButtonText", "Rate it");
    }

    // ---------------------------------------------------------------- messages

    private Msg deliver(User from, User to, MessageBehaviorType behavior, MessageContentType type, String content) {
        Msg m = new Msg();
        m.id = nextMessageId++;
        m.from = from.id;
        m.to = to.id;
        m.behavior = behavior.val();
        m.contentType = type.val();
        m.content = content;
        messages.add(m);
        return m;
    }

    private Msg send(User me, User to, String content, MessageContentType type) {
        if (type == MessageContentType.Photo || type == MessageContentType.Private) {
            uploaded(content, me, true);
        } else if (type == MessageContentType.Recording) {
            uploaded(content, me, false);
        }
        if (me.gender == CoreEnums.Gender.Male.val() && vipLevel(me) < CoreEnums.VipLevel.MessageVip.val()
                && me.freeReplies > 0) {
            me.freeReplies--;
        }
        return deliver(me, to, MessageBehaviorType.Chat, type, content);
    }

    /** Once per pair; the greeting goes out only when no chat from me to them came before it. */
    private void sayHi(User me, User to) {
        if (me.saidHi.add(to.id)) {
            for (Msg m : messages) {
                if (m.from == me.id && m.to == to.id && m.behavior == MessageBehaviorType.Chat.val()) {
                    return;
                }
            }
            deliver(me, to, MessageBehaviorType.Chat, MessageContentType.Txt, GREETING);
        }
    }

    // ---------------------------------------------------------------- body shows

    private Show show(long id) {
        for (Show s : shows) {
            if (s.id == id) {
                return s;
            }
        }
        throw new Fail(404, "no body show " + id);
    }

    private List<Show> showsOf(long userId) {
        List<Show> list = new ArrayList<Show>();
        for (Show s : shows) {
            if (s.userId == userId) {
                list.add(s);
            }
        }
        return newestFirst(list);
    }

    private static List<Show> newestFirst(List<Show> list) {
        List<Show> out = new ArrayList<Show>(list);
        Collections.reverse(out);
        return out;
    }

    /** LoveCount counts every love, the viewer's own too: PhotoViewActivity shows it as it comes. */
    private List<Map<String, Object>> showViews(List<Show> list, User viewer) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Show s : list) {
            User owner = users.get(s.userId);
            out.add(obj("BodyShowId", s.id, "PhotoUrl", s.photoUrl, "PhotoUrlIcon", thumbUrl(s.photoUrl),
                    "RecordingUrl", s.recordingUrl, "UserId", s.userId, "UserName", owner.text("Name"),
                    "HeadIcon", owner.text("IconUrl"), "Content", s.content,
                    "LoveCount", s.loves.size(), "PublishTime", s.time));
        }
        return out;
    }

    // ---------------------------------------------------------------- uploads and stored files

    private Object uploadToken(Req r, User me) {
        String md5 = r.str("contentMD5").toLowerCase(Locale.US);
        if (!md5.matches("[0-9a-f]{32}")) {
            throw new Fail(400, "contentMD5 must be 32 hex digits");
        }
        CloudObjectType type = coded(CloudObjectType.values(), r.integer("objectType"), "objectType");
        long toUserId = r.lng("toUserId");
        boolean chat = type == CloudObjectType.ChatPhoto || type == CloudObjectType.ChatRecording;
        if (chat != (toUserId != 0)) {
            throw new Fail(400, chat ? "a chat object needs toUserId" : "toUserId is only for chat objects");
        }
        if (chat) {
            other(me, toUserId);
        }
        Upload up = new Upload();
        up.owner = me.id;
        up.md5 = md5;
        up.type = type.val();
        up.name = md5 + (isPhoto(type) ? ".jpg" : ".m4a");
        String token = hex(16);
        uploads.put(token, up);
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Content-Type", isPhoto(type) ? "image/jpeg" : "audio/mp4");
        return obj("Method", "PUT", "Url", r.base + "/upload/" + token, "Headers", headers,
                "ObjectID", r.base + "/obj/" + up.name);
    }

    private static boolean isPhoto(CloudObjectType type) {
        return type == CloudObjectType.HeadPhoto || type == CloudObjectType.PrivatePhoto
                || type == CloudObjectType.ChatPhoto || type == CloudObjectType.BodyShowPhoto;
    }

    /** The upload target: the body must be the bytes whose md5 the token was asked for. */
    private void storeUpload(String token, byte[] body) {
        Upload up = uploads.get(token);
        if (up == null) {
            throw new Fail(404, "unknown upload token");
        }
        if (!up.md5.equals(md5Hex(body))) {
            throw new Fail(400, "content does not match contentMD5");
        }
        uploads.remove(token);
        Obj o = objects.get(up.name);
        if (o == null) {
            o = new Obj();
            o.bytes = body;
            o.mime = up.name.endsWith(".jpg") ? "image/jpeg" : "audio/mp4";
            objects.put(up.name, o);
        }
        o.owners.add(up.owner);
    }

    /** The stored object a URL of ours names, uploaded by me, of the right kind. */
    private Obj uploaded(String url, User me, boolean photo) {
        int at = url.lastIndexOf("/obj/");
        Obj o = at < 0 ? null : objects.get(url.substring(at + "/obj/".length()));
        if (o == null) {
            throw new Fail(404, "nothing was uploaded at " + url);
        }
        if (!o.owners.contains(me.id)) {
            throw new Fail(403, "not uploaded by this user");
        }
        if (photo != o.mime.startsWith("image/")) {
            throw new Fail(400, photo ? "not a photo" : "not a recording");
        }
        return o;
    }

    private void setOrAddObject(User me, String url, CloudObjectType type) {
        if (type == CloudObjectType.HeadPhoto) {
            uploaded(url, me, true);
            me.text.put("BigIconUrl", url);
            me.text.put("IconUrl", thumbUrl(url));
        } else if (type == CloudObjectType.PrivatePhoto) {
            uploaded(url, me, true);
            Photo p = new Photo();
            p.id = nextPhotoId++;
            p.url = url;
            me.photos.add(p);
        } else if (type == CloudObjectType.Recording) {
            uploaded(url, me, false);
            me.text.put("Recording", url);
        } else {
            throw new Fail(400, "objectType " + type + " is not a profile object");
        }
    }

    static String thumbUrl(String url) {
        return url.replace("/obj/", "/thumb/");
    }

    /** A JPEG at most THUMB_SIZE wide and high; the original when it is no image ImageIO reads. */
    private static byte[] thumbnail(Obj o) {
        if (o.thumb == null) {
            o.thumb = o.bytes;
            try {
                BufferedImage src = ImageIO.read(new ByteArrayInputStream(o.bytes));
                if (src != null) {
                    double scale = Math.min(1.0, THUMB_SIZE / (double) Math.max(src.getWidth(), src.getHeight()));
                    int w = Math.max(1, (int) Math.round(src.getWidth() * scale));
                    int h = Math.max(1, (int) Math.round(src.getHeight() * scale));
                    BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = dst.createGraphics();
                    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    g.drawImage(src, 0, 0, w, h, null);
                    g.dispose();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    if (ImageIO.write(dst, "jpg", out)) {
                        o.thumb = out.toByteArray();
                    }
                }
            } catch (IOException e) {
                o.thumb = o.bytes;
            }
        }
        return o.thumb;
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static <T> List<T> page(List<T> list, int page, int size) {
        int from = (Math.max(page, 1) - 1) * Math.max(size, 0);
        if (size <= 0 || from >= list.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(list.subList(from, Math.min(from + size, list.size())));
    }

    /** The constant of an enum of CoreEnums whose val() is the given number. */
    static <E extends CodedValue> E coded(E[] values, int value, String what) {
        for (E e : values) {
            if (e.val() == value) {
                return e;
            }
        }
        throw new Fail(400, "unknown " + what + " " + value);
    }

    static long parseLong(String s, String what) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "parameter " + what + " is not a number");
        }
    }

    /** DATE_FORMAT, yyyy-MM-dd, yyyy/MM/dd or epoch milliseconds. */
    static Date parseDate(String s) {
        if (s.matches("\\d{9,}")) {
            return new Date(Long.parseLong(s));
        }
        for (String format : new String[]{DATE_FORMAT, "yyyy-MM-dd", "yyyy/MM/dd"}) {
            SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(s, pos);
            if (d != null && pos.getIndex() == s.length()) {
                return d;
            }
        }
        throw new Fail(400, "bad date " + s);
    }

    static int yearsSince(Date d) {
        Calendar then = Calendar.getInstance();
        then.setTime(d);
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - then.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) * 32 + now.get(Calendar.DAY_OF_MONTH)
                < then.get(Calendar.MONTH) * 32 + then.get(Calendar.DAY_OF_MONTH)) {
            years--;
        }
        return years;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    static String md5Hex(byte[] data) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }
}
