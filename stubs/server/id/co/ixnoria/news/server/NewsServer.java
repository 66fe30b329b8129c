/*
 * Stand-in for the app's news API server (the paths of Constant.URL_*), for the tests and the start
 * example. It runs in-process on a free loopback port with the JDK's HttpServer, holds its data in
 * memory, seeded from seed.json beside this class ({base} there becomes this server's base URL), and
 * computes every answer from that data and the request. JSON shapes follow the app's gson/ and
 * object/ classes. Every request is kept in a log the tests can read.
 */
package id.co.ixnoria.news.server;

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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class NewsServer {

    public static final String SEED_USER_EMAIL = "budi@example.com";
    public static final String SEED_USER_PASSWORD = "rahasia123";

    private static final String SITE = "https://newsportal.example/";
    private static final Locale ID = new Locale("id", "ID");
    private static final ZoneId WIB = ZoneId.of("Asia/Jakarta");
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** One request as the server received it: form, query and multipart fields in params. */
    public static class Request {
        public final String method, path;
        public final Map<String, String> params;
        public final Map<String, Upload> files;

        Request(String method, String path, Map<String, String> params, Map<String, Upload> files) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.files = files;
        }

        public String param(String key) {
            String value = params.get(key);
            return value != null ? value : "";
        }

        @Override
        public String toString() {
            return method + " /" + path + " " + params + (files.isEmpty() ? "" : " " + files);
        }
    }

    /** A file part of a multipart body: its name, type and size (the bytes are not kept). */
    public static class Upload {
        public final String filename, contentType;
        public final long size;

        Upload(String filename, String contentType, long size) {
            this.filename = filename;
            this.contentType = contentType;
            this.size = size;
        }

        @Override
        public String toString() {
            return filename + " (" + contentType + ", " + size + " B)";
        }
    }

    private static class Answer {
        final int code;
        final String type;
        final byte[] body;

        Answer(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    private final List<Request> log = Collections.synchronizedList(new ArrayList<>());
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private JsonObject data;

    private NewsServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "news-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        reset();
    }

    /** Starts a server with fresh seed data on a free port of 127.0.0.1. */
    public static NewsServer start() {
        try {
            NewsServer server = new NewsServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** "http://127.0.0.1:<port>/", the value for remote_config.base_url and base_url_2. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Puts the seed data back and clears the log. */
    public synchronized void reset() {
        try (InputStream in = NewsServer.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json is not on the class path beside NewsServer");
            }
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", baseUrl);
            data = JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        stampAges(data, System.currentTimeMillis());
        log.clear();
    }

    /** The live data; a test may change it (inside synchronized (server) when requests run). */
    public synchronized JsonObject data() {
        return data;
    }

    /** Every request so far, oldest first. */
    public List<Request> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** The requests to one path, e.g. "search" or "detail/id/1001" (slashes at the ends ignored). */
    public List<Request> requests(String path) {
        String wanted = trimSlashes(path);
        List<Request> found = new ArrayList<>();
        for (Request request : log()) {
            if (request.path.equals(wanted)) {
                found.add(request);
            }
        }
        return found;
    }

    /** The last request to a path, or null. */
    public Request lastRequest(String path) {
        List<Request> found = requests(path);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    public void clearLog() {
        log.clear();
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String path = trimSlashes(exchange.getRequestURI().getPath());
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, Upload> files = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
                if (boundary.find()) {
                    parseMultipart(body, boundary.group(1), params, files);
                }
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Request request = new Request(exchange.getRequestMethod(), path, params, files);
            log.add(request);
            synchronized (this) {
                answer = route(request);
            }
        } catch (Exception e) {
            answer = json(500, o("status", 0, "message", String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.code, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private Answer route(Request r) {
        String[] seg = r.path.split("/");
        String id = seg.length > 1 ? seg[seg.length - 1] : "";
        String email = r.param("email");
        switch (seg[0]) {
            case "splash": return splash();
            case "mainconf": return json(200, data.getAsJsonObject("mainconf"));
            case "list": return list(r, id, email);
            case "kanal": return channelList(r, id);
            case "search": return search(r);
            case "find": return find(r);
            case "favorite":
                return "list".equals(id) ? favoriteList(r, email) : favorite(r, "add".equals(id));
            case "detail": return article(id);
            case "commentlist": return commentList(r);
            case "sendcomment": return sendComment(r);
            case "sendlove": return like(r);
            case "sendrate": return rate(r);
            case "gatal_push": return seg.length > 1 && "items".equals(seg[1]) ? photoItems(id) : photoDetail(id);
            case "videodetail": return videoDetail(id, email);
            case "login": return login(r);
            case "register2": return register(r);
            case "forgotpass": return forgotPassword(r);
            case "updateprofile": return updateProfile(r);
            case "update-password": return updatePassword(r);
            case "location": return location(seg.length > 2 ? id : null);
            case "vPaymentPackage": return paymentPackages(r);
            case "vCheckOut": return checkOut(r);
            case "vCheckOutUpdate": return checkOutUpdate(r);
            case "trivia": return trivia(r.param("trivia_id"), email);
            case "submittrivia": return submitTrivia(r);
            case "uservideo": return upload(r);
            case "gcmregister": return fcmRegister(r);
            case "img": return image(id, r);
            case "page": return page(id);
            default: return notFound("Alamat tidak dikenal: /" + r.path);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Start-up

    private Answer splash() {
        JsonObject answer = data.getAsJsonObject("splash").deepCopy();
        answer.add("main_config_timestamp", data.getAsJsonObject("mainconf").get("timestamp"));
        return json(200, answer);
    }

    // ---------------------------------------------------------------------------------------------
    // Card lists (GSONAbstractList)

    private record Item(String kind, JsonObject content) {
    }

    private Answer list(Request r, String name, String email) {
        JsonObject def = obj(data.getAsJsonObject("lists"), name);
        if (def == null) {
            return notFound("Daftar tidak ditemukan");
        }
        List<Item> items = items(str(def, "kind"), null);
        return json(200, page(r, name, email, items, false, str(def, "empty"), "",
                def.getAsJsonArray("head"), def.getAsJsonArray("foot")));
    }

    private Answer channelList(Request r, String channel) {
        JsonObject def = obj(data.getAsJsonObject("channels"), channel);
        if (def == null) {
            return notFound("Kanal tidak ditemukan");
        }
        List<Item> items = items("article", a -> channel.equals(str(a, "channel")));
        return json(200, page(r, channel, r.param("email"), items, false,
                "Belum ada berita di kanal " + str(def, "name") + ".", "", null, null));
    }

    private Answer search(Request r) {
        String keyword = r.param("keyword").trim();
        String[] words = keyword.toLowerCase(ID).split("\\s+");
        List<Item> items = keyword.isEmpty() ? new ArrayList<>() : items("article", a -> {
            String text = (str(a, "title") + " " + str(a, "keywords")).toLowerCase(ID);
            for (String word : words) {
                if (!text.contains(word)) {
                    return false;
                }
            }
            return true;
        });
        return json(200, page(r, "search", r.param("email"), items, false,
                "Tidak ada berita untuk \"" + keyword + "\".", keyword, null, null));
    }

    private Answer find(Request r) {
        String area = r.param("keyword").trim().toLowerCase(ID);
        List<Item> items = area.isEmpty() ? new ArrayList<>() : items("article", a -> {
            String region = str(a, "region").toLowerCase(ID);
            return !region.isEmpty() && (region.contains(area) || area.contains(region));
        });
        return json(200, page(r, "sekitar", r.param("email"), items, false,
                "Belum ada berita di sekitar " + r.param("keyword").trim() + ".", r.param("keyword").trim(), null, null));
    }

    private Answer favoriteList(Request r, String email) {
        List<Item> items = new ArrayList<>();
        if (user(email) != null) {
            List<JsonObject> favorites = where("favorites", f -> email.equals(str(f, "email")));
            favorites.sort(Comparator.comparingLong((JsonObject f) -> f.get("time").getAsLong()).reversed());
            for (JsonObject favorite : favorites) {
                JsonObject content = content(str(favorite, "content_type"), str(favorite, "content_id"));
                if (content != null) {
                    items.add(new Item(str(favorite, "content_type"), content));
                }
            }
        }
        String empty = user(email) == null ? "Silakan login untuk melihat favorit Anda." : "Belum ada favorit.";
        return json(200, page(r, "favorit", email, items, true, empty, "", null, null));
    }

    /** All items of a kind (article, photo, video), newest first, that pass the filter. */
    private List<Item> items(String kind, java.util.function.Predicate<JsonObject> filter) {
        List<JsonObject> found = where(kind + "s", filter != null ? filter : x -> true);
        found.sort(Comparator.comparingLong((JsonObject x) -> x.get("time").getAsLong()).reversed());
        List<Item> items = new ArrayList<>();
        for (JsonObject x : found) {
            items.add(new Item(kind, x));
        }
        return items;
    }

    /**
     * One page (query "page", from 1) of cards: head and foot cards on the first page only; the
     * first item of page 1 is a big card, the others small ones (favourites: *_favorite).
     */
    private JsonObject page(Request r, String parent, String email, List<Item> items, boolean favorite,
                            String empty, String keyword, JsonArray head, JsonArray foot) {
        int size = data.get("page_size").getAsInt();
        int page = Math.max(1, toInt(r.param("page"), 1));
        int from = Math.min((page - 1) * size, items.size());
        int to = Math.min(from + size, items.size());
        JsonArray cards = new JsonArray();
        if (page == 1 && head != null) {
            head.forEach(e -> cards.add(expand(e.getAsJsonObject(), parent, email)));
        }
        for (int i = from; i < to; i++) {
            Item item = items.get(i);
            String type = favorite ? item.kind + "_favorite" : (i == 0 ? item.kind : item.kind + "_small");
            cards.add(card(item.kind, item.content, type, parent, email));
        }
        if (page == 1 && foot != null) {
            foot.forEach(e -> cards.add(expand(e.getAsJsonObject(), parent, email)));
        }
        JsonObject meta = o("message_empty", items.isEmpty() ? empty : "",
                "next", to < items.size() ? "?page=" + (page + 1) : "",
                "keyword", keyword, "page", page, "row", size);
        return o("meta", meta, "cards", cards);
    }

    /** A seeded card: {"ref":"photo:3001","type":"image_title"} is built from the data. */
    private JsonObject expand(JsonObject entry, String parent, String email) {
        if (entry.has("ref")) {
            String[] ref = str(entry, "ref").split(":");
            return card(ref[0], content(ref[0], ref[1]), entry.has("type") ? str(entry, "type") : ref[0], parent, email);
        }
        JsonObject card = entry.deepCopy();
        if (card.has("cards")) {
            JsonArray children = new JsonArray();
            card.getAsJsonArray("cards").forEach(e -> children.add(expand(e.getAsJsonObject(), parent, email)));
            card.add("cards", children);
        }
        return card;
    }

    private JsonObject card(String kind, JsonObject x, String type, String parent, String email) {
        JsonObject cover;
        if (type.equals("image_title")) {
            cover = o("type", type, "image_aspect_ratio", "4:3", "color", "#ffffff", "bg_color", "#99000000",
                    "padding", "8:6:8:6", "margin", "4:4:4:4", "size", 13, "style", "bold", "corner_radius", 4);
        } else if (type.endsWith("_small") || type.endsWith("_favorite")) {
            cover = o("type", type, "margin", "8:4:8:4", "padding", "8:8:8:8", "bg_color", "#ffffff",
                    "size", 14, "style", "bold", "corner_radius", 4, "elevation", 1);
        } else {
            cover = o("type", type, "image_aspect_ratio", "16:9", "margin", "8:8:8:4", "padding", "12:8:12:12",
                    "bg_color", "#ffffff", "size", 18, "style", "bold", "corner_radius", 6, "elevation", 2);
        }
        cover.addProperty("title", str(x, "title"));
        cover.addProperty("timestamp", x.get("time").getAsLong() / 1000);
        JsonObject action = o("type", kind + "-detail", "id", str(x, "id"), "parent", parent);
        switch (kind) {
            case "article": {
                JsonObject channel = obj(data.getAsJsonObject("channels"), str(x, "channel"));
                cover.addProperty("image_url", str(x, "image"));
                cover.add("sub_title", o("text", str(channel, "name").toUpperCase(ID), "size", 11,
                        "color", str(channel, "color"), "style", "bold"));
                action.addProperty("url", articleUrl(x));
                break;
            }
            case "photo": {
                JsonObject photo = photoJson(x);
                cover.addProperty("image_url", str(photo, "image_url"));
                cover.addProperty("number", photo.get("num").getAsInt());
                cover.add("sub_title", o("text", "FOTO", "size", 11, "color", "#2e7d32", "style", "bold"));
                action.addProperty("url", str(photo, "url"));
                action.add("photo", photo);
                break;
            }
            default: {
                JsonObject video = videoJson(x, email);
                cover.addProperty("image_url", str(x, "image"));
                cover.addProperty("duration", str(x, "duration"));
                cover.add("sub_title", o("text", x.has("live") ? "LIVE" : "VIDEO", "size", 11,
                        "color", x.has("live") ? "#b71c1c" : "#1e3a5f", "style", "bold"));
                action.addProperty("url", str(video, "url"));
                action.add("video", video);
            }
        }
        return o("cover", cover, "action", action);
    }

    // ---------------------------------------------------------------------------------------------
    // Articles (GSONArticle), comments, ratings

    private Answer article(String id) {
        JsonObject a = content("article", id);
        if (a == null) {
            return notFound("Artikel tidak ditemukan");
        }
        JsonObject channel = obj(data.getAsJsonObject("channels"), str(a, "channel"));
        List<JsonObject> comments = comments("article", id);
        JsonArray links = new JsonArray();
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\">(.*?)</a>").matcher(String.join("", strings(a.getAsJsonArray("content"))));
        while (link.find()) {
            links.add(o("text", link.group(2), "href", link.group(1)));
        }
        JsonObject detail = o("id", id, "title", str(a, "title"), "sub_title", str(a, "sub_title"), "sub_kanal", "",
                "editor_name", str(a, "editor"), "reporter_name", str(a, "reporter"), "contributor_name", "",
                "kanal", str(channel, "name"), "author_name", str(a, "reporter"), "date_publish", date(a.get("time").getAsLong()),
                "source", str(a, "source"), "slug", slug(str(a, "title")), "type", "article",
                "channel_level_1_id", str(a, "channel"), "channel_id", str(a, "channel"),
                "image_url", str(a, "image"), "image_src", str(a, "source"), "image_caption", str(a, "caption"),
                "content", a.getAsJsonArray("content"), "is_bacajuga", false, "url", articleUrl(a),
                "comment_count", String.valueOf(comments.size()), "content_images", new JsonArray(),
                "content_video", new JsonArray(), "content_links", links);
        JsonArray commentList = new JsonArray();
        for (JsonObject c : comments.subList(0, Math.min(5, comments.size()))) {
            commentList.add(o("id", str(c, "time"), "parent_id", "0", "article_id", id, "name", str(c, "name"),
                    "email", str(c, "email"), "comment_text", str(c, "text"), "submitted_date", date(c.get("time").getAsLong()),
                    "status", "1", "app_id", "", "fullname", str(c, "name")));
        }
        List<Item> others = items("article", x -> !id.equals(str(x, "id")));
        others.sort(Comparator.comparing((Item x) -> !str(x.content, "channel").equals(str(a, "channel"))));
        JsonArray related = new JsonArray();
        for (Item other : others.subList(0, Math.min(3, others.size()))) {
            JsonObject x = other.content;
            related.add(o("id", str(x, "id"), "url", articleUrl(x), "image", str(x, "image"), "kanal", str(x, "channel"),
                    "article_id", id, "channel_id", str(x, "channel"), "related_article_id", str(x, "id"),
                    "related_channel_level_1_id", str(x, "channel"), "related_title", str(x, "title"),
                    "related_date_publish", date(x.get("time").getAsLong())));
        }
        return json(200, o("response", o("detail", detail, "comment_list", commentList, "related_article", related)));
    }

    /** Comments on one content, newest first. */
    private List<JsonObject> comments(String type, String id) {
        List<JsonObject> found = where("comments", c -> type.equals(str(c, "type")) && id.equals(str(c, "id")));
        found.sort(Comparator.comparingLong((JsonObject c) -> c.get("time").getAsLong()).reversed());
        return found;
    }

    /** GSONListComment: a page of comments older than last_create_date (0: the newest), epochtime in epoch seconds. */
    private Answer commentList(Request r) {
        long last = toLong(r.param("last_create_date"), 0);
        JsonArray response = new JsonArray();
        for (JsonObject c : comments(r.param("type"), r.param("article_id"))) {
            long epochtime = c.get("time").getAsLong() / 1000;
            if ((last <= 0 || epochtime < last) && response.size() < data.get("comment_page_size").getAsInt()) {
                response.add(o("name", str(c, "name"), "comment_text", str(c, "text"), "epochtime", epochtime));
            }
        }
        return json(200, o("status", 1, "message", response.size() == 0 ? "Belum ada komentar." : "", "response", response));
    }

    private Answer sendComment(Request r) {
        JsonObject user = user(r.param("email"));
        String text = r.param("comment_text").trim();
        String type = r.param("type");
        if (user == null) {
            return status(0, "Silakan login untuk berkomentar.");
        } else if (content("article".equals(type) ? "article" : "video", r.param("article_id")) == null) {
            return status(0, "Konten tidak ditemukan.");
        } else if (text.isEmpty()) {
            return status(0, "Komentar tidak boleh kosong.");
        }
        // Each comment gets a second of its own, so paging by epoch seconds skips none.
        long time = System.currentTimeMillis();
        for (JsonObject c : where("comments", c -> true)) {
            time = Math.max(time, c.get("time").getAsLong() + 1000);
        }
        String name = str(user, "fullname").isEmpty() ? str(user, "username") : str(user, "fullname");
        data.getAsJsonArray("comments").add(o("type", type, "id", r.param("article_id"), "name", name,
                "email", str(user, "email"), "text", text, "time", time));
        return status(1, "Komentar Anda berhasil dikirim.");
    }

    /** sendrate/: article_id, rating 1..5 and email; one rating per user, the average is told. */
    private Answer rate(Request r) {
        int rating = toInt(r.param("rating"), 0);
        String articleId = r.param("article_id");
        if (content("article", articleId) == null) {
            return status(0, "Artikel tidak ditemukan.");
        } else if (rating < 1 || rating > 5) {
            return status(0, "Pilih nilai 1 sampai 5.");
        }
        JsonArray ratings = data.getAsJsonArray("ratings");
        if (!r.param("email").isEmpty()) {
            ratings.remove(first("ratings", x -> articleId.equals(str(x, "article_id")) && r.param("email").equals(str(x, "email"))));
        }
        ratings.add(o("article_id", articleId, "email", r.param("email"), "rating", rating));
        List<JsonObject> all = where("ratings", x -> articleId.equals(str(x, "article_id")));
        double average = all.stream().mapToInt(x -> x.get("rating").getAsInt()).average().orElse(0);
        return status(1, String.format(ID, "Terima kasih atas penilaian Anda. Rata-rata artikel ini %.1f dari %d penilaian.", average, all.size()));
    }

    // ---------------------------------------------------------------------------------------------
    // Favourites (GSONFavorite: boolean status)

    private Answer favorite(Request r, boolean add) {
        String email = r.param("email"), type = r.param("content_type"), id = r.param("content_id");
        if (user(email) == null) {
            return json(200, o("status", false, "message", "Silakan login terlebih dahulu."));
        }
        JsonObject favorite = first("favorites", f -> email.equals(str(f, "email")) && type.equals(str(f, "content_type")) && id.equals(str(f, "content_id")));
        if (add) {
            if (content(type, id) == null) {
                return json(200, o("status", false, "message", "Konten tidak ditemukan."));
            } else if (favorite != null) {
                return json(200, o("status", false, "message", "Sudah ada di daftar favorit Anda."));
            }
            data.getAsJsonArray("favorites").add(o("email", email, "content_type", type, "content_id", id, "time", System.currentTimeMillis()));
            return json(200, o("status", true, "message", "Berhasil ditambahkan ke favorit."));
        }
        if (favorite == null) {
            return json(200, o("status", false, "message", "Tidak ada di daftar favorit Anda."));
        }
        data.getAsJsonArray("favorites").remove(favorite);
        return json(200, o("status", true, "message", "Berhasil dihapus dari favorit."));
    }

    // ---------------------------------------------------------------------------------------------
    // Photos (GSONPhotoDetail, GSONListPhotoItem)

    private JsonObject photoJson(JsonObject g) {
        JsonArray items = g.getAsJsonArray("items");
        return o("type", 0, "photo_id", str(g, "id"), "title", str(g, "title"), "story", str(g, "story"),
                "api_url", baseUrl + "gatal_push/items/" + str(g, "id"),
                "image_url", items.size() > 0 ? str(items.get(0).getAsJsonObject(), "image") : "",
                "logo_url", "", "num", items.size(), "publish_date", date(g.get("time").getAsLong()),
                "url", SITE + "foto/" + str(g, "channel") + "/" + str(g, "id") + "-" + slug(str(g, "title")));
    }

    private Answer photoDetail(String id) {
        JsonObject g = content("photo", id);
        return g == null ? notFound("Galeri tidak ditemukan") : json(200, o("photo", photoJson(g)));
    }

    private Answer photoItems(String id) {
        JsonObject g = content("photo", id);
        if (g == null) {
            return notFound("Galeri tidak ditemukan");
        }
        JsonArray items = new JsonArray();
        g.getAsJsonArray("items").forEach(e -> items.add(o("photo_item_id", str(e.getAsJsonObject(), "id"),
                "description", str(e.getAsJsonObject(), "description"), "image_url", str(e.getAsJsonObject(), "image"),
                "source", str(e.getAsJsonObject(), "source"))));
        return json(200, o("photo_items", items));
    }

    // ---------------------------------------------------------------------------------------------
    // Videos (GSONVideoDetail, GSONLike), with a status per user

    /** 0 free, 1 locked, 2 unlocked (the user bought its category), 4 trial. */
    private int videoStatus(JsonObject v, String email) {
        switch (str(v, "access")) {
            case "locked": return activePurchase(email, str(v, "category_id")) != null ? 2 : 1;
            case "trial": return 4;
            default: return 0;
        }
    }

    private JsonObject videoJson(JsonObject v, String email) {
        String id = str(v, "id");
        boolean live = v.has("live");
        List<JsonObject> likes = where("likes", l -> id.equals(str(l, "content_id")));
        return o("type", 0, "content_type", live ? "live" : "video", "video_id", id, "title", str(v, "title"),
                "story", str(v, "story"), "image_url", str(v, "image"), "logo_url", "", "video_url", str(v, "video_url"),
                "dm_video_id", str(v, "dm_video_id"), "publish_date", date(v.get("time").getAsLong()),
                "category_id", str(v, "category_id"), "aspect_ratio", str(v, "aspect_ratio"),
                "url", live ? SITE + "streaming/" + id : SITE + "video/" + str(v, "category_id") + "/" + id + "-" + slug(str(v, "title")),
                "like", likes.stream().anyMatch(l -> !email.isEmpty() && email.equals(str(l, "email"))) ? 1 : 0,
                "like_num", likes.size(), "comment_num", comments(live ? "live" : "video", id).size(),
                "status", videoStatus(v, email), "bc_id", "");
    }

    private Answer videoDetail(String id, String email) {
        JsonObject v = content("video", id);
        if (v == null) {
            return notFound("Video tidak ditemukan");
        }
        JsonObject video = videoJson(v, email);
        video.addProperty("video_id", id);
        return json(200, o("video", video));
    }

    private Answer like(Request r) {
        String email = r.param("email"), id = r.param("content_id");
        if (user(email) == null) {
            return status(0, "Silakan login untuk menyukai video ini.");
        } else if (content("video", id) == null) {
            return status(0, "Video tidak ditemukan.");
        } else if (first("likes", l -> id.equals(str(l, "content_id")) && email.equals(str(l, "email"))) != null) {
            return status(0, "Anda sudah menyukai video ini.");
        }
        data.getAsJsonArray("likes").add(o("content_type", r.param("content_type"), "content_id", id, "email", email));
        return status(1, "Berhasil menyukai video ini.");
    }

    /** uservideo (multipart): the fields and the "video" file's name, type and size are kept. */
    private Answer upload(Request r) {
        Upload video = r.files.get("video");
        if (user(r.param("email")) == null) {
            return status(0, "Silakan login untuk mengunggah video.");
        } else if (video == null || video.size == 0) {
            return status(0, "Berkas video tidak ada.");
        } else if (r.param("title").trim().isEmpty()) {
            return status(0, "Judul video wajib diisi.");
        }
        JsonObject stored = o("id", String.valueOf(data.getAsJsonArray("uploads").size() + 1),
                "filename", video.filename, "content_type", video.contentType, "size", video.size,
                "time", System.currentTimeMillis());
        r.params.forEach(stored::addProperty);
        data.getAsJsonArray("uploads").add(stored);
        return status(1, "Video \"" + r.param("title").trim() + "\" (" + (video.size + 1023) / 1024
                + " KB) berhasil diunggah dan menunggu moderasi.");
    }

    // ---------------------------------------------------------------------------------------------
    // Users: login, register, forgot password, profile, password, provinces and cities

    private JsonObject userJson(JsonObject user) {
        JsonObject json = new JsonObject();
        for (String key : new String[]{"username", "email", "fullname", "avatar", "gender", "birth_date",
                "phone", "address", "city", "app_id", "user_social_id"}) {
            json.addProperty(key, str(user, key));
        }
        return json;
    }

    /** login: email and password → {"status":1,"message","user":{the 11 login_states_* values}}. */
    private Answer login(Request r) {
        JsonObject user = user(r.param("email"));
        if (user == null || !str(user, "password").equals(r.param("password"))) {
            return status(0, "Email atau kata sandi salah.");
        }
        return json(200, o("status", 1, "message", "Selamat datang, " + str(user, "fullname") + ".", "user", userJson(user)));
    }

    /** register2: fullname, email, password (username, phone, gender, birth_date optional). */
    private Answer register(Request r) {
        String email = r.param("email").trim();
        if (r.param("fullname").trim().isEmpty() || email.isEmpty() || r.param("password").isEmpty()) {
            return status(0, "Nama, email dan kata sandi wajib diisi.");
        } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return status(0, "Format email tidak valid.");
        } else if (user(email) != null) {
            return status(0, "Email sudah terdaftar.");
        }
        JsonArray users = data.getAsJsonArray("users");
        String username = r.param("username").trim().isEmpty() ? email.substring(0, email.indexOf('@')) : r.param("username").trim();
        JsonObject user = o("username", username, "email", email, "password", r.param("password"),
                "fullname", r.param("fullname").trim(), "avatar", baseUrl + "img/avatar_" + slug(username) + ".png?w=64&h=64",
                "gender", r.param("gender"), "birth_date", r.param("birth_date"), "phone", r.param("phone"),
                "address", r.param("address"), "city", r.param("city"), "app_id", String.valueOf(1001 + users.size()),
                "user_social_id", "");
        users.add(user);
        return json(200, o("status", 1, "message", "Registrasi berhasil. Silakan login.", "user", userJson(user)));
    }

    private Answer forgotPassword(Request r) {
        JsonObject user = user(r.param("email"));
        if (user == null) {
            return status(0, "Email tidak terdaftar.");
        }
        user.addProperty("reset_requested", System.currentTimeMillis());
        return status(1, "Tautan untuk mengatur ulang kata sandi telah dikirim ke " + str(user, "email") + ".");
    }

    /** updateprofile (GSONProfileSubmit, int status). */
    private Answer updateProfile(Request r) {
        JsonObject user = user(r.param("email"));
        if (user == null) {
            return status(0, "Pengguna tidak ditemukan.");
        }
        for (String key : new String[]{"fullname", "gender", "birth_date", "phone", "address", "city"}) {
            if (r.params.containsKey(key)) {
                user.addProperty(key, r.params.get(key));
            }
        }
        return status(1, "Profil berhasil diperbarui.");
    }

    /** update-password (GSONPasswordSubmit, boolean status). */
    private Answer updatePassword(Request r) {
        JsonObject user = user(r.param("email"));
        if (user == null) {
            return json(200, o("status", false, "message", "Pengguna tidak ditemukan."));
        } else if (!str(user, "password").equals(r.param("password_old"))) {
            return json(200, o("status", false, "message", "Kata sandi lama salah."));
        } else if (r.param("password_new").isEmpty()) {
            return json(200, o("status", false, "message", "Kata sandi baru wajib diisi."));
        }
        user.addProperty("password", r.param("password_new"));
        return json(200, o("status", true, "message", "Kata sandi berhasil diubah."));
    }

    /** location/ → provinces; location/p/<id> → that province's cities. */
    private Answer location(String provinceId) {
        JsonArray response = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("provinces")) {
            JsonObject province = e.getAsJsonObject();
            if (provinceId == null) {
                response.add(o("id_propinsi", str(province, "id_propinsi"), "nama", str(province, "nama")));
            } else if (provinceId.equals(str(province, "id_propinsi"))) {
                province.getAsJsonArray("cities").forEach(city -> response.add(o("nama", city.getAsString())));
            }
        }
        return json(200, o("response", response));
    }

    // ---------------------------------------------------------------------------------------------
    // Packages and transactions (GSONPaymentPackage, GSONPaymentTransaction)

    private JsonObject packageOf(JsonObject category, String packageId) {
        for (JsonElement e : category.getAsJsonArray("packages")) {
            if (packageId.equals(str(e.getAsJsonObject(), "package_id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private long expiry(JsonObject trx) {
        JsonObject category = first("categories", c -> str(trx, "category_id").equals(str(c, "category_id")));
        JsonObject pack = category != null ? packageOf(category, str(trx, "package_id")) : null;
        return trx.get("paid").getAsLong() + (pack != null ? pack.get("duration").getAsLong() : 0) * DAY;
    }

    /** The user's paid transaction for the category that runs longest (still running), or null. */
    private JsonObject activePurchase(String email, String categoryId) {
        long now = System.currentTimeMillis();
        return where("transactions", t -> !email.isEmpty() && email.equals(str(t, "email"))
                && categoryId.equals(str(t, "category_id")) && t.get("status").getAsInt() == 1 && expiry(t) > now)
                .stream().max(Comparator.comparingLong(this::expiry)).orElse(null);
    }

    private Answer paymentPackages(Request r) {
        JsonObject category = first("categories", c -> r.param("category_id").equals(str(c, "category_id")));
        if (category == null) {
            return notFound("Kategori tidak ditemukan");
        }
        JsonObject active = activePurchase(r.param("email"), str(category, "category_id"));
        JsonObject out = o("category_id", str(category, "category_id"), "title", str(category, "title"),
                "description", str(category, "description"), "image_url", str(category, "image_url"),
                "start_date", active != null ? day(active.get("paid").getAsLong()) : "",
                "expired_date", active != null ? day(expiry(active)) : "",
                "package_duration", category.get("package_duration"), "package_price", category.get("package_price"),
                "status", active != null ? "active" : "expired");
        JsonArray packages = new JsonArray();
        category.getAsJsonArray("packages").forEach(e -> {
            JsonObject p = e.getAsJsonObject();
            packages.add(o("package_id", str(p, "package_id"), "title", str(p, "title"), "description", str(p, "description"),
                    "price", p.get("price"), "google_sku", str(p, "google_sku")));
        });
        return json(200, o("category", out, "packages", packages));
    }

    private Answer transaction(JsonObject trx) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"trx_id", "category_id", "package_id", "status", "status_code", "status_message",
                "status_date", "trx_date", "f_date", "f_id", "f_status", "f_data"}) {
            out.add(key, trx.has(key) ? trx.get(key) : new JsonPrimitive(""));
        }
        return json(200, o("transaction", out));
    }

    private Answer failedTransaction(Request r, String message) {
        return json(200, o("transaction", o("trx_id", r.param("trx_id"), "category_id", r.param("category_id"),
                "package_id", r.param("package_id"), "status", -1, "status_code", "FAILED", "status_message", message,
                "status_date", date(System.currentTimeMillis()), "trx_date", "", "f_date", "", "f_id", "", "f_status", "", "f_data", "")));
    }

    /** vCheckOut: a pending transaction (or the user's pending one named by trx_id). */
    private Answer checkOut(Request r) {
        String email = r.param("email");
        JsonObject category = first("categories", c -> r.param("category_id").equals(str(c, "category_id")));
        if (user(email) == null) {
            return failedTransaction(r, "Silakan login terlebih dahulu.");
        } else if (category == null || packageOf(category, r.param("package_id")) == null) {
            return failedTransaction(r, "Paket tidak ditemukan.");
        }
        JsonObject pending = first("transactions", t -> r.param("trx_id").equals(str(t, "trx_id"))
                && email.equals(str(t, "email")) && t.get("status").getAsInt() == 0);
        if (pending != null) {
            return transaction(pending);
        }
        JsonArray transactions = data.getAsJsonArray("transactions");
        long now = System.currentTimeMillis();
        JsonObject trx = o("trx_id", "TRX-" + (transactions.size() + 1), "email", email,
                "category_id", r.param("category_id"), "package_id", r.param("package_id"), "status", 0,
                "status_code", "PENDING", "status_message", "Menunggu pembayaran melalui Google Play.",
                "status_date", date(now), "trx_date", date(now), "f_date", "", "f_id", "", "f_status", "", "f_data", "",
                "time", now);
        transactions.add(trx);
        return transaction(trx);
    }

    /** vCheckOutUpdate: f_status "1" (Purchase.PurchaseState.PURCHASED) pays it, anything else fails it. */
    private Answer checkOutUpdate(Request r) {
        JsonObject trx = first("transactions", t -> r.param("trx_id").equals(str(t, "trx_id")) && r.param("email").equals(str(t, "email")));
        if (trx == null) {
            return failedTransaction(r, "Transaksi tidak ditemukan.");
        } else if (trx.get("status").getAsInt() != 0) {
            return transaction(trx);
        }
        long now = System.currentTimeMillis();
        for (String key : new String[]{"f_id", "f_status", "f_date", "f_data"}) {
            trx.addProperty(key, r.param(key));
        }
        trx.addProperty("status_date", date(now));
        if ("1".equals(r.param("f_status"))) {
            trx.addProperty("status", 1);
            trx.addProperty("status_code", "PAID");
            trx.addProperty("paid", now);
            JsonObject category = first("categories", c -> str(trx, "category_id").equals(str(c, "category_id")));
            trx.addProperty("status_message", "Pembayaran berhasil. " + str(category, "title") + " aktif hingga " + day(expiry(trx)) + ".");
        } else {
            trx.addProperty("status", -1);
            trx.addProperty("status_code", "FAILED");
            trx.addProperty("status_message", "Pembayaran tidak berhasil. Konten tetap terkunci.");
        }
        return transaction(trx);
    }

    // ---------------------------------------------------------------------------------------------
    // Trivia (GSONTrivia, GSONTriviaSubmit)

    private Answer trivia(String triviaId, String email) {
        JsonObject trivia = first("trivias", t -> triviaId.equals(str(t, "trivia_id")));
        if (trivia == null) {
            return notFound("Kuis tidak ditemukan");
        }
        List<JsonObject> answers = where("trivia_answers", x -> triviaId.equals(str(x, "trivia_id")));
        JsonObject mine = email.isEmpty() ? null : first("trivia_answers", x -> triviaId.equals(str(x, "trivia_id")) && email.equals(str(x, "email")));
        JsonArray items = new JsonArray();
        items.add(o("type", "image", "image_url", str(trivia, "image")));
        items.add(o("type", "title", "text", str(trivia, "title")));
        for (JsonElement e : trivia.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            String name = str(q, "name");
            items.add(o("type", "title", "text", str(q, "text")));
            if (mine == null && q.has("options")) {
                q.getAsJsonArray("options").forEach(opt -> items.add(o("type", "input-option", "name", name,
                        "text", str(opt.getAsJsonObject(), "text"), "value", str(opt.getAsJsonObject(), "value"), "alert", str(q, "alert"))));
            } else if (mine == null) {
                items.add(o("type", "input-text", "name", name, "text", "", "hint", str(q, "hint"), "alert", str(q, "alert")));
            } else if (q.has("options")) {
                long total = answers.stream().filter(x -> !str(x.getAsJsonObject("answers"), name).isEmpty()).count();
                for (JsonElement opt : q.getAsJsonArray("options")) {
                    String value = str(opt.getAsJsonObject(), "value");
                    long count = answers.stream().filter(x -> value.equals(str(x.getAsJsonObject("answers"), name))).count();
                    items.add(o("type", "result-option", "name", name, "text", str(opt.getAsJsonObject(), "text"),
                            "value", (total == 0 ? 0 : Math.round(count * 100.0 / total)) + "%",
                            "color", str(trivia, "result_color"), "bgcolor", str(trivia, "result_bgcolor"),
                            "is_selected", value.equals(str(mine.getAsJsonObject("answers"), name))));
                }
            } else {
                items.add(o("type", "result-text", "name", name, "text", "Jawaban Anda: " + str(mine.getAsJsonObject("answers"), name)));
            }
        }
        if (mine == null) {
            JsonObject submit = trivia.getAsJsonObject("submit");
            items.add(o("type", "button-submit", "text", str(submit, "text"), "color", str(submit, "color"), "bgcolor", str(submit, "bgcolor")));
        } else {
            items.add(o("type", "result-text", "text", "Terima kasih sudah ikut. Jumlah peserta: " + answers.size() + "."));
        }
        return json(200, o("trivia_id", triviaId, "toolbar", trivia.get("toolbar"), "trivias", items));
    }

    /** submittrivia: params[<name>] per question; questions with an alert must be answered. */
    private Answer submitTrivia(Request r) {
        String triviaId = r.param("trivia_id"), email = r.param("email");
        JsonObject trivia = first("trivias", t -> triviaId.equals(str(t, "trivia_id")));
        if (user(email) == null) {
            return status(0, "Silakan login untuk ikut kuis.");
        } else if (trivia == null) {
            return status(0, "Kuis tidak ditemukan.");
        }
        JsonObject answers = new JsonObject();
        for (JsonElement e : trivia.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            String answer = r.param("params[" + str(q, "name") + "]").trim();
            if (answer.isEmpty() && !str(q, "alert").isEmpty()) {
                return status(0, str(q, "alert"));
            }
            if (!answer.isEmpty() && q.has("options") && q.getAsJsonArray("options").asList().stream()
                    .noneMatch(opt -> answer.equals(str(opt.getAsJsonObject(), "value")))) {
                return status(0, "Jawaban tidak valid: " + str(q, "text"));
            }
            answers.addProperty(str(q, "name"), answer);
        }
        data.getAsJsonArray("trivia_answers").remove(first("trivia_answers", x -> triviaId.equals(str(x, "trivia_id")) && email.equals(str(x, "email"))));
        data.getAsJsonArray("trivia_answers").add(o("trivia_id", triviaId, "email", email, "answers", answers));
        return status(1, "Terima kasih, jawaban Anda sudah kami terima.");
    }

    // ---------------------------------------------------------------------------------------------
    // Push token (GSONSaveFCM)

    /** gcmregister/: keeps the fields per token and answers that token's client id. */
    private Answer fcmRegister(Request r) {
        String token = r.param("token");
        if (token.isEmpty()) {
            return json(200, o("status", 0, "client_id", ""));
        }
        JsonArray devices = data.getAsJsonArray("fcm");
        JsonObject device = first("fcm", d -> token.equals(str(d, "token")));
        if (device == null) {
            device = o("client_id", String.valueOf(101 + devices.size()));
            devices.add(device);
        }
        String clientId = str(device, "client_id");
        r.params.forEach(device::addProperty);
        device.addProperty("client_id", clientId);
        return json(200, o("status", 1, "client_id", clientId));
    }

    // ---------------------------------------------------------------------------------------------
    // Images and web pages

    /** img/<name>.png?w=&h=&c=RRGGBB: a solid PNG (160x90 and a colour from the name by default). */
    private Answer image(String file, Request r) {
        int w = Math.min(2000, Math.max(1, toInt(r.param("w"), 160)));
        int h = Math.min(2000, Math.max(1, toInt(r.param("h"), 90)));
        int rgb = r.param("c").matches("[0-9a-fA-F]{6}") ? Integer.parseInt(r.param("c"), 16)
                : (file.hashCode() & 0x7f7f7f) + 0x404040;
        return new Answer(200, "image/png", png(w, h, rgb));
    }

    private Answer page(String name) {
        JsonObject page = obj(data.getAsJsonObject("pages"), name);
        if (page == null) {
            return notFound("Halaman tidak ditemukan");
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + str(page, "title")
                + "</title></head><body>" + str(page, "html") + "</body></html>";
        return new Answer(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] png(int w, int h, int rgb) {
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * (w * 3 + 1) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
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
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt(body.length).array());
        out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------------------------------------
    // Request parsing

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, Upload> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headerEnd < 0 ? -1 : indexOf(body, delimiter, headerEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
            if (name.find()) {
                if (filename.find()) {
                    files.put(name.group(1), new Upload(filename.group(1), type.find() ? type.group(1).trim() : "", content.length));
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    private Answer json(int code, JsonElement body) {
        JsonElement out = body.deepCopy();
        expandToolbars(out);
        return new Answer(code, "application/json; charset=UTF-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private Answer status(int status, String message) {
        return json(200, o("status", status, "message", message));
    }

    private Answer notFound(String message) {
        return json(404, o("status", 0, "message", message));
    }

    /** A "toolbar":"<name>" in an answer becomes the TheToolbar object of that name in the data. */
    private void expandToolbars(JsonElement e) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(this::expandToolbars);
        } else if (e.isJsonObject()) {
            JsonObject object = e.getAsJsonObject();
            JsonElement toolbar = object.get("toolbar");
            if (toolbar != null && toolbar.isJsonPrimitive() && data.getAsJsonObject("toolbars").has(toolbar.getAsString())) {
                object.add("toolbar", data.getAsJsonObject("toolbars").get(toolbar.getAsString()).deepCopy());
            }
            object.entrySet().forEach(entry -> expandToolbars(entry.getValue()));
        }
    }

    /** Every object with "age_min" gets "time" (epoch ms) that many minutes before now. */
    private static void stampAges(JsonElement e, long now) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> stampAges(x, now));
        } else if (e.isJsonObject()) {
            JsonObject object = e.getAsJsonObject();
            if (object.has("age_min")) {
                object.addProperty("time", now - object.get("age_min").getAsLong() * 60000);
                if (object.has("trx_id")) {
                    object.addProperty("paid", object.get("time").getAsLong());
                    object.addProperty("trx_date", date(object.get("time").getAsLong()));
                    object.addProperty("status_date", date(object.get("time").getAsLong()));
                }
            }
            object.entrySet().forEach(entry -> stampAges(entry.getValue(), now));
        }
    }

    /** Builds a JsonObject from key, value pairs (String, Number, Boolean, JsonElement or null). */
    private static JsonObject o(Object... kv) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            object.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(String.valueOf(v)));
        }
        return object;
    }

    private static String str(JsonObject object, String key) {
        JsonElement e = object != null ? object.get(key) : null;
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject obj(JsonObject parent, String key) {
        JsonElement e = parent.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        array.forEach(e -> list.add(e.getAsString()));
        return list;
    }

    private List<JsonObject> where(String array, java.util.function.Predicate<JsonObject> filter) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(array)) {
            if (filter.test(e.getAsJsonObject())) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    private JsonObject first(String array, java.util.function.Predicate<JsonObject> filter) {
        List<JsonObject> found = where(array, filter);
        return found.isEmpty() ? null : found.get(0);
    }

    /** An article, photo (gallery) or video by id, or null. */
    private JsonObject content(String kind, String id) {
        return first(kind + "s", x -> id.equals(str(x, "id")));
    }

    private JsonObject user(String email) {
        return email == null || email.isEmpty() ? null : first("users", u -> email.equalsIgnoreCase(str(u, "email")));
    }

    private static String articleUrl(JsonObject a) {
        return SITE + str(a, "channel") + "/" + str(a, "id") + "-" + slug(str(a, "title"));
    }

    private static String slug(String title) {
        return title.toLowerCase(ID).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    private static String date(long ms) {
        return DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy HH:mm 'WIB'", ID).format(Instant.ofEpochMilli(ms).atZone(WIB));
    }

    private static String day(long ms) {
        return DateTimeFormatter.ofPattern("d MMMM yyyy", ID).format(Instant.ofEpochMilli(ms).atZone(WIB));
    }

    private static String trimSlashes(String path) {
        return path.replaceAll("^/+|/+$", "");
    }

    private static int toInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long toLong(String text, long fallback) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
