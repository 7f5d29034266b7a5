/*
 * Stands in for the servers that the app calls and that can't be reached here: the news SDK's own
 * server (ifapi.newsfeed.example, api.feedsdk.example, port 7820),
 * Toutiao's open API (open.snssdk.com), Baidu's content API (cpu-openapi.baidu.com), the fenvezo ad
 * servers (api.config.example's poly config, ads.fenvezo.com.cn's checks, ads, OTA config and report beacons),
 * and the images, videos and pages that their data names. HTTPS on 127.0.0.1:443 and :7820; the
 * code's own host names reach it through target/stub/hosts (build/stubcert.sh). Every answer comes
 * from the data file stubs/stub/server-data.json; every request is printed and kept in requests().
 * Ad services are not rebuilt: the ad endpoints only hand out what the data file lists.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** Each request as method, host, path, query and body, in the order they came. */
    public static final List<Map<String, String>> LOG = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static final List<String> BAIDU_CUSTOM = Arrays.asList("0000", "1111", "2222", "6666", "8888");
    private static final String FENVEZO = "https://ads.fenvezo.com.cn/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static boolean running;
    private static JsonObject data;
    private static final Map<String, Long> tokens = new HashMap<>();
    private static final Map<String, Integer> cursors = new HashMap<>();

    private StubServer() {
    }

    /**
     * Starts the server once per JVM. Robolectric loads the app's classes once per sandbox, so this
     * runs the copy of the JVM's own class loader, whichever sandbox calls it.
     */
    public static void start() throws Exception {
        ClassLoader.getSystemClassLoader().loadClass(StubServer.class.getName()).getMethod("serve").invoke(null);
    }

    /** A copy of the requests recorded so far (see LOG), as the running server holds them. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> requests() throws Exception {
        List<Map<String, String>> log = (List<Map<String, String>>) ClassLoader.getSystemClassLoader()
                .loadClass(StubServer.class.getName()).getField("LOG").get(null);
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public static synchronized void serve() throws Exception {
        if (running) return;
        try (FileReader reader = new FileReader("stubs/stub/server-data.json")) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/stub/server.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Started before the app (ahead of Robolectric's Conscrypt provider), the JDK's TLS classes
        // are set up now, while the JDK's own EC provider still comes first.
        ssl.createSSLEngine();
        for (int port : new int[]{443, 7820}) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", StubServer::handle);
            server.start();
        }
        running = true;
        System.out.println("STUB server on 127.0.0.1:443 and :7820");
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(readAll(ex), StandardCharsets.UTF_8);
            Map<String, String> entry = new LinkedHashMap<>();
            entry.put("method", ex.getRequestMethod());
            entry.put("host", String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", ""));
            entry.put("path", path);
            entry.put("query", query == null ? "" : query);
            entry.put("body", body);
            LOG.add(entry);
            System.out.println("STUB " + entry.get("method") + " " + entry.get("host") + path + (query == null ? "" : "?" + query) + " " + body);
            Map<String, String> params = form(query);
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(form(body));
            }
            ex.getResponseHeaders().add("addr", ex.getRemoteAddress().getAddress().getHostAddress());
            Object answer = answer(path, params, body, entry.get("host"));
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                String type = path.endsWith(".html") ? "text/html; charset=utf-8" : path.endsWith(".mp4") ? "video/mp4"
                        : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
                send(ex, 200, type, (byte[]) answer);
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                ex.close();
            }
        }
    }

    private static synchronized Object answer(String path, Map<String, String> p, String body, String host) throws Exception {
        switch (path) {
            // the news SDK's own server
            case "/api/newslistconfig": {
                // The app's own settings, or a refusal for an app id the data file doesn't know.
                JsonElement app = data.getAsJsonObject("newsApps").get(str(json(body), "appid"));
                return app != null ? newsConfig(app.getAsJsonObject()) : map("code", 1, "msg", "unknown appid");
            }
            case "/api/newstoken":
                return "baidu".equals(json(body).get("source").getAsString())
                        ? map("code", 0, "msg", "ok", "token", issueToken("bd"), "appid", str(data.getAsJsonObject("baidu"), "tokenAppsid"))
                        : map("code", 1, "msg", "unknown source");
            case "/api/adveraction":
            case "/api/newsaction":
                return map("code", 0, "msg", "ok");
            case "/api/baidunews": {
                JsonObject r = json(body);
                return map("code", 0, "msg", "ok", "newsData", baiduList(strings(r.getAsJsonArray("catIds")), r.get("catType").getAsInt(),
                        r.get("listScene").getAsInt(), r.get("pageIndex").getAsInt(), r.get("pageSize").getAsInt(), r.get("adCount").getAsInt()));
            }
            // Baidu's content API
            case "/api/v2/data/list": {
                JsonObject r = json(body);
                if (!validBaiduToken(str(r, "token"), str(r, "appsid"))) {
                    return map("baseResponse", map("code", 404, "msg", "token invalid"), "items", new ArrayList<>());
                }
                JsonObject c = r.getAsJsonObject("data").getAsJsonObject("contentParams");
                return baiduList(strings(c.getAsJsonArray("catIds")), c.get("contentType").getAsInt(), c.get("listScene").getAsInt(),
                        c.get("pageIndex").getAsInt(), c.get("pageSize").getAsInt(), c.get("adCount").getAsInt());
            }
            // Toutiao's open API
            case "/access_token/register/wap/v4/":
                if (!toutiaoSigned(p, p.get("uuid"))) {
                    return map("ret", 2, "msg", "signature error", "data", map("expires_in", 0));
                }
                return map("ret", 0, "msg", "success", "req_id", UUID.randomUUID().toString(),
                        "data", map("access_token", issueToken("tt"), "expires_in", data.get("tokenSeconds").getAsLong()));
            case "/data/stream/v3/":
                if (!toutiaoSigned(p, null)) return map("ret", 2, "msg", "signature error", "req_id", UUID.randomUUID().toString(), "data", new ArrayList<>());
                if (!validToken("tt", p.get("access_token"))) return map("ret", 1, "msg", "access_token invalid", "req_id", UUID.randomUUID().toString(), "data", new ArrayList<>());
                return toutiaoStream(p.get("access_token"), p.get("category"));
            case "/user/action/batch/v1/":
                return toutiaoReport(p);
            // the fenvezo ad servers
            case "/api/v1/adm/Appoptimal":
                return knownApp(p.get("appId")) ? polyConfig() : map("code", 1, "msg", "unknown appId");
            case "/sdkcheck.shtml": {
                boolean pass = knownApp(p.get("appId")) && slotPasses(p.get("slotId"));
                return map("code", pass ? 0 : 1, "action", pass ? 0 : 1);
            }
            case "/sdkcriteriacheck.shtml": {
                if (!knownApp(p.get("appId")) || !slotPasses(p.get("slotId"))) return map("code", 1, "msg", "skip");
                JsonObject slot = slot(p.get("slotId"));
                return map("code", 0, "criteriaId", slot != null && slot.has("criteriaId") ? slot.get("criteriaId").getAsInt() : 0,
                        "sdksearchid", UUID.randomUUID().toString().replace("-", ""));
            }
            case "/ads.shtml": {
                JsonObject r = json(body);
                if (!knownApp(str(r.getAsJsonObject("media"), "id"))) return map("code", 1, "msg", "unknown app id");
                return fenvezoAds(r.getAsJsonArray("adslots").get(0).getAsJsonObject());
            }
            case "/report":
                return map("code", 0, "msg", "ok");
            case "/otaconfig.shtml":
                return map("result", map("config", map("otaLaunchList", data.get("otaLaunchList"))));
            default:
                if (path.matches("/user/action/log/\\w+/v1/")) return toutiaoReport(p);
                // Every .png or .jpg path gets the same kind of answer: one flat-coloured 160x100
                // PNG, also sent as image/png for a .jpg path. A real image host sends the stored
                // picture in its own format.
                if (path.endsWith(".png") || path.endsWith(".jpg")) return png(path);
                if (path.endsWith(".html")) return page("https://" + host + path);
                // A video path gets only these eight bytes, not a playable video like the ones the
                // real news and ad servers send.
                if (path.endsWith(".mp4")) return new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'};
                if (path.endsWith(".apk")) return new byte[]{'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                return null;
        }
    }

    // ---- the news SDK's config and tokens

    private static Object newsConfig(JsonObject app) {
        JsonObject tt = data.getAsJsonObject("toutiao");
        JsonObject bd = data.getAsJsonObject("baidu");
        List<Object> sources = new ArrayList<>();
        sources.add(map("source", "toutiao", "type", "news", "config", map("appid", str(tt, "partner"), "secret", str(tt, "secret"))));
        sources.add(map("source", "baidu", "type", "news", "redirect", app.get("baiduRedirect").getAsBoolean(),
                "config", map("appid", str(bd, "appsid"), "secret", str(bd, "token"))));
        List<Object> tabs = new ArrayList<>();
        for (JsonElement t : data.getAsJsonArray("tabs")) {
            JsonObject tab = t.getAsJsonObject();
            JsonArray list = new JsonArray();
            for (JsonElement c : tab.getAsJsonArray("channels")) {
                JsonObject channel = c.getAsJsonObject().deepCopy();
                channel.remove("items");
                list.add(channel);
            }
            tabs.add(map("tabType", str(tab, "tabType"), "version", tab.get("version").getAsInt(), "list", list, "adver", tab.get("adver")));
        }
        return map("code", 0, "msg", "ok", "sourceKey", sources, "tabList", tabs);
    }

    /** A new token of Toutiao ("tt") or Baidu ("bd") that lasts the data file's tokenSeconds. */
    private static String issueToken(String kind) {
        String token = kind + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, System.currentTimeMillis() + data.get("tokenSeconds").getAsLong() * 1000);
        return token;
    }

    private static boolean validToken(String kind, String token) {
        Long expires = token == null || !token.startsWith(kind) ? null : tokens.get(token);
        return expires != null && expires > System.currentTimeMillis();
    }

    /** A token that the news server issued, sent with the app id it was issued for, or the data file's own token. */
    private static boolean validBaiduToken(String token, String appsid) {
        JsonObject bd = data.getAsJsonObject("baidu");
        String fixed = str(bd, "token");
        return validToken("bd", token) && str(bd, "tokenAppsid").equals(appsid) || !fixed.isEmpty() && fixed.equals(token);
    }

    // ---- Toutiao

    /** The partner is the data file's and the signature is SHA-1 of the sorted nonce, secret, timestamp (and uuid). */
    private static boolean toutiaoSigned(Map<String, String> p, String uuid) throws Exception {
        JsonObject tt = data.getAsJsonObject("toutiao");
        List<String> parts = new ArrayList<>(Arrays.asList(p.get("nonce"), str(tt, "secret"), p.get("timestamp")));
        if (uuid != null) parts.add(uuid);
        if (parts.contains(null) || !str(tt, "partner").equals(p.get("partner"))) return false;
        Collections.sort(parts);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(String.join("", parts).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equals(p.get("signature"));
    }

    private static Object toutiaoReport(Map<String, String> p) throws Exception {
        if (!toutiaoSigned(p, null)) return map("ret", 2, "msg", "signature error");
        if (!validToken("tt", p.get("access_token"))) return map("ret", 1, "msg", "access_token invalid");
        return map("ret", 0, "msg", "success", "req_id", UUID.randomUUID().toString());
    }

    /** The next page of the channel for this token; the feed starts again once it has given every item. */
    private static Object toutiaoStream(String token, String category) throws Exception {
        List<JsonObject> items = channelItems("toutiao", category);
        int size = data.get("pageSize").getAsInt();
        String key = token + "/" + category;
        int from = cursors.containsKey(key) ? cursors.get(key) : 0;
        int to = Math.min(from + size, items.size());
        cursors.put(key, to >= items.size() ? 0 : to);
        List<Object> out = new ArrayList<>();
        for (JsonObject item : items.subList(Math.min(from, to), to)) {
            long id = item.get("id").getAsLong();
            List<String> images = strings(item.getAsJsonArray("images"));
            List<Object> covers = new ArrayList<>();
            for (String url : images) {
                covers.add(map("url", url, "uri", url.replaceFirst("https://[^/]+/", ""), "width", 640, "height", 360,
                        "url_list", Collections.singletonList(map("url", url))));
            }
            boolean video = bool(item, "video");
            boolean ad = bool(item, "ad");
            out.add(map("group_id", id, "item_id", id, "video_id", video ? "v" + id : null, "tag", ad ? "ad" : "news",
                    "title", str(item, "title"), "source", str(item, "source"), "article_url", str(item, "url"),
                    "publish_time", seconds(str(item, "time")), "behot_time", System.currentTimeMillis() / 1000,
                    "abstract", str(item, "abstract"), "share_url", str(item, "url"), "has_video", video,
                    "video_watch_count", num(item, "views"), "video_duration", num(item, "duration"), "tip", 0,
                    "label", ad ? "广告" : null, "digg_count", 0, "bury_count", 0, "comment_count", 0,
                    "cover_mode", images.size() >= 3 ? 2 : images.isEmpty() ? 0 : video ? 1 : 3, "cover_image_list", covers,
                    "filter_words", dislike("name"), "ad_id", ad ? id : null,
                    "show_url", ad ? Collections.singletonList(report("open.snssdk.com", "show", id)) : null,
                    "click_url", ad ? Collections.singletonList(report("open.snssdk.com", "click", id)) : null,
                    "is_stick", false, "category", category));
        }
        return map("ret", 0, "msg", "success", "req_id", UUID.randomUUID().toString(), "has_more", to < items.size(), "data", out);
    }

    // ---- Baidu

    /**
     * catIds name the channel; custom channels (empty catIds) are found by content type, and
     * listScene 6 is the local channel. Items are paged by pageIndex (from 1) and pageSize.
     */
    private static Object baiduList(List<String> catIds, int contentType, int listScene, int pageIndex, int pageSize, int adCount) throws Exception {
        String channel = null;
        for (JsonObject c : channels("baidu")) {
            String id = str(c, "catId");
            if (catIds.isEmpty() ? BAIDU_CUSTOM.contains(id) && contentType(c) == contentType && id.equals("6666") == (listScene == 6)
                    : catIds.get(0).equals(id)) {
                channel = id;
                break;
            }
        }
        List<JsonObject> news = new ArrayList<>();
        List<JsonObject> ads = new ArrayList<>();
        for (JsonObject item : channel == null ? new ArrayList<JsonObject>() : channelItems("baidu", channel)) {
            (bool(item, "ad") ? ads : news).add(item);
        }
        int from = Math.min(Math.max(pageIndex - 1, 0) * pageSize, news.size());
        String type = contentType == 2 ? "video" : contentType == 6 ? "smallvideo" : "news";
        List<Object> items = new ArrayList<>();
        for (JsonObject item : news.subList(from, Math.min(from + pageSize, news.size()))) {
            String id = str(item, "id");
            List<String> images = strings(item.getAsJsonArray("images"));
            String cover = images.isEmpty() ? null : images.get(0).replaceFirst("^https:", "");
            Map<String, Object> d = map("id", id, "title", str(item, "title"), "images", images, "source", str(item, "source"),
                    "thumbUrl", cover, "updateTime", str(item, "time"), "createTime", str(item, "time"), "detailUrl", str(item, "url"),
                    "showDc", report("cpu-openapi.baidu.com", "show", id), "clickDc", report("cpu-openapi.baidu.com", "click", id),
                    "readDc", report("cpu-openapi.baidu.com", "read", id), "playCounts", num(item, "views"), "duration", num(item, "duration"),
                    "verticalImage", type.equals("smallvideo") && cover != null ? map("url", cover) : null,
                    "brief", str(item, "abstract"), "dislikeReasons", dislike("reason"));
            items.add(map("type", type.equals("news") && bool(item, "video") ? "video" : type, "data", GSON.toJson(d)));
        }
        List<Object> adList = new ArrayList<>();
        for (JsonObject item : ads.subList(0, Math.min(adCount, ads.size()))) {
            String id = str(item, "id");
            List<String> images = strings(item.getAsJsonArray("images"));
            adList.add(map("searchKey", id, "imageSrc", images.isEmpty() ? "" : images.get(0), "imageSrcList", images,
                    "title", str(item, "title"), "appname", str(item, "source"), "description", str(item, "abstract"),
                    "clickUrl", str(item, "url"), "adId", id, "winNoticeUrl", Collections.singletonList(report("cpu-openapi.baidu.com", "win", id)),
                    "trackingPlain", map("adClickTrackingUrl", Collections.singletonList(report("cpu-openapi.baidu.com", "adclick", id)),
                            "adExposureTrackingUrl", Collections.singletonList(report("cpu-openapi.baidu.com", "adshow", id)))));
        }
        return map("baseResponse", map("code", 200, "msg", "success"), "ads", adList, "items", items);
    }

    /** Baidu's contentType of a channel: 0 news, 2 video, 6 small video. */
    private static int contentType(JsonObject channel) {
        return "news".equals(str(channel, "type")) ? 0 : "normal".equals(str(channel, "style")) ? 2 : 6;
    }

    // ---- fenvezo

    private static JsonObject slot(String id) {
        JsonObject slots = data.getAsJsonObject("slots");
        return id != null && slots.has(id) ? slots.getAsJsonObject(id) : null;
    }

    /** An app id that the data file's fenvezo sources name: the only ones the fenvezo servers serve. */
    private static boolean knownApp(String appId) {
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("slots").entrySet()) {
            for (JsonElement s : e.getValue().getAsJsonObject().getAsJsonArray("sources")) {
                if ("fenvezo".equals(str(s.getAsJsonObject(), "platform")) && str(s.getAsJsonObject(), "appId").equals(appId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean slotPasses(String id) {
        JsonObject slot = slot(id);
        return slot == null || !slot.has("check") || slot.get("check").getAsBoolean();
    }

    /** Per slot its report URL templates and its sources, with the macros that the SDK fills in. */
    private static Object polyConfig() {
        List<Object> slots = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("slots").entrySet()) {
            String base = FENVEZO + "report?slot=" + e.getKey() + "&pkg=packagename&params=req_param_sub&aid=androidid_sub&imei=imei_sub&ev=";
            List<Object> sources = new ArrayList<>();
            for (JsonElement s : e.getValue().getAsJsonObject().getAsJsonArray("sources")) {
                JsonObject src = s.getAsJsonObject();
                String bySource = base.replace("&ev=", "&src=" + str(src, "posId") + "&ev=");
                String at = bySource.replace("&ev=", "&ret=is_return_sub&ev=");
                sources.add(map("platform", str(src, "platform"), "sourceId", src.get("sourceId").getAsInt(), "appId", str(src, "appId"),
                        "posId", str(src, "posId"), "price", src.get("price").getAsFloat(), "download", bool(src, "download"),
                        "clickUrl", at + "click", "showUrl", at + "show", "requestUrl", at + "ADREQ",
                        "closeUrl", bySource + "CLOSE"));
            }
            slots.add(map("slotId", e.getKey(), "reqTrackUrl", base + "REQ", "resTrackUrl", base + "RES&ret=is_return_sub",
                    "homeQuitUrl", base + "HOMEQUIT", "sources", sources));
        }
        return map("code", 0, "msg", "ok", "slots", slots);
    }

    /** The fenvezo ad request (AdHttpUtils.AD_REQUEST_URL): the slot's ads from the data file, in turn. */
    private static Object fenvezoAds(JsonObject adslot) {
        String id = str(adslot, "id");
        JsonObject slot = slot(id);
        JsonArray ads = slot == null ? new JsonArray() : slot.getAsJsonArray("ads");
        if (ads.size() == 0) return map("code", 1, "msg", "no ad for slot " + id);
        int count = Math.min(adslot.has("capacity") ? adslot.get("capacity").getAsInt() : 1, ads.size());
        int from = cursors.containsKey("ads/" + id) ? cursors.get("ads/" + id) : 0;
        cursors.put("ads/" + id, (from + count) % ads.size());
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            JsonObject ad = ads.get((from + i) % ads.size()).getAsJsonObject();
            String adId = str(ad, "id");
            String report = FENVEZO + "report?ad=" + adId + "&ev=";
            boolean video = bool(ad, "video");
            out.add(map("id", adId, "title", str(ad, "title"), "desc", str(ad, "desc"), "native_type", video ? 1 : 2,
                    "img_url", FENVEZO + "img/" + adId + ".png", "img_urls", Collections.singletonList(FENVEZO + "img/" + adId + ".png"),
                    "logo_url", FENVEZO + "img/logo.png", "app_ad", bool(ad, "app"), "landing_url", FENVEZO + "page/" + adId + ".html",
                    "download_url", FENVEZO + "apk/" + adId + ".apk", "video_url", video ? FENVEZO + "video/" + adId + ".mp4" : null,
                    "video_duration", num(ad, "duration"), "imp_urls", Collections.singletonList(report + "imp"),
                    "click_urls", Collections.singletonList(report + "click"), "start_play_urls", Collections.singletonList(report + "start"),
                    "play_complete_urls", Collections.singletonList(report + "complete"), "video_monitor_url", report + "play"));
        }
        return map("code", 0, "msg", "ok", "ads", out);
    }

    // ---- files and pages

    /** A 160x100 PNG of one colour that the path picks. */
    private static byte[] png(String path) throws Exception {
        BufferedImage image = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[160 * 100];
        Arrays.fill(pixels, Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        image.setRGB(0, 0, 160, 100, pixels, 0, 160);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The page of the news item or ad with this url (its title and text), or a page named after the file. */
    private static byte[] page(String url) {
        String title = url.replaceFirst(".*/", "");
        String text = "";
        for (JsonElement t : data.getAsJsonArray("tabs")) {
            for (JsonElement c : t.getAsJsonObject().getAsJsonArray("channels")) {
                for (JsonElement i : c.getAsJsonObject().getAsJsonArray("items")) {
                    if (url.equals(str(i.getAsJsonObject(), "url"))) {
                        title = str(i.getAsJsonObject(), "title");
                        text = str(i.getAsJsonObject(), "abstract");
                    }
                }
            }
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("slots").entrySet()) {
            for (JsonElement a : e.getValue().getAsJsonObject().getAsJsonArray("ads")) {
                if (url.equals(FENVEZO + "page/" + str(a.getAsJsonObject(), "id") + ".html")) {
                    title = str(a.getAsJsonObject(), "title");
                    text = str(a.getAsJsonObject(), "desc");
                }
            }
        }
        // The page holds only the title and text taken from the data file, not the real article or
        // landing page that the URL names.
        return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text
                + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    // ---- helpers

    private static List<JsonObject> channels(String source) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement t : data.getAsJsonArray("tabs")) {
            for (JsonElement c : t.getAsJsonObject().getAsJsonArray("channels")) {
                if (source.equals(str(c.getAsJsonObject(), "source"))) out.add(c.getAsJsonObject());
            }
        }
        return out;
    }

    private static List<JsonObject> channelItems(String source, String catId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : channels(source)) {
            if (str(c, "catId").equals(catId)) {
                for (JsonElement i : c.getAsJsonArray("items")) out.add(i.getAsJsonObject());
            }
        }
        return out;
    }

    /** The data file's dislike reasons, numbered from 1, as {id, key: reason}. */
    private static List<Object> dislike(String key) {
        List<Object> out = new ArrayList<>();
        List<String> reasons = strings(data.getAsJsonArray("dislike"));
        for (int i = 0; i < reasons.size(); i++) out.add(map("id", String.valueOf(i + 1), key, reasons.get(i)));
        return out;
    }

    private static String report(String host, String event, Object id) {
        return "https://" + host + "/report?ev=" + event + "&id=" + id;
    }

    private static long seconds(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static JsonObject json(String body) {
        return new JsonParser().parse(body).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    private static List<String> strings(JsonArray array) {
        List<String> out = new ArrayList<>();
        if (array != null) for (JsonElement e : array) out.add(e.getAsString());
        return out;
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> out = new HashMap<>();
        if (text == null || text.isEmpty()) return out;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    private static byte[] readAll(HttpExchange ex) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
