/*
 * Stand-in for the app's backend API, which can't be had here. It serves GET /v1/channels and
 * GET /v1/programs as the app's ApiService declares them, from the catalog file stubs/catalog.json,
 * and computes each answer from the query parameters. A request without the API key header is
 * refused with 401.
 *
 * Run: mvn -B -ntp -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubapi.StubApiServer
 */
package stubapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public final class StubApiServer implements AutoCloseable {
    public static final String API_KEY_HEADER = "x-api-key";

    private final HttpServer server;
    private final JsonObject catalog;
    private final String apiKey;
    /** Program times in the catalog are minutes relative to this instant. */
    private final Instant epoch = Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS);

    public StubApiServer(int port, Path catalogFile, String apiKey) throws IOException {
        try (Reader reader = Files.newBufferedReader(catalogFile)) {
            this.catalog = JsonParser.parseReader(reader).getAsJsonObject();
        }
        this.apiKey = apiKey;
        this.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/v1/channels", ex -> handle(ex, this::channels));
        server.createContext("/v1/programs", ex -> handle(ex, this::programs));
        // Each exchange on a thread of its own, so one that a client drops blocks no other.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts on a free port with the catalog and the API key that ship with the project. */
    public static StubApiServer start() throws IOException {
        return new StubApiServer(0, Path.of("stubs/catalog.json"), appApiKey());
    }

    public static String appApiKey() throws IOException {
        java.util.Properties settings = new java.util.Properties();
        try (Reader reader = Files.newBufferedReader(Path.of("src/main/resources/api.properties"))) {
            settings.load(reader);
        }
        return settings.getProperty("api_key");
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubApiServer server = new StubApiServer(8080, Path.of("stubs/catalog.json"), appApiKey());
        System.out.println("Stand-in API on " + server.baseUrl());
    }

    private interface Handler {
        JsonElement answer(Map<String, String> query);
    }

    private void handle(HttpExchange ex, Handler handler) throws IOException {
        int status = 200;
        String body;
        if (!"GET".equals(ex.getRequestMethod())) {
            status = 405;
            body = "{\"error\":\"method not allowed\"}";
        } else if (!apiKey.equals(ex.getRequestHeaders().getFirst(API_KEY_HEADER))) {
            status = 401;
            body = "{\"error\":\"missing or wrong API key\"}";
        } else {
            body = new Gson().toJson(handler.answer(query(ex.getRequestURI().getRawQuery())));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private JsonElement channels(Map<String, String> q) {
        JsonArray out = new JsonArray();
        int limit = intParam(q, "limit", Integer.MAX_VALUE);
        for (JsonElement e : catalog.getAsJsonArray("channels")) {
            JsonObject ch = e.getAsJsonObject();
            if (out.size() >= limit) break;
            if (!matches(q, "id", v -> v.equals(ch.get("id").getAsString()))) continue;
            if (!matches(q, "name", v -> v.equalsIgnoreCase(string(ch, "name")))) continue;
            if (!matches(q, "is_active", v -> Boolean.parseBoolean(v) == bool(ch, "is_active"))) continue;
            if (!matches(q, "platform", v -> hasPlatform(ch, v))) continue;
            out.add(ch);
        }
        return out;
    }

    private JsonElement programs(Map<String, String> q) {
        Instant now = Instant.now();
        JsonArray all = new JsonArray();
        for (JsonElement e : catalog.getAsJsonArray("programs")) {
            JsonObject p = program(e.getAsJsonObject(), now);
            Instant start = Instant.parse(p.get("start_timestamp").getAsString());
            if (!matches(q, "id", v -> v.equals(p.get("id").getAsString()))) continue;
            if (!matches(q, "is_live", v -> flag(v) == p.get("is_airing").getAsBoolean())) continue;
            if (!matches(q, "is_airing", v -> flag(v) == p.get("is_airing").getAsBoolean())) continue;
            if (!matches(q, "is_upcoming", v -> flag(v) == start.isAfter(now))) continue;
            if (!matches(q, "until", v -> !start.isAfter(now.plus(Duration.ofHours(Long.parseLong(v)))))) continue;
            if (!matches(q, "broadcast_type", v -> v.equals(string(p, "broadcast_type")))) continue;
            if (!matches(q, "status", v -> v.equals(string(p, "status")))) continue;
            if (!matches(q, "platform", v -> hasPlatform(p, v))) continue;
            all.add(p);
        }
        int perPage = intParam(q, "per_page", 20);
        int page = intParam(q, "page", 1);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
            items.add(all.get(i));
        }
        JsonObject out = new JsonObject();
        out.add("items", items);
        if (page * perPage < all.size()) out.addProperty("nextPage", String.valueOf(page + 1));
        return out;
    }

    /** The catalog gives start and length in minutes from the server's start; the answer gives times. */
    private JsonObject program(JsonObject entry, Instant now) {
        JsonObject p = entry.deepCopy();
        Instant start = epoch.plus(Duration.ofMinutes(p.remove("start_in_minutes").getAsLong()));
        Instant end = start.plus(Duration.ofMinutes(p.remove("duration_minutes").getAsLong()));
        boolean airing = !now.isBefore(start) && now.isBefore(end);
        p.addProperty("start_timestamp", start.toString());
        p.addProperty("end_timestamp", end.toString());
        p.addProperty("is_airing", airing);
        p.addProperty("status", airing ? "live" : start.isAfter(now) ? "upcoming" : "ended");
        return p;
    }

    private static boolean matches(Map<String, String> q, String key, Predicate<String> test) {
        String v = q.get(key);
        return v == null || test.test(v);
    }

    private static boolean flag(String v) {
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    private static int intParam(Map<String, String> q, String key, int fallback) {
        String v = q.get(key);
        return v == null ? fallback : Integer.parseInt(v);
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static boolean hasPlatform(JsonObject o, String platform) {
        JsonElement playback = o.get("playback");
        if (playback == null || !playback.isJsonObject()) return false;
        JsonElement platforms = playback.getAsJsonObject().get("platforms");
        return platforms != null && platforms.isJsonObject() && platforms.getAsJsonObject().has(platform);
    }
}
