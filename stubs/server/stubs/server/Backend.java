// Stand-in for the enterprise backend (server config, sign-in, user directory, message link): a small in-process server for tests and the start command.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves every service the app locates through {@code GET <configUrl>/server/configs} on one local
 * HTTP port, each under its own path prefix (/sso, /uam, /uamapi, ...), and the message link on
 * a local TCP port. Users, organisations, groups, enterprises and sign-in clients come from
 * backend.json; whatever a request changes is kept in memory until {@link #stop()}.
 * Usage: {@code Backend b = new Backend().start();} then point the app's config URL at
 * {@link #configUrl()}.
 */
public class Backend {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String HOST = "127.0.0.1";
    /** Services named in the config answer, as field name and path prefix. */
    static final String[][] SERVICES = {
            {"ssoUri", "sso"}, {"uamUri", "uam"}, {"uamApiUri", "uamapi"}, {"blogUri", "blog"},
            {"storeUri", "store"}, {"toDoUri", "todo"}, {"locationUri", "location"}, {"appApiUri", "appapi"},
            {"diskUri", "disk"}, {"specialUri", "special"}, {"chattingUri", "chatting"}, {"configUri", "config"},
            {"homepageUri", "homepage"}, {"comwidgetsUri", "comwidgets"}, {"instrumentUri", "instrument"},
            {"indexUri", "index"}, {"rtcUri", "rtc"}, {"logsUri", "logs"},
            {"androidCheckUri", "check"}, {"androidDownloadUri", "download"}};

    /** Seconds an access token lives; a test may shorten it to make the app refresh. */
    public int tokenSeconds = 7200;

    final JsonObject data;
    final Sso sso = new Sso(this);
    final Link link = new Link(this);
    public final Mail mail = new Mail(this);
    public final Account account = new Account(this);
    public final Disk disk = new Disk(this);
    public final Apps apps = new Apps(this);
    public final Settings settings = new Settings(this);
    public final Contact contact = new Contact(this);
    public final Blog blog = new Blog(this);
    /** The favourites' keeper, among its jobs (a favourited blog is one of them); made in the constructor, as it reads the data. */
    Work work;
    final Media media = new Media(this);
    final Uam uam = new Uam(this);
    final List<Object[]> routes = new ArrayList<>();
    HttpServer http;

    /** Loads backend.json from the classpath, or else from its folder under the project root (the working directory). */
    public Backend() throws IOException {
        this(readData());
    }

    public Backend(Path dataFile) throws IOException {
        this(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
    }

    Backend(String json) {
        data = JsonParser.parseString(json).getAsJsonObject();
        sso.routes();
        account.routes();
        contact.routes();
        new Extras(this).routes();
        (work = new Work(this)).routes();
        new Chat(this).routes();
        apps.routes();
        blog.routes();
        new Project(this).routes();
        settings.routes();
        uam.routes();
        new BaseData(this).routes();
        media.routes();
        mail.routes();
        disk.routes();
        new Face(this).routes();
    }

    static String readData() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("backend.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return new String(Files.readAllBytes(Paths.get("stubs/server/stubs/server/backend.json")), StandardCharsets.UTF_8);
    }

    /** Opens the HTTP and TCP ports (free local ports) and returns this. */
    public Backend start() throws IOException {
        return start(0);
    }

    /** The same, with the HTTP port given (where it is taken, a free one). */
    public Backend start(int port) throws IOException {
        try {
            http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        } catch (java.net.BindException e) {
            http = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
        }
        http.createContext("/", this::dispatch);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        link.start();
        mail.start();
        disk.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
        link.stop();
        mail.stop();
        disk.stop();
    }

    /** The root URL; the app appends server/configs to it (it is the app's server config URL). */
    public String configUrl() {
        return "http://" + HOST + ":" + http.getAddress().getPort();
    }

    /** Base URL of one service, e.g. url("sso"). */
    public String url(String prefix) {
        return configUrl() + "/" + prefix;
    }

    public int tcpPort() {
        return link.port();
    }

    /** The config answer: every service points at this server, the link at host:port. */
    JsonObject serverConfig() {
        JsonObject config = new JsonObject();
        for (String[] service : SERVICES) config.addProperty(service[0], url(service[1]));
        config.addProperty("embTcpUri", HOST + ":" + tcpPort());
        return config;
    }

    // ---- directory (backend.json) ----

    JsonArray list(String kind) {
        return data.getAsJsonArray(kind);
    }

    JsonObject find(String kind, String field, String value) {
        if (value == null) return null;
        for (JsonElement e : list(kind)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && value.equalsIgnoreCase(v.getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject user(String userId) {
        return find("users", "userId", userId);
    }

    /** A user as the directory shows it: the data file's record without its password. */
    JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    // ---- envelopes ----

    /** {"s":1|0,"m":message,"r":payload}, as DataResult reads it. */
    static JsonObject dataResult(boolean s, String m, Object r) {
        JsonObject o = new JsonObject();
        o.addProperty("s", s ? 1 : 0);
        o.addProperty("m", m);
        o.add("r", GSON.toJsonTree(r));
        return o;
    }

    /** {"code":200,"message":"","data":payload}, as DataResult2 reads it. */
    static JsonObject dataResult2(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("message", "");
        o.add("data", GSON.toJsonTree(data));
        return o;
    }

    /** An OData function answer {"d":{"fn":value}}. */
    static JsonObject odata(String function, Object value) {
        JsonObject d = new JsonObject();
        d.add(function, GSON.toJsonTree(value));
        JsonObject o = new JsonObject();
        o.add("d", d);
        return o;
    }

    /** An OData query answer {"d":{"__count":count,"results":results}}. */
    static Reply odataList(int count, JsonArray results) {
        JsonObject d = new JsonObject();
        d.addProperty("__count", count);
        d.add("results", results);
        JsonObject o = new JsonObject();
        o.add("d", d);
        return Reply.json(o);
    }

    /** Hands the call to the next route of its method and path after the given one (another service's calls there). */
    Reply next(Call call, Route after) throws Exception {
        boolean seen = false;
        for (Object[] route : routes) {
            if (seen && route[0].equals(call.exchange.getRequestMethod())
                    && ((Pattern) route[1]).matcher(call.exchange.getRequestURI().getPath()).matches())
                return ((Route) route[2]).handle(call);
            seen |= route[2] == after;
        }
        return Reply.json(404, error("not_found", call.exchange.getRequestURI().getPath() + " " + call.param("q")));
    }

    static JsonObject error(String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return o;
    }

    // ---- HTTP plumbing ----

    interface Route {
        Reply handle(Call call) throws Exception;
    }

    /** Registers a route; the path is a regular expression whose groups are path parameters. */
    void on(String method, String path, Route route) {
        routes.add(new Object[]{method, Pattern.compile(path), route});
    }

    static class Reply {
        final int status;
        final String body;
        final String type;
        byte[] data;
        final Map<String, String> headers = new HashMap<>();

        Reply(int status, String body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        static Reply json(int status, Object body) {
            return new Reply(status, GSON.toJson(body), "application/json; charset=utf-8");
        }

        static Reply json(Object body) {
            return json(200, body);
        }

        /** OpenID key-value form: one key:value a line. */
        static Reply keyValues(int status, String... keyValues) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i + 1 < keyValues.length; i += 2)
                if (keyValues[i + 1] != null) sb.append(keyValues[i]).append(':').append(keyValues[i + 1]).append('\n');
            return new Reply(status, sb.toString(), "text/plain; charset=utf-8");
        }
    }

    /** Thrown by a route to answer at once, e.g. 401 for a missing or expired token. */
    static class Refused extends Exception {
        final Reply reply;

        Refused(Reply reply) {
            this.reply = reply;
        }
    }

    static class Call {
        final HttpExchange exchange;
        final Matcher path;
        final Map<String, String> params = new HashMap<>();
        JsonObject json;
        byte[] raw;

        Call(HttpExchange exchange, Matcher path, String body) {
            this.exchange = exchange;
            this.path = path;
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/") || type.startsWith("application/octet-stream")) return;
            if (!body.trim().startsWith("{")) parseForm(body);
            else try {
                json = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException notJson) {
                // a file's bytes (a part upload) that only look like JSON
            }
        }

        void parseForm(String form) {
            if (form == null) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty()) continue;
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                params.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        /** A query, form or JSON body parameter; null when absent or empty. */
        String param(String name) {
            String v = params.get(name);
            if (v == null && json != null && json.has(name) && !json.get(name).isJsonNull())
                v = json.get(name).getAsString();
            return v == null || v.isEmpty() ? null : v;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try (InputStream in = exchange.getRequestBody()) {
            byte[] raw = in.readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
            reply = Reply.json(404, error("not_found", exchange.getRequestMethod() + " " + path));
            for (Object[] route : routes) {
                Matcher m = ((Pattern) route[1]).matcher(path);
                if (route[0].equals(exchange.getRequestMethod()) && m.matches()) {
                    Call call = new Call(exchange, m, body);
                    call.raw = raw;
                    reply = ((Route) route[2]).handle(call);
                    break;
                }
            }
        } catch (Refused r) {
            reply = r.reply;
        } catch (Exception e) {
            reply = Reply.json(500, error("server_error", String.valueOf(e)));
        }
        byte[] bytes = reply.data != null ? reply.data : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        reply.headers.forEach(exchange.getResponseHeaders()::set);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
