// Backend stand-in for the app's servers (httpHost, appHost, ...): a small JDK HTTP server with Gson.
/*
 * How to use it
 *   BackendServer s = BackendServer.start();          // free port on 127.0.0.1 (start(8765) for a fixed one)
 *   System.setProperty("app.host", s.baseUrl());      // "http://127.0.0.1:<port>/"
 *   ... s.state() ...  s.stop();
 *   java ... com.galdefen.stub.server.BackendServer [port]   (default 8765) prints where it listens.
 *
 * Envelope: {"code":"A000000","msg":"成功","data":...,"success":true}; errors: other code, Chinese msg,
 * success false. A handler returns the data (any Gson-serialisable value or JsonElement) or throws
 * Fail(code, msg); return a Raw for a non-envelope answer (files).
 *
 * Routes: every class named *Routes in this package is found on the class path and its
 *   public static void register(BackendServer s) is called, e.g.
 *     public final class FooApiRoutes {
 *         public static void register(BackendServer s) {
 *             s.get("foo/list", r -> BackendServer.page(s.data("FooApi").getAsJsonArray("items"),
 *                     r.num("offset", 0), r.num("size", 10)));
 *             s.post("foo/{id}/like", r -> { r.requireUser().addProperty("liked", r.str("id")); return null; });
 *         } }
 *   Paths are written without a leading slash and match with or without it; {x} segments are read by
 *   r.str("x"). r.str/num look in path, query, form fields, multipart text parts and a JSON body's top
 *   level; r.json is the parsed JSON body, r.parts the multipart parts (files get a served url).
 *
 * Data: stubs/server/backend-data.json (class path resource "backend-data.json", else that file under the
 *   working directory), one top-level key per part; "${base}" in it becomes baseUrl(). s.data(key).
 *   Files under stubs/server/files/ are served at <base>files/<name>; uploads at <base>files/upload/...
 * State (inspect in tests): s.state() is a JsonObject with per-part keys, s.state(key) creates one. It keeps
 *   paths, not addresses (the port changes between starts); the app makes a headUrl path absolute on its host.
 *   Core keys: "users" {id: user}, "sessions" {token: id}, "codes" {mobile: code}, "lastUserId",
 *   "uploads" {path: {type, data (base64)}}.
 *   Sessions: s.login(user) issues "sign"; the app sends it in the "token" header; r.user() finds the user,
 *   r.requireUser() answers "账号已在其他设备登录" for an unknown token. Codes: s.sendCode(mobile) (printed),
 *   s.checkCode(mobile, code).
 */
package com.galdefen.stub.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.jar.JarFile;

public final class BackendServer {
    public static final String OK = "A000000";
    public static final String LOGIN_INVALID = "账号已在其他设备登录";
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public interface Handler { Object handle(Req r) throws Exception; }

    /** An error answer: its code and message go into the envelope with success false. */
    public static final class Fail extends RuntimeException {
        public final String code;
        public Fail(String code, String msg) { super(msg); this.code = code; }
        public Fail(String msg) { this("E000001", msg); }
    }

    /** A non-envelope answer. */
    public static final class Raw {
        final int status; final String type; final byte[] bytes;
        public Raw(int status, String type, byte[] bytes) { this.status = status; this.type = type; this.bytes = bytes; }
    }

    public static final class Part {
        public String name, filename, type, url; public byte[] bytes;
        public String text() { return new String(bytes, StandardCharsets.UTF_8); }
    }

    public final class Req {
        public final String method, path;
        public final Map<String, String> query = new LinkedHashMap<>(), form = new LinkedHashMap<>(),
                pathParams = new HashMap<>(), headers = new HashMap<>();
        public final Map<String, Part> parts = new LinkedHashMap<>();
        public JsonElement json = JsonNull.INSTANCE;
        public byte[] body = new byte[0];

        Req(String method, String path) { this.method = method; this.path = path; }

        public String header(String name) { return headers.get(name.toLowerCase(Locale.ROOT)); }
        public String token() { return header("token"); }

        public String str(String name) {
            for (Map<String, String> m : List.of(pathParams, query, form)) if (m.containsKey(name)) return m.get(name);
            Part p = parts.get(name);
            if (p != null && p.filename == null) return p.text();
            if (json.isJsonObject()) {
                JsonElement e = json.getAsJsonObject().get(name);
                if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return null;
        }

        public int num(String name, int def) {
            try { return Integer.parseInt(str(name).trim()); } catch (RuntimeException e) { return def; }
        }

        public String need(String name) {
            String v = str(name);
            if (v == null || v.isEmpty()) throw new Fail("E000002", "参数错误：缺少" + name);
            return v;
        }

        /** The user whose session token came in the "token" header, or null. */
        public JsonObject user() {
            String t = token();
            if (t == null || t.isEmpty()) return null;
            JsonElement id = sessions().get(t);
            return id == null ? null : users().getAsJsonObject(id.getAsString());
        }

        /** The current user; no token: "请先登录"; an unknown token: the login-invalid marker. */
        public JsonObject requireUser() {
            JsonObject u = user();
            if (u != null) return u;
            if (token() == null || token().isEmpty()) throw new Fail("E000401", "请先登录");
            throw new Fail("E000402", "您的" + LOGIN_INVALID + "，请重新登录");
        }
    }

    private static final class Route {
        final String method; final String[] segs; final Handler h;
        Route(String method, String path, Handler h) { this.method = method; this.segs = norm(path).split("/"); this.h = h; }
        boolean match(Req r) {
            String[] p = r.path.split("/");
            if (!method.equals(r.method) && !method.equals("*") || p.length != segs.length) return false;
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < p.length; i++) {
                if (segs[i].startsWith("{") && segs[i].endsWith("}")) vars.put(segs[i].substring(1, segs[i].length() - 1), p[i]);
                else if (!segs[i].equals(p[i])) return false;
            }
            r.pathParams.putAll(vars);
            return true;
        }
    }

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final JsonObject state = new JsonObject();
    private final SecureRandom random = new SecureRandom();
    private final Path dir;
    private JsonObject data;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        dir = findDir();
        data = JsonParser.parseString(readData().replace("${base}", baseUrl())).getAsJsonObject();
        get("files/upload/{id}/{name}", r -> {
            JsonObject f = state("uploads").getAsJsonObject(r.path);
            if (f == null) throw new Fail("E000404", "文件不存在");
            return new Raw(200, f.get("type").getAsString(), Base64.getDecoder().decode(f.get("data").getAsString()));
        });
        route("GET", "files/{name}", r -> file(r.str("name")));
        route("GET", "files/{sub}/{name}", r -> file(r.str("sub") + "/" + r.str("name")));
        registerRoutes();
        http.start();
    }

    public static BackendServer start() { return start(0); }

    public static BackendServer start(int port) {
        try { return new BackendServer(port); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Backend stand-in listening on " + s.baseUrl());
    }

    // ---- routes, data, state ----

    public void route(String method, String path, Handler h) { routes.add(new Route(method, path, h)); }
    public void get(String path, Handler h) { route("GET", path, h); }
    public void post(String path, Handler h) { route("POST", path, h); }

    public JsonObject data() { return data; }
    public JsonObject data(String key) { return data.getAsJsonObject(key); }

    public synchronized JsonObject state() { return state; }
    /** What the launcher keeps between starts, as a phone's backend would keep it. */
    public synchronized String saveState() { return GSON.toJson(state); }
    public synchronized void loadState(String json) {
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) state.add(e.getKey(), e.getValue());
    }
    public synchronized JsonObject state(String key) {
        if (!state.has(key)) state.add(key, new JsonObject());
        return state.getAsJsonObject(key);
    }

    public JsonObject users() { return state("users"); }
    public JsonObject sessions() { return state("sessions"); }

    /** The user with this mobile (field "phone"), created (isNewRegister true) when asked to. */
    public synchronized JsonObject userByMobile(String mobile, boolean create) {
        for (Map.Entry<String, JsonElement> e : users().entrySet())
            if (mobile.equals(e.getValue().getAsJsonObject().get("phone").getAsString())) return e.getValue().getAsJsonObject();
        if (!create) return null;
        // Never an id used before, not even one of a cancelled account.
        int id = state.has("lastUserId") ? state.get("lastUserId").getAsInt() + 1 : 10001;
        for (String k : users().keySet()) id = Math.max(id, Integer.parseInt(k) + 1);
        state.addProperty("lastUserId", id);
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("username", "雅思学员" + mobile.substring(Math.max(0, mobile.length() - 4)));
        u.addProperty("phone", mobile);
        u.addProperty("headUrl", "files/avatar.png");
        u.addProperty("isNewRegister", true);
        JsonObject vip = new JsonObject();
        vip.addProperty("vipStatus", 0);
        vip.add("vipDetail", JsonNull.INSTANCE);
        u.add("vip", vip);
        users().add(String.valueOf(id), u);
        return u;
    }

    /** Starts a session: a fresh token in "sign", loginTime now; returns a copy to send back. */
    public synchronized JsonObject login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions().addProperty(token, user.get("id").getAsString());
        user.addProperty("sign", token);
        user.addProperty("loginTime", System.currentTimeMillis());
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        user.addProperty("isNewRegister", false);
        return copy;
    }

    /** Ends every session of the user with this id. */
    public synchronized void endSessions(String userId) {
        sessions().entrySet().removeIf(e -> e.getValue().getAsString().equals(userId));
    }

    /** The code last "sent" (the launcher types it for {code}). */
    public volatile String lastCode;

    /** "Sends" a random 6-digit code: stored under state "codes" and printed to the log. */
    public synchronized String sendCode(String mobile) {
        String code = lastCode = String.format("%06d", random.nextInt(1_000_000));
        state("codes").addProperty(mobile, code);
        System.out.println("[backend] verification code for " + mobile + ": " + code);
        return code;
    }

    /** True if the code is the one last sent to this mobile; a matching code is used up. */
    public synchronized boolean checkCode(String mobile, String code) {
        JsonElement c = state("codes").get(mobile);
        if (c == null || code == null || !c.getAsString().equals(code.trim())) return false;
        state("codes").remove(mobile);
        return true;
    }

    /** Keeps an uploaded file with the state and returns the URL it is served at. */
    public synchronized String storeUpload(String name, String type, byte[] bytes) {
        String path = "files/upload/" + (state("uploads").size() + 1) + "/" + (name == null ? "file" : name).replaceAll("[^A-Za-z0-9._-]", "_");
        state("uploads").add(path, obj("type", type == null ? "application/octet-stream" : type, "data", Base64.getEncoder().encodeToString(bytes)));
        return baseUrl() + path;
    }

    /** Copies the elements [offset, offset+size) of a list. */
    public static JsonArray page(JsonArray all, int offset, int size) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, offset); i < all.size() && i < offset + size; i++) out.add(all.get(i).deepCopy());
        return out;
    }

    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    // ---- HTTP ----

    private static String norm(String p) {
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        String code = OK;
        Req r = null;
        try {
            r = parse(ex);
            Route route = null;
            synchronized (this) {
                for (Route rt : routes) if (rt.match(r)) { route = rt; break; }
            }
            if (route == null) throw new Fail("E000404", "接口不存在：" + r.path);
            synchronized (this) { out = route.h.handle(r); }
        } catch (Fail f) {
            code = f.code;
            out = f;
        } catch (Exception e) {
            e.printStackTrace();
            code = "E000500";
            out = new Fail(code, "服务器错误");
        }
        Raw raw;
        if (out instanceof Raw) {
            raw = (Raw) out;
        } else {
            JsonObject env = new JsonObject();
            env.addProperty("code", code);
            env.addProperty("msg", out instanceof Fail ? ((Fail) out).getMessage() : "成功");
            env.add("data", out instanceof Fail || out == null ? JsonNull.INSTANCE : GSON.toJsonTree(out));
            env.addProperty("success", code.equals(OK));
            raw = new Raw(200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(raw.bytes); }
    }

    private Req parse(HttpExchange ex) throws IOException {
        String[] uri = ex.getRequestURI().toString().split("\\?", 2);
        Req r = new Req(ex.getRequestMethod().toUpperCase(Locale.ROOT), norm(decode(uri[0])));
        ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
        fields(uri.length > 1 ? uri[1] : null, r.query);
        try (InputStream in = ex.getRequestBody()) { r.body = in.readAllBytes(); }
        String type = Objects.toString(r.header("content-type"), "").toLowerCase(Locale.ROOT);
        String text = new String(r.body, StandardCharsets.UTF_8);
        if (type.startsWith("application/x-www-form-urlencoded")) fields(text, r.form);
        else if (type.startsWith("multipart/")) multipart(r, Objects.toString(r.header("content-type")));
        else if (!text.isBlank()) {
            try { r.json = JsonParser.parseString(text); } catch (JsonParseException ignored) { }
        }
        return r;
    }

    private static String decode(String s) { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); }

    private static void fields(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void multipart(Req r, String contentType) {
        String boundary = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(r.body, StandardCharsets.ISO_8859_1);   // one char per byte
        for (String chunk : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = chunk.indexOf("\r\n\r\n");
            if (head < 0) continue;
            Part p = new Part();
            for (String line : chunk.substring(0, head).split("\r\n")) {
                String l = line.toLowerCase(Locale.ROOT);
                if (l.startsWith("content-disposition")) {
                    p.name = attr(line, "name");
                    p.filename = attr(line, "filename");
                } else if (l.startsWith("content-type:")) p.type = line.substring(13).trim();
            }
            String body = chunk.substring(head + 4);
            if (body.endsWith("\r\n")) body = body.substring(0, body.length() - 2);
            p.bytes = body.getBytes(StandardCharsets.ISO_8859_1);
            if (p.name == null) continue;
            if (p.filename != null) p.url = storeUpload(new String(p.filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), p.type, p.bytes);
            r.parts.put(p.name, p);
        }
    }

    private static String attr(String header, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)(?:^|[;\\s])" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    Raw file(String name) throws IOException {
        Path f = dir.resolve("files").resolve(name).normalize();
        if (!f.startsWith(dir.resolve("files")) || !Files.isRegularFile(f)) throw new Fail("E000404", "文件不存在");
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        return new Raw(200, type, Files.readAllBytes(f));
    }

    // ---- start-up ----

    private static Path findDir() {
        URL u = BackendServer.class.getClassLoader().getResource("backend-data.json");
        if (u != null && "file".equals(u.getProtocol())) {
            try {
                Path p = Paths.get(u.toURI()).getParent();
                if (Files.isDirectory(p.resolve("files"))) return p;
            } catch (URISyntaxException ignored) { }
        }
        return Paths.get(System.getProperty("backend.dir", "stubs/server")).toAbsolutePath();
    }

    private String readData() throws IOException {
        try (InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("backend-data.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return Files.readString(dir.resolve("backend-data.json"));
    }

    private void registerRoutes() throws IOException {
        String pkg = BackendServer.class.getPackage().getName(), dirName = pkg.replace('.', '/');
        TreeSet<String> names = new TreeSet<>();
        URL self = BackendServer.class.getResource("BackendServer.class");
        if ("jar".equals(self.getProtocol())) {
            String jar = self.getPath().substring(5, self.getPath().indexOf('!'));
            try (JarFile jf = new JarFile(URLDecoder.decode(jar, StandardCharsets.UTF_8))) {
                jf.stream().map(e -> e.getName())
                        .filter(n -> n.startsWith(dirName + "/") && n.indexOf('/', dirName.length() + 1) < 0)
                        .forEach(n -> names.add(n.substring(dirName.length() + 1)));
            }
        } else {
            try {
                String[] list = new File(self.toURI()).getParentFile().list();
                if (list != null) names.addAll(Arrays.asList(list));
            } catch (URISyntaxException e) { throw new IOException(e); }
        }
        for (String n : names) {
            if (!n.endsWith("Routes.class") || n.contains("$")) continue;
            try {
                Class<?> c = Class.forName(pkg + "." + n.substring(0, n.length() - 6), true, BackendServer.class.getClassLoader());
                c.getMethod("register", BackendServer.class).invoke(null, this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot register " + n, e);
            }
        }
    }
}
