// Replacement server: a stand-in for every backend the app calls (no real service here).
// JDK built-in HTTP server on loopback only, with small real stores in memory: accounts
// (/accounts.json), subscription centre (/api/v1), link shortener (/?url=, /s/<id>), push
// registration (/user/put), log items (/api/log/android), Parse objects (.../classes/<Class>),
// SMS gateway (/sdkproxy/sendsms.action, regist.action), Weibo profiles (/2/users/show.json),
// app recommendations (/api/app/recommend), weather city lookup, pictures (/img/<name>.png, a
// generated PNG for any name); and the search endpoints
// (/search/qa, /search/pc, /search/page, /search/subscription), whose answers SearchAnswers builds
// from each request. The app reaches it through the system property "wenwen.server"
// (read by NetCaller, which swaps scheme, host and port of every request URL for it).
package com.torsazo.replacement;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplacementServer implements HttpHandler {

    public static final String PROPERTY = "wenwen.server";

    private static final Pattern PARSE_PATH = Pattern.compile(".*/classes/([^/]+)(?:/([^/]+))?/?");
    private static final String JSON_TYPE = "application/json; charset=UTF-8";
    private static final String TEXT_TYPE = "text/plain; charset=UTF-8";

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final AtomicInteger counter = new AtomicInteger();
    private final SearchAnswers searchAnswers = new SearchAnswers();

    // uid -> User JSON
    private final Map<String, JSONObject> accounts = new ConcurrentHashMap<String, JSONObject>();
    // uid -> Subscription JSON
    private final Map<String, JSONObject> subscriptions = new ConcurrentHashMap<String, JSONObject>();
    // short id -> long link
    private final Map<String, String> shortLinks = new ConcurrentHashMap<String, String>();
    // device_id -> PushUser JSON
    private final Map<String, JSONObject> pushUsers = new ConcurrentHashMap<String, JSONObject>();
    private final List<JSONObject> logItems = new CopyOnWriteArrayList<JSONObject>();
    // class name -> objectId -> object
    private final Map<String, Map<String, JSONObject>> parseObjects =
            new ConcurrentHashMap<String, Map<String, JSONObject>>();
    // {cdkey, phone, message} of each SMS sent
    private final List<JSONObject> smsMessages = new CopyOnWriteArrayList<JSONObject>();
    // Weibo uid -> profile JSON
    private final Map<String, JSONObject> weiboProfiles = new ConcurrentHashMap<String, JSONObject>();
    // {icon, name, desc, link_url} of each app to recommend
    private final List<JSONObject> recommendedApps = new CopyOnWriteArrayList<JSONObject>();
    // {version, device_id, user_id} of each app recommendation request, in arrival order
    private final List<JSONObject> recommendRequests = new CopyOnWriteArrayList<JSONObject>();
    // the JSON body of each search request, in arrival order
    private final List<JSONObject> searchRequests = new CopyOnWriteArrayList<JSONObject>();

    private ReplacementServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "replacement-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts a server on the port (0 = a free port). */
    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer replacementServer = new ReplacementServer(port);
        replacementServer.server.start();
        return replacementServer;
    }

    /** Starts a server on a free port and points the app at it (system property wenwen.server). */
    public static ReplacementServer startForApp() throws IOException {
        ReplacementServer replacementServer = start(0);
        System.setProperty(PROPERTY, replacementServer.getBaseUrl());
        return replacementServer;
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer replacementServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(replacementServer.getBaseUrl());
    }

    /** "http://127.0.0.1:PORT" */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** Stops the server; clears wenwen.server if it points here. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        if (baseUrl.equals(System.getProperty(PROPERTY))) {
            System.clearProperty(PROPERTY);
        }
    }

    // ---- stores, for tests ----

    public Map<String, JSONObject> getAccounts() {
        return accounts;
    }

    public Map<String, JSONObject> getSubscriptions() {
        return subscriptions;
    }

    public Map<String, String> getShortLinks() {
        return shortLinks;
    }

    public Map<String, JSONObject> getPushUsers() {
        return pushUsers;
    }

    public List<JSONObject> getLogItems() {
        return logItems;
    }

    public Map<String, Map<String, JSONObject>> getParseObjects() {
        return parseObjects;
    }

    /** The stored objects of one Parse class, in creation order. */
    public List<JSONObject> getParseObjects(String className) {
        Map<String, JSONObject> objects = parseObjects.get(className);
        if (objects == null) {
            return new ArrayList<JSONObject>();
        }
        synchronized (objects) {
            return new ArrayList<JSONObject>(objects.values());
        }
    }

    public List<JSONObject> getSmsMessages() {
        return smsMessages;
    }

    public Map<String, JSONObject> getWeiboProfiles() {
        return weiboProfiles;
    }

    /** Holds a Weibo profile that /2/users/show.json answers for this uid. */
    public void putWeiboProfile(String uid, String screenName, String avatarLarge) {
        // Weibo's users/show answers a much larger profile, with follower counts, description,
        // location and more, but the profile built here holds only these six fields.
        JSONObject profile = new JSONObject();
        profile.put("id", uid);
        profile.put("idstr", uid);
        profile.put("screen_name", screenName);
        profile.put("name", screenName);
        profile.put("avatar_large", avatarLarge);
        profile.put("profile_image_url", avatarLarge);
        weiboProfiles.put(uid, profile);
    }

    public List<JSONObject> getRecommendedApps() {
        return recommendedApps;
    }

    public List<JSONObject> getRecommendRequests() {
        return recommendRequests;
    }

    /** Adds an app that /api/app/recommend lists. */
    public void addRecommendedApp(String icon, String name, String desc, String linkUrl) {
        JSONObject app = new JSONObject();
        app.put("icon", icon);
        app.put("name", name);
        app.put("desc", desc);
        app.put("link_url", linkUrl);
        recommendedApps.add(app);
    }

    public List<JSONObject> getSearchRequests() {
        return searchRequests;
    }

    /** session_id -> {query, task, total} of each search answer given. */
    public Map<String, JSONObject> getSearchSessions() {
        return searchAnswers.sessions;
    }

    // ---- HTTP ----

    public void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = new String(readAll(exchange), StandardCharsets.UTF_8);
            Map<String, String> params = parseParams(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseParams(body));
            }
            Matcher parse = PARSE_PATH.matcher(path);
            if (path.endsWith("/search/qa") || path.endsWith("/search/pc")
                    || path.endsWith("/search/page") || path.endsWith("/search/subscription")) {
                search(exchange, path, body);
            } else if (path.equals("/accounts.json")) {
                accounts(exchange, method, params, body);
            } else if (path.equals("/api/v1")) {
                subscriptionCentre(exchange, method, params, body);
            } else if (path.equals("/") && params.containsKey("url")) {
                String id = Integer.toString(counter.incrementAndGet(), 36);
                shortLinks.put(id, params.get("url"));
                reply(exchange, 200, TEXT_TYPE, baseUrl + "/s/" + id);
            } else if (path.startsWith("/s/") && shortLinks.containsKey(path.substring(3))) {
                String longLink = shortLinks.get(path.substring(3));
                exchange.getResponseHeaders().set("Location", longLink);
                reply(exchange, 302, TEXT_TYPE, longLink);
            } else if (path.equals("/user/put")) {
                JSONObject pushUser = JSON.parseObject(body);
                pushUsers.put(SearchAnswers.str(pushUser, "device_id"), pushUser);
                replyJson(exchange, 200, status("success"));
            } else if (path.equals("/api/log/android")) {
                logItems.add(JSON.parseObject(body));
                replyJson(exchange, 200, status("success"));
            } else if (parse.matches()) {
                parse(exchange, method, parse.group(1), parse.group(2), body);
            } else if (path.endsWith("/sdkproxy/sendsms.action")) {
                JSONObject sms = new JSONObject();
                sms.put("cdkey", params.get("cdkey"));
                sms.put("phone", params.get("phone"));
                sms.put("message", params.get("message"));
                smsMessages.add(sms);
                reply(exchange, 200, "text/xml; charset=UTF-8", smsReply());
            } else if (path.endsWith("/sdkproxy/regist.action")) {
                reply(exchange, 200, "text/xml; charset=UTF-8", smsReply());
            } else if (path.equals("/2/users/show.json")) {
                // Weibo's users/show.json also accepts screen_name and refuses a request without a
                // valid access_token, but this code looks a profile up by uid alone and never
                // checks a token.
                JSONObject profile = weiboProfiles.get(String.valueOf(params.get("uid")));
                if (profile != null) {
                    replyJson(exchange, 200, profile);
                } else {
                    JSONObject error = new JSONObject();
                    error.put("error", "User does not exists!");
                    error.put("error_code", 20003);
                    error.put("request", path);
                    replyJson(exchange, 400, error);
                }
            } else if (path.equals("/api/app/recommend")) {
                JSONObject response = new JSONObject();
                response.put("version", params.get("version"));
                response.put("device_id", params.get("device_id"));
                response.put("user_id", params.get("user_id"));
                recommendRequests.add((JSONObject) response.clone());
                response.put("apps", new JSONArray(new ArrayList<Object>(recommendedApps)));
                replyJson(exchange, 200, response);
            } else if (path.equals("/public.weather/api/manage/search/weather/location")) {
                String word = params.containsKey("word") ? params.get("word").trim() : "";
                JSONObject result = status(word.length() > 0 ? "success" : "error");
                JSONArray cities = new JSONArray();
                if (word.length() > 0) {
                    cities.add(word);
                }
                result.put("result", cities);
                result.put("size", cities.size());
                replyJson(exchange, 200, result);
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                byte[] png = png();
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.length);
                exchange.getResponseBody().write(png);
                exchange.getResponseBody().close();
            } else {
                reply(exchange, 404, TEXT_TYPE, "not found: " + path);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, TEXT_TYPE, String.valueOf(e));
        }
    }

    private void search(HttpExchange exchange, String path, String body) throws IOException {
        JSONObject request = body.length() > 0 ? JSON.parseObject(body) : new JSONObject();
        searchRequests.add(request);
        JSONObject response;
        if (path.endsWith("/search/qa")) {
            response = searchAnswers.qa(request);
        } else if (path.endsWith("/search/pc")) {
            response = searchAnswers.pc(request);
        } else if (path.endsWith("/search/page")) {
            response = searchAnswers.page(request);
        } else {
            response = searchAnswers.subscription(request);
        }
        replyJson(exchange, 200, response);
    }

    // POST creates an account (or logs in to the one holding the same phone, Weibo or QQ id);
    // PUT updates the account of the uid; GET ?data=<User JSON> finds it.
    private void accounts(HttpExchange exchange, String method, Map<String, String> params,
                          String body) throws IOException {
        JSONObject user = "GET".equals(method) ? JSON.parseObject(params.get("data"))
                : JSON.parseObject(body);
        JSONObject account = findAccount(user);
        if ("POST".equals(method)) {
            if (account == null) {
                account = new JSONObject();
                account.put("uid", UUID.randomUUID().toString().replace("-", ""));
                accounts.put(account.getString("uid"), account);
            }
            merge(account, user);
        } else if ("PUT".equals(method)) {
            String uid = SearchAnswers.str(user, "uid");
            if (uid.length() > 0) {
                account = accounts.get(uid);
                if (account == null) {
                    account = new JSONObject();
                    accounts.put(uid, account);
                }
                merge(account, user);
            } else {
                account = null;
            }
        }
        if (account == null) {
            replyJson(exchange, 200, status("error"));
            return;
        }
        JSONObject reply = (JSONObject) account.clone();
        reply.put("status", "success");
        replyJson(exchange, 200, reply);
    }

    private JSONObject findAccount(JSONObject user) {
        if (user == null) {
            return null;
        }
        String uid = SearchAnswers.str(user, "uid");
        if (uid.length() > 0 && accounts.containsKey(uid)) {
            return accounts.get(uid);
        }
        for (String key : new String[] {"phone", "weibo_id", "tencent_id"}) {
            String value = SearchAnswers.str(user, key);
            if (value.length() == 0) {
                continue;
            }
            for (JSONObject account : accounts.values()) {
                if (value.equals(account.getString(key))) {
                    return account;
                }
            }
        }
        return null;
    }

    // Copies the non-empty fields of the request onto the stored account (uid and status excepted).
    private static void merge(JSONObject account, JSONObject user) {
        for (Map.Entry<String, Object> entry : user.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key.equals("uid") && account.containsKey("uid") || key.equals("status")
                    || value == null || "".equals(value)) {
                continue;
            }
            account.put(key, value);
        }
    }

    // GET ?data=<Subscription JSON> answers the stored subscription of its uid; POST and PUT
    // store the body under its uid; DELETE ?data= removes it.
    private void subscriptionCentre(HttpExchange exchange, String method, Map<String, String> params,
                                    String body) throws IOException {
        JSONObject subscription = "GET".equals(method) || "DELETE".equals(method)
                ? JSON.parseObject(params.get("data")) : JSON.parseObject(body);
        String uid = SearchAnswers.str(subscription, "uid");
        JSONObject stored;
        if ("POST".equals(method) || "PUT".equals(method)) {
            subscriptions.put(uid, subscription);
            stored = subscription;
        } else if ("DELETE".equals(method)) {
            subscriptions.remove(uid);
            stored = null;
        } else {
            stored = subscriptions.get(uid);
        }
        if (stored == null) {
            stored = new JSONObject();
            stored.put("uid", uid);
            stored.put("tasks", new JSONArray());
        }
        replyJson(exchange, 200, stored);
    }

    // Parse REST API as parse-android 1.13.1 sends it: POST classes/<Class> creates,
    // PUT classes/<Class>/<id> updates, GET reads, DELETE removes; a "_method" in a POST body
    // stands for GET or DELETE.
    private void parse(HttpExchange exchange, String method, String className, String objectId,
                       String body) throws IOException {
        // Parse rejects a request that lacks its application id and REST key headers, but this
        // code reads no request header except Content-Type.
        JSONObject data = body.length() > 0 ? JSON.parseObject(body) : new JSONObject();
        if (data.containsKey("_method")) {
            method = data.getString("_method");
            data.remove("_method");
        }
        Map<String, JSONObject> objects = parseObjects.get(className);
        if (objects == null) {
            parseObjects.putIfAbsent(className,
                    Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>()));
            objects = parseObjects.get(className);
        }
        String now = parseDate();
        if ("POST".equals(method) && objectId == null) {
            JSONObject object = new JSONObject(data);
            objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            object.put("objectId", objectId);
            object.put("createdAt", now);
            object.put("updatedAt", now);
            objects.put(objectId, object);
            JSONObject reply = new JSONObject();
            reply.put("objectId", objectId);
            reply.put("createdAt", now);
            replyJson(exchange, 201, reply);
            return;
        }
        // Parse applies where, order, limit, skip and count parameters to a class query, but this
        // code ignores the query string and answers every stored object of the class in creation
        // order.
        if (objectId == null && "GET".equals(method)) {
            JSONObject reply = new JSONObject();
            reply.put("results", new JSONArray(new ArrayList<Object>(getParseObjects(className))));
            replyJson(exchange, 200, reply);
            return;
        }
        JSONObject object = objectId == null ? null : objects.get(objectId);
        if (object == null) {
            JSONObject error = new JSONObject();
            error.put("code", 101);
            error.put("error", "object not found");
            replyJson(exchange, 404, error);
        } else if ("PUT".equals(method)) {
            // Parse applies operation objects such as an __op of Increment, AddUnique or Delete to
            // the field, but this code copies the fields as sent, so such an operation is stored
            // as a literal nested value.
            object.putAll(data);
            object.put("updatedAt", now);
            JSONObject reply = new JSONObject();
            reply.put("updatedAt", now);
            replyJson(exchange, 200, reply);
        } else if ("DELETE".equals(method)) {
            objects.remove(objectId);
            replyJson(exchange, 200, new JSONObject());
        } else {
            replyJson(exchange, 200, object);
        }
    }

    private static String parseDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static String smsReply() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><error>0</error>"
                + "<message></message></response>";
    }

    private static JSONObject status(String status) {
        JSONObject object = new JSONObject();
        object.put("status", status);
        return object;
    }

    private static Map<String, String> parseParams(String raw) {
        Map<String, String> params = new HashMap<String, String>();
        if (raw == null || raw.length() == 0) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name), decode(value));
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException e) {
            return text;
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    /** A 64x48 grey picture as PNG bytes. */
    private static byte[] png() throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, 0x808080);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void replyJson(HttpExchange exchange, int code, JSONObject object)
            throws IOException {
        reply(exchange, code, JSON_TYPE, object.toJSONString());
    }

    private static void reply(HttpExchange exchange, int code, String type, String text)
            throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
