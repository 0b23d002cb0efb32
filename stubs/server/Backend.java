// Backend stand-in for tests / the start harness: the app's server (myuser.php, listapi.php, order/*.php, pay/*, html/*) in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/**
 * Core of the stand-in: HTTP server, parameter parsing, JSON replies, shared state and the dispatch
 * table. Each area file (Accounts, Tasks, ...) has {@code public static void register(Backend b)},
 * found by scanning this package, so a new area is a new file.
 */
public class Backend {

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A reply that is not JSON: a page, an image or a redirect. */
    public static class Page {
        public int status = 200;
        public String type;
        public byte[] body;
        public String location;
    }

    /** A JSON object built in order: new Json().with("msg", true).with(...). */
    public static class Json extends LinkedHashMap<String, Object> {
        public Json with(String k, Object v) {
            put(k, v);
            return this;
        }
    }

    /** Thrown by a handler to answer at once (e.g. not logged in). */
    public static class Stop extends RuntimeException {
        public final Object reply;

        public Stop(Object reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    /** Points record, as Entity.moneyRecord.RecordItem reads it. */
    public static class Record {
        public String id, name, text, userid, time, plus_less;
    }

    /** Sub-account, as Entity.smallData reads it. */
    public static class Small {
        public int userid;
        public String userport, username, kwai_user;
        public int zhu;
    }

    public static class User {
        public String userid, kwai_user, username, userPort, token, phone = "", spreadid = "", channel = "normal";
        public int money, svip_exp, top_num, issc, daili = 1, spread_num, spread_money;
        public boolean spread2_status;
        public long created;
        public List<Small> small = new ArrayList<>();
        public List<Record> records = new ArrayList<>();
        public int cancels;
        public boolean needCaptcha;
        public int daili_prop, daili_prop_2;
        public double daili_money;
        /** Agent income lines, as Entity.proxyDetailsData reads them (title, content, time, money). */
        public List<Json> dailiRecords = new ArrayList<>();
    }

    /** Someone doing an order right now. */
    public static class Take {
        public String userid, actor;
        public long start;
    }

    /** An interaction order published on a work (互动订单). */
    public static class Order {
        public int id, fenlei, a_num, b_num, status, top, share, complaints;
        public String owner, kwai_user, photo_id, type, name, photo_image, error_text = "";
        public long created, refreshed;
        public List<String> customize = new ArrayList<>();
        public Set<String> doers = new HashSet<>();
        public Map<String, Take> taking = new HashMap<>();
    }

    /**
     * An order passed on to a supplier: VIP orders (kind "vip", listed by getMyPhoto act 2) and
     * community orders (kind "sq"). state is OrderQuery.order_state: 0/1 waiting, 2 running,
     * 3 done, 4 refunded, 5 refunding.
     */
    public static class SqOrder {
        public int id, sid, fenlei, need, start, now, state, cost;
        public String owner, kind, name, images, sq_orderid, edit_json = "", content = "";
        public long created;
        public boolean auto;

        public int refund() {
            return need == 0 ? 0 : cost * Math.max(0, need - (now - start)) / need;
        }

        public double ratio() {
            return need == 0 ? 0 : Math.max(0, need - (now - start)) * 100.0 / need;
        }

        /** New orders move on with the clock: waiting 10 s, then 1 per second until done. */
        public void advance() {
            if (!auto || state >= 3) {
                return;
            }
            long s = (System.currentTimeMillis() - created) / 1000;
            if (s >= 10) {
                state = 2;
                now = start + (int) Math.min(need, s - 10);
                if (now - start >= need) {
                    state = 3;
                }
            }
        }

        /** The reply of oquery.php query / sq_order.php inquiry. */
        public Json query() {
            advance();
            if (state == 4) {
                return fail(10002, "该订单已退单，已退回<font color=#039BE5>" + refund() + "</font>积分")
                        .with("money", Integer.toString(refund())).with("ratio", ratio());
            }
            return ok("查询成功").with("need_num_0", Integer.toString(need)).with("start_num", Integer.toString(start))
                    .with("now_num", Integer.toString(now)).with("order_state", Integer.toString(state))
                    .with("money", Integer.toString(cost)).with("ratio", 0.0);
        }
    }

    public static class PayOrder {
        public String id, userid, rmb, type, nlb, attr;
        public int points, top_num;
        public boolean paid, reported;
        public long created;
    }

    public class Req {
        public final String path;
        public final Map<String, String> p;

        Req(String path, Map<String, String> p) {
            this.path = path;
            this.p = p;
        }

        public String str(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        public int num(String k) {
            try {
                return Integer.parseInt(str(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** The user of the token, or null. */
        public User userOrNull() {
            return byToken.get(str("token"));
        }

        /** The user of the token; answers "not logged in" when there is none. */
        public User user() {
            User u = userOrNull();
            if (u == null) {
                throw new Stop(fail(1, "登录已失效，请重新验证账号"));
            }
            return u;
        }
    }

    private static Backend running;

    public final int port;
    public final String base;
    public final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    public JsonObject cat;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, User> byToken = new HashMap<>();
    public final Map<String, User> byKwai = new HashMap<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<SqOrder> sqOrders = new ArrayList<>();
    public final List<PayOrder> payOrders = new ArrayList<>();
    /** Test hook: the requests ("path?id") answered with an empty body, as a broken server does, until reset(). */
    public final Set<String> empty = new HashSet<>();
    /** State an area keeps for itself (see area()). */
    public final Map<String, Object> areas = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer server;
    private int seq, recordSeq;

    private Backend(int port) {
        this.port = port;
        this.base = "http://localhost:" + port + "/";
    }

    /** Starts the stand-in on the port; within a JVM the running one is returned. */
    public static synchronized Backend start(int port) {
        if (running != null) {
            return running;
        }
        Backend b = new Backend(port);
        b.reset();
        for (String name : areaClasses()) {
            try {
                Method m = Class.forName("server." + name).getMethod("register", Backend.class);
                m.invoke(null, b);
            } catch (NoSuchMethodException e) {
                // not an area
            } catch (Exception e) {
                throw new IllegalStateException("area " + name, e);
            }
        }
        try {
            b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in: port " + port + " is busy", e);
        }
        b.server.createContext("/", b::serve);
        b.server.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        // started from a daemon thread, so the server's own threads are daemons and do not keep a test JVM alive
        Thread t = new Thread(b.server::start);
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        running = b;
        return b;
    }

    /** The running stand-in (null before start). */
    public static Backend get() {
        return running;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("backend stand-in on http://localhost:" + port + "/ (conf: http://localhost:" + port + "/conf.json)");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            // stop
        }
    }

    /** Test hook: forgets all state and seeds it again from catalogue.json. */
    public synchronized void reset() {
        users.clear();
        byToken.clear();
        byKwai.clear();
        orders.clear();
        sqOrders.clear();
        payOrders.clear();
        areas.clear();
        empty.clear();
        seq = 1000;
        recordSeq = 0;
        loadCatalogue();
        seed();
    }

    /** Adds a request: path relative to the root (e.g. "myuser.php"), id = the "id" parameter or null for any. */
    public void register(String path, String id, Handler h) {
        routes.put(id == null ? path : path + "?" + id, h);
    }

    // ---------------------------------------------------------------- replies

    public static Json ok(String content) {
        return new Json().with("msg", true).with("code", 200).with("content", content).with("rand", "");
    }

    public static Json fail(int code, String content) {
        return new Json().with("msg", false).with("code", code).with("content", content).with("rand", "");
    }

    public static Page page(String type, byte[] body) {
        Page p = new Page();
        p.type = type;
        p.body = body;
        return p;
    }

    /** A small HTML page with a title and body HTML. */
    public static Page html(String title, String body) {
        String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
        return page("text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    public static Page redirect(String url) {
        Page p = page("text/plain", new byte[0]);
        p.status = 302;
        p.location = url;
        return p;
    }

    // ---------------------------------------------------------------- helpers for areas

    public synchronized int nextId() {
        return ++seq;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T area(String key, Supplier<T> init) {
        Object o = areas.get(key);
        if (o == null) {
            o = init.get();
            areas.put(key, o);
        }
        return (T) o;
    }

    public static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    public static String now() {
        return time(System.currentTimeMillis());
    }

    public int setting(String k) {
        return cat.getAsJsonObject("settings").get(k).getAsInt();
    }

    /** The page of l a list request asks for: page_size items from its "end" parameter on. */
    public <T> List<T> page(List<T> l, Req r) {
        int end = Math.max(0, r.num("end"));
        return l.subList(Math.min(end, l.size()), Math.min(end + setting("page_size"), l.size()));
    }

    public JsonArray list(String k) {
        return cat.getAsJsonArray(k);
    }

    /** Copies only the named fields of o. */
    public static JsonObject pick(JsonObject o, String... fields) {
        JsonObject r = new JsonObject();
        for (String f : fields) {
            if (o.has(f)) {
                r.add(f, o.get(f));
            }
        }
        return r;
    }

    /** The catalogue entry of the list k whose field idField equals id, or null. */
    public JsonObject find(String k, String idField, String id) {
        for (JsonElement e : list(k)) {
            if (e.getAsJsonObject().get(idField).getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The entry with this id in the "data" of a group of the list k (or, when group, that group), or null. */
    private JsonObject inGroups(String k, String id, boolean group) {
        for (JsonElement g : list(k)) {
            for (JsonElement i : g.getAsJsonObject().getAsJsonArray("data")) {
                if (i.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return (group ? g : i).getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The task type (sortData2) of an id such as "11", or null. */
    public JsonObject item(String type) {
        return inGroups("categories", type, false);
    }

    /** The community service (an entry of a services group) with this id, or null. */
    public JsonObject service(int sid) {
        return inGroups("services", Integer.toString(sid), false);
    }

    /** The category (sortData) id holding a task type. */
    public int categoryOf(String type) {
        JsonObject c = inGroups("categories", type, true);
        return c == null ? 0 : c.get("id").getAsInt();
    }

    /** VIP level of a user: the highest level whose exp the user has reached. */
    public int level(User u) {
        int lv = 0;
        JsonArray levels = list("vip_levels");
        for (int i = 0; i < levels.size(); i++) {
            if (u.svip_exp >= levels.get(i).getAsJsonObject().get("exp").getAsInt()) {
                lv = i;
            }
        }
        return lv;
    }

    public JsonObject vip(User u) {
        return list("vip_levels").get(level(u)).getAsJsonObject();
    }

    /** Changes a user's points and writes the record. */
    public synchronized void change(User u, int delta, String name, String text) {
        u.money += delta;
        Record r = new Record();
        r.id = Integer.toString(++recordSeq);
        r.name = name;
        r.text = text;
        r.userid = u.userid;
        r.time = now();
        r.plus_less = (delta >= 0 ? "+" : "") + delta;
        u.records.add(0, r);
    }

    /** The video-site account (kwai_accounts entry) with this account number or user id, or null. */
    public JsonObject kwaiAccount(String abcOrId) {
        for (JsonElement e : list("kwai_accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("abc").getAsString().equalsIgnoreCase(abcOrId) || a.get("user_id").getAsString().equals(abcOrId)) {
                return a;
            }
        }
        return null;
    }

    /** The works of any video-site user, derived from the user id (Entity.kwaiPhotoList fields). */
    public List<Json> works(String kwaiUser) {
        List<Json> l = new ArrayList<>();
        int n = 3 + Math.abs(kwaiUser.hashCode() % 3);
        long day = 86400L;
        for (int i = 1; i <= n; i++) {
            l.add(new Json().with("photoId", photoId(kwaiUser, i)).with("images", img("w" + kwaiUser + "_" + i))
                    .with("timestamp", Long.toString(System.currentTimeMillis() / 1000 - i * day)));
        }
        return l;
    }

    public static String photoId(String kwaiUser, int i) {
        return kwaiUser + String.format("%04d", i);
    }

    public String img(String name) {
        return base + "img/" + name + ".png";
    }

    /** Creates the user of a video-site account on first login. */
    public synchronized User newUser(String kwaiUser) {
        User u = new User();
        u.userid = Integer.toString(10100 + users.size());
        while (users.containsKey(u.userid)) {
            u.userid = Integer.toString(Integer.parseInt(u.userid) + 1);
        }
        u.kwai_user = kwaiUser;
        JsonObject a = kwaiAccount(kwaiUser);
        u.username = a == null ? "筷抓用户" + kwaiUser.substring(Math.max(0, kwaiUser.length() - 4)) : a.get("name").getAsString();
        u.userPort = a == null ? img("u" + kwaiUser) : a.get("port").getAsString();
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.created = System.currentTimeMillis();
        u.spread2_status = true;
        u.top_num = setting("new_user_top_num");
        u.daili_prop = setting("daili_prop");
        change(u, setting("new_user_money"), "新用户注册", "注册赠送积分");
        users.put(u.userid, u);
        byToken.put(u.token, u);
        byKwai.put(kwaiUser, u);
        return u;
    }

    /** Publishes an interaction order on a work of owner's (or a sub-account's) video account. */
    public synchronized Order newOrder(User owner, String kwaiUser, String photoId, String type, int aNum) {
        Order o = new Order();
        o.id = nextId();
        o.owner = owner.userid;
        o.kwai_user = kwaiUser;
        o.photo_id = photoId;
        o.type = type;
        o.fenlei = categoryOf(type);
        o.name = item(type).get("name").getAsString();
        o.photo_image = owner.userPort;
        for (Json w : works(kwaiUser)) {
            if (w.get("photoId").equals(photoId)) {
                o.photo_image = (String) w.get("images");
            }
        }
        o.a_num = aNum;
        o.created = o.refreshed = System.currentTimeMillis();
        orders.add(o);
        return o;
    }

    public Order order(int id) {
        for (Order o : orders) {
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }

    public SqOrder sqOrder(int id) {
        for (SqOrder o : sqOrders) {
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }

    /** The video-site account a user acts with: a sub-account's (small = its userid) or the main one. */
    public String actor(User u, int small) {
        for (Small s : u.small) {
            if (s.userid == small) {
                return s.kwai_user;
            }
        }
        return u.kwai_user;
    }

    public static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- catalogue and seed

    private void loadCatalogue() {
        try (InputStream in = Backend.class.getResourceAsStream("/catalogue.json")) {
            cat = JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8).replace("{base}", base)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("catalogue.json", e);
        }
    }

    private void seed() {
        long now = System.currentTimeMillis();
        for (JsonElement e : list("users")) {
            JsonObject s = e.getAsJsonObject();
            User u = newUser(s.get("kwai_user").getAsString());
            users.remove(u.userid);
            byToken.remove(u.token);
            u.userid = s.get("userid").getAsString();
            u.token = s.get("token").getAsString();
            u.money = 0;
            u.records.clear();
            change(u, s.get("money").getAsInt(), "历史积分", "账户原有积分");
            u.svip_exp = s.get("svip_exp").getAsInt();
            u.top_num = s.get("top_num").getAsInt();
            u.daili_money = s.get("daili_money").getAsDouble();
            u.created = now - 30L * 86400000L;
            u.spread2_status = false;
            if (s.has("spreadid")) {
                u.spreadid = s.get("spreadid").getAsString();
            }
            users.put(u.userid, u);
            byToken.put(u.token, u);
        }
        for (User u : users.values()) {
            User up = users.get(u.spreadid);
            if (up != null) {
                up.spread_num++;
                up.dailiRecords.add(new Json().with("title", "拉新奖励").with("content", u.username + " 通过你的邀请注册")
                        .with("time", time(u.created)).with("money", 0.0));
            }
        }
        for (JsonElement e : list("orders")) {
            JsonObject s = e.getAsJsonObject();
            User u = users.get(s.get("owner").getAsString());
            int photo = s.get("photo").getAsInt();
            Order o = newOrder(u, u.kwai_user, photo == 0 ? u.kwai_user : photoId(u.kwai_user, photo), s.get("type").getAsString(), s.get("a_num").getAsInt());
            o.b_num = s.get("b_num").getAsInt();
            o.top = s.has("top") ? s.get("top").getAsInt() : 0;
            o.status = s.has("status") ? s.get("status").getAsInt() : (o.b_num >= o.a_num ? 1 : 0);
            if (s.has("error_text")) {
                o.error_text = s.get("error_text").getAsString();
            }
            o.created = o.refreshed = now - s.get("ago_min").getAsLong() * 60000L;
            if (s.has("customize")) {
                for (JsonElement c : s.getAsJsonArray("customize")) {
                    o.customize.add(c.getAsString());
                }
            }
        }
        for (JsonElement e : list("sq_orders")) {
            JsonObject s = e.getAsJsonObject();
            SqOrder o = new SqOrder();
            o.id = nextId();
            o.owner = s.get("owner").getAsString();
            o.kind = s.get("kind").getAsString();
            o.sid = s.get("sid").getAsInt();
            o.fenlei = s.get("fenlei").getAsInt();
            o.name = s.get("name").getAsString();
            o.need = s.get("need").getAsInt();
            o.start = s.get("start").getAsInt();
            o.now = s.get("now").getAsInt();
            o.state = s.get("state").getAsInt();
            o.cost = s.get("cost").getAsInt();
            o.created = now - s.get("ago_min").getAsLong() * 60000L;
            o.sq_orderid = o.state == 0 ? "0" : "SQ" + (880000 + o.id);
            User u = users.get(o.owner);
            o.images = "vip".equals(o.kind) ? img("w" + u.kwai_user + "_1") : service(o.sid).get("images").getAsString();
            if (s.has("edit")) {
                o.edit_json = s.get("edit").toString();
            }
            o.content = "下单数量：" + o.need;
            sqOrders.add(o);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static List<String> areaClasses() {
        List<String> names = new ArrayList<>();
        try {
            for (String n : new File(Backend.class.getResource("Backend.class").toURI()).getParentFile().list()) {
                if (n.endsWith(".class") && !n.contains("$")) {
                    names.add(n.substring(0, n.length() - 6));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot list the areas of the backend stand-in", e);
        }
        names.remove("Backend");
        return names;
    }

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (ct == null || ct.contains("x-www-form-urlencoded"))) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            if (empty.contains(path + "?" + p.get("id"))) {
                send(ex, 200, "application/json; charset=utf-8", new byte[0]);
                return;
            }
            Handler h = routes.get(path + "?" + p.get("id"));
            if (h == null) {
                h = routes.get(path);
            }
            if (h == null && path.contains("/")) {
                h = routes.get(path.substring(0, path.lastIndexOf('/') + 1));
            }
            Object reply;
            if (h == null) {
                reply = fail(404, "unknown request " + path + " id=" + p.get("id"));
                send(ex, 404, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (this) {
                try {
                    reply = h.handle(new Req(path, p));
                } catch (Stop s) {
                    reply = s.reply;
                }
            }
            if (reply instanceof Page) {
                Page pg = (Page) reply;
                if (pg.location != null) {
                    ex.getResponseHeaders().add("Location", pg.location);
                }
                send(ex, pg.status, pg.type, pg.body);
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // connection gone
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> p) throws Exception {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
            p.put(k, v);
        }
    }
}
