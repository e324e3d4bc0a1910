// Stand-in for the app's backend API (Config.IP): a small working server on 127.0.0.1, run in-process
// by the tests and the start command. State lives in memory, seeded from the JSON files in
// stubs/server/data (files under data/files are served at /files/name; "{host}" in a reply becomes
// this server's address); each *Api class registers the endpoints of one area and does their work.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {
    /** One endpoint: the request body as JSON (empty object when there is none) in, the reply out. */
    public interface Endpoint {
        JsonObject handle(Request request) throws Exception;
    }

    /** A request as an endpoint sees it. */
    public static class Request {
        public final JsonObject body;
        public final byte[] raw;
        public final String query;

        Request(JsonObject body, byte[] raw, String query) {
            this.body = body;
            this.raw = raw;
            this.query = query;
        }

        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public int num(String key) {
            String s = str(key);
            try {
                return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** Thrown by an endpoint to answer at once, e.g. for a token that is no longer valid. */
    public static class Reply extends RuntimeException {
        final JsonObject reply;

        public Reply(JsonObject reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    public static final Gson GSON = new Gson();
    public static final String DATA_DIR = System.getProperty("musicapp.data", "stubs/server/data");

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JsonObject> db = new HashMap<>();
    private final AtomicInteger busy = new AtomicInteger();
    private HttpServer http;
    private int port;

    public StubServer() {
        reset();
    }

    /** Every area's endpoints, with their state seeded anew from the data files. */
    public final synchronized void reset() {
        endpoints.clear();
        files.clear();
        db.clear();
        File[] seeded = new File(DATA_DIR, "files").listFiles();
        for (File f : seeded == null ? new File[0] : seeded) {
            try {
                files.put(f.getName(), Files.readAllBytes(f.toPath()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        SettingsApi.register(this);
        LoginApi.register(this);
        UserApi.register(this);
        CourseApi.register(this);
        TopicApi.register(this);
        OrderApi.register(this);
        VideoApi.register(this);
        CollectionApi.register(this);
    }

    /** The live state seeded from data/name.json. */
    public synchronized JsonObject db(String name) {
        return db.computeIfAbsent(name, StubServer::data);
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** A file served under /files/name (downloads, uploads). */
    public String putFile(String name, byte[] data) {
        files.put(name, data);
        return host() + "/files/" + name;
    }

    public byte[] file(String name) {
        return files.get(name);
    }

    /** Logs the account in as its login endpoints do and returns the new session's token. */
    public synchronized String signIn(int uid) {
        return LoginApi.login(this, LoginApi.byField(this, "id", String.valueOf(uid)), "")
                .getAsJsonObject("data").get("token").getAsString();
    }

    /** Starts on the given port (0: a free one) and returns the host, e.g. http://127.0.0.1:40123. */
    public synchronized String start(int wanted) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wanted), 0);
        http.createContext("/", this::serve);
        http.start();
        port = http.getAddress().getPort();
        return host();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public boolean running() {
        return http != null;
    }

    public String host() {
        return "http://127.0.0.1:" + port;
    }

    /** Requests being answered now. */
    public int busy() {
        return busy.get();
    }

    private void serve(HttpExchange exchange) throws IOException {
        busy.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/files/")) {
                path = path.substring(4);
            }
            byte[] raw = readAll(exchange.getRequestBody());
            byte[] out;
            int status = 200;
            String type = "application/json; charset=utf-8";
            if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                out = files.get(path.substring(7));
                type = "application/octet-stream";
            } else {
                Endpoint endpoint;
                synchronized (this) {
                    endpoint = endpoints.get(path.startsWith("/api/") ? path.substring(4) : path);
                }
                JsonObject reply;
                if (endpoint == null) {
                    status = 404;
                    reply = answer(404, "no such endpoint: " + path);
                } else {
                    JsonObject body = new JsonObject();
                    String text = new String(raw, StandardCharsets.UTF_8).trim();
                    if (text.startsWith("{")) {
                        body = JsonParser.parseString(text).getAsJsonObject();
                    }
                    try {
                        synchronized (this) {
                            reply = endpoint.handle(new Request(body, raw, exchange.getRequestURI().getQuery()));
                        }
                    } catch (Reply r) {
                        reply = r.reply;
                    } catch (Exception e) {
                        status = 500;
                        reply = answer(500, String.valueOf(e));
                    }
                }
                out = GSON.toJson(reply).replace("{host}", host()).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } finally {
            busy.decrementAndGet();
        }
    }

    // ---- helpers for the *Api classes ----

    /**
     * The account whose session the request's token opens. A token that a newer login of the same
     * account ended answers code 210; a missing or unknown one answers as the app expects.
     */
    public JsonObject user(Request request) {
        String token = request.str("token");
        if (token.isEmpty()) {
            throw new Reply(answer(400, "缺少参数token"));
        }
        JsonObject session = db("users").getAsJsonObject("sessions").getAsJsonObject(token);
        if (session == null) {
            throw new Reply(answer(401, "token验证失败"));
        }
        if (!session.get("active").getAsBoolean()) {
            throw new Reply(answer(210, "您的账号在其他地方登陆"));
        }
        return LoginApi.byField(this, "id", session.get("uid").getAsString());
    }

    private static JsonObject data(String name) {
        try {
            byte[] bytes = Files.readAllBytes(new File(DATA_DIR, name + ".json").toPath());
            return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data file " + name, e);
        }
    }

    public static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("msg", "成功");
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    /** A reply with a code and a message (no data). */
    public static JsonObject answer(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("system_msg", msg);
        return o;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
