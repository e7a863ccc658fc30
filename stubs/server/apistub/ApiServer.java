/*
 * Answers the Instagram v1 calls that the app makes, using an in-memory copy of the data file, so
 * tests can change who follows whom and watch the app react. serve parses the query and form
 * parameters, and answer routes by method and path under the same lock as the methods that tests
 * call. Errors come back as a meta object carrying the HTTP status.
 */
package apistub;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

/**
 * Stand-in for the Instagram API v1 (https://api.instagram.com/v1/...), which cannot be reached here.
 * It serves HTTPS on 127.0.0.1:443 in the test JVM; the hosts file stubs/hosts points api.instagram.com
 * at it. Its users, follow edges and media come from stubs/api-data.json and are held in memory; every
 * answer is computed from that data, and POST relationship changes the follow edges until reset().
 * It also answers the sign-in call (/oauth/authorize) and serves solid-colour PNGs under /pictures/.
 */
public class ApiServer {

    private static final String DATA_FILE = "stubs/api-data.json";
    private static final String KEYSTORE = "target/stub-keystore.p12";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String BASE_URL = "https://api.instagram.com";
    private static final int PAGE_SIZE = 20;
    private static final int PICTURE_SIZE = 64;

    private static ApiServer instance;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<JsonObject> accounts = new ArrayList<JsonObject>();
    private final Map<String, JsonObject> people = new LinkedHashMap<String, JsonObject>();
    private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
    private final List<JsonObject> media = new ArrayList<JsonObject>();

    /** An error answer: HTTP status plus Instagram's meta error_type and error_message. */
    private static class ApiError extends Exception {
        final int code;
        final String type;

        ApiError(int code, String type, String message) {
            super(message);
            this.code = code;
            this.type = type;
        }
    }

    /** Starts the server once per JVM; later calls return the running instance. */
    public static synchronized ApiServer start() {
        if (instance == null) {
            try {
                instance = new ApiServer();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot start the Instagram API stand-in", e);
            }
        }
        return instance;
    }

    private ApiServer() throws Exception {
        reset();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
        server.start();
    }

    /** Reloads the data file, dropping every change made since. */
    public synchronized void reset() {
        JsonObject root;
        try (Reader reader = new InputStreamReader(new FileInputStream(DATA_FILE), StandardCharsets.UTF_8)) {
            root = new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + DATA_FILE, e);
        }
        accounts.clear();
        people.clear();
        follows.clear();
        media.clear();
        for (JsonElement e : root.getAsJsonArray("accounts")) {
            accounts.add(e.getAsJsonObject());
            people.put(text(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("users")) {
            people.put(text(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("follows").entrySet()) {
            for (JsonElement to : e.getValue().getAsJsonArray()) {
                follow(e.getKey(), to.getAsString());
            }
        }
        for (JsonElement e : root.getAsJsonArray("media")) {
            media.add(e.getAsJsonObject());
        }
    }

    /** The access token of the signed-in account (the data file's first account). */
    public synchronized String token() {
        return text(accounts.get(0), "access_token");
    }

    /** The id of the signed-in account (the data file's first account). */
    public synchronized String selfId() {
        return text(accounts.get(0), "id");
    }

    public synchronized void follow(String fromId, String toId) {
        follows.computeIfAbsent(fromId, key -> new LinkedHashSet<String>()).add(toId);
    }

    public synchronized void unfollow(String fromId, String toId) {
        Set<String> set = follows.get(fromId);
        if (set != null) {
            set.remove(toId);
        }
    }

    /** The id of the user or account with this username, or null. */
    public synchronized String userIdByName(String username) {
        for (JsonObject person : people.values()) {
            if (text(person, "username").equals(username)) {
                return text(person, "id");
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            if (path.startsWith("/pictures/") && path.endsWith(".png")) {
                type = "image/png";
                body = picture(path.substring("/pictures/".length(), path.length() - ".png".length()));
            } else {
                body = gson.toJson(answer(exchange.getRequestMethod(), path, params)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.code;
            body = gson.toJson(meta(e.code, e.type, e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            body = gson.toJson(meta(500, "APIError", e.toString())).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JsonObject answer(String method, String path, Map<String, String> params) throws Exception {
        // Returns the first account's token as JSON to any caller, with no login page and no check
        // of client_id. Instagram's authorize endpoint instead shows a sign-in page and hands the
        // token back through a redirect.
        if (path.equals("/oauth/authorize") || path.equals("/oauth/authorize/")) {
            JsonObject result = new JsonObject();
            result.addProperty("access_token", token());
            return result;
        }
        if (!path.startsWith("/v1/")) {
            throw new ApiError(404, "NotFound", "No such endpoint: " + path);
        }
        String token = params.get("access_token");
        String me = null;
        for (JsonObject account : accounts) {
            if (text(account, "access_token").equals(token)) {
                me = text(account, "id");
            }
        }
        if (me == null) {
            throw new ApiError(400, "OAuthAccessTokenException", "The access_token provided is invalid.");
        }
        String route = path.substring("/v1/".length());
        if (route.endsWith("/")) {
            route = route.substring(0, route.length() - 1);
        }
        String[] parts = route.split("/");
        boolean get = "GET".equals(method);
        if (get && route.equals("users/search")) {
            return ok(search(params.get("q")));
        }
        if (parts.length >= 2 && parts[0].equals("users")) {
            String id = parts[1].equals("self") ? me : parts[1];
            JsonObject user = person(id);
            String rest = route.substring(("users/" + parts[1]).length());
            if (get && rest.equals("")) {
                return ok(details(user));
            } else if (get && (rest.equals("/follows") || rest.equals("/followed-by"))) {
                List<String> ids = rest.equals("/follows") ? followsOf(id) : followersOf(id);
                String next = BASE_URL + "/v1/users/" + parts[1] + rest + "?access_token=" + URLEncoder.encode(token, "UTF-8") + "&cursor=";
                return page(ids, params.get("cursor"), next);
            } else if (rest.equals("/relationship") && (get || "POST".equals(method))) {
                if (!get && "follow".equals(params.get("action"))) {
                    follow(me, id);
                } else if (!get && "unfollow".equals(params.get("action"))) {
                    unfollow(me, id);
                } else if (!get) {
                    throw new ApiError(400, "APIInvalidParametersError", "action must be follow or unfollow");
                }
                JsonObject data = new JsonObject();
                data.addProperty("outgoing_status", followsOf(me).contains(id) ? "follows" : "none");
                data.addProperty("incoming_status", followsOf(id).contains(me) ? "followed_by" : "none");
                return ok(data);
            } else if (get && rest.equals("/media/recent")) {
                return ok(recentMedia(id, me, params.get("count")));
            }
        }
        if (get && parts.length == 3 && parts[0].equals("media") && parts[2].equals("likes")) {
            JsonArray data = new JsonArray();
            for (JsonElement liker : findMedia(parts[1]).getAsJsonArray("likes")) {
                data.add(brief(person(liker.getAsString())));
            }
            return ok(data);
        } else if (get && parts.length == 3 && parts[0].equals("media") && parts[2].equals("comments")) {
            JsonArray data = new JsonArray();
            for (JsonElement e : findMedia(parts[1]).getAsJsonArray("comments")) {
                JsonObject comment = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("id", text(comment, "id"));
                item.addProperty("text", text(comment, "text"));
                item.addProperty("created_time", text(comment, "created_time"));
                item.add("from", brief(person(text(comment, "from"))));
                data.add(item);
            }
            return ok(data);
        }
        throw new ApiError(404, "NotFound", "No such endpoint: " + path);
    }

    private JsonArray search(String query) {
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
        JsonArray data = new JsonArray();
        for (JsonObject person : people.values()) {
            if (text(person, "username").toLowerCase(Locale.ROOT).contains(q)
                    || text(person, "full_name").toLowerCase(Locale.ROOT).contains(q)) {
                data.add(brief(person));
            }
        }
        return data;
    }

    private JsonObject details(JsonObject user) {
        String id = text(user, "id");
        JsonObject data = brief(user);
        data.addProperty("bio", text(user, "bio"));
        data.addProperty("website", text(user, "website"));
        JsonObject counts = new JsonObject();
        counts.addProperty("media", mediaOf(id).size());
        counts.addProperty("follows", followsOf(id).size());
        counts.addProperty("followed_by", followersOf(id).size());
        data.add("counts", counts);
        return data;
    }

    private JsonObject page(List<String> ids, String cursor, String nextUrl) {
        int from = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        int to = Math.min(ids.size(), from + PAGE_SIZE);
        JsonArray data = new JsonArray();
        for (int i = from; i < to; i++) {
            data.add(brief(people.get(ids.get(i))));
        }
        JsonObject pagination = new JsonObject();
        if (to < ids.size()) {
            pagination.addProperty("next_url", nextUrl + to);
            pagination.addProperty("next_cursor", String.valueOf(to));
        }
        JsonObject result = ok(data);
        result.add("pagination", pagination);
        return result;
    }

    private JsonArray recentMedia(String ownerId, String me, String count) {
        List<JsonObject> list = mediaOf(ownerId);
        Collections.sort(list, (a, b) -> Long.compare(b.get("created_time").getAsLong(), a.get("created_time").getAsLong()));
        int limit = count == null || count.isEmpty() ? list.size() : Math.min(list.size(), Integer.parseInt(count));
        JsonArray data = new JsonArray();
        for (JsonObject m : list.subList(0, limit)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", text(m, "id"));
            item.addProperty("created_time", text(m, "created_time"));
            item.addProperty("user_has_liked", m.getAsJsonArray("likes").contains(new JsonPrimitive(me)));
            item.add("likes", countOf(m.getAsJsonArray("likes").size()));
            item.add("comments", countOf(m.getAsJsonArray("comments").size()));
            JsonObject standard = new JsonObject();
            standard.addProperty("url", text(m, "image"));
            standard.addProperty("width", PICTURE_SIZE);
            standard.addProperty("height", PICTURE_SIZE);
            JsonObject images = new JsonObject();
            images.add("standard_resolution", standard);
            item.add("images", images);
            item.addProperty("filter", text(m, "filter"));
            item.add("tags", m.getAsJsonArray("tags"));
            item.add("user", brief(people.get(ownerId)));
            data.add(item);
        }
        return data;
    }

    private List<String> followsOf(String id) {
        List<String> ids = new ArrayList<String>();
        Set<String> set = follows.get(id);
        if (set != null) {
            for (String to : set) {
                if (people.containsKey(to)) {
                    ids.add(to);
                }
            }
        }
        return ids;
    }

    private List<String> followersOf(String id) {
        List<String> ids = new ArrayList<String>();
        for (String from : people.keySet()) {
            Set<String> set = follows.get(from);
            if (set != null && set.contains(id)) {
                ids.add(from);
            }
        }
        return ids;
    }

    private List<JsonObject> mediaOf(String ownerId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject m : media) {
            if (text(m, "owner").equals(ownerId)) {
                list.add(m);
            }
        }
        return list;
    }

    private JsonObject findMedia(String id) throws ApiError {
        for (JsonObject m : media) {
            if (text(m, "id").equals(id)) {
                return m;
            }
        }
        throw new ApiError(400, "APINotFoundError", "invalid media id");
    }

    private JsonObject person(String id) throws ApiError {
        JsonObject user = people.get(id);
        if (user == null) {
            throw new ApiError(400, "APINotFoundError", "this user does not exist");
        }
        return user;
    }

    private static JsonObject brief(JsonObject user) {
        JsonObject data = new JsonObject();
        data.addProperty("id", text(user, "id"));
        data.addProperty("username", text(user, "username"));
        data.addProperty("full_name", text(user, "full_name"));
        data.addProperty("profile_picture", text(user, "profile_picture"));
        return data;
    }

    private static JsonObject countOf(int count) {
        JsonObject data = new JsonObject();
        data.addProperty("count", count);
        return data;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject result = meta(200, null, null);
        result.add("data", data);
        return result;
    }

    private static JsonObject meta(int code, String errorType, String errorMessage) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        if (errorType != null) {
            meta.addProperty("error_type", errorType);
            meta.addProperty("error_message", errorMessage);
        }
        JsonObject result = new JsonObject();
        result.add("meta", meta);
        return result;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static byte[] picture(String name) throws IOException {
        int rgb = name.hashCode() & 0xFFFFFF;
        BufferedImage image = new BufferedImage(PICTURE_SIZE, PICTURE_SIZE, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < PICTURE_SIZE; y++) {
            for (int x = 0; x < PICTURE_SIZE; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return values;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
