/*
 * Stand-in for the app's backend (its campus API, pay API and ad server can't be had here): one plain
 * HTTP server on this machine, built on the JDK's com.sun.net.httpserver and Gson. It keeps its state in
 * memory, loads it from a seed file (JSON; see stubs/stub/backend/seed.json) and computes every answer from
 * the request and that state. The app is pointed at it by the system property prilelor.backend
 * (org.tormevel.base.http.HttpUtils).
 *
 * Paths are those of com.prilelor.http.HttpApiService: api/v1/..., api/v2/..., cmsapi/v1/... (campus API),
 * /pay/v1/charge/order (pay API), /myad/udi/uarc and /c/zx (ad server); besides /img/<name> (plain
 * pictures), /files/<name> (uploaded files and the files the seed names) and two plain pages of the seed's
 * texts (/private/private.html, /api/html/). Answers are HttpResult {"code","message","data"}, "1000"
 * being success. Alipay and WeChat payments answer unpaid; only test code may mark a payment paid
 * (markPaid).
 *
 * Alone: java -cp <classes>:<gson jar> stub.backend.StandInServer [port] [seed.json]
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.LongSupplier;

public final class StandInServer {
    /** The answer to a route: an HttpResult failure thrown anywhere in a route. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final String OK = "1000";
    private static final long MIN = 60_000L;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Random random = new Random();
    private HttpServer server;
    private ExecutorService executor;
    private String base;
    private LongSupplier clock = System::currentTimeMillis;
    private int nextId = 1000;

    // ---- state ----
    private JsonObject seed = new JsonObject();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();        // token -> user id
    private final Map<String, String> imageCodes = new HashMap<>();    // session -> image code
    private final Map<String, String> smsCodes = new HashMap<>();      // type:mobile -> SMS code
    private final Map<String, JsonObject> schools = new LinkedHashMap<>();
    private final Map<String, JsonObject> points = new LinkedHashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, JsonObject> packages = new LinkedHashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, JsonObject> news = new LinkedHashMap<>();
    private final Map<String, JsonObject> comments = new LinkedHashMap<>();  // news comments, board comments, replies
    private final Map<String, JsonObject> projects = new LinkedHashMap<>();
    private final Map<String, JsonObject> projectComments = new LinkedHashMap<>();
    private final List<JsonObject> recharges = new ArrayList<>();
    private final List<JsonObject> purchases = new ArrayList<>();
    private final List<JsonObject> notices = new ArrayList<>();
    private final List<JsonObject> charges = new ArrayList<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final Set<String> marks = new HashSet<>();                  // likes and collections
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Map<String, Integer> adEvents = new HashMap<>();

    private StandInServer() {
    }

    // =====================================================================================
    // start, stop, address
    // =====================================================================================

    /** Starts a server on 127.0.0.1 (port 0: any free port) with the state of the seed file. */
    public static StandInServer start(int port, File seed) throws IOException {
        try (InputStream in = new FileInputStream(seed)) {
            return start(port, in);
        }
    }

    public static StandInServer start(int port, InputStream seed) throws IOException {
        StandInServer s = new StandInServer();
        String text = new String(Req.readAll(seed), StandardCharsets.UTF_8);
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.base = "http://127.0.0.1:" + s.server.getAddress().getPort();
        s.load(text);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-backend");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public String url() {
        return base;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File seed = new File(args.length > 1 ? args[1] : "stubs/stub/backend/seed.json");
        StandInServer s = start(port, seed);
        System.out.println("stand-in backend on " + s.url() + " (seed " + seed + "); run the app with -Dprilelor.backend=" + s.url());
    }

    // =====================================================================================
    // for test code only (the app never calls these)
    // =====================================================================================

    /**
     * For test code only: marks an unpaid order (by id or orderNo) or recharge (by id or rechargeNo) paid, as
     * the payment service would after a finished Alipay/WeChat payment. False when nothing unpaid has that key.
     */
    public synchronized boolean markPaid(String key) {
        tick();
        for (JsonObject o : orders.values())
            if ((key.equals(s(o, "id")) || key.equals(s(o, "orderNo"))) && (i(o, "status") == 1 || i(o, "status") == 2)) {
                if (pay(o, "channel") != null) return false;
                for (JsonObject c : charges) if (s(c, "orderSn").equals(s(o, "orderNo")) && !s(c, "channel").isEmpty()) c.addProperty("status", "PAID");
                return true;
            }
        for (JsonObject r : recharges)
            if ((key.equals(s(r, "id")) || key.equals(s(r, "rechargeNo"))) && i(r, "status") == 0) {
                r.addProperty("status", 1);
                for (JsonObject c : charges) if (s(c, "orderSn").equals(s(r, "rechargeNo"))) c.addProperty("status", "PAID");
                JsonObject u = users.get(s(r, "accountId"));
                if (u != null) {
                    u.addProperty("wallet", i(u, "wallet") + Integer.parseInt(s(r, "nebulaCoin")));
                    notice(s(u, "id"), "充值成功：" + money(Integer.parseInt(s(r, "nebulaCoin"))) + "元已到账");
                }
                return true;
            }
        return false;
    }

    /** For test code only: the image code the server drew for a session (the JSESSIONID value). */
    public synchronized String imageCode(String session) {
        return imageCodes.get(session.startsWith("JSESSIONID=") ? session.substring(11) : session);
    }

    /** For test code only: the push registration id the server holds for a user. */
    public synchronized String registrationId(String userId) {
        return s(users.get(userId), "registrationId");
    }

    /** For test code only: the clock of the server (epoch milliseconds), e.g. to let orders time out. */
    public synchronized void setClock(LongSupplier clock) {
        this.clock = clock;
    }

    // =====================================================================================
    // seed
    // =====================================================================================

    private void load(String text) {
        seed = JsonParser.parseString(text.replace("${server}", base)).getAsJsonObject();
        long now = now();
        for (JsonObject o : arr(seed, "schools")) schools.put(s(o, "id"), o);
        for (JsonObject o : arr(seed, "points")) points.put(s(o, "id"), o);
        for (JsonObject o : arr(seed, "devices")) devices.put(s(o, "id"), o);
        for (JsonObject o : arr(seed, "packages")) packages.put(s(o, "id"), o);
        int n = 0;
        for (JsonObject o : arr(seed, "news")) {
            if (!o.has("createTime")) o.addProperty("createTime", now - (++n) * 3 * 3600_000L);
            if (!o.has("views")) o.addProperty("views", 0);
            news.put(s(o, "id"), o);
        }
        for (JsonObject o : arr(seed, "users")) {
            JsonObject u = newUser(s(o, "mobile"), s(o, "password"));
            users.remove(s(u, "id"));
            for (Map.Entry<String, JsonElement> e : o.entrySet()) u.add(e.getKey(), e.getValue());
            users.put(s(u, "id"), u);
        }
        for (JsonObject o : arr(seed, "projects")) {
            if (!o.has("createTime")) o.addProperty("createTime", now - (++n) * 3600_000L);
            if (!o.has("images")) o.add("images", new JsonArray());
            projects.put(s(o, "id"), o);
        }
        // the files the seed names (the upgrade's fileUrl, the tasks' downloadUrl): bytes made here from the name
        java.util.regex.Matcher f = java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(base + "/files/") + "([\\w.-]+)").matcher(seed.toString());
        while (f.find()) files.putIfAbsent(f.group(1), ("stand-in file " + f.group(1) + "\n").getBytes(StandardCharsets.UTF_8));
        // new ids follow the seed's numeric ids
        for (Map<String, JsonObject> m : java.util.Arrays.asList(users, schools, points, devices, packages, news, projects))
            for (String id : m.keySet()) if (id.matches("\\d{1,9}")) nextId = Math.max(nextId, Integer.parseInt(id));
    }

    private JsonObject setting() {
        return seed.has("settings") ? seed.getAsJsonObject("settings") : new JsonObject();
    }

    private JsonObject newUser(String mobile, String password) {
        JsonObject u = new JsonObject();
        String id = String.valueOf(++nextId);
        u.addProperty("id", id);
        u.addProperty("mobile", mobile);
        u.addProperty("accountName", mobile);
        u.addProperty("password", password);
        u.addProperty("nickName", mobile.length() >= 4 ? "用户" + mobile.substring(mobile.length() - 4) : "用户" + id);
        u.addProperty("sex", 0);
        u.addProperty("schoolId", 0);
        u.addProperty("wallet", setting().has("defaultWallet") ? setting().get("defaultWallet").getAsInt() : 0);
        u.addProperty("portrait", "");
        u.addProperty("status", "1");
        u.addProperty("registTime", now());
        users.put(id, u);
        return u;
    }

    // =====================================================================================
    // HTTP
    // =====================================================================================

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] out;
        try {
            Req r = new Req(ex);
            Object answer;
            synchronized (this) {
                tick();
                try {
                    answer = route(r);
                } catch (Fail f) {
                    answer = result(f.code, f.getMessage(), null);
                }
            }
            if (answer == null) {
                status = 404;
                answer = result("404", "no route " + r.method + " " + r.path, null);
            }
            if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = r.path.startsWith("/files/") ? fileTypes.getOrDefault(r.path.substring(7), "application/octet-stream")
                        : r.path.startsWith("/img/") ? "image/png" : "text/html;charset=UTF-8";
            } else {
                out = gson.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            out = gson.toJson(result("500", "stand-in error: " + e, null)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The answer to a request: a JsonElement, the bytes of a file or picture, or null (404). */
    private Object route(Req r) {
        String[] v;
        // ---- files and pictures ----
        if ((v = r.at("GET", "/img/{}")) != null) return picture(v[0], r);
        if ((v = r.at("GET", "/files/{}")) != null) return files.get(v[0]);
        // ---- web pages: the privacy page (AgreementActivity type 4), the task questionnaire (QuestionnaireActivity) ----
        if (r.at("GET", "/private/private.html") != null) return page("privacy");
        if (r.at("GET", "/api/html") != null) return page("questionnaire");
        // ---- ad server ----
        if (r.at("GET", "/myad/udi/uarc") != null) return sspAd(r);
        if (r.at("POST", "/c/zx") != null) return sspBid(r);
        if (r.at("GET", "/myad/event") != null) return adEvent(r);
        // ---- pay API (and the older path on the main host) ----
        if (r.at("POST", "/pay/v1/charge/order") != null || r.at("POST", "/charge/order") != null) return payOrder(r);
        // ---- accounts ----
        if (r.at("GET", "/api/v1/user/imageCode") != null) return imageCode(r);
        if (r.at("GET", "/api/v1/user/newCode") != null) return smsCode(r);
        if (r.at("POST", "/api/v1/user/login") != null) return login(r);
        if ((v = r.at("GET", "/api/v1/user/token/{}")) != null) return checkToken(v[0]);
        if (r.at("POST", "/api/v1/user/regist") != null) return register(r);
        if (r.at("POST", "/api/v1/user/password/reset") != null) return resetPassword(r);
        if (r.at("POST", "/api/v1/user/profile") != null) return changeProfile(r);
        if (r.at("GET", "/api/v1/user/profile") != null) return ok("", userView(user(r, r.p("userId"))));
        if (r.at("GET", "/api/v1/user/logout") != null) return logout(r);
        if ((v = r.at("POST", "/api/v1/user/uploadPortrait/{}")) != null) return uploadPortrait(r, v[0]);
        if (r.at("POST", "/api/v1/user/unregister") != null) return unregister(r);
        if (r.at("GET", "/api/v1/user/pushRegistration") != null) return pushRegistration(r);
        // ---- places ----
        if (r.at("GET", "/api/v1/product/school") != null) return schoolByLocation(r);
        if ((v = r.at("GET", "/api/v1/user/userSchool/{}")) != null) return userSchool(v[0]);
        if (r.at("GET", "/api/v1/user/province") != null) return ok("", list(arr(seed, "provinces"), o -> region(o, "-1")));
        if ((v = r.at("GET", "/api/v1/user/city/{}")) != null) return cities(v[0]);
        if ((v = r.at("GET", "/api/v1/user/school/{}")) != null) return schoolsOfCity(v[0], r);
        if ((v = r.at("GET", "/api/v1/weather/cityName/{}")) != null) return weather(v[0]);
        // ---- devices ----
        if (r.at("GET", "/api/v1/product/package") != null) return devicePackages(r.p("productId"));
        if (r.at("GET", "/api/v1/product/floorCard") != null) return floorCards(r);
        if (r.at("GET", "/api/v1/product/listByFloorCard") != null) return devicesOfPoint(r);
        if (r.at("GET", "/api/v1/product/base") != null) return pointsNear(r);
        if (r.at("GET", "/api/v1/product/list") != null) return devicesOfSchool(r);
        if (r.at("GET", "/api/v1/product/lastLaundryTime") != null) return lastLaundry(r);
        if ((v = r.at("GET", "/api/v1/product/imei/{}")) != null) return deviceByCode(v[0], r);
        if ((v = r.at("GET", "/api/v2/product/{}")) != null) return homeSection(v[0], r);
        if ((v = r.at("GET", "/api/v1/product/{}")) != null) return ok("", deviceView(device(v[0]), r, r.p("userId")));
        // ---- orders ----
        if (r.at("POST", "/api/v1/order") != null) return createOrder(r, 1);
        if (r.at("POST", "/api/v1/order/appointment") != null) return createOrder(r, 2);
        if (r.at("GET", "/api/v1/order/recommendOrder") != null) return openOrder(r);
        if (r.at("GET", "/api/v1/order/check") != null) return checkOrder(r);
        if (r.at("GET", "/api/v1/order/cancelPay") != null) return cancelOrder(r);
        if (r.at("GET", "/api/v1/order/noComplete") != null) return orderList(r, "open");
        if (r.at("GET", "/api/v1/deviceStart") != null) return startOrder(r, false);
        if (r.at("GET", "/api/v1/order/trackOrderAppointment") != null) return startOrder(r, true);
        if (r.at("GET", "/api/v1/order/refundCheck") != null) return refundCheck(r);
        if (r.at("GET", "/api/v1/order/category") != null) return orderCategories();   // old OrderFragment
        if (r.at("POST", "/api/v1/order/refundImages") != null) return refund(r);
        if (r.at("GET", "/api/v1/order/nebulaCoins") != null) return walletPay(r);
        if (r.at("GET", "/api/v1/order/trackOrderScore") != null || r.at("GET", "/api/v1/order/toTrackOrderScore") != null) return scorePay(r);
        if (r.at("GET", "/api/v1/order") != null) return orderList(r, r.p("bigStatus"));
        if ((v = r.at("GET", "/api/v1/order/{}")) != null && v[0].matches("\\d+")) return ok("", orderView(order(r, v[0])));
        // ---- money ----
        if (r.at("GET", "/api/v1/user/wallet") != null) return ok("", new JsonPrimitive(i(user(r, r.p("userId")), "wallet")));
        if ((v = r.at("GET", "/api/v1/user/{}/recharge")) != null) return rechargeRecords(r, v[0]);
        if ((v = r.at("GET", "/api/v1/user/{}/purchase")) != null) return purchaseRecords(r, v[0]);
        if (r.at("GET", "/api/v1/user/rechargePackage") != null) return ok("", list(arr(seed, "rechargePackages"), this::rechargePackage));
        if (r.at("GET", "/api/v1/user/recharge") != null) return rechargeOrder(r);
        // ---- app texts, notices, upgrade ----
        if (r.at("GET", "/api/v1/app/serviceTerms") != null) return text("serviceTerms");
        if (r.at("GET", "/api/v1/app/help") != null) return text("help");
        if (r.at("GET", "/api/v1/app/about") != null) return text("about");
        if (r.at("GET", "/api/v1/app/question") != null) return faq(r);
        if (r.at("POST", "/api/v1/app/feedback") != null) return feedback(r);
        if (r.at("POST", "/api/v1/app/upgrade") != null) return upgrade(r);
        if (r.at("GET", "/api/v1/user/notice") != null) return noticeList(r);
        // ---- ads of the own backend ----
        if (r.at("GET", "/cmsapi/v1/advertising/platformflag/query") != null) return adsConfiguration(r);
        if (r.at("GET", "/api/v1/ads") != null) return adForLocation(r);
        if (r.at("GET", "/api/v1/ads/adsTrack") != null) return adEvent(r);
        // ---- news ----
        if (r.at("GET", "/api/v1/news") != null) return newsList(r);
        if (r.at("GET", "/api/v1/news/comment") != null) return newsComments(r);
        if (r.at("POST", "/api/v1/news/comment") != null) return addNewsComment(r);
        if (r.at("GET", "/api/v1/news/newsGoods") != null) return toggleNews(r);
        if (r.at("GET", "/api/v1/news/commentGoods") != null) return toggleCommentGood(r, r.p("commentId"));
        if ((v = r.at("GET", "/api/v1/news/userNews/{}")) != null) return collectedNews(r, v[0]);
        if ((v = r.at("GET", "/api/v1/news/{}")) != null) return newsDetail(r, v[0]);
        // ---- comment board and replies ----
        if (r.at("GET", "/api/v1/comment") != null) return commentList(r);
        if (r.at("GET", "/api/v1/comment/goods") != null) return toggleCommentGood(r, r.p("commentId"));
        if ((v = r.at("GET", "/api/v1/comment/delete/{}")) != null) return deleteComment(r, v[0]);
        if (r.at("POST", "/api/v1/comment/editComment") != null) return addBoardComment(r);
        if (r.at("POST", "/api/v1/comment/replyComment") != null) return addReply(r);
        if (r.at("POST", "/api/v1/comment/report") != null) return report(r);
        // ---- tasks (older task screens: com.prilelor.activity.TaskListActivity, AppDetailsActivity) ----
        if (r.path.startsWith("/api/v1/task")) return taskRoute(r);
        // ---- projects ----
        return projectRoute(r);
    }

    // =====================================================================================
    // accounts
    // =====================================================================================

    private JsonObject imageCode(Req r) {
        String session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        String code = String.format("%04d", random.nextInt(10000));
        imageCodes.put(session, code);
        r.exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/; HttpOnly");
        JsonObject data = obj("data", "", "imageInfo", Base64.getEncoder().encodeToString(Png.code(code, random)), "sessionId", session);
        return result(OK, "", data);
    }

    /** SMS code (no SMS is sent: the answer carries it). type 1 register, 3 reset password, 4 deregister. */
    private JsonObject smsCode(Req r) {
        String mobile = r.p("m"), type = r.p("type");
        String imageCode = r.p("code").trim();
        if (!imageCode.isEmpty()) {   // RegistActivity has no image-code field and sends none
            String expected = imageCodes.get(r.cookie("JSESSIONID"));
            if (expected == null) throw new Fail("1101", "图形验证码已失效，请刷新");
            if (!expected.equalsIgnoreCase(imageCode)) throw new Fail("1102", "图形验证码错误");
        }
        if (!mobile.matches("1\\d{10}")) throw new Fail("1103", "请输入正确的手机号");
        JsonObject u = userByMobile(mobile);
        if ("1".equals(type) && u != null) throw new Fail("1104", "该手机号已注册");
        if (!"1".equals(type) && u == null) throw new Fail("1105", "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(type + ":" + mobile, code);
        JsonObject a = result(OK, "验证码已发送", null);
        a.addProperty("authCode", code);
        return a;
    }

    private void useSmsCode(String type, String mobile, String code) {
        String expected = smsCodes.get(type + ":" + mobile);
        if (expected == null || !expected.equals(code)) throw new Fail("1106", "短信验证码错误");
        smsCodes.remove(type + ":" + mobile);
    }

    private JsonObject login(Req r) {
        JsonObject u = userByMobile(r.p("accountName"));
        if (u == null) throw new Fail("1002", "账号不存在");
        if (!s(u, "password").equals(r.p("password"))) throw new Fail("1003", "密码错误");
        if ("2".equals(s(u, "status"))) {
            if (!"1".equals(r.p("cancelUnReg"))) throw new Fail("204", "账号注销审核中，登录将撤销注销申请，是否继续？");
            u.addProperty("status", "1");
            notice(s(u, "id"), "注销申请已撤销");
        }
        return tokenAnswer(u, "登录成功", true);
    }

    private JsonObject tokenAnswer(JsonObject u, String message, boolean withType) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(u, "id"));
        JsonObject a = result(OK, message, null);
        a.addProperty("token", token);
        a.addProperty("userId", s(u, "id"));
        if (withType) a.addProperty("type", "0");
        return a;
    }

    private JsonObject checkToken(String token) {
        String id = tokens.get(token);
        if (id == null || !users.containsKey(id)) throw new Fail("401", "登录已失效，请重新登录");
        return ok("", new JsonPrimitive(id));
    }

    private JsonObject register(Req r) {
        String mobile = r.p("accountName"), password = r.p("password");
        if (userByMobile(mobile) != null) throw new Fail("1104", "该手机号已注册");
        if (password.isEmpty()) throw new Fail("1107", "请输入密码");
        useSmsCode("1", mobile, r.p("authCode"));
        JsonObject u = newUser(mobile, password);
        for (String h : new String[]{"udid", "uuid", "appkey", "osName"}) u.addProperty(h, r.header(h));
        return tokenAnswer(u, "注册成功", false);
    }

    private JsonObject resetPassword(Req r) {
        JsonObject u = userByMobile(r.p("mobile"));
        if (u == null) throw new Fail("1105", "该手机号未注册");
        if (r.p("password").isEmpty()) throw new Fail("1107", "请输入密码");
        useSmsCode("3", r.p("mobile"), r.p("authCode"));
        u.addProperty("password", r.p("password"));
        tokens.values().removeIf(id -> id.equals(s(u, "id")));
        return ok("密码重置成功", null);
    }

    private JsonObject changeProfile(Req r) {
        JsonObject u = user(r, r.p("userId"));
        String name = r.p("modifyName"), value = r.p("modifyValue").trim();
        switch (name) {
            case "nickName":
                if (value.isEmpty() || value.length() > 20) throw new Fail("1201", "昵称长度为1到20个字");
                u.addProperty("nickName", value);
                return ok("昵称修改成功", null);
            case "sex":
                if (!value.matches("[012]")) throw new Fail("1202", "性别取值错误");
                u.addProperty("sex", Integer.parseInt(value));
                return ok("性别修改成功", null);
            case "schoolId":
                if (!schools.containsKey(value)) throw new Fail("1203", "学校不存在");
                u.addProperty("schoolId", Integer.parseInt(value));
                return ok("学校认证成功", null);
            default:
                throw new Fail("1204", "不能修改 " + name);
        }
    }

    private JsonObject logout(Req r) {
        String token = r.p("token").isEmpty() ? r.header("token") : r.p("token");
        if (tokens.remove(token) == null) throw new Fail("401", "登录已失效");
        return ok("退出成功", null);
    }

    private JsonObject uploadPortrait(Req r, String profileId) {
        JsonObject u = user(r, profileId);
        for (Req.Part p : r.parts())
            if (p.filename != null || "file".equals(p.name)) {
                String url = store("avatar-" + s(u, "id") + "-" + (++nextId) + ext(p), p);
                u.addProperty("portrait", url);
                JsonObject a = result(OK, "上传成功", null);
                a.addProperty("image", url);
                return a;
            }
        throw new Fail("1301", "没有收到图片");
    }

    private JsonObject unregister(Req r) {
        String token = r.p("token");
        JsonObject u = users.get(tokens.get(token));
        if (u == null) throw new Fail("401", "登录已失效，请重新登录");
        if (!s(u, "mobile").equals(r.p("accountName"))) throw new Fail("1401", "账号与登录用户不符");
        useSmsCode("4", s(u, "mobile"), r.p("authCode"));
        u.addProperty("status", "2");
        tokens.values().removeIf(id -> id.equals(s(u, "id")));
        return ok("注销申请已提交，审核中", null);
    }

    private JsonObject pushRegistration(Req r) {
        JsonObject u = users.get(r.p("userId"));
        if (u == null) throw new Fail("1002", "账号不存在");
        u.addProperty("registrationId", r.p("registrationId"));
        return ok("", null);
    }

    private JsonObject userView(JsonObject u) {
        JsonObject school = schools.get(s(u, "schoolId"));
        JsonObject v = obj("id", s(u, "id"), "accountName", s(u, "mobile"), "mobile", s(u, "mobile"),
                "nickName", s(u, "nickName"), "portrait", s(u, "portrait"), "sex", i(u, "sex"),
                "school", school == null ? "" : s(school, "name"), "schoolId", i(u, "schoolId"),
                "score", String.valueOf(i(u, "score")), "wallet", String.valueOf(i(u, "wallet")),
                "birthday", s(u, "birthday"), "email", s(u, "email"), "grade", s(u, "grade"), "status", s(u, "status"),
                "type", "0", "uuid", s(u, "uuid"), "udid", s(u, "udid"), "appkey", s(u, "appkey"),
                "registTime", l(u, "registTime"), "qrCode", "", "background", s(u, "background"), "address", s(u, "address"));
        return v;
    }

    private JsonObject userByMobile(String mobile) {
        for (JsonObject u : users.values()) if (s(u, "mobile").equals(mobile)) return u;
        return null;
    }

    /** The signed-in user (token header or query), who must be userId when one is given. */
    private JsonObject user(Req r, String userId) {
        String token = r.header("token").isEmpty() ? r.query.getOrDefault("token", "") : r.header("token");
        JsonObject u = users.get(tokens.get(token));
        if (u == null) throw new Fail("401", "请先登录");
        if (!userId.isEmpty() && !userId.equals(s(u, "id"))) throw new Fail("403", "无权访问其他用户的数据");
        return u;
    }

    /** The signed-in user when there is one (for per-user flags), else null. */
    private JsonObject viewer(Req r) {
        JsonObject u = users.get(tokens.get(r.header("token")));
        return u != null ? u : users.get(r.p("userId"));
    }

    private String displayName(JsonObject u) {
        if (u == null) return "";
        if (!s(u, "nickName").isEmpty()) return s(u, "nickName");
        String m = s(u, "mobile");
        return m.length() == 11 ? m.substring(0, 3) + "****" + m.substring(7) : m;
    }

    // =====================================================================================
    // places
    // =====================================================================================

    private JsonObject region(JsonObject o, String provinceId) {
        return obj("id", i(o, "id"), "name", s(o, "name"), "provinceId", Integer.parseInt(provinceId));
    }

    private JsonObject cities(String provinceId) {
        JsonArray a = new JsonArray();
        for (JsonObject c : arr(seed, "cities")) if (s(c, "provinceId").equals(provinceId)) a.add(region(c, provinceId));
        return ok("", a);
    }

    private JsonObject schoolView(JsonObject sc, Req r) {
        int count = 0;
        for (JsonObject d : devices.values()) if (s(sc, "id").equals(s(points.getOrDefault(s(d, "pointId"), new JsonObject()), "schoolId"))) count++;
        double km = distanceKm(r, sc);
        return obj("id", i(sc, "id"), "name", s(sc, "name"), "showName", s(sc, "showName").isEmpty() ? s(sc, "name") : s(sc, "showName"),
                "address", s(sc, "address"), "cityId", s(sc, "cityId"), "provinceId", s(sc, "provinceId"),
                "latitude", s(sc, "latitude"), "longitude", s(sc, "longitude"), "distance", km < 0 ? "" : distanceText(km),
                "image", s(sc, "image"), "number", count, "parentId", i(sc, "cityId"), "sort", i(sc, "sort"), "status", 1,
                "createTime", 0, "modifyTime", 0, "startTime", "", "endTime", "", "timeStatus", "", "vendorId", i(sc, "vendorId"));
    }

    private JsonObject schoolByLocation(Req r) {
        List<JsonObject> all = new ArrayList<>(schools.values());
        if (r.query.containsKey("page")) return ok("", list(all, sc -> schoolView(sc, r)));
        if (!r.p("latitude").matches("-?[\\d.]+") || !r.p("longitude").matches("-?[\\d.]+") || all.isEmpty())
            throw new Fail("1501", "定位失败，请选择学校");
        double lat = Double.parseDouble(r.p("latitude")), lon = Double.parseDouble(r.p("longitude"));
        all.sort(Comparator.comparingDouble(sc -> km(lat, lon, Double.parseDouble(s(sc, "latitude")), Double.parseDouble(s(sc, "longitude")))));
        return ok("", schoolView(all.get(0), r));
    }

    private JsonObject userSchool(String userId) {
        JsonObject u = users.get(userId);
        if (u == null) throw new Fail("1002", "账号不存在");
        JsonObject sc = schools.get(s(u, "schoolId"));
        if (sc == null) throw new Fail("1502", "尚未认证学校");
        return ok("", obj("schoolId", s(sc, "id"), "schoolName", s(sc, "name"), "cityId", s(sc, "cityId"),
                "cityName", nameOf("cities", s(sc, "cityId")), "provinceId", s(sc, "provinceId"),
                "provinceName", nameOf("provinces", s(sc, "provinceId"))));
    }

    private JsonObject schoolsOfCity(String cityId, Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject sc : schools.values()) if (s(sc, "cityId").equals(cityId)) a.add(schoolView(sc, r));
        return ok("", a);
    }

    private String nameOf(String table, String id) {
        for (JsonObject o : arr(seed, table)) if (s(o, "id").equals(id)) return s(o, "name");
        return "";
    }

    /** Today's weather and the next days, from the seed's record for the city. */
    private JsonObject weather(String city) {
        JsonObject w = seed.has("weather") && seed.getAsJsonObject("weather").has(city) ? seed.getAsJsonObject("weather").getAsJsonObject(city) : null;
        if (w == null) throw new Fail("1601", "暂无" + city + "的天气");
        List<JsonObject> days = arr(w, "days");
        if (days.isEmpty()) throw new Fail("1601", "暂无" + city + "的天气");
        JsonArray forecast = new JsonArray();
        // Unlike a weather service, which reports measured and forecast weather, each day here
        // takes the seed's record at index (days since the epoch) % days.size(), so the records
        // repeat in a cycle. With 3 records, UTC day 19000 shows record 1, and the next four
        // forecast days show records 2, 0, 1 and 2. The week names start at 星期四 because day 0,
        // 1970-01-01, was a Thursday, so (day + k) % 7 indexes them directly.
        long day = now() / (24 * 3600_000L);
        String[] week = {"星期四", "星期五", "星期六", "星期日", "星期一", "星期二", "星期三"};
        for (int k = 0; k < 5; k++) {
            JsonObject d = days.get((int) ((day + k) % days.size()));
            SimpleDateFormat f = new SimpleDateFormat("d日");
            f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            String date = f.format(new Date((day + k) * 24 * 3600_000L)) + week[(int) ((day + k) % 7)];
            forecast.add(obj("date", date, "high", "高温 " + s(d, "high") + "℃", "low", "低温 " + s(d, "low") + "℃",
                    "fengli", s(d, "fengli"), "fengxiang", s(d, "fengxiang"), "type", s(d, "type")));
        }
        JsonObject d0 = days.get((int) (day % days.size()));
        JsonObject yesterday = days.get((int) ((day + days.size() - 1) % days.size()));
        return ok("", obj("city", city, "wendu", s(d0, "wendu"), "ganmao", s(w, "ganmao"), "aqi", s(d0, "aqi"),
                "yesterday", obj("date", "昨天", "high", "高温 " + s(yesterday, "high") + "℃", "low", "低温 " + s(yesterday, "low") + "℃",
                        "fx", s(yesterday, "fengxiang"), "fl", s(yesterday, "fengli"), "type", s(yesterday, "type")),
                "forecast", forecast));
    }

    // =====================================================================================
    // devices
    // =====================================================================================

    private JsonObject device(String id) {
        JsonObject d = devices.get(id);
        if (d == null) throw new Fail("2001", "设备不存在");
        return d;
    }

    private JsonObject pointOf(JsonObject d) {
        return points.getOrDefault(s(d, "pointId"), new JsonObject());
    }

    private JsonObject schoolOf(JsonObject d) {
        return schools.get(s(pointOf(d), "schoolId"));
    }

    /** Whether the device is online (seed field onOffStatus, 1 by default). */
    private boolean online(JsonObject d) {
        return !d.has("onOffStatus") || i(d, "onOffStatus") != 0;
    }

    /** The paid order that holds the device (running, status 4, or booked, status 3), other than except. */
    private JsonObject holder(JsonObject d, JsonObject except) {
        if (i(d, "processType", 1) != 1) return null;
        for (JsonObject o : orders.values())
            if (o != except && s(o, "productId").equals(s(d, "id")) && (i(o, "status") == 3 || i(o, "status") == 4)) return o;
        return null;
    }

    private JsonObject deviceView(JsonObject d, Req r, String userId) {
        JsonObject p = pointOf(d), sc = schoolOf(d), h = holder(d, null);
        // 2: idle, also a paid machine that waits to be started (the home asks for it again until it runs)
        int wash = !online(d) ? 0 : h == null || waiting(h) ? 2 : i(h, "status") == 4 ? 1 : 3;
        int uses = 0, month = 0;
        long last = 0, now = now();
        for (JsonObject o : orders.values())
            if (s(o, "productId").equals(s(d, "id")) && l(o, "startAt") > 0) {
                uses++;
                if (now - l(o, "startAt") < 30 * 24 * 60 * MIN) month++;
                last = Math.max(last, l(o, "startAt"));
            }
        double km = distanceKm(r, sc);
        String showName = s(d, "showName").isEmpty() ? s(p, "showName") + "-" + s(d, "name") : s(d, "showName");
        return obj("id", s(d, "id"), "type", i(d, "type", 1), "processType", i(d, "processType", 1), "baseId", i(p, "id"),
                "name", s(d, "name"), "deviceName", s(d, "name"), "showName", showName, "deviceCode", s(d, "deviceCode"),
                "imei", s(d, "imei"), "onOffStatus", online(d) ? 1 : 0, "online", online(d) ? 1 : 0, "washStatus", wash, "status", wash,
                "vendorId", i(d, "vendorId"), "vendorMobile", s(d, "vendorMobile"), "showMobile", i(d, "showMobile"),
                "url", s(d, "url"), "residualTime", String.valueOf(h == null ? 0 : minutesLeft(h)),
                "lastCleanTime", l(d, "lastCleanTime"), "lastLaundryTime", last, "distance", km < 0 ? "" : distanceText(km),
                "score", 0, "collection", 0, "count", uses, "isUse", h != null && i(h, "status") == 4 && s(h, "userId").equals(userId) ? 1 : 0,
                "appointmentStatus", h != null && i(h, "status") == 3 && s(h, "userId").equals(userId) ? 1 : 0,
                "cumulativeUseNumber", uses, "monthUseNumber", month, "versionCode", i(d, "versionCode"),
                "createTime", 0, "modifyTime", 0, "longitude", sc == null ? "" : s(sc, "longitude"),
                "latitude", sc == null ? "" : s(sc, "latitude"), "sign", "", "desp", s(d, "desp"));
    }

    private JsonObject deviceByCode(String code, Req r) {
        for (JsonObject d : devices.values())
            if (code.equalsIgnoreCase(s(d, "deviceCode")) || code.equals(s(d, "imei"))) return ok("", deviceView(d, r, r.p("userId")));
        throw new Fail("2001", "查询失败，设备编号 " + code + " 不存在");
    }

    private List<JsonObject> packagesOf(JsonObject d) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject k : packages.values()) if (i(k, "deviceType", 1) == i(d, "type", 1)) out.add(k);
        return out;
    }

    private JsonObject devicePackages(String productId) {
        JsonObject d = device(productId);
        JsonArray a = new JsonArray();
        for (JsonObject k : packagesOf(d))
            a.add(obj("id", s(k, "id"), "productId", s(d, "id"), "name", s(k, "name"), "icon", s(k, "icon"), "desp", s(k, "desp"),
                    "spend", s(k, "spend"), "timeLong", s(k, "timeLong"), "isChose", 0));
        return ok("", a);
    }

    private JsonObject floorCards(Req r) {
        String type = r.p("deviceType");
        List<JsonObject> cards = new ArrayList<>();
        for (JsonObject p : points.values()) {
            if (!s(p, "schoolId").equals(r.p("parentId"))) continue;
            JsonObject sc = schools.getOrDefault(s(p, "schoolId"), new JsonObject());
            int number = 0, free = 0, onlineN = 0, offline = 0;
            Map<Integer, Integer> byType = new LinkedHashMap<>();
            for (JsonObject d : devices.values()) {
                if (!s(d, "pointId").equals(s(p, "id"))) continue;
                byType.merge(i(d, "type", 1), 1, Integer::sum);
                if (!type.isEmpty() && !type.equals(String.valueOf(i(d, "type", 1)))) continue;
                number++;
                if (online(d)) onlineN++;
                else offline++;
                if (online(d) && holder(d, null) == null) free++;
            }
            if (number == 0) continue;
            JsonArray counts = new JsonArray();
            for (Map.Entry<Integer, Integer> e : byType.entrySet())
                counts.add(obj("deviceType", e.getKey(), "deviceName", typeName(e.getKey()), "sum", e.getValue()));
            double km = distanceKm(r, sc);
            cards.add(obj("id", i(p, "id"), "name", s(p, "name"), "showName", s(p, "showName"), "building", s(p, "building"),
                    "floor", s(p, "floor"), "school", s(sc, "name"), "schoolId", i(p, "schoolId"), "number", number,
                    "freeNumber", free, "onlineNumber", onlineN, "offlineNumber", offline, "faultNumber", 0,
                    "distance", km < 0 ? "" : distanceText(km), "status", 1, "sort", i(p, "sort"), "createTime", 0, "modifyTime", 0,
                    "province", nameOf("provinces", s(sc, "provinceId")), "provinceId", i(sc, "provinceId"),
                    "city", nameOf("cities", s(sc, "cityId")), "cityId", i(sc, "cityId"), "deviceTypeCount", counts));
        }
        return ok("", page(cards, r, 20));
    }

    private String typeName(int type) {
        JsonObject names = seed.has("deviceTypes") ? seed.getAsJsonObject("deviceTypes") : new JsonObject();
        return names.has(String.valueOf(type)) ? names.get(String.valueOf(type)).getAsString() : "设备" + type;
    }

    private JsonObject devicesOfPoint(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : devices.values()) if (s(d, "pointId").equals(r.p("parentId"))) out.add(deviceView(d, r, r.p("userId")));
        return ok("", page(out, r, 20));
    }

    private JsonObject devicesOfSchool(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : devices.values())
            if (r.p("parentId").isEmpty() || s(pointOf(d), "schoolId").equals(r.p("parentId"))) out.add(deviceView(d, r, r.p("userId")));
        return ok("", page(out, r, 20));
    }

    private JsonObject pointsNear(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : points.values()) {
            JsonObject sc = schools.getOrDefault(s(p, "schoolId"), new JsonObject());
            int n = 0;
            for (JsonObject d : devices.values()) if (s(d, "pointId").equals(s(p, "id"))) n++;
            double km = distanceKm(r, sc);
            out.add(obj("id", s(p, "id"), "name", s(p, "showName"), "distance", km < 0 ? "" : distanceText(km), "image", s(p, "image"),
                    "latitude", s(sc, "latitude"), "longitude", s(sc, "longitude"), "number", String.valueOf(n)));
        }
        return ok("", page(out, r, 20));
    }

    /** The user's latest started use of a machine. */
    private JsonObject lastLaundry(Req r) {
        JsonObject u = user(r, r.p("userId")), last = null;
        for (JsonObject o : orders.values())
            if (s(o, "userId").equals(s(u, "id")) && l(o, "startAt") > 0 && (last == null || l(o, "startAt") > l(last, "startAt"))) last = o;
        if (last == null) throw new Fail("2101", "暂无洗衣记录");
        return ok("", lastLaundryView(last));
    }

    private JsonObject lastLaundryView(JsonObject o) {
        JsonObject d = devices.getOrDefault(s(o, "productId"), new JsonObject()), k = packages.getOrDefault(s(o, "packageId"), new JsonObject());
        long left = i(o, "status") == 4 ? Math.max(0, l(o, "endAt") - now()) : 0;
        return obj("id", s(o, "id"), "baseId", s(d, "pointId"), "deviceName", s(d, "name"), "packageName", s(k, "name"),
                "packageId", s(k, "id"), "vendorName", s(d, "vendorName"), "sign", "", "score", "0", "icon", s(k, "icon"),
                "url", s(d, "url"), "timeLong", i(k, "timeLong"), "desp", s(k, "desp"), "spend", s(o, "spend"), "name", s(d, "name"),
                "residualTime", left / 1000, "lastLaundryTime", l(o, "startAt"), "haomiao", left,
                "washStatus", i(o, "status") == 4 ? 1 : i(o, "status") == 3 ? 3 : 2);
    }

    /** Home sections: noPay (unpaid orders), noStart (booked), use (running), recommend (most used). */
    private JsonObject homeSection(String section, Req r) {
        JsonObject u = user(r, r.p("userId"));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : orders.values()) if (s(o, "userId").equals(s(u, "id"))) mine.add(o);
        Collections.reverse(mine);
        Map<String, JsonObject> out = new LinkedHashMap<>();
        if (section.equals("recommend")) {
            Map<String, Integer> used = new HashMap<>();
            for (JsonObject o : mine) if (l(o, "payTime") > 0) used.merge(s(o, "productId"), 1, Integer::sum);
            List<String> ids = new ArrayList<>(used.keySet());
            ids.sort((a, b) -> used.get(b) - used.get(a));
            for (String id : ids) if (devices.containsKey(id)) out.put(id, deviceView(devices.get(id), r, s(u, "id")));
            return ok("", page(new ArrayList<>(out.values()), r, 3));
        }
        int status;
        switch (section) {
            case "noPay": status = 1; break;
            case "noStart": status = 3; break;
            case "use": status = 4; break;
            default: return null;
        }
        for (JsonObject o : mine) {
            if (i(o, "status") != status || out.containsKey(s(o, "productId")) || !devices.containsKey(s(o, "productId"))) continue;
            JsonObject v = deviceView(devices.get(s(o, "productId")), r, s(u, "id"));
            v.addProperty("residualTime", String.valueOf(minutesLeft(o)));
            out.put(s(o, "productId"), v);
        }
        return ok("", page(new ArrayList<>(out.values()), r, 30));
    }

    // =====================================================================================
    // orders
    // =====================================================================================

    private long payMs() {
        return (setting().has("payMinutes") ? setting().get("payMinutes").getAsLong() : 5) * MIN;
    }

    private long reserveMs() {
        return (setting().has("reserveMinutes") ? setting().get("reserveMinutes").getAsLong() : 15) * MIN;
    }

    /** Moves orders on with the clock: unpaid ones time out, booked ones expire, running ones finish. */
    private void tick() {
        long now = now();
        for (JsonObject o : orders.values()) {
            int st = i(o, "status");
            if ((st == 1 || st == 2) && now >= l(o, "createTime") + payMs()) o.addProperty("status", 11);
            else if (st == 3 && now >= l(o, "payTime") + reserveMs()) {
                o.addProperty("status", 10);
                notice(s(o, "userId"), "预约订单" + s(o, "orderNo") + "已超时");
            } else if (st == 4 && !waiting(o) && now >= l(o, "endAt")) {
                o.addProperty("status", 5);
                notice(s(o, "userId"), "订单" + s(o, "orderNo") + "已完成，请及时取走衣物");
            }
        }
    }

    /** Minutes left: to pay (status 1, 2), to start a booking (3), of the run (4). */
    private long minutesLeft(JsonObject o) {
        return (msLeft(o) + MIN - 1) / MIN;
    }

    private long msLeft(JsonObject o) {
        long now = now();
        switch (i(o, "status")) {
            case 1: case 2: return Math.max(0, l(o, "createTime") + payMs() - now);
            case 3: return Math.max(0, l(o, "payTime") + reserveMs() - now);
            case 4: return Math.max(0, l(o, "endAt") - now);
            default: return 0;
        }
    }

    private JsonObject order(Req r, String key) {
        JsonObject u = user(r, r.p("userId"));
        for (JsonObject o : orders.values())
            if (key.equals(s(o, "id")) || key.equals(s(o, "orderNo"))) {
                if (!s(o, "userId").equals(s(u, "id"))) throw new Fail("403", "无权查看该订单");
                return o;
            }
        throw new Fail("3001", "订单不存在");
    }

    private JsonObject createOrder(Req r, int from) {
        JsonObject u = user(r, r.p("userId")), d = device(r.p("productId"));
        JsonObject k = packages.get(r.p("packageId"));
        if (k == null || i(k, "deviceType", 1) != i(d, "type", 1)) throw new Fail("3002", "请选择该设备的模式");
        if (!online(d)) throw new Fail("3003", "设备离线，暂不能使用");
        JsonObject h = holder(d, null);
        if (h != null) throw new Fail("3004", i(h, "status") == 3 ? "设备已被预约" : "设备使用中");
        if (from == 2 && i(d, "processType", 1) != 1) throw new Fail("3005", "该设备不支持预约");
        String id = String.valueOf(++nextId);
        JsonObject o = obj("id", id, "orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now())) + id,
                "userId", s(u, "id"), "productId", s(d, "id"), "packageId", s(k, "id"), "spend", s(k, "spend"),
                "status", 1, "orderFrom", from, "createTime", now(), "payTime", 0, "startAt", 0, "endAt", 0,
                "drierPassword", "", "refunded", 0, "refundImages", new JsonArray(), "memo", "");
        orders.put(id, o);
        return ok("下单成功", orderView(o));
    }

    private static final String[] STATUS = {"", "待支付", "支付失败", "待启动", "进行中", "已完成", "退款中", "退款中", "退款失败",
            "已退款", "已超时", "支付超时", "已取消", "退款处理中"};

    private JsonObject orderView(JsonObject o) {
        JsonObject d = devices.getOrDefault(s(o, "productId"), new JsonObject()), p = pointOf(d);
        JsonObject k = packages.getOrDefault(s(o, "packageId"), new JsonObject()), sc = schoolOf(d);
        int st = i(o, "status");
        long minutes = (i(k, "timeLong") + 59) / 60;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String showName = s(d, "showName").isEmpty() ? s(p, "showName") + "-" + s(d, "name") : s(d, "showName");
        return obj("id", s(o, "id"), "orderNo", s(o, "orderNo"), "userId", s(o, "userId"), "productId", s(o, "productId"),
                "productName", showName, "baseId", s(p, "id"), "baseName", (sc == null ? "" : s(sc, "name")) + s(p, "showName"),
                "packageId", s(k, "id"), "packageName", s(k, "name"), "packageTime", String.valueOf(minutes),
                "timeLong", String.valueOf(st == 4 ? minutesLeft(o) : minutes), "spend", s(o, "spend"), "amount", s(o, "spend"),
                "status", st, "orderFrom", i(o, "orderFrom"), "processType", i(d, "processType", 1), "deviceType", i(d, "type", 1),
                "washStatus", st == 4 ? (waiting(o) ? 1 : 2) : 0, "washStatusString", st < STATUS.length ? STATUS[st] : "",
                "p_appId", s(setting(), "payAppId"), "createTime", l(o, "createTime"),
                "startTime", l(o, "startAt") > 0 ? f.format(new Date(l(o, "startAt"))) : "",
                "endTime", l(o, "endAt") > 0 ? f.format(new Date(l(o, "endAt"))) : "", "drierPassword", s(o, "drierPassword"),
                "isRefund", st >= 3 && st <= 5 && i(o, "refunded") == 0 ? 1 : 0, "refundNo", o.get("refundNo"), "refundReason", o.get("refundReason"),
                "refuseReason", o.get("refuseReason"), "refundImages", o.get("refundImages"), "imei", s(d, "imei"),
                "vendorName", s(d, "vendorName"), "memo", s(o, "memo"), "from", i(o, "orderFrom") == 2 ? "预约" : "立即使用",
                "score", "0", "haomiao", st == 1 || st == 2 || st == 3 ? msLeft(o) : 0);
    }

    private JsonObject openOrder(Req r) {
        JsonObject u = user(r, r.p("userId")), found = null;
        for (JsonObject o : orders.values())
            if (s(o, "userId").equals(s(u, "id")) && s(o, "productId").equals(r.p("productId")) && i(o, "status") >= 1 && i(o, "status") <= 4)
                found = o;
        if (found == null) throw new Fail("3006", "该设备上没有您未完成的订单");
        return ok("", orderView(found));
    }

    private JsonObject checkOrder(Req r) {
        JsonObject o = order(r, r.p("orderId"));
        if (i(o, "status") != 1) throw new Fail("3007", "订单" + STATUS[i(o, "status")] + "，不能支付");
        JsonObject h = holder(device(s(o, "productId")), o);
        if (h != null) throw new Fail("3004", "设备已被占用，请选择其他设备");
        return ok("", null);
    }

    private JsonObject cancelOrder(Req r) {
        JsonObject o = order(r, r.p("orderSn"));
        if (i(o, "status") != 1 && i(o, "status") != 2) throw new Fail("3008", "订单" + STATUS[i(o, "status")] + "，不能取消");
        o.addProperty("status", 12);
        return ok("订单已取消", null);
    }

    /** Order list; bigStatus 0 all, 1 unpaid, 2 paid and not finished, 3 finished, 4 refunds; "open": 1 to 4. */
    private JsonObject orderList(Req r, String big) {
        JsonObject u = user(r, r.p("userId"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            int st = i(o, "status");
            boolean in;
            switch (big) {
                case "1": in = st == 1 || st == 2; break;
                case "2": in = st == 3 || st == 4; break;
                case "3": in = st == 5 || st >= 10 && st <= 12; break;
                case "4": in = st >= 6 && st <= 9 || st == 13; break;
                case "open": in = st >= 1 && st <= 4; break;
                default: in = true;
            }
            if (in && s(o, "userId").equals(s(u, "id"))) out.add(orderView(o));
        }
        Collections.reverse(out);
        return ok("", page(out, r, 20));
    }

    // ---- old order list (com.prilelor.fragment.OrderFragment): its tabs are the bigStatus values orderList knows ----

    /** The seed's categories of the order list, in their sort order; each id is the bigStatus that orderList filters by. */
    private JsonObject orderCategories() {
        List<JsonObject> out = arr(seed, "orderCategories");
        out.sort(Comparator.comparingInt(c -> i(c, "sort")));
        return ok("", list(out, c -> obj("id", s(c, "id"), "name", s(c, "name"), "sort", s(c, "sort"))));
    }

    /** Pays an unpaid order: use-now starts the machine (4), a booking holds it (3). Null or the reason it can't. */
    private String pay(JsonObject o, String how) {
        if (i(o, "status") != 1 && i(o, "status") != 2) return "订单" + STATUS[i(o, "status")] + "，不能支付";
        JsonObject d = devices.get(s(o, "productId"));
        if (d == null || holder(d, o) != null) return "设备已被占用，请选择其他设备";
        o.addProperty("payTime", now());
        o.addProperty("payType", how);
        int type = i(d, "type", 1);   // the order page shows the code card for device types 3, 4 and 9
        if (type == 3 || type == 4 || type == 9) o.addProperty("drierPassword", String.format("%04d", random.nextInt(10000)));
        if (i(o, "orderFrom") == 2) {
            o.addProperty("status", 3);
            notice(s(o, "userId"), "预约成功：请在" + reserveMs() / MIN + "分钟内启动" + s(d, "name"));
        } else if (i(d, "waitStart") == 1) {   // the machine waits to be started from the order (status 4, washStatus 1)
            o.addProperty("status", 4);
            notice(s(o, "userId"), "支付成功：请启动" + s(d, "name"));
        } else {
            run(o);
            notice(s(o, "userId"), "支付成功：" + s(d, "name") + "已启动");
        }
        return null;
    }

    private void run(JsonObject o) {
        JsonObject k = packages.getOrDefault(s(o, "packageId"), new JsonObject());
        o.addProperty("status", 4);
        o.addProperty("startAt", now());
        o.addProperty("endAt", now() + i(k, "timeLong") * 1000L);
    }

    private JsonObject walletPay(Req r) {
        JsonObject u = user(r, r.p("userId")), o = order(r, r.p("orderId"));
        int spend = Integer.parseInt(s(o, "spend"));
        if (i(o, "status") != 1 && i(o, "status") != 2) throw new Fail("3007", "订单" + STATUS[i(o, "status")] + "，不能支付");
        if (i(u, "wallet") < spend) throw new Fail("3009", "余额不足，请先充值");
        String why = pay(o, "wallet");
        if (why != null) throw new Fail("3004", why);
        u.addProperty("wallet", i(u, "wallet") - spend);
        JsonObject d = devices.getOrDefault(s(o, "productId"), new JsonObject());
        purchases.add(obj("id", ++nextId, "orderSn", s(o, "orderNo"), "accountId", i(u, "id"), "nebulaCoin", spend, "type", 1,
                "status", 1, "createTime", now(), "showName", s(d, "name") + " " + s(packages.getOrDefault(s(o, "packageId"), new JsonObject()), "name")));
        return ok("支付成功", null);
    }

    /** Paid on a machine that waits to be started (waitStart), not started yet. */
    private static boolean waiting(JsonObject o) {
        return i(o, "status") == 4 && l(o, "startAt") == 0;
    }

    /** Points payment: the order's points (settings scorePerYuan for each yuan it costs) come off the user's score. */
    private JsonObject scorePay(Req r) {
        JsonObject u = user(r, r.p("userId")), o = order(r, r.p("orderId"));
        int points = Integer.parseInt(s(o, "spend")) * i(setting(), "scorePerYuan", 10) / 100;
        if (i(o, "status") != 1 && i(o, "status") != 2) throw new Fail("3007", "订单" + STATUS[i(o, "status")] + "，不能支付");
        if (i(u, "score") < points) throw new Fail("3013", "积分不足：需要" + points + "积分，当前" + i(u, "score") + "积分");
        String why = pay(o, "score");
        if (why != null) throw new Fail("3004", why);
        u.addProperty("score", i(u, "score") - points);
        return ok("支付成功", null);
    }

    /** Start a paid order: booked (status 3), or paid on a machine that waits to be started (4, not started yet); the reservation call passes the orderNo as orderId. */
    private JsonObject startOrder(Req r, boolean reservation) {
        JsonObject o = order(r, r.p("orderId"));
        if (i(o, "status") != 3 && !waiting(o)) throw new Fail("3010", "订单" + STATUS[i(o, "status")] + "，不能启动");
        JsonObject d = device(s(o, "productId"));
        if (!online(d)) throw new Fail("3003", "设备离线，启动失败");
        run(o);
        notice(s(o, "userId"), s(d, "name") + "已启动");
        return reservation ? ok("启动成功", lastLaundryView(o)) : ok("启动成功", null);
    }

    private JsonObject refundCheck(Req r) {
        JsonObject o = order(r, r.p("orderId"));
        int st = i(o, "status");
        if (i(o, "refunded") != 0) throw new Fail("3011", "该订单已申请退款");
        if (st < 3 || st > 5) throw new Fail("3012", "订单" + STATUS[st] + "，不能退款");
        return ok("", null);
    }

    private JsonObject refund(Req r) {
        JsonObject o = order(r, r.p("orderId"));
        int st = i(o, "status");
        if (i(o, "refunded") != 0 || st < 3 || st > 5) throw new Fail("204", i(o, "refunded") != 0 ? "该订单已申请退款" : "订单" + STATUS[st] + "，不能退款");
        String refundId = String.valueOf(++nextId);
        JsonArray images = new JsonArray();
        for (Req.Part p : r.parts())
            if (p.filename != null)
                images.add(obj("id", ++nextId, "orderId", i(o, "id"), "refundId", Integer.parseInt(refundId), "status", 1,
                        "createTime", now(), "url", store("refund-" + s(o, "id") + "-" + nextId + ext(p), p)));
        o.addProperty("status", 13);
        o.addProperty("refunded", 1);
        o.addProperty("refundNo", "T" + s(o, "orderNo"));
        o.addProperty("refundReason", r.p("memo"));
        o.add("refundImages", images);
        notice(s(o, "userId"), "退款申请已提交：订单" + s(o, "orderNo"));
        return ok("退款申请已提交", null);
    }

    // =====================================================================================
    // money
    // =====================================================================================

    private JsonObject rechargeRecords(Req r, String userId) {
        JsonObject u = user(r, userId);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : recharges)
            if (s(x, "accountId").equals(s(u, "id")))
                out.add(obj("id", i(x, "id"), "rechargeNo", s(x, "rechargeNo"), "accountId", i(x, "accountId"), "price", i(x, "price"),
                        "nebulaCoin", s(x, "nebulaCoin"), "payType", i(x, "payType"), "status", i(x, "status"), "createTime", l(x, "createTime")));
        Collections.reverse(out);
        return ok("", page(out, r, 20));
    }

    private JsonObject purchaseRecords(Req r, String userId) {
        JsonObject u = user(r, userId);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : purchases) if (s(x, "accountId").equals(s(u, "id"))) out.add(x.deepCopy());
        Collections.reverse(out);
        return ok("", page(out, r, 20));
    }

    private JsonObject rechargePackage(JsonObject k) {
        return obj("id", s(k, "id"), "price", s(k, "price"), "nebulaCoin", s(k, "nebulaCoin"), "createTime", s(k, "createTime"),
                "status", k.has("status") ? s(k, "status") : "1", "sort", i(k, "sort"));
    }

    private JsonObject rechargeOrder(Req r) {
        JsonObject u = user(r, r.p("userId")), k = null;
        for (JsonObject x : arr(seed, "rechargePackages")) if (s(x, "id").equals(r.p("packageId"))) k = x;
        if (k == null) throw new Fail("4001", "充值套餐不存在");
        if (!r.p("payType").matches("[12]")) throw new Fail("4002", "请选择支付宝或微信支付");
        int id = ++nextId;
        JsonObject x = obj("id", id, "rechargeNo", "R" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now())) + id,
                "accountId", s(u, "id"), "price", Integer.parseInt(s(k, "price")), "nebulaCoin", s(k, "nebulaCoin"),
                "payType", Integer.parseInt(r.p("payType")), "status", 0, "createTime", now());
        recharges.add(x);
        return ok("", obj("id", id, "nebulaCoin", s(x, "nebulaCoin"), "price", s(x, "price"), "payType", s(x, "payType"),
                "rechargeNo", s(x, "rechargeNo"), "createTime", String.valueOf(l(x, "createTime")), "appId", s(setting(), "payAppId"),
                "accountId", s(x, "accountId"), "status", "0"));
    }

    /**
     * The pay service: takes a charge for an order or recharge. With no channel (the wallet case, paid through
     * api/v1/order/nebulaCoins) there is nothing to collect. Alipay and WeChat are not connected: the charge stays
     * UNPAID and so does the order; only test code marks it paid (markPaid).
     */
    private JsonObject payOrder(Req r) {
        String sn = r.p("orderSn"), channel = r.p("channel");
        String spend = null;
        boolean unpaid = false;
        for (JsonObject o : orders.values())
            if (s(o, "orderNo").equals(sn)) {
                spend = s(o, "spend");
                unpaid = i(o, "status") == 1 || i(o, "status") == 2;
            }
        for (JsonObject x : recharges)
            if (s(x, "rechargeNo").equals(sn)) {
                spend = s(x, "price");
                unpaid = i(x, "status") == 0;
            }
        if (spend == null) throw new Fail("5001", "订单不存在");
        if (!channel.isEmpty() && !unpaid) throw new Fail("5003", "订单已支付或已关闭");
        if (!spend.equals(r.p("amount"))) throw new Fail("5002", "支付金额与订单不符");
        String chargeSn = "C" + (++nextId);
        JsonObject charge = obj("chargeSn", chargeSn, "orderSn", sn, "amount", spend, "channel", channel, "status", "UNPAID", "createTime", now());
        charges.add(charge);
        // The signing fields (partnerid, prePayId, nonceStr, signType, paySign) and data come back
        // empty, where a connected pay API fills them for the Alipay or WeChat SDK on the phone.
        // So nothing here can start a real payment. Only chargeSn, the echoed appId and timeStamp
        // carry values.
        JsonObject back = obj("chargeSn", chargeSn, "partnerid", "", "appId", r.p("appId"), "nonceStr", "", "prePayId", "",
                "signType", "", "paySign", "", "timeStamp", String.valueOf(now() / 1000), "data", "");
        if (channel.isEmpty()) {
            charge.addProperty("status", "NONE");
            return ok("余额支付，无需第三方收款", back);
        }
        return result("2001", "UNPAID：" + ("alipay".equals(channel) ? "支付宝" : "wx".equals(channel) ? "微信" : channel) + "支付未接通，订单未支付", back);
    }

    // =====================================================================================
    // app texts, notices, upgrade, ads
    // =====================================================================================

    private JsonObject text(String name) {
        JsonObject texts = seed.has("texts") ? seed.getAsJsonObject("texts") : new JsonObject();
        if (!texts.has(name)) throw new Fail("6001", "暂无内容");
        return ok("", texts.get(name));
    }

    /** A plain HTML page of the seed text (texts.<name>), one paragraph a line. */
    private byte[] page(String name) {
        String text = s(seed.getAsJsonObject("texts"), name);
        if (text.isEmpty()) throw new Fail("6001", "暂无内容");
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>");
        for (String line : text.split("\n")) b.append("<p>").append(line.replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
        return b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private JsonObject faq(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject q : arr(seed, "faq"))
            if (s(q, "appkey").isEmpty() || s(q, "appkey").equals(r.p("appkey")))
                a.add(obj("id", i(q, "id"), "appkey", s(q, "appkey").isEmpty() ? r.p("appkey") : s(q, "appkey"), "title", s(q, "title"),
                        "content", s(q, "content"), "status", 1, "createTime", s(q, "createTime")));
        return ok("", a);
    }

    private JsonObject feedback(Req r) {
        if (r.p("content").trim().isEmpty()) throw new Fail("6002", "请填写反馈内容");
        reports.add(obj("kind", "feedback", "userId", r.p("userId"), "content", r.p("content"), "createTime", now()));
        return ok("感谢您的反馈", null);
    }

    private JsonObject upgrade(Req r) {
        JsonObject up = seed.has("upgrade") ? seed.getAsJsonObject("upgrade") : null;
        if (up == null || i(up, "versionCode") <= Integer.parseInt(r.p("versionCode").isEmpty() ? "0" : r.p("versionCode"))
                || !s(up, "packageName").isEmpty() && !r.p("packageName").isEmpty() && !s(up, "packageName").equals(r.p("packageName")))
            throw new Fail("204", "已是最新版本");
        JsonObject v = up.deepCopy();
        v.addProperty("appkey", r.p("appkey"));
        return ok("发现新版本 " + s(up, "versionName"), v);
    }

    private void notice(String userId, String content) {
        notices.add(obj("id", String.valueOf(++nextId), "userId", userId, "content", content, "createTime", now(), "status", "0"));
    }

    private JsonObject noticeList(Req r) {
        JsonObject u = user(r, r.p("userId"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : arr(seed, "notices")) out.add(obj("id", s(n, "id"), "content", s(n, "content"), "createTime", l(n, "createTime"), "status", "0"));
        for (JsonObject n : notices) if (s(n, "userId").equals(s(u, "id"))) out.add(obj("id", s(n, "id"), "content", s(n, "content"), "createTime", l(n, "createTime"), "status", s(n, "status")));
        out.sort((a, b) -> Long.compare(l(b, "createTime"), l(a, "createTime")));
        return ok("", page(out, r, 20));
    }

    private JsonObject adsConfiguration(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject c : arr(seed, "adsConfig"))
            if (r.p("flag").isEmpty() || s(c, "flag").equals(r.p("flag"))) a.add(c.deepCopy());
        return ok("", a);
    }

    private JsonObject adForLocation(Req r) {
        for (JsonObject ad : arr(seed, "ads"))
            if (s(ad, "location").equals(r.p("location")) && (!ad.has("status") || i(ad, "status") == 1)) {
                JsonObject v = ad.deepCopy();
                count("ads:" + s(ad, "id") + ":request");
                return ok("", v);
            }
        throw new Fail("6101", "暂无广告");
    }

    private JsonObject adEvent(Req r) {
        count(r.p("e") + ":" + r.p("s") + r.p("id"));
        return ok("", null);
    }

    private void count(String key) {
        adEvents.merge(key, 1, Integer::sum);
    }

    private JsonObject ssp() {
        return seed.has("ssp") ? seed.getAsJsonObject("ssp") : new JsonObject();
    }

    private JsonArray beacons(String kind, String slot) {
        JsonArray a = new JsonArray();
        a.add(base + "/myad/event?e=" + kind + "&s=" + slot + "&ts=__TS__");
        return a;
    }

    /** The ad server's ad answer (a bare JSON object; the app's interceptor wraps it). */
    private JsonObject sspAd(Req r) {
        String slot = r.p("s");
        JsonObject a = obj("status", 0, "error_msg", "", "current", now(), "ads", new JsonArray());
        int status = slot.isEmpty() ? 2 : !ssp().has(slot) ? 3 : r.p("pgn").isEmpty() ? 24 : r.p("v").isEmpty() ? 25 : 0;
        a.addProperty("status", status);
        if (status != 0) {
            a.addProperty("error_msg", "status " + status);
            return a;
        }
        count("uarc:" + slot);
        JsonObject c = ssp().getAsJsonObject(slot);
        JsonObject em = new JsonObject();
        for (String e : new String[]{"e1", "e2", "e3", "e4", "e5"}) em.add(e, beacons(e, slot));
        JsonArray preload = new JsonArray();
        preload.add(obj("image", s(c, "image"), "video", "", "expiration", String.valueOf(now() + 24 * 60 * MIN)));
        a.getAsJsonArray("ads").add(obj("type", i(c, "type", 1), "action", i(c, "action", 1), "cat", 0, "lp", s(c, "lp"),
                "pm", beacons("pm", slot), "cm", beacons("cm", slot), "em", em, "preload", preload, "title", s(c, "title"),
                "desc", s(c, "desc"), "image", s(c, "image"), "submit_image", "", "add_logo", 1, "fullimage", s(c, "image"),
                "video", "", "icon", s(c, "icon"), "deeplink", "", "wxoid", "", "wxp", ""));
        return a;
    }

    /** The ad server's bid answer: one ad for each impression whose tagid has a creative. */
    private JsonObject sspBid(Req r) {
        JsonArray ads = new JsonArray();
        JsonElement imps = r.json().get("imps");
        if (imps != null && imps.isJsonArray())
            for (JsonElement e : imps.getAsJsonArray()) {
                JsonObject imp = e.getAsJsonObject();
                String tag = s(imp, "tagid");
                if (!ssp().has(tag)) continue;
                count("zx:" + tag);
                JsonObject c = ssp().getAsJsonObject(tag);
                JsonObject image = obj("url", s(c, "image"), "w", i(imp, "w"), "h", i(imp, "h"));
                JsonArray images = new JsonArray();
                images.add(image.deepCopy());
                ads.add(obj("imp_id", s(imp, "id"), "nurl", base + "/myad/event?e=win&s=" + tag, "price", i(c, "price"), "crid", "c" + tag,
                        "deal_id", "", "interact_type", 0, "image", image, "images", images,
                        "video", obj("url", "", "duration", 0, "w", 0, "h", 0), "logo", obj("url", s(c, "icon"), "w", 0, "h", 0),
                        "title", s(c, "title"), "desc", s(c, "desc"), "add_logo", 1, "op_mode", 0, "op_slogan", "", "button", "",
                        "lp", s(c, "lp"), "deeplink", "", "wxoid", "", "wxp", "", "store_id", "", "app_info", new JsonObject(),
                        "pm", beacons("pm", tag), "cm", beacons("cm", tag), "em", JsonNull.INSTANCE));
            }
        long id = 0;
        try {
            id = Long.parseLong(r.p("id"));
        } catch (NumberFormatException ignored) {
            // id stays 0
        }
        return obj("id", id, "code", ads.size() == 0 ? 204 : 0, "msg", ads.size() == 0 ? "no ad" : "ok", "ads", ads, "preloads", new JsonArray());
    }

    // =====================================================================================
    // news
    // =====================================================================================

    private String viewerId(Req r) {
        JsonObject u = viewer(r);
        return u == null ? "" : s(u, "id");
    }

    private int marked(String kind, String userId, String id) {
        return marks.contains(kind + ":" + userId + ":" + id) ? 1 : 0;
    }

    private int markCount(String kind, String id) {
        int n = 0;
        for (String m : marks) if (m.startsWith(kind + ":") && m.endsWith(":" + id)) n++;
        return n;
    }

    private JsonObject newsView(JsonObject n, String uid) {
        JsonArray likers = new JsonArray();
        for (JsonObject u : users.values())
            if (marked("newsGood", s(u, "id"), s(n, "id")) == 1)
                likers.add(obj("id", i(u, "id"), "newsId", i(n, "id"), "userId", i(u, "id"), "commentId", 0, "createTime", now(),
                        "status", 1, "type", 2, "content", "", "userAccountName", displayName(u), "userPortrait", s(u, "portrait")));
        int commentCount = 0;
        for (JsonObject c : comments.values()) if ("news".equals(s(c, "kind")) && s(c, "newsId").equals(s(n, "id"))) commentCount++;
        return obj("id", s(n, "id"), "title", s(n, "title"), "logo", s(n, "logo"), "desp", s(n, "desp"), "content", s(n, "content"),
                "tag", s(n, "tag"), "views", i(n, "views"), "sort", s(n, "sort"), "createTime", l(n, "createTime"), "typeOfAd", 0,
                "type", s(n, "type"), "status", "1", "createBy", s(n, "createBy"), "adDto", JsonNull.INSTANCE,
                "isCollection", marked("newsCollect", uid, s(n, "id")), "collectionCount", markCount("newsCollect", s(n, "id")),
                "commentCount", commentCount, "goodCount", markCount("newsGood", s(n, "id")), "isGood", marked("newsGood", uid, s(n, "id")),
                "sayGoodUsers", likers);
    }

    private JsonObject newsList(Req r) {
        List<JsonObject> out = new ArrayList<>();
        String uid = viewerId(r);
        for (JsonObject n : news.values())
            if ((r.p("type").isEmpty() || s(n, "type").equals(r.p("type"))) && !"0".equals(s(n, "status"))) out.add(newsView(n, uid));
        if ("2".equals(r.p("sort"))) out.sort((a, b) -> i(b, "views") - i(a, "views"));
        else out.sort((a, b) -> Long.compare(l(b, "createTime"), l(a, "createTime")));
        return ok("", page(out, r, 10));
    }

    private JsonObject newsItem(String id) {
        JsonObject n = news.get(id);
        if (n == null) throw new Fail("7001", "资讯不存在");
        return n;
    }

    private JsonObject newsDetail(Req r, String id) {
        JsonObject n = newsItem(id);
        n.addProperty("views", i(n, "views") + 1);
        return ok("", newsView(n, viewerId(r)));
    }

    private JsonObject toggleNews(Req r) {
        JsonObject u = user(r, r.p("userId"));
        JsonObject n = newsItem(r.p("newsId"));
        boolean like = "2".equals(r.p("type"));
        String key = (like ? "newsGood" : "newsCollect") + ":" + s(u, "id") + ":" + s(n, "id");
        boolean on = marks.add(key);
        if (!on) marks.remove(key);
        return ok(like ? (on ? "点赞成功" : "已取消点赞") : (on ? "收藏成功" : "已取消收藏"), new JsonPrimitive(on ? 1 : 0));
    }

    private JsonObject collectedNews(Req r, String userId) {
        JsonObject u = user(r, userId);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : news.values()) if (marked("newsCollect", s(u, "id"), s(n, "id")) == 1) out.add(newsView(n, s(u, "id")));
        return ok("", page(out, r, 10));
    }

    private JsonObject comment(String id) {
        JsonObject c = comments.get(id);
        if (c == null) throw new Fail("7101", "评论不存在");
        return c;
    }

    private List<JsonObject> repliesOf(String id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : comments.values()) if ("reply".equals(s(c, "kind")) && s(c, "parentId").equals(id)) out.add(c);
        return out;
    }

    private String schoolName(JsonObject u) {
        JsonObject sc = u == null ? null : schools.get(s(u, "schoolId"));
        return sc == null ? "" : s(sc, "name");
    }

    /** A reply (FeekDto.ReplysBean) or, with images and replys, a board comment (FeekDto). */
    private JsonObject replyView(JsonObject c, String uid) {
        JsonObject from = users.get(s(c, "sendId")), to = users.get(s(c, "receiveId"));
        JsonArray replys = new JsonArray();
        if ("board".equals(s(c, "kind"))) for (JsonObject x : repliesOf(s(c, "id"))) replys.add(replyView(x, uid));
        return obj("id", i(c, "id"), "sendId", i(c, "sendId"), "sendPortrait", from == null ? "" : s(from, "portrait"),
                "sendAccountName", displayName(from), "schoolName", schoolName(from), "receiveId", i(c, "receiveId"),
                "receivePortrait", to == null ? "" : s(to, "portrait"), "receiveAccountName", displayName(to),
                "createTime", l(c, "createTime"), "content", s(c, "content"), "goodCount", markCount("commentGood", s(c, "id")),
                "replyCount", repliesOf(s(c, "id")).size(), "parentId", i(c, "parentId"), "isGood", marked("commentGood", uid, s(c, "id")),
                "images", c.has("images") ? c.get("images") : new JsonArray(), "replys", replys);
    }

    private JsonObject newsComments(Req r) {
        String uid = viewerId(r);
        newsItem(r.p("newsId"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : comments.values()) {
            if (!"news".equals(s(c, "kind")) || !s(c, "newsId").equals(r.p("newsId"))) continue;
            JsonObject u = users.get(s(c, "userId"));
            JsonArray inline = new JsonArray();
            List<JsonObject> replies = repliesOf(s(c, "id"));
            for (int k = 0; k < Math.min(5, replies.size()); k++) inline.add(replyView(replies.get(k), uid));
            out.add(obj("id", i(c, "id"), "newsId", i(c, "newsId"), "userId", i(c, "userId"), "userAccountName", displayName(u),
                    "userPortrait", u == null ? "" : s(u, "portrait"), "schoolName", schoolName(u), "content", s(c, "content"),
                    "createTime", l(c, "createTime"), "goodCount", markCount("commentGood", s(c, "id")), "replyCount", replies.size(),
                    "isGood", marked("commentGood", uid, s(c, "id")), "parentId", 0, "comments", inline));
        }
        Collections.reverse(out);
        return ok("", page(out, r, 20));
    }

    private JsonObject addNewsComment(Req r) {
        JsonObject u = user(r, r.p("userId"));
        JsonObject n = newsItem(r.p("newsId"));
        if (r.p("content").trim().isEmpty()) throw new Fail("7102", "评论内容不能为空");
        String id = String.valueOf(++nextId);
        comments.put(id, obj("id", id, "kind", "news", "newsId", s(n, "id"), "userId", s(u, "id"), "content", r.p("content").trim(), "createTime", now()));
        return ok("评论成功", null);
    }

    /** Likes a comment or reply, or takes the like back (code 204). */
    private JsonObject toggleCommentGood(Req r, String commentId) {
        JsonObject u = user(r, r.p("userId"));
        comment(commentId);
        String key = "commentGood:" + s(u, "id") + ":" + commentId;
        if (marks.add(key)) return ok("点赞成功", null);
        marks.remove(key);
        throw new Fail("204", "已取消点赞");
    }

    /** With commentId: the replies to that comment; else the school's comment board. */
    private JsonObject commentList(Req r) {
        String uid = viewerId(r);
        List<JsonObject> out = new ArrayList<>();
        if (!r.p("commentId").isEmpty()) {
            comment(r.p("commentId"));
            for (JsonObject c : repliesOf(r.p("commentId"))) out.add(replyView(c, uid));
            int size = Integer.parseInt(r.p("pageSize").isEmpty() ? r.p("size").isEmpty() ? "20" : r.p("size") : r.p("pageSize"));
            int pg = Integer.parseInt(r.p("pageNumber").isEmpty() ? r.p("page").isEmpty() ? "1" : r.p("page") : r.p("pageNumber"));
            return ok("", slice(out, pg, size));
        }
        for (JsonObject c : comments.values())
            if ("board".equals(s(c, "kind")) && (r.p("schoolId").isEmpty() || s(c, "schoolId").equals(r.p("schoolId")))) out.add(replyView(c, uid));
        Collections.reverse(out);
        return ok("", page(out, r, 20));
    }

    private JsonObject deleteComment(Req r, String id) {
        JsonObject u = user(r, ""), c = comment(id);
        String owner = "news".equals(s(c, "kind")) ? s(c, "userId") : s(c, "sendId");
        if (!owner.equals(s(u, "id"))) throw new Fail("403", "只能删除自己的评论");
        for (JsonObject x : repliesOf(id)) comments.remove(s(x, "id"));
        comments.remove(id);
        return ok("删除成功", null);
    }

    private JsonObject addBoardComment(Req r) {
        JsonObject u = user(r, r.p("sendId"));
        if (r.p("content").trim().isEmpty()) throw new Fail("7102", "内容不能为空");
        String id = String.valueOf(++nextId);
        JsonArray images = new JsonArray();
        for (Req.Part p : r.parts())
            if (p.filename != null)
                images.add(obj("id", ++nextId, "commenId", Integer.parseInt(id), "url", store("comment-" + id + "-" + nextId + ext(p), p),
                        "createTime", now(), "status", 1));
        comments.put(id, obj("id", id, "kind", "board", "sendId", s(u, "id"), "receiveId", "0", "parentId", "0",
                "schoolId", r.p("schoolId"), "content", r.p("content").trim(), "images", images, "createTime", now()));
        return ok("发布成功", null);
    }

    private JsonObject addReply(Req r) {
        JsonObject u = user(r, r.p("sendId"));
        comment(r.p("parentId"));
        if (r.p("content").trim().isEmpty()) throw new Fail("7102", "回复内容不能为空");
        String id = String.valueOf(++nextId);
        comments.put(id, obj("id", id, "kind", "reply", "sendId", s(u, "id"), "receiveId", r.p("receiveId").isEmpty() ? "0" : r.p("receiveId"),
                "parentId", r.p("parentId"), "schoolId", r.p("schoolId"), "content", r.p("content").trim(), "createTime", now()));
        return ok("回复成功", null);
    }

    private JsonObject report(Req r) {
        JsonObject u = user(r, r.p("userId"));
        comment(r.p("commenId"));
        reports.add(obj("kind", "report", "userId", s(u, "id"), "commentId", r.p("commenId"), "reportType", r.p("reportType"),
                "desp", r.p("desp"), "createTime", now()));
        return ok("举报成功，我们会尽快处理", null);
    }

    // =====================================================================================
    // projects (community)
    // =====================================================================================

    private Object projectRoute(Req r) {
        String[] v;
        if (r.at("GET", "/api/v1/project/recommend") != null) return projectList(r, p -> i(p, "recommend") == 1, 5);
        if ((v = r.at("GET", "/api/v1/project/school/{}")) != null) {
            String school = v[0];
            return projectList(r, p -> s(p, "schoolId").equals(school), 15);
        }
        if ((v = r.at("GET", "/api/v1/project/my/{}")) != null) {
            String uid = s(user(r, v[0]), "id");
            return projectList(r, p -> s(p, "userId").equals(uid), 15);
        }
        if (r.at("GET", "/api/v1/project/ranking/1") != null) return projectRanking(r);
        if (r.at("GET", "/api/v1/project/ranking/2") != null) return schoolRanking(r);
        if (r.at("POST", "/api/v1/project") != null) return saveProject(r);
        if ((v = r.at("GET", "/api/v1/project/{}/images")) != null) return ok("", project(v[0]).get("images"));
        if ((v = r.at("GET", "/api/v1/project/{}/goods")) != null) return toggleProjectGood(r, project(v[0]));
        if ((v = r.at("GET", "/api/v1/project/{}/comments/{}/goods")) != null) {
            project(v[0]);
            return toggleCommentGood2(r, v[1]);
        }
        if ((v = r.at("GET", "/api/v1/project/{}/comments")) != null) return projectCommentList(r, project(v[0]));
        if ((v = r.at("GET", "/api/v1/project/{}/experts")) != null) {
            project(v[0]);
            return ok("", page(arr(seed, "experts"), r, 30));
        }
        if ((v = r.at("POST", "/api/v1/project/{}/comment")) != null) return addProjectComment(r, project(v[0]), false);
        if ((v = r.at("POST", "/api/v1/project/{}/replyComment")) != null) return addProjectComment(r, project(v[0]), true);
        if ((v = r.at("DELETE", "/api/v1/project/{}")) != null) return deleteProject(r, project(v[0]));
        if ((v = r.at("GET", "/api/v1/project/{}")) != null) {
            JsonObject p = project(v[0]);
            p.addProperty("views", i(p, "views") + 1);
            return ok("", projectView(p, viewerId(r)));
        }
        return null;
    }

    private JsonObject project(String id) {
        JsonObject p = projects.get(id);
        if (p == null) throw new Fail("8001", "项目不存在");
        return p;
    }

    private JsonObject projectView(JsonObject p, String uid) {
        int n = 0;
        for (JsonObject c : projectComments.values()) if (s(c, "projectId").equals(s(p, "id"))) n++;
        JsonObject sc = schools.get(s(p, "schoolId"));
        return obj("id", i(p, "id"), "name", s(p, "name"), "realName", s(p, "realName"), "userId", i(p, "userId"),
                "schoolId", i(p, "schoolId"), "schoolName", sc == null ? "" : s(sc, "name"), "teamNumber", i(p, "teamNumber"),
                "status", i(p, "status", 1), "icon", s(p, "icon"), "expert", i(p, "expert"), "invest", i(p, "invest"),
                "goodCount", markCount("projectGood", s(p, "id")), "views", i(p, "views"), "commentCount", n,
                "createTime", l(p, "createTime"), "modifyTime", l(p, "createTime"), "commitTime", l(p, "createTime"),
                "recommend", i(p, "recommend"), "isHide", 0, "content", s(p, "content"), "isGood", marked("projectGood", uid, s(p, "id")),
                "failedReason", "");
    }

    private JsonObject projectList(Req r, java.util.function.Predicate<JsonObject> which, int size) {
        List<JsonObject> out = new ArrayList<>();
        String uid = viewerId(r);
        for (JsonObject p : projects.values()) if (which.test(p)) out.add(projectView(p, uid));
        Collections.reverse(out);
        return ok("", page(out, r, size));
    }

    private JsonObject projectRanking(Req r) {
        List<JsonObject> out = new ArrayList<>();
        String uid = viewerId(r);
        for (JsonObject p : projects.values()) out.add(projectView(p, uid));
        out.sort((a, b) -> i(b, "goodCount") - i(a, "goodCount"));
        return ok("", page(out, r, 15));
    }

    private JsonObject schoolRanking(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject sc : schools.values()) {
            int count = 0, comm = 0, views = 0, good = 0;
            for (JsonObject p : projects.values())
                if (s(p, "schoolId").equals(s(sc, "id"))) {
                    JsonObject v = projectView(p, "");
                    count++;
                    comm += i(v, "commentCount");
                    views += i(v, "views");
                    good += i(v, "goodCount");
                }
            out.add(obj("schoolId", i(sc, "id"), "schoolLogo", s(sc, "image"), "schoolName", s(sc, "name"), "projectCount", count,
                    "commentCount", comm, "viewsCount", views, "goodCount", good));
        }
        out.sort((a, b) -> i(b, "goodCount") - i(a, "goodCount"));
        return ok("", page(out, r, 15));
    }

    private JsonObject saveProject(Req r) {
        JsonObject u = user(r, r.p("userId"));
        if (r.p("name").trim().isEmpty() || r.p("content").trim().isEmpty()) throw new Fail("8002", "请填写项目名称和内容");
        JsonObject p;
        if (!r.p("id").isEmpty()) {
            p = project(r.p("id"));
            if (!s(p, "userId").equals(s(u, "id"))) throw new Fail("403", "只能修改自己的项目");
            p.add("images", new JsonArray());   // the app uploads again every picture it keeps
            p.addProperty("icon", "");
        } else {
            String id = String.valueOf(++nextId);
            p = obj("id", id, "userId", s(u, "id"), "createTime", now(), "views", 0, "images", new JsonArray());
            projects.put(id, p);
        }
        for (String f : new String[]{"name", "content", "realName", "teamNumber", "schoolId", "saveType"}) p.addProperty(f, r.p(f));
        // The app's project states: 1 saved (not published), 2 published and waiting for review,
        // 3 rejected, 4 passed. Saving (saveType 1) keeps a draft, publishing (2) submits it.
        p.addProperty("status", "1".equals(r.p("saveType")) ? 1 : 2);
        for (Req.Part part : r.parts())
            if (part.filename != null) {
                String url = store("project-" + s(p, "id") + "-" + (++nextId) + ext(part), part);
                p.getAsJsonArray("images").add(obj("id", nextId, "projectId", i(p, "id"), "url", url, "createTime", now(), "status", 1));
                if (s(p, "icon").isEmpty()) p.addProperty("icon", url);
            }
        return ok("保存成功", null);
    }

    private JsonObject deleteProject(Req r, JsonObject p) {
        JsonObject u = user(r, r.p("userId"));
        if (!s(p, "userId").equals(s(u, "id"))) throw new Fail("403", "只能删除自己的项目");
        projects.remove(s(p, "id"));
        projectComments.values().removeIf(c -> s(c, "projectId").equals(s(p, "id")));
        return ok("删除成功", null);
    }

    private JsonObject toggleProjectGood(Req r, JsonObject p) {
        JsonObject u = user(r, r.p("userId"));
        String key = "projectGood:" + s(u, "id") + ":" + s(p, "id");
        if (marks.add(key)) return ok("点赞成功", null);
        marks.remove(key);
        throw new Fail("204", "已取消点赞");
    }

    private JsonObject toggleCommentGood2(Req r, String commentId) {
        JsonObject u = user(r, r.p("userId"));
        if (!projectComments.containsKey(commentId)) throw new Fail("7101", "评论不存在");
        String key = "pcommentGood:" + s(u, "id") + ":" + commentId;
        if (marks.add(key)) return ok("点赞成功", null);
        marks.remove(key);
        throw new Fail("204", "已取消点赞");
    }

    private JsonObject projectCommentView(JsonObject c, String uid, boolean withReplies) {
        JsonObject from = users.get(s(c, "sendId")), to = users.get(s(c, "receiveId"));
        JsonArray replys = new JsonArray();
        if (withReplies)
            for (JsonObject x : projectComments.values()) if (s(x, "parentId").equals(s(c, "id"))) replys.add(projectCommentView(x, uid, false));
        return obj("id", i(c, "id"), "sendId", i(c, "sendId"), "sendPortrait", from == null ? "" : s(from, "portrait"),
                "sendAccountName", displayName(from), "schoolName", schoolName(from), "receiveId", i(c, "receiveId"),
                "receivePortrait", to == null ? "" : s(to, "portrait"), "receiveAccountName", displayName(to),
                "createTime", l(c, "createTime"), "content", s(c, "content"), "goodCount", markCount("pcommentGood", s(c, "id")),
                "replyCount", withReplies ? replys.size() : 0, "parentId", i(c, "parentId"), "isGood", marked("pcommentGood", uid, s(c, "id")),
                "images", JsonNull.INSTANCE, "replys", replys);
    }

    private JsonObject projectCommentList(Req r, JsonObject p) {
        List<JsonObject> out = new ArrayList<>();
        String uid = viewerId(r);
        for (JsonObject c : projectComments.values())
            if (s(c, "projectId").equals(s(p, "id")) && "0".equals(s(c, "parentId"))) out.add(projectCommentView(c, uid, true));
        Collections.reverse(out);
        return ok("", page(out, r, 10));
    }

    private JsonObject addProjectComment(Req r, JsonObject p, boolean reply) {
        JsonObject u = user(r, r.p("sendId"));
        if (r.p("content").trim().isEmpty()) throw new Fail("7102", "评论内容不能为空");
        if (reply && !projectComments.containsKey(r.p("parentId"))) throw new Fail("7101", "评论不存在");
        String id = String.valueOf(++nextId);
        projectComments.put(id, obj("id", id, "projectId", s(p, "id"), "sendId", s(u, "id"), "receiveId", reply ? r.p("receiveId") : "0",
                "parentId", reply ? r.p("parentId") : "0", "content", r.p("content").trim(), "createTime", now()));
        return ok(reply ? "回复成功" : "评论成功", null);
    }

    // =====================================================================================
    // tasks (积分任务): the seed's "tasks"; a user finishes each once and gets its reward as score
    // =====================================================================================

    private final Set<String> finishedTasks = new HashSet<>();          // userId:taskId

    private Object taskRoute(Req r) {
        String[] v;
        if (r.at("GET", "/api/v1/task") != null) return taskList(r);
        if (r.at("GET", "/api/v1/task/finishTask") != null) return finishTask(r);
        if ((v = r.at("GET", "/api/v1/task/image/{}")) != null) {
            JsonArray out = new JsonArray();
            for (String url : s(task(v[0]), "image").split(",")) if (!url.trim().isEmpty()) out.add(url.trim());
            return ok("", out);
        }
        if ((v = r.at("GET", "/api/v1/task/{}")) != null) return ok("", taskView(task(v[0]), r.p("userId")));
        return null;
    }

    private JsonObject task(String id) {
        for (JsonObject t : arr(seed, "tasks")) if (s(t, "id").equals(id)) return t;
        throw new Fail("9001", "任务不存在");
    }

    /** The task as the app reads it (TaskBean), with userStatus 2 (已完成) once userId has finished it, else 0. */
    private JsonObject taskView(JsonObject t, String userId) {
        JsonObject v = t.deepCopy();
        v.addProperty("userStatus", finishedTasks.contains(userId + ":" + s(t, "id")) ? "2" : "0");
        return v;
    }

    /** The tasks of a type ("" all), highest sort first, a page of them. */
    private JsonObject taskList(Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject t : arr(seed, "tasks")) if (r.p("type").isEmpty() || s(t, "type").equals(r.p("type"))) all.add(taskView(t, r.p("userId")));
        all.sort(Comparator.comparingInt((JsonObject t) -> i(t, "sort")).reversed());
        return ok("", page(all, r, 20));
    }

    /** The signed-in user finishes a running task (status 1) once; its reward is added to the user's score. */
    private JsonObject finishTask(Req r) {
        JsonObject u = user(r, r.p("userId")), t = task(r.p("taskId"));
        if (i(t, "status") == 0) throw new Fail("9002", "活动未开始");
        if (i(t, "status") == 2) throw new Fail("9003", "活动已结束");
        if (!finishedTasks.add(s(u, "id") + ":" + s(t, "id"))) throw new Fail("9004", "任务已完成");
        u.addProperty("score", i(u, "score") + i(t, "reward"));
        notice(s(u, "id"), "完成任务“" + s(t, "name") + "”，获得" + i(t, "reward") + "积分");
        return ok("任务完成", null);
    }

    // =====================================================================================
    // files and pictures
    // =====================================================================================

    private String ext(Req.Part p) {
        String n = p.filename == null ? "" : p.filename;
        return n.lastIndexOf('.') > 0 ? n.substring(n.lastIndexOf('.')) : p.type.contains("png") ? ".png" : ".jpg";
    }

    private String store(String name, Req.Part p) {
        files.put(name, p.data);
        fileTypes.put(name, p.type.startsWith("image/") && !p.type.equals("image/*") ? p.type : name.endsWith(".png") ? "image/png" : "image/jpeg");
        return base + "/files/" + name;
    }

    /** A plain picture for /img/<name>: one colour taken from the name, size w x h (64 x 64 by default). */
    private byte[] picture(String name, Req r) {
        int w = Math.min(1024, Math.max(1, Integer.parseInt(r.p("w").isEmpty() ? "64" : r.p("w"))));
        int h = Math.min(1024, Math.max(1, Integer.parseInt(r.p("h").isEmpty() ? "64" : r.p("h"))));
        int hash = name.hashCode();
        // Unlike an image host, which serves the stored picture, every /img name gets a plain w x
        // h picture of one colour taken from the name's hash code. Each channel is 0x40 plus seven
        // bits of the hash, so it lies between 64 and 191, and a given name always gets the same
        // colour whatever size is asked for.
        int rgb = (0x40 + (hash & 0x7F)) << 16 | (0x40 + (hash >> 8 & 0x7F)) << 8 | (0x40 + (hash >> 16 & 0x7F));
        return Png.solid(w, h, rgb);
    }

    // =====================================================================================
    // helpers
    // =====================================================================================

    private long now() {
        return clock.getAsLong();
    }

    private static String money(int fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    /** Distance in km from the request's longitude/latitude to a school, or -1 when either is unknown. */
    private static double distanceKm(Req r, JsonObject school) {
        try {
            double lat1 = Double.parseDouble(r.p("latitude")), lon1 = Double.parseDouble(r.p("longitude"));
            double lat2 = Double.parseDouble(s(school, "latitude")), lon2 = Double.parseDouble(s(school, "longitude"));
            return lat1 == 0 && lon1 == 0 ? -1 : km(lat1, lon1, lat2, lon2);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String distanceText(double km) {
        return km < 1 ? Math.round(km * 1000) + "m" : String.format(java.util.Locale.ROOT, "%.1fkm", km);
    }

    private List<JsonObject> page(List<JsonObject> all, Req r, int defaultSize) {
        int size = r.p("size").matches("\\d+") ? Integer.parseInt(r.p("size")) : defaultSize;
        int pg = r.p("page").matches("\\d+") ? Integer.parseInt(r.p("page")) : 1;
        return slice(all, pg, size);
    }

    private static List<JsonObject> slice(List<JsonObject> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() || size <= 0 ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static List<JsonObject> arr(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray())
            for (JsonElement e : o.getAsJsonArray(key)) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonArray list(List<JsonObject> in, java.util.function.Function<JsonObject, JsonObject> f) {
        JsonArray a = new JsonArray();
        for (JsonObject o : in) a.add(f.apply(o));
        return a;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k) {
        return i(o, k, 0);
    }

    static int i(JsonObject o, String k, int dflt) {
        try {
            return s(o, k).isEmpty() ? dflt : Integer.parseInt(s(o, k));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static long l(JsonObject o, String k) {
        try {
            return s(o, k).isEmpty() ? 0 : Long.parseLong(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A JSON object from key/value pairs (String, Number, Boolean, JsonElement, List of JsonObject, or null). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], json(kv[k + 1]));
        return o;
    }

    @SuppressWarnings("unchecked")
    private static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object x : (List<Object>) v) a.add(json(x));
            return a;
        }
        throw new IllegalArgumentException("not JSON: " + v);
    }

    private static JsonObject result(String code, String message, Object data) {
        return obj("code", code, "message", message, "data", data);
    }

    private static JsonObject ok(String message, Object data) {
        return result(OK, message, data);
    }
}
