// Stand-in for the app's backend server (tests and the start driver only): an HTTP server on
// 127.0.0.1 answering the app's Retrofit calls from in-memory state seeded by backend-seed.json.
package com.mq.kiddo.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;

public final class BackendStub {
    /** Header that carries the session token on every request. */
    public static final String TOKEN_HEADER = "accessToken";
    // Codes the app acts on; later: 300 = not signed (withdraw), 7005 = version too old.
    static final int SESSION_EXPIRED = 987654322, INVITE_BOUND = 30006;

    /** A business error: answered as an envelope with this code, success=false and the message. */
    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    interface Handler { Object handle(JsonObject req, JsonObject user) throws Exception; }

    private record Route(boolean session, Handler handler) {}

    /** The areas whose routes (XxxRoutes.register) and seed parts (backend-seed-xxx.json) are added. */
    private static final String[] AREAS = {"home", "goods", "material", "manage", "funds", "mine", "member"};

    private final Gson gson = new Gson();
    final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, List<JsonObject>> received = new HashMap<>();
    final JsonObject seed;
    final Map<String, JsonObject> users = new LinkedHashMap<>(); // userId -> user
    final Map<String, String> sessions = new HashMap<>();        // accessToken -> userId
    final Map<String, String> smsCodes = new HashMap<>();        // phone -> code last sent
    final Map<String, String> wechat = new HashMap<>();          // WeChat code -> userId (null: no phone yet)
    final ObjectStore objects = new ObjectStore();
    private int nextUserId;

    private BackendStub(int port) throws IOException {
        try (var in = new InputStreamReader(BackendStub.class.getResourceAsStream("/backend-seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (String area : AREAS) {
            var part = BackendStub.class.getResourceAsStream("/backend-seed-" + area + ".json");
            if (part == null) continue;
            try (var in = new InputStreamReader(part, StandardCharsets.UTF_8)) {
                merge(seed, JsonParser.parseReader(in).getAsJsonObject());
            }
        }
        for (JsonElement u : seed.getAsJsonArray("users")) users.put(str(u.getAsJsonObject(), "userId"), u.getAsJsonObject());
        nextUserId = users.keySet().stream().mapToInt(Integer::parseInt).max().orElse(10000) + 1;
        routes();
        ObjectStore.register(this);
        HomeRoutes.register(this);
        GoodsRoutes.register(this);
        MaterialRoutes.register(this);
        ManageRoutes.register(this);
        FundsRoutes.register(this);
        MineRoutes.register(this);
        MemberRoutes.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
    }

    /** Starts the server on 127.0.0.1 at the port (0 = any free one). */
    public static BackendStub start(int port) throws IOException {
        BackendStub b = new BackendStub(port);
        b.server.start();
        return b;
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() { server.stop(0); }

    /** The SMS code last sent to this phone and not yet used, or null. */
    public synchronized String smsCode(String phone) { return smsCodes.get(phone); }

    /** The object stored under the key (without bucket), uploaded or seeded; null if none. */
    public synchronized byte[] object(String key) { return objects.get(key); }

    /** Test hook: downloads from the object store wait until released (not synchronized: a held download holds the server). */
    public void holdDownloads() { objects.held = new java.util.concurrent.CountDownLatch(1); }
    public void releaseDownloads() { objects.held.countDown(); objects.held = null; }

    /** Makes a WeChat auth code stand for the account of userId; null = a WeChat account with no phone. */
    public synchronized void mapWechatCode(String code, String userId) { wechat.put(code, userId); }

    /** Test hooks of the member area: an upgrade order paid, or the user's pending transfer record audited. */
    public synchronized void markOrderPaid(String orderId) { MemberRoutes.markPaid(this, orderId); }
    public synchronized void auditTransfer(String userId, int payType, boolean approved, String remark) { MemberRoutes.audit(this, userId, payType, approved, remark); }

    /** Bodies received on the path (with or without leading "/"), oldest first. */
    public synchronized List<JsonObject> received(String path) {
        return new ArrayList<>(received.getOrDefault(path.replaceFirst("^/+", ""), List.of()));
    }

    public synchronized JsonObject lastBody(String path) {
        List<JsonObject> l = received(path);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    // ---- endpoints ----

    private void routes() {
        on("api/openScreen/queryScreen", (req, u) -> seed.getAsJsonObject("openScreens").get(str(req, "appType")));
        on("api/common/storage/getJsonObj", (req, u) -> {
            JsonElement v = seed.getAsJsonObject("jsonObj").get(str(req, "key"));
            if (v == null) throw new Fail(400, "配置不存在");
            return ObjectStore.withUrls(this, v);
        });
        on("api/countryAreaCode/queryCountryAreaCodes", (req, u) -> {
            Map<String, JsonArray> groups = new TreeMap<>();
            for (JsonElement c : seed.getAsJsonArray("countryAreaCodes"))
                groups.computeIfAbsent(str(c.getAsJsonObject(), "initials"), k -> new JsonArray()).add(c);
            JsonArray out = new JsonArray();
            groups.forEach((k, list) -> {
                JsonObject g = new JsonObject();
                g.addProperty("key", k);
                g.add("countryAreaCodeDTOS", list);
                out.add(g);
            });
            return out;
        });
        on("api/user/verify/sendLoginVerifyCode", (req, u) -> sendSms(str(req, "mobile")));
        on("api/user/verify/sendBindingVerifyCode", (req, u) -> sendSms(str(req, "mobile")));
        on("api/user/login/login", (req, u) -> {
            String phone;
            if (!str(req, "token").isEmpty()) { // one-key login: the carrier token names the phone
                phone = phoneForToken(str(req, "token"));
                if (phone == null) throw new Fail(400, "一键登录失败，请使用验证码登录");
            } else { // SMS login: the app sends phone+captcha; mobile+verifyCode are taken too
                phone = or(str(req, "phone"), str(req, "mobile"));
                useSms(phone, or(str(req, "captcha"), str(req, "verifyCode")));
            }
            return login(userByPhone(phone));
        });
        // WeChat login. A code whose account has no phone (mapped to null, or never seen) answers 200
        // with a LoginEntity whose username and accessToken are "" and weChatInfoKey = the code: the
        // app then opens BindPhoneActivity. type "3" binds a phone: mobile+verifyCode checked, the
        // account of wechatCode (or weChatInfoKey) gets that phone's user, which is logged in.
        on("api/portal/user/wechat/wechatLoginByApp", (req, u) -> {
            if ("3".equals(str(req, "type"))) {
                String phone = str(req, "mobile");
                useSms(phone, str(req, "verifyCode"));
                JsonObject user = userByPhone(phone);
                wechat.put(or(str(req, "wechatCode"), str(req, "weChatInfoKey")), str(user, "userId"));
                return login(user);
            }
            String uid = wechat.get(str(req, "code"));
            if (uid != null) return login(users.get(uid));
            JsonObject e = entity(new JsonObject());
            e.addProperty("weChatInfoKey", str(req, "code"));
            return e;
        });
        onUser("api/invitation/userBindingInvitationCode", (req, me) -> {
            if (!str(me, "invitationCode").isEmpty()) throw new Fail(INVITE_BOUND, "您已绑定过邀请码");
            String code = str(req, "invitationCode");
            JsonObject inviter = users.values().stream()
                    .filter(x -> !code.isEmpty() && code.equals(str(x, "invitationCode"))).findFirst()
                    .orElseThrow(() -> new Fail(400, "邀请码不存在"));
            me.addProperty("inviterId", str(inviter, "userId"));      // the superior
            me.addProperty("invitationCode", "KD" + str(me, "userId")); // the user's own code to share
            return true;
        });
        onUser("api/user/info/userBindWeChat", (req, me) -> {
            wechat.put(str(req, "code"), str(me, "userId"));
            return true;
        });
        onUser("api/user/login/logout", (req, me) -> {
            sessions.values().removeIf(str(me, "userId")::equals); // drops the user's tokens
            return "";
        });
    }

    String sendSms(String phone) {
        smsCodes.put(phone, String.format("%06d", random.nextInt(1_000_000)));
        return "验证码已发送";
    }

    void useSms(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) throw new Fail(400, "验证码错误");
        smsCodes.remove(phone);
    }

    /** The user with this phone, or a new unbound one. */
    private JsonObject userByPhone(String phone) {
        for (JsonObject x : users.values()) if (phone.equals(str(x, "username"))) return x;
        JsonObject x = new JsonObject();
        x.addProperty("userId", String.valueOf(nextUserId++));
        x.addProperty("nick", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        x.addProperty("username", phone);
        x.addProperty("headPicUrl", "");
        x.addProperty("invitationCode", "");
        x.addProperty("gradeCode", "-1");
        x.addProperty("gmtCreate", System.currentTimeMillis()); // when the user joined
        users.put(str(x, "userId"), x);
        return x;
    }

    /** Opens a session for the user and answers its LoginEntity. */
    private JsonObject login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, str(user, "userId"));
        JsonObject e = entity(user);
        e.addProperty("accessToken", token);
        return e;
    }

    private static JsonObject entity(JsonObject user) {
        JsonObject e = new JsonObject();
        for (String k : new String[]{"userId", "nick", "accessToken", "username", "invitationCode", "headPicUrl", "weChatInfoKey"})
            e.addProperty(k, str(user, k));
        e.addProperty("gradeCode", or(str(user, "gradeCode"), "-1"));
        return e;
    }

    /** Phone for a one-key token from the phone-auth stand-in (reflection: it lives in stubs/sdk), or null. */
    private static String phoneForToken(String token) {
        try {
            return (String) Class.forName("com.mobile.auth.gatewayauth.PhoneNumberAuthHelper")
                    .getMethod("phoneForToken", String.class).invoke(null, token);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    // ---- plumbing ----

    /** Adds an endpoint (path without leading "/") that answers with or without a session. */
    void on(String path, Handler h) { routes.put(path, new Route(false, h)); }

    /** Adds an endpoint that needs a session: the handler gets the signed-in user. */
    void onUser(String path, Handler h) { routes.put(path, new Route(true, h)); }

    /** Seed parts: arrays are appended, objects merged key by key, other values replaced. */
    private static void merge(JsonObject into, JsonObject part) {
        for (var e : part.entrySet()) {
            JsonElement old = into.get(e.getKey());
            if (old != null && old.isJsonArray() && e.getValue().isJsonArray()) old.getAsJsonArray().addAll(e.getValue().getAsJsonArray());
            else if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            else into.add(e.getKey(), e.getValue());
        }
    }

    /** Page currentPage (from 1) of pageSize (default 10) items of the list. */
    static JsonArray page(List<? extends JsonElement> all, JsonObject req) {
        int size = str(req, "pageSize").isEmpty() ? 10 : (int) Double.parseDouble(str(req, "pageSize"));
        int current = str(req, "currentPage").isEmpty() ? 1 : (int) Double.parseDouble(str(req, "currentPage"));
        JsonArray out = new JsonArray();
        for (int i = (current - 1) * size; i >= 0 && i < Math.min(all.size(), current * size); i++) out.add(all.get(i));
        return out;
    }

    /** The user of the request's accessToken header; otherwise fails with 987654322 (session expired). */
    JsonObject requireUser(HttpExchange ex) {
        String uid = sessions.get(ex.getRequestHeaders().getFirst(TOKEN_HEADER));
        if (uid == null) throw new Fail(SESSION_EXPIRED, "登录已失效，请重新登录");
        return users.get(uid);
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "").replaceFirst("^/+", "");
        if (!routes.containsKey(path) && objects.serve(ex, path)) return;
        JsonObject env = new JsonObject();
        try {
            JsonObject req = body(ex);
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(req);
            Route r = routes.get(path);
            if (r == null) throw new Fail(404, "未知接口");
            String token = ex.getRequestHeaders().getFirst(TOKEN_HEADER);
            JsonObject user = r.session ? requireUser(ex) : token == null ? null : users.get(sessions.get(token));
            env.addProperty("code", 200);
            env.addProperty("success", true);
            env.addProperty("message", "");
            env.add("data", gson.toJsonTree(r.handler.handle(req, user)));
        } catch (Exception e) {
            if (!(e instanceof Fail)) e.printStackTrace();
            env.addProperty("code", e instanceof Fail f ? f.code : 500);
            env.addProperty("success", false);
            env.addProperty("message", e instanceof Fail ? e.getMessage() : "服务器异常");
            env.remove("data");
        }
        byte[] out = gson.toJson(env).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** The request as one object: JSON body, or form fields, plus query parameters. */
    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        JsonObject o = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        String query = ex.getRequestURI().getRawQuery();
        for (String s : ((text.startsWith("{") ? "" : text) + "&" + (query == null ? "" : query)).split("&")) {
            if (s.isEmpty()) continue;
            int i = s.indexOf('=');
            o.addProperty(URLDecoder.decode(i < 0 ? s : s.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(s.substring(i + 1), StandardCharsets.UTF_8));
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The MD5 of the text in lower-case hex, as the app signs its code requests. */
    static String md5(String text) throws java.security.NoSuchAlgorithmException {
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new java.math.BigInteger(1, digest));
    }

    /** The name of the grade ("-1" bound, no member grade; "1".."3" member grades) from the seed's one table, or "". */
    String gradeName(String code) {
        JsonObject g = seed.getAsJsonObject("grades").getAsJsonObject(code);
        return g == null ? "" : str(g, "agentName");
    }

    static String or(String a, String b) { return a.isEmpty() ? b : a; }
}
