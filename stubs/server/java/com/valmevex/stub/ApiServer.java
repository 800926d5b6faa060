/*
 * Each exchange is read into a Req: header names are lower-cased, query and form or multipart
 * fields are merged into params, and a JSON body is parsed by the nested Json. APK, image and
 * article-page paths are answered as raw bytes. All other paths go through the synchronized route,
 * so one handler at a time reads and changes the shared in-memory maps. A handler returns a
 * {message, data} pair or throws Fail, which serve turns into that HTTP status; any other runtime
 * exception becomes a 400. The constructor builds every APK's bytes and MD5 before serving, and
 * keeps the store app's under its negated versionCode.
 */
package com.valmevex.stub;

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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * A stand-in for the app's own API server, which can't be had. It runs on the JDK's HTTP server,
 * bound to localhost, and computes every answer from the request and from its data file
 * (stubs/server/data.json unless another is named); what users do (logins, codes, picks,
 * exchanges, points, reports) is kept in memory only.
 *
 * Run: java stubs/server/java/com/valmevex/stub/ApiServer.java --port 8080 [--data FILE]
 * In a test: ApiServer.start(port, dataFile) (port 0 takes any free port), getPort(), stop().
 *
 * Every answer is {"code":200,"message":"...","data":...}; an error answers with an HTTP 4xx
 * status, the same code and a Chinese message fit to show to users. POSTs send their parameters
 * as a form (or in the query); the reports send a JSON body. The user is the one whose token
 * comes in the X-Lvan-Token header or the "token" parameter. Lists are paged by start (default 0)
 * and limit (or size, default 20). An app is {id, name, packageName, versionCode, versionName,
 * iconUrl, bigIconUrl, size, url (its APK), md5, downloads, rating, hasGift, category}; a user is
 * {userId, userName, nickName, phone, token, avatarUrl, points, loginType}.
 *
 * GET  /api/recommends                  a page of [{type 1, app} or {type 5, banner {id, title, imageUrl, uri}}]
 * GET  /api/rankings ?type=download|rating|new   a page of apps
 * GET  /api/categories                  [{id, name, description, iconUrl, appCount}]
 * GET  /api/categories/apps/{id}        a page of the category's apps
 * GET  /api/apps/{id} ?embed=related_apps   the app with description, updateContent, developer,
 *                                       screenshots [{medium, large}], commentCount, comments
 *                                       (the first 3) and, when embedded, relatedApps
 * GET  /api/apps/comments/{id}          a page of [{id, userName, content, rating, time}]
 * GET  /api/articles ?category=1|2      a page of articles {id, type, title, imageUrl, url, author,
 *                                       publishTime, views} (1 strategy, 2 news)
 * GET  /api/articles/{id} ?embed=related_apps,related_articles   the article with content, app,
 *                                       relatedApps, relatedArticles; /api/articles/{id}.html its page
 * GET  /api/suggestions ?keyword        up to 10 app names and article titles holding the keyword
 * GET  /api/search ?keyword             {apps, appTotal, articles, articleTotal}, each a first page
 * GET  /api/search/apps ?keyword        a page of the apps found
 * GET  /api/search/articles ?keyword    a page of the articles found
 * GET  /api/collections, /api/specials  a page of [{id, name, imageUrl, description, appCount}]
 * GET  /api/collections/{id}, /api/specials/{id}   {id, name, bannerTitle, bannerImage, bannerUri,
 *                                       total, items (a page of its apps)}
 * GET  /api/events                      a page of [{id, title, imageUrl, startTime, endTime, ended, takeUrl}]
 * GET  /api/events/{id}                 the event with its content
 * GET  /api/gift-games                  a page of the apps that have gift packages
 * GET  /api/gift-packages               a page of all gift packages {id, name, appId, appName,
 *                                       packageName, logo, content, method, intro, startTime,
 *                                       endTime, totalCount, pickedCount, code (the user's)}
 * GET  /api/gift-packages/my            a page of the packages the user picked (login)
 * GET  /api/gift-packages/game/{appId}  a page of the game's packages
 * GET  /api/gift-packages/{id}          the package
 * POST /api/gift-packages/pick/{id}     {id, code, pickedCount, totalCount}: an unused code, once
 *                                       per user (again: the same code); none left: error (login)
 * GET  /api/goods                       a page of goods {id, name, price, banner, description}
 * GET  /api/goods/{id}                  the goods item
 * POST /api/goods/exchange/{id}         the goods item and "points" left; too few points: error (login)
 * POST /api/users/login username password          the user with a new token
 * POST /api/users/phone-code phone      {phone, expiresIn}; the code (6 digits) is printed, and
 *                                       the last one per phone is kept
 * POST /api/users/phone-login phone code [referral_code]   the user (made on first login), loginType 1
 * POST /api/users/token-login token     the user
 * GET  /api/users/me                    the user of the token
 * POST /api/users/register username password [phone code]   the new user with a token
 * POST /api/users/check username        {userId, userName, phone (masked), checksum} for a reset;
 *                                       an account without a phone: error
 * POST /api/users/verify username password         the user, no token
 * POST /api/users/reset-password username password checksum [phone]   the user, no token
 * POST /api/users/password oldpwd newpwd            the user (login)
 * POST /api/users/bind-phone phone code             the user with the phone (login)
 * GET  /api/users/invite                {inviteCode, tips, qrcodeUrl, share {title, text, imageUrl, url}} (login)
 * GET  /api/missions                    [{id, title, points, daily, status (1 done)}] (login)
 * POST /api/missions/complete/{id}      {id, title, status, added, points}; mission 1 is the
 *                                       sign-in, once a day (login)
 * GET|POST /api/devices                 {deviceId, registeredAt} for the X-Lvan-Device header
 * GET  /api/app-config                  {netAddress, weixin, phone}
 * GET  /api/settings                    {maxDownloads, wifiPrompt, autoInstall, deleteApk, checkInterval}
 * GET  /api/version ?versionCode        the newer version of the store app {versionCode,
 *                                       versionName, name, fileName, size, url, md5,
 *                                       updateContent}, or null (else X-Lvan-Version is compared)
 * POST /api/updates                     for the installed packages [{pkg, vercode}] (JSON body, or
 *                                       parameter "apps"): [{appId, packageName, name,
 *                                       versionCode, versionName, updateContent, url, size,
 *                                       fileName, md5, iconUrl, bigIconUrl}] of newer versions only
 * POST /api/reports/install, /api/reports/uninstall   JSON {pkg, vercode, app_id, app_name, type}: {id}
 * POST /api/logs                        multipart, field "file": {id, size}
 * POST /api/feedback content [contact]  {id}
 * GET  /api/reports ?kind=install|uninstall|log|feedback|exchange   what was recorded
 * GET  /api/apk/{id}.apk, /api/apk/store-{versionCode}.apk   the (fake, deterministic) APK;
 *                                       Range requests answer 206 with Content-Range
 * GET  /api/images/{name}.png           a plain one-colour picture
 */
public class ApiServer {

    private static final Pattern NUMBER = Pattern.compile("\\d{1,9}");
    private static final Pattern ACCOUNT = Pattern.compile("[A-Za-z0-9_]{4,20}");
    private static final Pattern PASSWORD = Pattern.compile("\\S{6,16}");
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();

    private final List<Map<String, Object>> apps;
    private final List<Map<String, Object>> categories;
    private final List<Map<String, Object>> banners;
    private final List<Map<String, Object>> recommends;
    private final List<Map<String, Object>> articles;
    private final List<Map<String, Object>> collections;
    private final List<Map<String, Object>> events;
    private final List<Map<String, Object>> gifts;
    private final List<Map<String, Object>> goods;
    private final List<Map<String, Object>> users;
    private final List<Map<String, Object>> missions;
    private final List<Map<String, Object>> comments;
    private final Map<String, Object> version;
    private final Map<String, Object> config;
    private final Map<String, Object> settings;

    private final Map<Integer, byte[]> apks = new HashMap<Integer, byte[]>();
    private final Map<Integer, String> md5s = new HashMap<Integer, String>();
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final Map<String, String> phoneCodes = new HashMap<String, String>();
    private final Map<String, String> checksums = new HashMap<String, String>();
    private final Map<Integer, Map<Integer, String>> picks = new HashMap<Integer, Map<Integer, String>>();
    private final Map<Integer, Map<Integer, String>> missionsDone = new HashMap<Integer, Map<Integer, String>>();
    private final Map<String, String> devices = new HashMap<String, String>();
    private final Map<String, List<Map<String, Object>>> reports = new LinkedHashMap<String, List<Map<String, Object>>>();
    private int nextUserId;
    private int nextReportId = 1;

    /** Thrown by a handler to answer with an error. */
    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: its method, path, parameters (query and form), JSON body and files. */
    private static class Req {
        String method;
        String path;
        String base;
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new LinkedHashMap<String, String>();
        Object json;
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        Map<String, String> fileNames = new HashMap<String, String>();

        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        int intParam(String name, int fallback) {
            String value = param(name);
            return NUMBER.matcher(value).matches() ? Integer.parseInt(value) : fallback;
        }

        String header(String name) {
            String value = headers.get(name.toLowerCase());
            return value == null ? "" : value;
        }
    }

    @SuppressWarnings("unchecked")
    private ApiServer(int port, String dataFile) throws IOException {
        Map<String, Object> data = (Map<String, Object>) Json.parse(
                new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        apps = list(data, "apps");
        categories = list(data, "categories");
        banners = list(data, "banners");
        recommends = list(data, "recommends");
        articles = list(data, "articles");
        collections = list(data, "collections");
        events = list(data, "events");
        gifts = list(data, "gifts");
        goods = list(data, "goods");
        users = list(data, "users");
        missions = list(data, "missions");
        comments = list(data, "comments");
        version = (Map<String, Object>) data.get("version");
        config = (Map<String, Object>) data.get("config");
        settings = (Map<String, Object>) data.get("settings");
        for (Map<String, Object> app : apps) {
            int id = num(app, "id");
            byte[] bytes = fakeApk(id, num(app, "size"));
            apks.put(id, bytes);
            md5s.put(id, md5(bytes));
        }
        byte[] self = fakeApk(-num(version, "versionCode"), num(version, "size"));
        apks.put(-num(version, "versionCode"), self);
        md5s.put(-num(version, "versionCode"), md5(self));
        for (Map<String, Object> user : users) {
            nextUserId = Math.max(nextUserId, num(user, "id"));
        }
        for (String kind : new String[] {"install", "uninstall", "log", "feedback", "exchange"}) {
            reports.put(kind, new ArrayList<Map<String, Object>>());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
    }

    /** Starts a server on localhost at port (0: any free port) with the data of dataFile. */
    public static ApiServer start(int port, String dataFile) {
        try {
            ApiServer api = new ApiServer(port, dataFile);
            api.server.start();
            return api;
        } catch (IOException e) {
            throw new IllegalStateException("ApiServer: " + e.getMessage(), e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last code "sent" to the phone, or null. */
    public synchronized String getLastCode(String phone) {
        return phoneCodes.get(phone);
    }

    public static void main(String[] args) {
        int port = 8080;
        String dataFile = "stubs/server/data.json";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            } else if ("--data".equals(args[i])) {
                dataFile = args[i + 1];
            }
        }
        ApiServer api = start(port, dataFile);
        System.out.println("ApiServer: http://localhost:" + api.getPort() + "/api/ (data " + dataFile + ")");
    }

    // ---- the wire ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Req req = read(exchange);
            if (req.path.startsWith("/api/apk/")) {
                sendApk(exchange, req);
            } else if (req.path.startsWith("/api/images/")) {
                sendBytes(exchange, 200, "image/png", png(req.path.substring(12)));
            } else if (req.path.matches("/api/articles/\\d+\\.html")) {
                sendBytes(exchange, 200, "text/html; charset=UTF-8", articlePage(req).getBytes(StandardCharsets.UTF_8));
            } else {
                Object[] answer = route(req);
                sendJson(exchange, 200, 200, (String) answer[0], answer[1]);
            }
        } catch (Fail f) {
            sendJson(exchange, f.status, f.status, f.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 400, 400, "请求有误，请稍后重试", null);
        } finally {
            exchange.close();
        }
    }

    private static Req read(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.method = exchange.getRequestMethod().toUpperCase();
        req.path = exchange.getRequestURI().getPath();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            req.headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
        }
        String host = req.header("Host");
        req.base = "http://" + (host.isEmpty() ? "localhost:" + exchange.getLocalAddress().getPort() : host);
        decodeForm(exchange.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = req.header("Content-Type").toLowerCase();
        if (type.startsWith("application/json")) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            req.json = text.isEmpty() ? null : Json.parse(text);
        } else if (type.startsWith("multipart/form-data")) {
            readMultipart(body, req.header("Content-Type"), req);
        } else if (body.length > 0) {
            decodeForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static void decodeForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void readMultipart(byte[] body, String type, Req req) {
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) {
                req.files.put(name.group(1), bytes);
                req.fileNames.put(name.group(1), file.group(1));
            } else {
                req.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int status, int code, String message, Object data)
            throws IOException {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("code", code);
        answer.put("message", message);
        answer.put("data", data);
        sendBytes(exchange, status, "application/json; charset=UTF-8",
                Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
        }
        exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private void sendApk(HttpExchange exchange, Req req) throws IOException {
        Matcher m = Pattern.compile("/api/apk/(store-)?(\\d+)\\.apk").matcher(req.path);
        byte[] bytes = null;
        if (m.matches()) {
            int id = Integer.parseInt(m.group(2));
            bytes = apks.get(m.group(1) != null ? -id : id);
        }
        if (bytes == null) {
            sendJson(exchange, 404, 404, "安装包不存在", null);
            return;
        }
        long total = bytes.length;
        long from = 0;
        long to = total - 1;
        int status = 200;
        Matcher range = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(req.header("Range"));
        if (range.matches() && !(range.group(1).isEmpty() && range.group(2).isEmpty())) {
            if (range.group(1).isEmpty()) {
                from = Math.max(0, total - Long.parseLong(range.group(2)));
            } else {
                from = Long.parseLong(range.group(1));
                if (!range.group(2).isEmpty()) {
                    to = Math.min(to, Long.parseLong(range.group(2)));
                }
            }
            if (from >= total || from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + total);
                sendJson(exchange, 416, 416, "请求的范围无效", null);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("ETag", "\"" + md5(bytes) + "\"");
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\""
                + req.path.substring(req.path.lastIndexOf('/') + 1) + "\"");
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(bytes, (int) from, part, 0, part.length);
        sendBytes(exchange, status, "application/vnd.android.package-archive", part);
    }

    // ---- the endpoints ----

    private synchronized Object[] route(Req req) {
        String path = req.path;
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String[] parts = path.split("/");
        if (parts.length < 3 || !"api".equals(parts[1])) {
            throw new Fail(404, "接口不存在");
        }
        String what = parts[2];
        String sub = parts.length > 3 ? parts[3] : null;
        String third = parts.length > 4 ? parts[4] : null;
        switch (what) {
            case "recommends":
                return ok(page(req, recommendItems(req)));
            case "rankings":
                return ok(page(req, appsOf(ranking(req.param("type")), req)));
            case "categories":
                if (sub == null) {
                    return ok(categoryList(req));
                }
                if ("apps".equals(sub) && third != null) {
                    Map<String, Object> category = find(categories, third, "分类不存在");
                    return ok(page(req, appsOf(appsInCategory(num(category, "id")), req)));
                }
                break;
            case "apps":
                if ("comments".equals(sub) && third != null) {
                    Map<String, Object> app = find(apps, third, "应用不存在");
                    return ok(page(req, commentsOf(num(app, "id"))));
                }
                if (sub != null && third == null) {
                    return ok(appDetail(find(apps, sub, "应用不存在"), req));
                }
                break;
            case "articles":
                if (sub == null) {
                    return ok(page(req, articleList(req)));
                }
                if (third == null) {
                    return ok(articleDetail(find(articles, sub, "文章不存在"), req));
                }
                break;
            case "suggestions":
                return ok(suggestions(req.param("keyword")));
            case "search":
                return search(req, sub);
            case "collections":
            case "specials":
                if (sub == null) {
                    return ok(page(req, collectionList(req)));
                }
                return ok(collectionDetail(find(collections, sub, "专题不存在"), req));
            case "events":
                if (sub == null) {
                    return ok(page(req, eventList(req, false)));
                }
                Map<String, Object> event = find(events, sub, "活动不存在");
                return ok(eventJson(event, req, true));
            case "gift-games":
                return ok(page(req, giftGames(req)));
            case "gift-packages":
                return gifts(req, sub, third);
            case "goods":
                return goods(req, sub, third);
            case "users":
                return users(req, sub);
            case "missions":
                return missions(req, sub, third);
            case "devices":
                return ok(registerDevice(req));
            case "app-config":
                return ok(config);
            case "settings":
                return ok(settings);
            case "version":
                return checkVersion(req);
            case "updates":
                return ok(checkUpdates(req));
            case "reports":
                return reportsOf(req, sub);
            case "logs":
                return ok(uploadLog(req));
            case "feedback":
                return ok(feedback(req));
            default:
                break;
        }
        throw new Fail(404, "接口不存在");
    }

    private static Object[] ok(Object data) {
        return new Object[] {"成功", data};
    }

    private static Object[] ok(String message, Object data) {
        return new Object[] {message, data};
    }

    private static void needPost(Req req) {
        if (!"POST".equals(req.method)) {
            throw new Fail(405, "请求方式不支持");
        }
    }

    private List<Object> page(Req req, List<?> all) {
        int start = req.intParam("start", 0);
        int limit = Math.min(100, req.intParam("limit", req.intParam("size", 20)));
        List<Object> out = new ArrayList<Object>();
        for (int i = start; i < all.size() && i < start + limit; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    // apps

    private Map<String, Object> appJson(Map<String, Object> app, Req req) {
        int id = num(app, "id");
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("id", id);
        json.put("name", app.get("name"));
        json.put("packageName", app.get("packageName"));
        json.put("versionCode", app.get("versionCode"));
        json.put("versionName", app.get("versionName"));
        json.put("iconUrl", req.base + "/api/images/app-" + id + ".png");
        json.put("bigIconUrl", req.base + "/api/images/app-" + id + "-big.png");
        json.put("size", app.get("size"));
        json.put("url", req.base + "/api/apk/" + id + ".apk");
        json.put("md5", md5s.get(id));
        json.put("downloads", app.get("downloads"));
        json.put("rating", app.get("rating"));
        json.put("hasGift", !giftsOfApp(id).isEmpty());
        json.put("category", app.get("category"));
        return json;
    }

    private List<Object> appsOf(List<Map<String, Object>> list, Req req) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> app : list) {
            out.add(appJson(app, req));
        }
        return out;
    }

    private List<Map<String, Object>> appsInCategory(int category) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> app : apps) {
            if (num(app, "category") == category) {
                out.add(app);
            }
        }
        return out;
    }

    /** The apps by downloads (the default), rating or publishing date, highest first. */
    private List<Map<String, Object>> ranking(final String type) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(apps);
        Collections.sort(out, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int c;
                if ("rating".equals(type)) {
                    c = Double.compare(dbl(b, "rating"), dbl(a, "rating"));
                } else if ("new".equals(type)) {
                    c = String.valueOf(b.get("published")).compareTo(String.valueOf(a.get("published")));
                } else {
                    c = num(b, "downloads") - num(a, "downloads");
                }
                return c != 0 ? c : num(a, "id") - num(b, "id");
            }
        });
        return out;
    }

    private List<Object> categoryList(Req req) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> category : categories) {
            Map<String, Object> json = new LinkedHashMap<String, Object>(category);
            json.put("iconUrl", req.base + "/api/images/category-" + category.get("id") + ".png");
            json.put("appCount", appsInCategory(num(category, "id")).size());
            out.add(json);
        }
        return out;
    }

    private Map<String, Object> appDetail(Map<String, Object> app, Req req) {
        int id = num(app, "id");
        Map<String, Object> json = appJson(app, req);
        json.put("description", app.get("description"));
        json.put("updateContent", app.get("updateContent"));
        json.put("developer", app.get("developer"));
        json.put("published", app.get("published"));
        List<Object> shots = new ArrayList<Object>();
        for (int i = 1; i <= num(app, "shots"); i++) {
            Map<String, Object> shot = new LinkedHashMap<String, Object>();
            shot.put("medium", req.base + "/api/images/shot-" + id + "-" + i + "-m.png");
            shot.put("large", req.base + "/api/images/shot-" + id + "-" + i + "-l.png");
            shots.add(shot);
        }
        json.put("screenshots", shots);
        List<Map<String, Object>> appComments = commentsOf(id);
        json.put("commentCount", appComments.size());
        json.put("comments", appComments.subList(0, Math.min(3, appComments.size())));
        if (req.param("embed").contains("related_apps")) {
            json.put("relatedApps", relatedApps(app, id, req));
        }
        return json;
    }

    private List<Object> relatedApps(Map<String, Object> app, int except, Req req) {
        List<Map<String, Object>> related = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> other : appsInCategory(num(app, "category"))) {
            if (num(other, "id") != except && related.size() < 4) {
                related.add(other);
            }
        }
        return appsOf(related, req);
    }

    private List<Map<String, Object>> commentsOf(int appId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> comment : comments) {
            if (num(comment, "appId") == appId) {
                out.add(comment);
            }
        }
        return out;
    }

    private List<Object> recommendItems(Req req) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> entry : recommends) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("type", entry.get("type"));
            if (entry.containsKey("banner")) {
                item.put("banner", bannerJson(find(banners, String.valueOf(entry.get("banner")), "轮播图不存在"), req));
            } else {
                item.put("app", appJson(find(apps, String.valueOf(entry.get("app")), "应用不存在"), req));
            }
            out.add(item);
        }
        return out;
    }

    private Map<String, Object> bannerJson(Map<String, Object> banner, Req req) {
        Map<String, Object> json = new LinkedHashMap<String, Object>(banner);
        json.put("imageUrl", req.base + "/api/images/banner-" + banner.get("id") + ".png");
        return json;
    }

    // articles and search

    private Map<String, Object> articleJson(Map<String, Object> article, Req req) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("id", article.get("id"));
        json.put("type", article.get("type"));
        json.put("title", article.get("title"));
        json.put("imageUrl", req.base + "/api/images/article-" + article.get("id") + ".png");
        json.put("url", req.base + "/api/articles/" + article.get("id") + ".html");
        json.put("author", article.get("author"));
        json.put("publishTime", article.get("publishTime"));
        json.put("views", article.get("views"));
        return json;
    }

    private List<Object> articleList(Req req) {
        List<Object> out = new ArrayList<Object>();
        int category = req.intParam("category", req.intParam("type", 0));
        for (Map<String, Object> article : articles) {
            if (category == 0 || num(article, "type") == category) {
                out.add(articleJson(article, req));
            }
        }
        return out;
    }

    private Map<String, Object> articleDetail(Map<String, Object> article, Req req) {
        article.put("views", num(article, "views") + 1);
        Map<String, Object> json = articleJson(article, req);
        json.put("content", article.get("content"));
        Map<String, Object> app = article.containsKey("appId")
                ? find(apps, String.valueOf(article.get("appId")), "应用不存在") : null;
        if (app != null) {
            json.put("app", appJson(app, req));
        }
        String embed = req.param("embed");
        if (embed.contains("related_apps")) {
            json.put("relatedApps", app == null ? appsOf(ranking("download").subList(0, 4), req)
                    : relatedApps(app, num(app, "id"), req));
        }
        if (embed.contains("related_articles")) {
            List<Object> related = new ArrayList<Object>();
            for (Map<String, Object> other : articles) {
                if (other != article && num(other, "type") == num(article, "type") && related.size() < 4) {
                    related.add(articleJson(other, req));
                }
            }
            json.put("relatedArticles", related);
        }
        return json;
    }

    private String articlePage(Req req) {
        String id = req.path.substring(req.path.lastIndexOf('/') + 1).replace(".html", "");
        Map<String, Object> article = find(articles, id, "文章不存在");
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + article.get("title")
                + "</title></head><body><h1>" + article.get("title") + "</h1>" + article.get("content")
                + "</body></html>";
    }

    private List<Map<String, Object>> matchingApps(String keyword) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> app : apps) {
            if (contains(app.get("name"), keyword)) {
                out.add(app);
            }
        }
        return out;
    }

    private List<Object> matchingArticles(String keyword, Req req) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> article : articles) {
            if (contains(article.get("title"), keyword)) {
                out.add(articleJson(article, req));
            }
        }
        return out;
    }

    private static boolean contains(Object text, String keyword) {
        return String.valueOf(text).toLowerCase().contains(keyword.toLowerCase());
    }

    private List<Object> suggestions(String keyword) {
        Set<Object> out = new LinkedHashSet<Object>();
        if (!keyword.isEmpty()) {
            for (Map<String, Object> app : matchingApps(keyword)) {
                out.add(app.get("name"));
            }
            for (Map<String, Object> article : articles) {
                if (contains(article.get("title"), keyword)) {
                    out.add(article.get("title"));
                }
            }
        }
        List<Object> list = new ArrayList<Object>(out);
        return list.subList(0, Math.min(10, list.size()));
    }

    private Object[] search(Req req, String sub) {
        String keyword = req.param("keyword");
        if (keyword.isEmpty()) {
            throw new Fail(400, "请输入搜索内容");
        }
        List<Object> foundApps = appsOf(matchingApps(keyword), req);
        List<Object> foundArticles = matchingArticles(keyword, req);
        if ("apps".equals(sub)) {
            return ok(page(req, foundApps));
        }
        if ("articles".equals(sub)) {
            return ok(page(req, foundArticles));
        }
        if (sub != null) {
            throw new Fail(404, "接口不存在");
        }
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("apps", page(req, foundApps));
        json.put("appTotal", foundApps.size());
        json.put("articles", page(req, foundArticles));
        json.put("articleTotal", foundArticles.size());
        return ok(json);
    }

    // collections and events

    private List<Object> collectionList(Req req) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> collection : collections) {
            Map<String, Object> json = new LinkedHashMap<String, Object>();
            json.put("id", collection.get("id"));
            json.put("name", collection.get("name"));
            json.put("imageUrl", req.base + "/api/images/collection-" + collection.get("id") + ".png");
            json.put("description", collection.get("description"));
            json.put("appCount", ((List<?>) collection.get("apps")).size());
            out.add(json);
        }
        return out;
    }

    private Map<String, Object> collectionDetail(Map<String, Object> collection, Req req) {
        List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
        for (Object id : (List<?>) collection.get("apps")) {
            members.add(find(apps, String.valueOf(id), "应用不存在"));
        }
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("id", collection.get("id"));
        json.put("name", collection.get("name"));
        json.put("bannerTitle", collection.get("bannerTitle"));
        json.put("bannerImage", req.base + "/api/images/collection-" + collection.get("id") + ".png");
        json.put("bannerUri", collection.get("bannerUri"));
        json.put("total", members.size());
        json.put("items", page(req, appsOf(members, req)));
        return json;
    }

    private Map<String, Object> eventJson(Map<String, Object> event, Req req, boolean full) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("id", event.get("id"));
        json.put("title", event.get("title"));
        json.put("imageUrl", req.base + "/api/images/event-" + event.get("id") + ".png");
        json.put("startTime", event.get("startTime"));
        json.put("endTime", event.get("endTime"));
        json.put("ended", LocalDate.parse(String.valueOf(event.get("endTime"))).isBefore(LocalDate.now()));
        json.put("takeUrl", event.get("takeUrl"));
        if (full) {
            json.put("content", event.get("content"));
        }
        return json;
    }

    private List<Object> eventList(Req req, boolean full) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> event : events) {
            out.add(eventJson(event, req, full));
        }
        return out;
    }

    // gifts

    private List<Map<String, Object>> giftsOfApp(int appId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> gift : gifts) {
            if (num(gift, "appId") == appId) {
                out.add(gift);
            }
        }
        return out;
    }

    private List<Object> giftGames(Req req) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> app : apps) {
            if (!giftsOfApp(num(app, "id")).isEmpty()) {
                out.add(app);
            }
        }
        return appsOf(out, req);
    }

    private Map<Integer, String> picksOf(Map<String, Object> gift) {
        Map<Integer, String> map = picks.get(num(gift, "id"));
        if (map == null) {
            map = new LinkedHashMap<Integer, String>();
            picks.put(num(gift, "id"), map);
        }
        return map;
    }

    private Map<String, Object> giftJson(Map<String, Object> gift, Map<String, Object> user, Req req) {
        Map<String, Object> app = find(apps, String.valueOf(gift.get("appId")), "应用不存在");
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("id", gift.get("id"));
        json.put("name", gift.get("name"));
        json.put("appId", gift.get("appId"));
        json.put("appName", app.get("name"));
        json.put("packageName", app.get("packageName"));
        json.put("logo", req.base + "/api/images/app-" + app.get("id") + ".png");
        json.put("content", gift.get("content"));
        json.put("method", gift.get("method"));
        json.put("intro", gift.get("intro"));
        json.put("startTime", gift.get("startTime"));
        json.put("endTime", gift.get("endTime"));
        json.put("totalCount", ((List<?>) gift.get("codes")).size());
        json.put("pickedCount", num(gift, "used") + picksOf(gift).size());
        json.put("code", user == null ? null : picksOf(gift).get(num(user, "id")));
        return json;
    }

    private Object[] gifts(Req req, String sub, String third) {
        Map<String, Object> user = currentUser(req, false);
        List<Map<String, Object>> list;
        if (sub == null) {
            list = gifts;
        } else if ("my".equals(sub)) {
            user = currentUser(req, true);
            list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> gift : gifts) {
                if (picksOf(gift).containsKey(num(user, "id"))) {
                    list.add(gift);
                }
            }
        } else if ("game".equals(sub) && third != null) {
            list = "all".equals(third) ? gifts : giftsOfApp(num(find(apps, third, "应用不存在"), "id"));
        } else if ("pick".equals(sub) && third != null) {
            needPost(req);
            return pickGift(find(gifts, third, "礼包不存在"), currentUser(req, true), req);
        } else {
            return ok(giftJson(find(gifts, sub, "礼包不存在"), user, req));
        }
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> gift : list) {
            out.add(giftJson(gift, user, req));
        }
        return ok(page(req, out));
    }

    private Object[] pickGift(Map<String, Object> gift, Map<String, Object> user, Req req) {
        Map<Integer, String> taken = picksOf(gift);
        String code = taken.get(num(user, "id"));
        String message = "您已领取过该礼包";
        if (code == null) {
            List<?> codes = (List<?>) gift.get("codes");
            int next = num(gift, "used") + taken.size();
            if (next >= codes.size()) {
                throw new Fail(400, "礼包已被领完");
            }
            code = String.valueOf(codes.get(next));
            taken.put(num(user, "id"), code);
            message = "领取成功";
        }
        Map<String, Object> json = giftJson(gift, user, req);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("id", gift.get("id"));
        answer.put("code", code);
        answer.put("pickedCount", json.get("pickedCount"));
        answer.put("totalCount", json.get("totalCount"));
        return ok(message, answer);
    }

    // goods

    private Map<String, Object> goodsJson(Map<String, Object> item, Req req) {
        Map<String, Object> json = new LinkedHashMap<String, Object>(item);
        json.put("banner", req.base + "/api/images/goods-" + item.get("id") + ".png");
        return json;
    }

    private Object[] goods(Req req, String sub, String third) {
        if (sub == null) {
            List<Object> out = new ArrayList<Object>();
            for (Map<String, Object> item : goods) {
                out.add(goodsJson(item, req));
            }
            return ok(page(req, out));
        }
        if ("exchange".equals(sub) && third != null) {
            needPost(req);
            Map<String, Object> item = find(goods, third, "商品不存在");
            Map<String, Object> user = currentUser(req, true);
            int points = num(user, "points");
            if (points < num(item, "price")) {
                throw new Fail(400, "积分不足，无法兑换");
            }
            user.put("points", points - num(item, "price"));
            record("exchange", map("userId", user.get("id"), "goodsId", item.get("id"), "price", item.get("price")));
            Map<String, Object> json = goodsJson(item, req);
            json.put("points", user.get("points"));
            return ok("兑换成功", json);
        }
        return ok(goodsJson(find(goods, sub, "商品不存在"), req));
    }

    // users

    private Map<String, Object> currentUser(Req req, boolean required) {
        String token = req.header("X-Lvan-Token");
        if (token.isEmpty()) {
            token = req.param("token");
        }
        Integer id = tokens.get(token);
        if (id == null) {
            if (required) {
                throw new Fail(401, token.isEmpty() ? "请先登录" : "登录已过期，请重新登录");
            }
            return null;
        }
        return find(users, String.valueOf(id), "用户不存在");
    }

    private Map<String, Object> userJson(Map<String, Object> user, String token, Req req) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("userId", user.get("id"));
        json.put("userName", user.get("userName"));
        json.put("nickName", user.get("nickName"));
        json.put("phone", user.get("phone"));
        json.put("token", token == null ? "" : token);
        json.put("avatarUrl", req.base + "/api/images/avatar-" + user.get("id") + ".png");
        json.put("points", user.get("points"));
        json.put("loginType", user.containsKey("loginType") ? user.get("loginType") : 0);
        return json;
    }

    private String newToken(Map<String, Object> user) {
        String token = "tk" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        tokens.put(token, num(user, "id"));
        return token;
    }

    private Map<String, Object> userByName(String name) {
        for (Map<String, Object> user : users) {
            if (name.equals(user.get("userName"))) {
                return user;
            }
        }
        return null;
    }

    private Map<String, Object> userByPhone(String phone) {
        for (Map<String, Object> user : users) {
            if (!phone.isEmpty() && phone.equals(user.get("phone"))) {
                return user;
            }
        }
        return null;
    }

    private Map<String, Object> checkPassword(Req req) {
        Map<String, Object> user = userByName(req.param("username"));
        if (user == null || !String.valueOf(user.get("password")).equals(req.param("password"))) {
            throw new Fail(400, "用户名或密码错误");
        }
        return user;
    }

    private void checkCode(String phone, String code) {
        if (!PHONE.matcher(phone).matches()) {
            throw new Fail(400, "手机号格式不正确");
        }
        if (code.isEmpty() || !code.equals(phoneCodes.get(phone))) {
            throw new Fail(400, "验证码错误或已失效");
        }
        phoneCodes.remove(phone);
    }

    private Object[] users(Req req, String sub) {
        if (sub == null) {
            throw new Fail(404, "接口不存在");
        }
        if ("me".equals(sub)) {
            Map<String, Object> user = currentUser(req, true);
            return ok(userJson(user, tokenOf(req), req));
        }
        if ("invite".equals(sub)) {
            return ok(invite(currentUser(req, true), req));
        }
        needPost(req);
        switch (sub) {
            case "login": {
                Map<String, Object> user = checkPassword(req);
                user.put("loginType", 0);
                return ok("登录成功", userJson(user, newToken(user), req));
            }
            case "verify":
                return ok("账号验证通过", userJson(checkPassword(req), null, req));
            case "phone-code": {
                String phone = req.param("phone");
                if (!PHONE.matcher(phone).matches()) {
                    throw new Fail(400, "手机号格式不正确");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                phoneCodes.put(phone, code);
                System.out.println("ApiServer: 验证码 " + phone + " -> " + code);
                return ok("验证码已发送", map("phone", phone, "expiresIn", 300));
            }
            case "phone-login": {
                String phone = req.param("phone");
                checkCode(phone, req.param("code"));
                Map<String, Object> user = userByPhone(phone);
                if (user == null) {
                    user = newUser("u" + phone, "", phone, "玩家" + phone.substring(7));
                    Map<String, Object> inviter = byField(users, "inviteCode", req.param("referral_code"));
                    if (inviter != null && inviter != user) {
                        inviter.put("points", num(inviter, "points") + 100);
                    }
                }
                user.put("loginType", 1);
                return ok("登录成功", userJson(user, newToken(user), req));
            }
            case "token-login": {
                Integer id = tokens.get(req.param("token"));
                if (id == null) {
                    throw new Fail(401, "登录已过期，请重新登录");
                }
                Map<String, Object> user = find(users, String.valueOf(id), "用户不存在");
                return ok("登录成功", userJson(user, req.param("token"), req));
            }
            case "register": {
                String name = req.param("username");
                if (!ACCOUNT.matcher(name).matches()) {
                    throw new Fail(400, "用户名须为4-20位字母、数字或下划线");
                }
                if (userByName(name) != null) {
                    throw new Fail(400, "用户名已存在");
                }
                if (!PASSWORD.matcher(req.param("password")).matches()) {
                    throw new Fail(400, "密码须为6-16位字符，不含空格");
                }
                String phone = req.param("phone");
                if (!phone.isEmpty()) {
                    if (userByPhone(phone) != null) {
                        throw new Fail(400, "该手机号已被其他账号绑定");
                    }
                    checkCode(phone, req.param("code"));
                }
                Map<String, Object> user = newUser(name, req.param("password"), phone, name);
                user.put("loginType", 0);
                return ok("注册成功", userJson(user, newToken(user), req));
            }
            case "check": {
                Map<String, Object> user = userByName(req.param("username"));
                if (user == null) {
                    throw new Fail(404, "用户不存在");
                }
                String phone = String.valueOf(user.get("phone"));
                if (phone.isEmpty()) {
                    throw new Fail(400, "该账号未绑定手机，无法找回密码");
                }
                String checksum = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                checksums.put(String.valueOf(user.get("userName")), checksum);
                Map<String, Object> json = userJson(user, null, req);
                json.put("phone", phone.substring(0, 3) + "****" + phone.substring(7));
                json.put("checksum", checksum);
                return ok(json);
            }
            case "reset-password": {
                String name = req.param("username");
                Map<String, Object> user = userByName(name);
                if (user == null || req.param("checksum").isEmpty()
                        || !req.param("checksum").equals(checksums.get(name))) {
                    throw new Fail(400, "校验已失效，请重新找回密码");
                }
                if (!PASSWORD.matcher(req.param("password")).matches()) {
                    throw new Fail(400, "密码须为6-16位字符，不含空格");
                }
                checksums.remove(name);
                user.put("password", req.param("password"));
                return ok("密码已重置，请重新登录", userJson(user, null, req));
            }
            case "password": {
                Map<String, Object> user = currentUser(req, true);
                if (!String.valueOf(user.get("password")).equals(req.param("oldpwd"))) {
                    throw new Fail(400, "原密码错误");
                }
                if (!PASSWORD.matcher(req.param("newpwd")).matches()) {
                    throw new Fail(400, "新密码须为6-16位字符，不含空格");
                }
                user.put("password", req.param("newpwd"));
                return ok("密码修改成功", userJson(user, tokenOf(req), req));
            }
            case "bind-phone": {
                Map<String, Object> user = currentUser(req, true);
                String phone = req.param("phone");
                Map<String, Object> owner = userByPhone(phone);
                if (owner != null && owner != user) {
                    throw new Fail(400, "该手机号已被其他账号绑定");
                }
                checkCode(phone, req.param("code"));
                user.put("phone", phone);
                return ok("绑定成功", userJson(user, tokenOf(req), req));
            }
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    private String tokenOf(Req req) {
        String token = req.header("X-Lvan-Token");
        return token.isEmpty() ? req.param("token") : token;
    }

    private Map<String, Object> newUser(String name, String password, String phone, String nickName) {
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("id", ++nextUserId);
        user.put("userName", name);
        user.put("password", password);
        user.put("nickName", nickName);
        user.put("phone", phone);
        user.put("points", 0);
        user.put("inviteCode", "VX" + (100000 + nextUserId));
        users.add(user);
        return user;
    }

    private Map<String, Object> invite(Map<String, Object> user, Req req) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        String code = String.valueOf(user.get("inviteCode"));
        json.put("inviteCode", code);
        json.put("tips", "好友用你的邀请码登录，你可获得100积分");
        json.put("qrcodeUrl", req.base + "/api/images/qrcode-" + code + ".png");
        Map<String, Object> share = new LinkedHashMap<String, Object>();
        share.put("title", "一起来瓦梅游戏中心玩游戏");
        share.put("text", user.get("nickName") + "邀请你加入瓦梅游戏中心，登录时填写邀请码" + code + "即可领取好礼");
        share.put("imageUrl", req.base + "/api/images/qrcode-" + code + ".png");
        share.put("url", req.base + "/api/apk/store-" + num(version, "versionCode") + ".apk");
        json.put("share", share);
        return json;
    }

    // missions

    private boolean missionDone(Map<String, Object> user, Map<String, Object> mission) {
        Map<Integer, String> done = missionsDone.get(num(user, "id"));
        String when = done == null ? null : done.get(num(mission, "id"));
        if (Boolean.TRUE.equals(mission.get("daily"))) {
            return LocalDate.now().toString().equals(when);
        }
        return when != null;
    }

    private Object[] missions(Req req, String sub, String third) {
        Map<String, Object> user = currentUser(req, true);
        if (sub == null) {
            List<Object> out = new ArrayList<Object>();
            for (Map<String, Object> mission : missions) {
                Map<String, Object> json = new LinkedHashMap<String, Object>(mission);
                json.put("status", missionDone(user, mission) ? 1 : 0);
                out.add(json);
            }
            return ok(out);
        }
        if (!"complete".equals(sub) || third == null) {
            throw new Fail(404, "接口不存在");
        }
        needPost(req);
        Map<String, Object> mission = find(missions, third, "任务不存在");
        if (missionDone(user, mission)) {
            throw new Fail(400, num(mission, "id") == 1 ? "今天已经签到过了" : "该任务已完成");
        }
        if (num(mission, "id") == 2 && String.valueOf(user.get("phone")).isEmpty()) {
            throw new Fail(400, "请先绑定手机号");
        }
        Map<Integer, String> done = missionsDone.get(num(user, "id"));
        if (done == null) {
            done = new HashMap<Integer, String>();
            missionsDone.put(num(user, "id"), done);
        }
        done.put(num(mission, "id"), LocalDate.now().toString());
        user.put("points", num(user, "points") + num(mission, "points"));
        Map<String, Object> json = map("id", mission.get("id"), "title", mission.get("title"), "status", 1);
        json.put("added", mission.get("points"));
        json.put("points", user.get("points"));
        return ok(num(mission, "id") == 1 ? "签到成功" : "任务完成", json);
    }

    // device, version, updates, reports

    private Map<String, Object> registerDevice(Req req) {
        String device = req.header("X-Lvan-Device");
        if (device.isEmpty()) {
            device = req.param("deviceno");
        }
        if (device.isEmpty()) {
            throw new Fail(400, "缺少设备号");
        }
        String id = devices.get(device);
        if (id == null) {
            id = String.format("D%06d", devices.size() + 1);
            devices.put(device, id);
        }
        return map("deviceId", id, "registeredAt", now());
    }

    private Map<String, Object> versionJson(Req req) {
        Map<String, Object> json = new LinkedHashMap<String, Object>(version);
        int code = num(version, "versionCode");
        json.put("url", req.base + "/api/apk/store-" + code + ".apk");
        json.put("md5", md5s.get(-code));
        return json;
    }

    private Object[] checkVersion(Req req) {
        int code = req.intParam("versionCode", req.intParam("vercode", -1));
        boolean newer;
        if (code >= 0) {
            newer = num(version, "versionCode") > code;
        } else {
            newer = compareVersions(String.valueOf(version.get("versionName")), req.header("X-Lvan-Version")) > 0;
        }
        return newer ? ok("发现新版本", versionJson(req)) : ok("已是最新版本", null);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && NUMBER.matcher(x[i]).matches() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && NUMBER.matcher(y[i]).matches() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p - q;
            }
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    private List<Object> checkUpdates(Req req) {
        needPost(req);
        Object installed = req.json;
        if (installed instanceof Map) {
            installed = ((Map<String, Object>) installed).get("apps");
        }
        if (installed == null && !req.param("apps").isEmpty()) {
            installed = Json.parse(req.param("apps"));
        }
        if (!(installed instanceof List)) {
            throw new Fail(400, "缺少已安装应用列表");
        }
        List<Object> out = new ArrayList<Object>();
        for (Object entry : (List<Object>) installed) {
            Map<String, Object> pkg = (Map<String, Object>) entry;
            Map<String, Object> app = byField(apps, "packageName", String.valueOf(pkg.get("pkg")));
            if (app != null && num(app, "versionCode") > num(pkg, "vercode")) {
                int id = num(app, "id");
                Map<String, Object> json = new LinkedHashMap<String, Object>();
                json.put("appId", id);
                json.put("packageName", app.get("packageName"));
                json.put("name", app.get("name"));
                json.put("versionCode", app.get("versionCode"));
                json.put("versionName", app.get("versionName"));
                json.put("updateContent", app.get("updateContent"));
                json.put("url", req.base + "/api/apk/" + id + ".apk");
                json.put("size", app.get("size"));
                json.put("fileName", app.get("packageName") + "-" + app.get("versionName") + ".apk");
                json.put("md5", md5s.get(id));
                json.put("iconUrl", req.base + "/api/images/app-" + id + ".png");
                json.put("bigIconUrl", req.base + "/api/images/app-" + id + "-big.png");
                out.add(json);
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private Object[] reportsOf(Req req, String kind) {
        if (kind == null) {
            String wanted = req.param("kind");
            return ok(wanted.isEmpty() ? reports : reports.get(wanted));
        }
        if (!"install".equals(kind) && !"uninstall".equals(kind)) {
            throw new Fail(404, "接口不存在");
        }
        needPost(req);
        Map<String, Object> body = req.json instanceof Map ? new LinkedHashMap<String, Object>((Map<String, Object>) req.json)
                : new LinkedHashMap<String, Object>(req.params);
        if (body.get("pkg") == null || String.valueOf(body.get("pkg")).isEmpty()) {
            throw new Fail(400, "缺少包名");
        }
        body.put("device", req.header("X-Lvan-Device"));
        return ok("已记录", map("id", record(kind, body)));
    }

    private Map<String, Object> uploadLog(Req req) {
        needPost(req);
        byte[] file = req.files.get("file");
        if (file == null) {
            throw new Fail(400, "缺少日志文件");
        }
        Map<String, Object> log = map("name", req.fileNames.get("file"), "size", file.length);
        log.put("channel", req.param("channel"));
        log.put("checksum", req.param("checksum"));
        return map("id", record("log", log), "size", file.length);
    }

    private Map<String, Object> feedback(Req req) {
        needPost(req);
        if (req.param("content").isEmpty()) {
            throw new Fail(400, "请填写反馈内容");
        }
        Map<String, Object> entry = map("content", req.param("content"), "contact", req.param("contact"));
        Map<String, Object> user = currentUser(req, false);
        entry.put("userId", user == null ? null : user.get("id"));
        return map("id", record("feedback", entry));
    }

    private int record(String kind, Map<String, Object> entry) {
        int id = nextReportId++;
        entry.put("id", id);
        entry.put("time", now());
        reports.get(kind).add(entry);
        System.out.println("ApiServer: " + kind + " " + Json.write(entry));
        return id;
    }

    // helpers

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> data, String key) {
        Object value = data.get(key);
        return value == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) value;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String id, String missing) {
        Map<String, Object> found = byField(list, "id", id);
        if (found == null) {
            throw new Fail(404, missing);
        }
        return found;
    }

    private static Map<String, Object> byField(List<Map<String, Object>> list, String key, String value) {
        for (Map<String, Object> item : list) {
            if (value != null && !value.isEmpty() && value.equals(String.valueOf(item.get(key)))) {
                return item;
            }
        }
        return null;
    }

    private static int num(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        String text = value == null ? "" : String.valueOf(value).trim();
        return NUMBER.matcher(text).matches() ? Integer.parseInt(text) : 0;
    }

    private static double dbl(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(String.valueOf(pairs[i]), pairs[i + 1]);
        }
        return map;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** size bytes that start like a zip (as an APK does) and go on the same way for the same id. */
    private static byte[] fakeApk(int id, int size) {
        byte[] bytes = new byte[Math.max(size, 64)];
        new Random(7919L * id + 17).nextBytes(bytes);
        bytes[0] = 'P';
        bytes[1] = 'K';
        bytes[2] = 3;
        bytes[3] = 4;
        return bytes;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PNG of one colour (taken from the name); banners and screenshots are wide or tall. */
    private static byte[] png(String name) {
        int w = 96;
        int h = 96;
        if (name.startsWith("banner") || name.startsWith("collection") || name.startsWith("goods")
                || name.startsWith("event") || name.startsWith("article")) {
            w = 540;
            h = 194;
        } else if (name.startsWith("shot")) {
            w = 180;
            h = 320;
        }
        int hash = name.replaceAll("-(m|l|big)\\.png$", "").hashCode();
        int r = 60 + (hash & 0x7f);
        int g = 60 + ((hash >> 8) & 0x7f);
        int b = 60 + ((hash >> 16) & 0x7f);
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            int row = y * (1 + w * 3);
            for (int x = 0; x < w; x++) {
                raw[row + 1 + x * 3] = (byte) r;
                raw[row + 2 + x * 3] = (byte) g;
                raw[row + 3 + x * 3] = (byte) b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            zipped.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        putInt(header, 0, w);
        putInt(header, 4, h);
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] length = new byte[4];
        putInt(length, 0, data.length);
        out.write(length, 0, 4);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] sum = new byte[4];
        putInt(sum, 0, (int) crc.getValue());
        out.write(sum, 0, 4);
    }

    private static void putInt(byte[] into, int at, int value) {
        into[at] = (byte) (value >>> 24);
        into[at + 1] = (byte) (value >>> 16);
        into[at + 2] = (byte) (value >>> 8);
        into[at + 3] = (byte) value;
    }

    /** Small JSON reading and writing: objects are LinkedHashMaps, arrays ArrayLists. */
    static final class Json {
        private final String text;
        private int at;

        private Json(String text) {
            this.text = text;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.skip();
            if (json.at != text.length()) {
                throw new IllegalArgumentException("JSON: trailing text at " + json.at);
            }
            return value;
        }

        private void skip() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }

        private Object value() {
            skip();
            if (at >= text.length()) {
                throw new IllegalArgumentException("JSON: unexpected end");
            }
            char c = text.charAt(at);
            if (c == '{') {
                at++;
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                skip();
                if (text.charAt(at) == '}') {
                    at++;
                    return map;
                }
                while (true) {
                    skip();
                    String key = string();
                    skip();
                    expect(':');
                    map.put(key, value());
                    skip();
                    if (text.charAt(at) == ',') {
                        at++;
                    } else {
                        expect('}');
                        return map;
                    }
                }
            }
            if (c == '[') {
                at++;
                List<Object> list = new ArrayList<Object>();
                skip();
                if (text.charAt(at) == ']') {
                    at++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    skip();
                    if (text.charAt(at) == ',') {
                        at++;
                    } else {
                        expect(']');
                        return list;
                    }
                }
            }
            if (c == '"') {
                return string();
            }
            if (text.startsWith("true", at)) {
                at += 4;
                return Boolean.TRUE;
            }
            if (text.startsWith("false", at)) {
                at += 5;
                return Boolean.FALSE;
            }
            if (text.startsWith("null", at)) {
                at += 4;
                return null;
            }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) {
                at++;
            }
            String number = text.substring(start, at);
            if (number.isEmpty()) {
                throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + start);
            }
            if (number.contains(".") || number.contains("e") || number.contains("E")) {
                return Double.valueOf(number);
            }
            long value = Long.parseLong(number);
            return value == (int) value ? (Object) Integer.valueOf((int) value) : (Object) Long.valueOf(value);
        }

        private void expect(char c) {
            if (at >= text.length() || text.charAt(at) != c) {
                throw new IllegalArgumentException("JSON: expected '" + c + "' at " + at);
            }
            at++;
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = text.charAt(at++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    char e = text.charAt(at++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u':
                            sb.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
                            at += 4;
                            break;
                        default: sb.append(e); break;
                    }
                } else {
                    sb.append(c);
                }
            }
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(value, sb);
            return sb.toString();
        }

        private static void write(Object value, StringBuilder sb) {
            if (value == null) {
                sb.append("null");
            } else if (value instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object item : (List<?>) value) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(item, sb);
                }
                sb.append(']');
            } else if (value instanceof Number || value instanceof Boolean) {
                sb.append(value);
            } else {
                String s = String.valueOf(value);
                sb.append('"');
                for (int i = 0; i < s.length(); i++) {
                    char c = s.charAt(i);
                    switch (c) {
                        case '"': sb.append("\\\""); break;
                        case '\\': sb.append("\\\\"); break;
                        case '\n': sb.append("\\n"); break;
                        case '\r': sb.append("\\r"); break;
                        case '\t': sb.append("\\t"); break;
                        default:
                            if (c < 0x20) {
                                sb.append(String.format("\\u%04x", (int) c));
                            } else {
                                sb.append(c);
                            }
                    }
                }
                sb.append('"');
            }
        }
    }
}
