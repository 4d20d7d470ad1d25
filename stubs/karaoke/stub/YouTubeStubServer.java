// Stands in for the YouTube Data API v3 (search.list, videos.insert uploads, thumbnails) and the
// YouTube search-suggestion service, served on 127.0.0.1 from catalogue.json and channels.json.
package karaoke.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

/**
 * Endpoints, relative to http://127.0.0.1:PORT/ (PORT from the host:port of karaoke.youtube.api):
 * GET youtube/v3/search, GET complete/search, GET thumb/ID.png and, for the API client library's
 * videos.insert, POST upload/youtube/v3/videos with uploadType=resumable (then PUT to the returned
 * Location), multipart or media. Uploaded bytes land in uploadedVideo(id).
 */
public final class YouTubeStubServer {

    public static final String API_PROPERTY = "karaoke.youtube.api";
    public static final String SUGGEST_PROPERTY = "karaoke.suggest.url";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private static final String UPLOAD_PATH = "/upload/youtube/v3/videos";

    private static HttpServer server;
    private static boolean running;
    private static int port;
    private static JsonArray catalogue;
    private static JsonArray channels;
    /** Open resumable uploads by upload_id. */
    private static final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    /** Ids of videos uploaded through this server, so their thumbnails are served too. */
    private static final Map<String, Boolean> uploaded = new ConcurrentHashMap<>();

    private static final class Upload {
        final JsonObject metadata;
        final String part;
        final String email;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Upload(JsonObject metadata, String part, String email) {
            this.metadata = metadata;
            this.part = part;
            this.email = email;
        }
    }

    private YouTubeStubServer() {
    }

    /**
     * Starts serving on the port of karaoke.youtube.api; does nothing if already running. If that
     * port is taken (a copy loaded by another class loader serves it), this counts as running.
     * Without the property a free port is taken and the property set to point at it; a missing
     * karaoke.suggest.url is likewise set to this server.
     */
    public static synchronized void start() throws IOException {
        if (running) {
            return;
        }
        catalogue = readArray("catalogue.json", "videos");
        channels = readArray("channels.json", "channels");
        String api = System.getProperty(API_PROPERTY);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try {
            server = HttpServer.create(new InetSocketAddress(loopback,
                    api == null ? 0 : URI.create(api).getPort()), 0);
        } catch (BindException e) {
            port = URI.create(api).getPort();
            running = true;
            return;
        }
        port = server.getAddress().getPort();
        String base = "http://127.0.0.1:" + port + "/";
        if (api == null) {
            System.setProperty(API_PROPERTY, base + "youtube/v3/");
        }
        if (System.getProperty(SUGGEST_PROPERTY) == null) {
            System.setProperty(SUGGEST_PROPERTY,
                    base + "complete/search?client=youtube&ds=yt&client=firefox&q=");
        }
        server.createContext("/", YouTubeStubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "youtube-stub");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes the daemon flag of the thread starting it: a daemon here, so
        // the server never keeps a test JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        running = true;
    }

    /** Starts the server (on a free port unless karaoke.youtube.api is set) and serves until killed. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println(API_PROPERTY + "=" + System.getProperty(API_PROPERTY));
        System.out.println(SUGGEST_PROPERTY + "=" + System.getProperty(SUGGEST_PROPERTY));
        Thread.currentThread().join();
    }

    /** Where the bytes of the uploaded video with this id are stored (the same for every loader). */
    public static File uploadedVideo(String videoId) {
        int p = URI.create(System.getProperty(API_PROPERTY)).getPort();
        return new File(System.getProperty("java.io.tmpdir"),
                "karaoke-youtube-stub-" + p + "/" + videoId);
    }

    private static JsonArray readArray(String resource, String member) throws IOException {
        try (InputStream in = YouTubeStubServer.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException("karaoke/stub/" + resource + " is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray(member);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            // Search and suggestions need no API key or token here. The real YouTube Data API
            // refuses requests that carry neither an API key nor an OAuth token.
            if (method.equals("GET") && path.equals("/youtube/v3/search")) {
                search(ex, q);
            } else if (method.equals("GET") && path.equals("/complete/search")) {
                suggest(ex, q);
            } else if (method.equals("GET") && path.matches("/thumb/[\\w-]{11}\\.png")) {
                thumbnail(ex, path.substring(7, 18));
            } else if (method.equals("POST") && path.equals(UPLOAD_PATH)) {
                startUpload(ex, q);
            } else if (method.equals("PUT") && path.equals(UPLOAD_PATH)
                    && q.containsKey("upload_id")) {
                continueUpload(ex, q.get("upload_id"));
            } else {
                error(ex, 404, "Not Found", "notFound", "global");
            }
        } catch (RuntimeException e) {
            error(ex, 400, "Bad Request: " + e.getMessage(), "badRequest", "global");
        } finally {
            ex.close();
        }
    }

    /** search.list: every query word must occur in the title, ignoring case. */
    private static void search(HttpExchange ex, Map<String, String> q) throws IOException {
        // Matching is a plain substring test of each word against the catalogue titles. Only
        // videos come back, even when type is absent. The real search.list ranks by relevance over
        // more than titles, and without type it also returns channels and playlists.
        String[] words = q.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        String type = q.get("type");
        boolean videos = type == null || Arrays.asList(type.split(",")).contains("video");
        // A missing part just leaves out the snippet here, while the real search.list requires
        // part and answers 400 without it.
        boolean snippet = Arrays.asList(q.getOrDefault("part", "").split(",")).contains("snippet");
        // No nextPageToken is ever sent and pageToken is not read, so matches past max only raise
        // totalResults. The real search.list pages through them instead.
        int max = Math.max(0, Math.min(50, Integer.parseInt(q.getOrDefault("maxResults", "5"))));
        JsonArray items = new JsonArray();
        int total = 0;
        for (JsonElement e : videos ? catalogue : new JsonArray()) {
            JsonObject video = e.getAsJsonObject();
            String title = video.get("title").getAsString();
            String lower = title.toLowerCase(Locale.ROOT);
            if (!Arrays.stream(words).allMatch(lower::contains)) {
                continue;
            }
            total++;
            if (items.size() == max) {
                continue;
            }
            String videoId = video.get("videoId").getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#searchResult");
            JsonObject id = new JsonObject();
            id.addProperty("kind", "youtube#video");
            id.addProperty("videoId", videoId);
            item.add("id", id);
            if (snippet) {
                JsonObject medium = new JsonObject();
                // The image behind this URL is a 32x18 PNG, though width and height give 320x180
                // as the real medium thumbnail does. Real thumbnails are JPEGs served by YouTube's
                // image hosts.
                medium.addProperty("url", "http://" + host(ex) + "/thumb/" + videoId + ".png");
                medium.addProperty("width", 320);
                medium.addProperty("height", 180);
                JsonObject thumbnails = new JsonObject();
                thumbnails.add("medium", medium);
                // The snippet holds only title and thumbnails. The real search result snippet also
                // carries channelId, channelTitle, publishedAt and description.
                JsonObject s = new JsonObject();
                s.addProperty("title", title);
                s.add("thumbnails", thumbnails);
                item.add("snippet", s);
            }
            items.add(item);
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", total);
        pageInfo.addProperty("resultsPerPage", max);
        JsonObject body = new JsonObject();
        body.addProperty("kind", "youtube#searchListResponse");
        body.add("pageInfo", pageInfo);
        body.add("items", items);
        json(ex, 200, body);
    }

    /** Suggestions: ["query", [lower-cased titles containing the query, at most 10]]. */
    private static void suggest(HttpExchange ex, Map<String, String> q) throws IOException {
        String text = q.getOrDefault("q", "");
        String needle = text.toLowerCase(Locale.ROOT).trim();
        JsonArray suggestions = new JsonArray();
        for (JsonElement e : catalogue) {
            // Suggestions are lower-cased catalogue titles that contain the query anywhere, kept
            // in catalogue order. The real suggestion service completes the query from popular
            // searches rather than from titles.
            String title = e.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT);
            if (title.contains(needle) && suggestions.size() < 10) {
                suggestions.add(title);
            }
        }
        JsonArray body = new JsonArray();
        body.add(text);
        body.add(suggestions);
        json(ex, 200, body);
    }

    /** A 32x18 PNG of one colour derived from the id, for catalogue and uploaded videos. */
    private static void thumbnail(HttpExchange ex, String videoId) throws IOException {
        boolean known = uploaded.containsKey(videoId);
        for (JsonElement e : catalogue) {
            known |= e.getAsJsonObject().get("videoId").getAsString().equals(videoId);
        }
        if (!known) {
            error(ex, 404, "Not Found", "notFound", "global");
            return;
        }
        BufferedImage image = new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB);
        int rgb = videoId.hashCode() & 0x7f7f7f | 0x404040;
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 18; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    /** POST upload/youtube/v3/videos: opens a resumable session or takes a whole upload. */
    private static void startUpload(HttpExchange ex, Map<String, String> q) throws IOException {
        String email = signedInEmail(ex);
        if (email == null) {
            return;
        }
        // Without part the answer holds only kind and id here. The real videos.insert requires
        // part and rejects a request without it.
        String part = q.getOrDefault("part", "");
        String type = q.getOrDefault("uploadType", "");
        byte[] body = body(ex);
        if (type.equals("resumable")) {
            Upload upload = new Upload(metadata(body), part, email);
            String uploadId = randomId(32);
            uploads.put(uploadId, upload);
            ex.getResponseHeaders().set("Location", "http://" + host(ex) + UPLOAD_PATH
                    + "?uploadType=resumable&upload_id=" + uploadId);
            send(ex, 200, null, new byte[0]);
        } else if (type.equals("multipart")) {
            List<byte[]> parts = multipart(body, ex.getRequestHeaders().getFirst("Content-Type"));
            Upload upload = new Upload(metadata(parts.get(0)), part, email);
            upload.bytes.write(parts.get(1));
            finish(ex, upload);
        } else if (type.equals("media")) {
            Upload upload = new Upload(new JsonObject(), part, email);
            upload.bytes.write(body);
            finish(ex, upload);
        } else {
            error(ex, 400, "Media upload needs uploadType", "badRequest", "global");
        }
    }

    /**
     * PUT to a session: Content-Range "bytes FIRST-LAST/TOTAL", "bytes FIRST-LAST/*" or
     * "bytes STAR/TOTAL" (a status query). Answers 308 with the Range received until TOTAL arrives.
     */
    private static void continueUpload(HttpExchange ex, String uploadId) throws IOException {
        Upload upload = uploads.get(uploadId);
        if (upload == null) {
            error(ex, 404, "Upload session not found", "notFound", "global");
            return;
        }
        byte[] body = body(ex);
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        long total = body.length;
        synchronized (upload) {
            if (range == null) {
                upload.bytes.reset();
                upload.bytes.write(body);
            } else {
                String[] r = range.replace("bytes", "").trim().split("/");
                total = r[1].equals("*") ? -1 : Long.parseLong(r[1]);
                if (!r[0].equals("*")) {
                    long first = Long.parseLong(r[0].split("-")[0]);
                    if (first > upload.bytes.size()) {
                        throw new IllegalArgumentException("gap before byte " + first);
                    }
                    byte[] kept = Arrays.copyOf(upload.bytes.toByteArray(), (int) first);
                    upload.bytes.reset();
                    upload.bytes.write(kept);
                    upload.bytes.write(body);
                }
            }
            if (total >= 0 && upload.bytes.size() == total) {
                uploads.remove(uploadId);
                finish(ex, upload);
                return;
            }
            if (upload.bytes.size() > 0) {
                ex.getResponseHeaders().set("Range", "bytes=0-" + (upload.bytes.size() - 1));
            }
            send(ex, 308, null, new byte[0]);
        }
    }

    /** Stores the bytes under a fresh id and answers the video resource with the parts asked. */
    private static void finish(HttpExchange ex, Upload upload) throws IOException {
        String videoId = randomId(11);
        File file = uploadedVideo(videoId);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), upload.bytes.toByteArray());
        uploaded.put(videoId, true);
        JsonObject video = new JsonObject();
        video.addProperty("kind", "youtube#video");
        video.addProperty("id", videoId);
        for (String part : upload.part.split(",")) {
            JsonElement sent = upload.metadata.get(part.trim());
            if (sent != null) {
                video.add(part.trim(), sent);
            }
        }
        JsonObject snippet = video.getAsJsonObject("snippet");
        if (snippet != null) {
            snippet.add("channelId", channelOf(upload.email).get("channelId"));
        }
        JsonObject status = video.getAsJsonObject("status");
        if (status != null) {
            // The video counts as uploaded at once and no processing ever follows. On YouTube,
            // uploadStatus later moves on to processed.
            status.addProperty("uploadStatus", "uploaded");
        }
        json(ex, 200, video);
    }

    /**
     * The account behind "Authorization: Bearer token-EMAIL", or null after answering 401:
     * authError for a missing or malformed token, youtubeSignupRequired for an account whose email
     * is not in channels.json. The latter is sent as 403: the JDK's HttpURLConnection, which the
     * client uses on the JVM, drops the body of a 401 answer to a streamed request.
     */
    private static String signedInEmail(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // The email after token- is taken as the account without any check of the token itself.
        // Real Bearer tokens are OAuth access tokens that Google verifies.
        if (auth == null || !auth.startsWith("Bearer token-") || auth.length() == 13) {
            error(ex, 401, "Invalid Credentials", "authError", "global");
            return null;
        }
        String email = auth.substring(13).trim();
        if (channelOf(email) == null) {
            error(ex, 403, "Unauthorized", "youtubeSignupRequired", "youtube.header");
            return null;
        }
        return email;
    }

    private static JsonObject channelOf(String email) {
        for (JsonElement e : channels) {
            if (e.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The request body, un-gzipped if sent with Content-Encoding: gzip (the client library does). */
    private static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return in.readAllBytes();
    }

    private static JsonObject metadata(byte[] json) {
        String text = new String(json, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    /** Bodies of the parts of a multipart/related request, in order. */
    private static List<byte[]> multipart(byte[] body, String contentType) {
        String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<byte[]> parts = new ArrayList<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int next = indexOf(body, delimiter, start);
            if (next < 0 || body[start] == '-') {
                break;
            }
            int content = indexOf(body, blankLine, start) + blankLine.length;
            parts.add(Arrays.copyOfRange(body, content, next - 2));
            at = next;
        }
        if (parts.size() < 2) {
            throw new IllegalArgumentException("multipart upload needs metadata and media parts");
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * Query parameters, URL-decoded. A repeated "part" (the client library sends part=snippet&part=
     * status) is joined with commas; of another repeated name the first value wins.
     */
    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq),
                        StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1),
                        StandardCharsets.UTF_8);
                params.merge(name, value, (a, b) -> name.equals("part") ? a + "," + b : a);
            }
        }
        return params;
    }

    private static String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null ? host : "127.0.0.1:" + port;
    }

    private static String randomId(int length) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < length; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    /** Google's JSON error body, e.g. reason youtubeSignupRequired in domain youtube.header. */
    private static void error(HttpExchange ex, int code, String message, String reason,
                              String domain) throws IOException {
        JsonObject detail = new JsonObject();
        detail.addProperty("domain", domain);
        detail.addProperty("reason", reason);
        detail.addProperty("message", message);
        if (code == 401) {
            detail.addProperty("location", "Authorization");
            detail.addProperty("locationType", "header");
        }
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.add("errors", errors);
        JsonObject body = new JsonObject();
        body.add("error", error);
        json(ex, code, body);
    }

    private static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=UTF-8",
                GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body)
            throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
