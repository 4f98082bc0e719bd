/*
 * Stand-in for the loan server that the app talks to (base/HttpUrl), which cannot be had here.
 * A small working replacement on the JDK's HTTP server, in memory, on a free loopback port. It
 * takes the app's form posts, keeps users, sessions (cookie JSESSIONID), SMS and image codes and
 * answers in JSON with the field names of the app's response classes: resultCode "00000000" for
 * success, "90000000" when the session is missing or expired. The "SMS" goes to an outbox that the
 * server keeps and prints. What a back office does is a public method (its comment starts "Back office:").
 * Each part of the API registers its paths from its own class (StartApi, HomeApi, AccountApi, ...).
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LoanServer {

    public static final String SUCCESS = "00000000";
    public static final String SESSION_EXPIRED = "90000000";
    public static final String FAILURE = "99999999";
    /** The system property that points the app at a server (read in UIApplication.onCreate). */
    public static final String SETTING = "cashloan.server";

    private static LoanServer shared;

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final Map<String, Handler> routes = new HashMap<>();
    /** Users by mobile number. */
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** Session id (cookie JSESSIONID) → mobile number of the user logged in with it. */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Every SMS the server has sent, in order: "mobile: text". */
    public final List<String> outbox = Collections.synchronizedList(new ArrayList<String>());
    private int nextUserNo = 1;
    /** Paths (as on() takes them) that are down for now: they answer HTTP 503, as a failing network or server. */
    public final java.util.Set<String> down = ConcurrentHashMap.newKeySet();

    /** One server per JVM, started on first use; it points the app at itself through {@link #SETTING}. */
    public static synchronized LoanServer shared() throws IOException {
        if (shared == null) {
            shared = start();
            System.setProperty(SETTING, shared.url());
        }
        return shared;
    }

    public static LoanServer start() throws IOException {
        return new LoanServer();
    }

    private LoanServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        StartApi.register(this);
        HomeApi.register(this);
        AccountApi.register(this);
        CardApi.register(this);
        BillApi.register(this);
        LoanApi.register(this);
        WebApi.register(this);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Clears every user, session and message, as a fresh server has none. */
    public synchronized void reset() {
        users.clear();
        sessions.clear();
        outbox.clear();
        down.clear();
        StartApi.reset(this);
        HomeApi.reset();
        AccountApi.reset();
        CardApi.reset();
        BillApi.reset();
        LoanApi.reset();
        WebApi.reset();
    }

    // ---------------------------------------------------------------- users and SMS

    public static class User {
        public String userNo;
        public String mobile;
        public String password;
        public String personName;
        public String certNo;
        public String score = "600";
        public String businessPwd;
    }

    /** Adds a user, as registration does. */
    public synchronized User addUser(String mobile, String password) {
        User u = new User();
        u.userNo = String.format("U%08d", nextUserNo++);
        u.mobile = mobile;
        u.password = password;
        users.put(mobile, u);
        return u;
    }

    /** Back office: a session for the user, as a login makes; returns its cookie value. */
    public String session(User u) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, u.mobile);
        return id;
    }

    /** The sessions open for a user. */
    public List<String> sessionsOf(User u) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, String> e : sessions.entrySet()) {
            if (e.getValue().equals(u.mobile)) {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    /** Back office: ends every session, as when they expire. */
    public void endSessions() {
        sessions.clear();
    }

    /** Sends an "SMS": it goes to the outbox and is printed. */
    public void sms(String mobile, String text) {
        outbox.add(mobile + ": " + text);
        System.out.println("[SMS to " + mobile + "] " + text);
    }

    /** The last SMS sent to a mobile, or null. */
    public String lastSms(String mobile) {
        synchronized (outbox) {
            for (int i = outbox.size() - 1; i >= 0; i--) {
                if (outbox.get(i).startsWith(mobile + ": ")) {
                    return outbox.get(i).substring(mobile.length() + 2);
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- requests

    /** What a path does with a call: a reply map (sent as JSON), or a {@link Raw} body. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    public static class Raw {
        final String type;
        final byte[] body;

        public Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** Thrown by {@link Call#user()} when no user is logged in with the call's session. */
    static class SessionExpired extends Exception {
    }

    public class Call {
        public final Map<String, String> params = new HashMap<>();
        final HttpExchange exchange;
        String session;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            parse(exchange.getRequestURI().getRawQuery());
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) {
                for (String c : cookies.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("JSESSIONID")) {
                        session = kv[1];
                    }
                }
            }
        }

        private void parse(String form) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        /** The user logged in with this call's session. */
        public User user() throws SessionExpired {
            String mobile = session == null ? null : sessions.get(session);
            User u = mobile == null ? null : users.get(mobile);
            if (u == null) {
                throw new SessionExpired();
            }
            return u;
        }

        /** Starts a new session for the user and sets its cookie. */
        public void login(User u) {
            session = session(u);
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
        }

        /** Ends this call's session on the server. */
        public void logout() {
            if (session != null) {
                sessions.remove(session);
            }
        }
    }

    /** Registers what a path (without the leading slash, as HttpUrl writes it) does. */
    public void on(String path, Handler handler) {
        routes.put("/" + path, handler);
    }

    /** A success reply with the given fields: ok("name", value, ...). */
    public static Map<String, Object> ok(Object... fields) {
        Map<String, Object> m = reply(SUCCESS, "成功");
        for (int i = 0; i + 1 < fields.length; i += 2) {
            m.put((String) fields[i], fields[i + 1]);
        }
        return m;
    }

    /** A refusal with the message the app shows. */
    public static Map<String, Object> fail(String message) {
        return reply(FAILURE, message);
    }

    static Map<String, Object> reply(String code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resultCode", code);
        m.put("resultMessage", message);
        return m;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Handler handler = routes.get(exchange.getRequestURI().getPath());
            if (down.contains(exchange.getRequestURI().getPath().substring(1))) {
                send(exchange, 503, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (handler == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object result;
            try {
                synchronized (this) {
                    result = handler.handle(new Call(exchange));
                }
            } catch (SessionExpired e) {
                result = reply(SESSION_EXPIRED, "登录已失效，请重新登录");
            }
            if (result instanceof Raw) {
                send(exchange, 200, ((Raw) result).type, ((Raw) result).body);
            } else {
                send(exchange, 200, "application/json;charset=UTF-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server alone until stopped: prints its address for the setting. */
    public static void main(String[] args) throws Exception {
        LoanServer s = start();
        System.out.println("Loan server at " + s.url() + "  (-D" + SETTING + "=" + s.url() + ")");
        Thread.currentThread().join();
    }
}
