// Stand-in for the app market and service hall services (appApiUri esapp*, escategory, v2/es/*, esfavorite/*; the UAM OData
// market.* queries and getEsServiceList/getMyEsFavorites/getEsCategoryList), the home page's handler and the web pages light apps and web views open.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import stubs.server.Backend.Call;
import stubs.server.Backend.Reply;

/**
 * The market's apps and categories and the hall's services and categories come from backend.json's
 * "appMarket" and "serviceHall". An app's package (a zip of its "pages", built on request) is
 * served at its downloadUrl, appapi/packages/&lt;code&gt;/&lt;versionNum&gt;, "{{server}}" in a page the stand-in's address
 * (a company's light app calls its server's routes); publishing a newer
 * version ({@link #publish}) makes the market offer the upgrade. The market recommends an app with its
 * "banner", a plain image of one colour served at appapi/banners/&lt;banner&gt;. Each user's favourite services
 * start from the data and follow esfavorite/add and cancel and the OData addEsFavorite and cancelEsFavorite. Web pages ("webPages") are served at
 * /web/&lt;name&gt;; a page marked "signIn" needs the SSO_SESSION cookie of a signed-in user and
 * answers 401 without it; "{{user}}" in a page becomes the user's name. The home page's news and each user's to-do
 * counts come from "homePage", the news' icons and attachments (the files their names say, kept beside backend.json,
 * or a page) served under /home/Upload/ (its image root) and their
 * preview pages at /home/Preview.aspx. The program's own release
 * ("programRelease") is described at /check and its package served at /download/link-&lt;version&gt;.apk;
 * {@link #releaseProgram} publishes a newer one and tells the users to check.
 */
public class Apps {
    final Backend backend;
    final Map<String, Set<String>> favorites = new ConcurrentHashMap<>();

    Apps(Backend backend) {
        this.backend = backend;
    }

    JsonObject market() {
        return backend.data.getAsJsonObject("appMarket");
    }

    JsonObject hall() {
        return backend.data.getAsJsonObject("serviceHall");
    }

    final Backend.Route queryRoute = this::query;

    static JsonObject find(JsonArray list, String field, String value) {
        if (value == null) return null;
        for (JsonElement e : list) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && value.equalsIgnoreCase(v.getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    void routes() {
        backend.on("GET", "/uam/odata/\\$query", queryRoute);
        backend.on("GET", "/uam/odata/(getEsServiceList|getMyEsFavorites|getEsCategoryList)", this::function);
        backend.on("GET", "/appapi/esapp", call -> {
            backend.sso.userId(call);
            return Reply.json(Backend.dataResult2(app("code", call.param("code"))));
        });
        backend.on("POST", "/appapi/esapp/check/2", this::check);
        backend.on("GET", "/appapi/esapp/preinstall", call -> {
            backend.sso.userId(call);
            JsonArray apps = new JsonArray();
            for (JsonElement e : market().getAsJsonArray("apps"))
                if (flag(e.getAsJsonObject(), "preinstall")) apps.add(view(e.getAsJsonObject()));
            return Reply.json(Backend.dataResult2(apps));
        });
        backend.on("GET", "/appapi/esapp/extendinfos", call -> Reply.json(Backend.dataResult2(new JsonArray())));
        backend.on("GET", "/appapi/packages/([^/]+)/(\\d+)", this::download);
        backend.on("GET", "/appapi/banners/(.+)", this::banner);
        backend.on("GET", "/appapi/escategory/with/escount", call -> {
            backend.sso.userId(call);
            return Reply.json(Backend.dataResult2(categories()));
        });
        backend.on("GET", "/appapi/v2/es/authorized", call -> {
            backend.sso.userId(call);
            return Reply.json(Backend.dataResult2(services(backend.sso.userId(call), false)));
        });
        backend.on("GET", "/appapi/v2/es/favorited", call -> Reply.json(Backend.dataResult2(services(backend.sso.userId(call), true))));
        backend.on("POST", "/appapi/esfavorite/(add|cancel)", this::favorite);
        backend.on("GET", "/appapi/v2/es/group/related", call -> Reply.json(Backend.dataResult2(new JsonArray())));
        backend.on("GET", "/web/(.+)", this::page);
        // the home page's handler (HOME_SERVER_URL + "Ashx/...")
        backend.on("POST", "/home/Ashx/MobileInterfaceHandler\\.ashx", this::home);
        // its files at the image root (HOME_SERVER_IMG_URL = url("home")) and the news' preview pages
        backend.on("GET", "/home(/Upload/.+)", this::upload);
        backend.on("GET", "/home/Preview\\.aspx", this::preview);
        upgradeRoutes();
    }

    /** The home page's calls: O0161 a column's news (ITop at most), P0166 the user's to-do counts; args is a JSON form field. */
    Reply home(Call call) {
        JsonObject args = com.google.gson.JsonParser.parseString(call.param("args")).getAsJsonObject();
        JsonObject home = backend.data.getAsJsonObject("homePage"), answer = new JsonObject();
        if ("O0161".equals(call.param("action"))) {
            JsonArray news = new JsonArray();
            for (JsonElement e : home.getAsJsonArray("news"))
                if (news.size() < args.get("ITop").getAsInt() && args.get("PublishColumnID").getAsString().equals(str(e.getAsJsonObject(), "publishColumnID"))) {
                    JsonObject item = e.getAsJsonObject().deepCopy();
                    if (item.has("previewUrl")) item.addProperty("previewUrl", backend.configUrl() + str(item, "previewUrl"));
                    news.add(item);
                }
            answer.add("result", news);
        } else if ("P0166".equals(call.param("action"))) {
            JsonObject tasks = home.getAsJsonObject("tasks").getAsJsonObject(str(args, "UserId"));
            answer.add("result", tasks == null ? new JsonObject() : tasks);
        } else {
            return Reply.json(404, Backend.error("not_found", call.param("action")));
        }
        answer.addProperty("success", true);
        return Reply.json(answer);
    }

    /** A file a news item names (its path with '/' or '\\' separators, from the image root): its icon, a PNG of one colour, or its attachment. */
    Reply upload(Call call) throws Exception {
        for (JsonElement e : backend.data.getAsJsonObject("homePage").getAsJsonArray("news")) {
            JsonObject item = e.getAsJsonObject();
            if (call.path.group(1).equals(rootPath(str(item, "icon")))) return picture(new Color(0xE8A33D));
            if (call.path.group(1).equals(rootPath(str(item, "attachURL")))) return attachment(item);
        }
        return Reply.json(404, Backend.error("not_found", call.path.group(1)));
    }

    /**
     * A news item's attachment, with the type its name says: a page (made from the news) where it is one, else the bytes
     * of the file of its name kept beside backend.json; 404 for a file not kept there.
     */
    static Reply attachment(JsonObject item) throws Exception {
        String name = rootPath(str(item, "attachURL")).replaceFirst(".*/", ""), type = URLConnection.guessContentTypeFromName(name);
        if ("text/html".equals(type)) return newsPage(item);
        Path file = Paths.get("stubs/server/stubs/server", name);
        if (!Files.isRegularFile(file)) return Reply.json(404, Backend.error("not_found", name));
        Reply reply = new Reply(200, "", type == null ? "application/octet-stream" : type);
        reply.data = Files.readAllBytes(file);
        return reply;
    }

    static String rootPath(String path) {
        return path == null ? null : path.replace('\\', '/').replaceFirst("^[~/]*", "/");
    }

    /** A news item's preview page (Preview.aspx?id=), for the signed-in user whose accessToken the app appends; 401 without it. */
    Reply preview(Call call) throws Exception {
        if (backend.sso.userOf(call.param("accessToken")) == null) return Reply.json(401, Backend.error("invalid_token", "accessToken"));
        JsonObject item = find(backend.data.getAsJsonObject("homePage").getAsJsonArray("news"), "id", call.param("id"));
        return item == null ? Reply.json(404, Backend.error("not_found", call.param("id"))) : newsPage(item);
    }

    static Reply newsPage(JsonObject item) {
        return new Reply(200, "<html><head><title>" + str(item, "title") + "</title></head><body><h1>" + str(item, "title")
                + "</h1><p>" + str(item, "content") + "</p></body></html>", "text/html; charset=utf-8");
    }

    // ---- app market ----

    static boolean flag(JsonObject o, String name) {
        return o.has(name) && o.get(name).getAsBoolean();
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    /** An app as the app reads it: without its pages, with the url of its package. */
    JsonObject view(JsonObject app) {
        JsonObject copy = app.deepCopy();
        copy.remove("pages");
        copy.remove("preinstall");
        copy.addProperty("downloadUrl", backend.url("appapi") + "/packages/" + str(app, "code") + "/" + app.get("versionNum").getAsInt());
        copy.addProperty("versionCode", str(app, "versionCode"));
        return copy;
    }

    JsonObject app(String field, String value) {
        JsonObject app = value == null ? null : find(market().getAsJsonArray("apps"), field, value);
        return app == null ? null : view(app);
    }

    /** Publishes a new version of an app (its pages kept, or replaced when pages is given). */
    public synchronized void publish(String code, int versionNum, Map<String, String> pages) {
        JsonObject app = find(market().getAsJsonArray("apps"), "code", code);
        app.addProperty("versionNum", versionNum);
        app.addProperty("versionCode", versionNum + ".0");
        if (pages != null) app.add("pages", Backend.GSON.toJsonTree(pages));
    }

    /** esapp/check/2 [{eCode, codes}] → the market's current version of each app asked for. */
    Reply check(Call call) throws Exception {
        backend.sso.userId(call);
        JsonArray asked = com.google.gson.JsonParser.parseString(new String(call.raw, StandardCharsets.UTF_8)).getAsJsonArray();
        JsonArray apps = new JsonArray();
        for (JsonElement e : asked) {
            String codes = str(e.getAsJsonObject(), "codes");
            if (codes == null) continue;
            for (String code : codes.split(",")) {
                JsonObject app = app("code", code.trim());
                if (app != null) apps.add(app);
            }
        }
        return Reply.json(Backend.dataResult2(apps));
    }

    /** The app's package: a zip of its pages at that version; 404 for another version. */
    Reply download(Call call) throws Exception {
        JsonObject app = find(market().getAsJsonArray("apps"), "code", call.path.group(1));
        if (app == null || app.get("versionNum").getAsInt() != Integer.parseInt(call.path.group(2)))
            return Reply.json(404, Backend.error("not_found", "package " + call.path.group(1) + "/" + call.path.group(2)));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, JsonElement> page : app.getAsJsonObject("pages").entrySet()) {
                zip.putNextEntry(new ZipEntry(page.getKey()));
                zip.write(page.getValue().getAsString().replace("{{version}}", app.get("versionCode").getAsString())
                        .replace("{{server}}", backend.configUrl()).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        Reply reply = new Reply(200, "", "application/zip");
        reply.data = bytes.toByteArray();
        return reply;
    }

    /** An app's banner: a PNG of one colour; 404 for a banner no app has. */
    Reply banner(Call call) throws Exception {
        if (find(market().getAsJsonArray("apps"), "banner", call.path.group(1)) == null)
            return Reply.json(404, Backend.error("not_found", "banner " + call.path.group(1)));
        return picture(new Color(0x2E7DBF));
    }

    /** A PNG of one colour. */
    static Reply picture(Color color) throws Exception {
        BufferedImage image = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 800, 400);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        Reply reply = new Reply(200, "", "image/png");
        reply.data = bytes.toByteArray();
        return reply;
    }

    /** The OData market.* queries: {"d":{"results":[...],"__count":n}}, paged by $top/$skip. */
    Reply query(Call call) throws Exception {
        String q = String.valueOf(call.param("q"));
        if (!q.startsWith("market.")) return backend.next(call, queryRoute);
        backend.sso.userId(call);
        List<JsonElement> results = new ArrayList<>();
        JsonArray apps = market().getAsJsonArray("apps");
        switch (q) {
            case "market.getApps":
                for (JsonElement e : apps) {
                    JsonObject app = e.getAsJsonObject();
                    if ((call.param("appId") == null || call.param("appId").equals(str(app, "appId")))
                            && (call.param("appCode") == null || call.param("appCode").equals(str(app, "code"))))
                        results.add(view(app));
                }
                break;
            case "market.getAppsByAppCategoryId":
                for (JsonElement e : apps)
                    if (String.valueOf(call.param("appCategoryId")).equals(str(e.getAsJsonObject(), "appCategoryId")))
                        results.add(view(e.getAsJsonObject()));
                break;
            case "market.searchApps":
                for (JsonElement e : apps)
                    if (call.param("appName") != null && str(e.getAsJsonObject(), "name").contains(call.param("appName")))
                        results.add(view(e.getAsJsonObject()));
                break;
            case "market.getAppsOrderByDownloadNum":
                for (JsonElement e : apps) results.add(view(e.getAsJsonObject()));
                results.sort((a, b) -> b.getAsJsonObject().get("downloadNum").getAsInt() - a.getAsJsonObject().get("downloadNum").getAsInt());
                break;
            case "market.getAppCategorys":
                for (JsonElement e : market().getAsJsonArray("categories")) {
                    JsonObject category = e.getAsJsonObject().deepCopy();
                    int count = 0;
                    for (JsonElement a : apps)
                        if (str(category, "appCategoryId").equals(str(a.getAsJsonObject(), "appCategoryId"))) count++;
                    category.addProperty("num", String.valueOf(count));
                    results.add(category);
                }
                break;
            case "market.getAppRecommends":
                for (JsonElement e : apps) {
                    JsonObject app = e.getAsJsonObject();
                    if (str(app, "banner") == null) continue;
                    JsonObject hot = new JsonObject();
                    hot.addProperty("appId", str(app, "appId"));
                    hot.addProperty("imagePath", backend.url("appapi") + "/banners/" + str(app, "banner"));
                    results.add(hot);
                }
                break;
            case "market.getAppCurrentVersionImagesByAppId":
            case "market.getAppCurrentVersionCommentsByAppId":
                break;
            default:
                return Reply.json(404, Backend.error("not_found", "query " + q));
        }
        int skip = call.param("$skip") == null ? 0 : Integer.parseInt(call.param("$skip"));
        int top = call.param("$top") == null ? results.size() : Integer.parseInt(call.param("$top"));
        JsonArray page = new JsonArray();
        for (int i = skip; i < Math.min(results.size(), skip + top); i++) page.add(results.get(i));
        return Backend.odataList(results.size(), page);
    }

    // ---- service hall ----

    JsonArray categories() {
        JsonArray result = new JsonArray();
        for (JsonElement e : hall().getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject().deepCopy();
            int count = 0;
            for (JsonElement s : hall().getAsJsonArray("services"))
                if (str(category, "id").equals(str(s.getAsJsonObject(), "category"))) count++;
            category.addProperty("serviceCount", count);
            result.add(category);
        }
        return result;
    }

    Set<String> favoritesOf(String userId) {
        return favorites.computeIfAbsent(userId, id -> {
            Set<String> ids = new LinkedHashSet<>();
            JsonObject initial = hall().getAsJsonObject("favorites");
            if (initial != null && initial.has(id))
                for (JsonElement e : initial.getAsJsonArray(id)) ids.add(e.getAsString());
            return ids;
        });
    }

    /** The services (all, or the user's favourites in the order they were added), marked isFavorite. */
    JsonArray services(String userId, boolean onlyFavorites) {
        Set<String> mine = favoritesOf(userId);
        JsonArray result = new JsonArray();
        if (onlyFavorites) {
            for (String id : mine) {
                JsonObject service = find(hall().getAsJsonArray("services"), "id", id);
                if (service != null) result.add(service(service, true));
            }
        } else {
            for (JsonElement e : hall().getAsJsonArray("services"))
                result.add(service(e.getAsJsonObject(), mine.contains(str(e.getAsJsonObject(), "id"))));
        }
        return result;
    }

    JsonObject service(JsonObject service, boolean favorite) {
        JsonObject copy = service.deepCopy();
        copy.addProperty("isFavorite", favorite);
        copy.addProperty("actionParams", str(service, "actionParams").replace("url=/web/", "url=" + backend.configUrl() + "/web/"));
        for (JsonElement c : hall().getAsJsonArray("categories"))
            if (str(c.getAsJsonObject(), "id").equals(str(service, "category")))
                copy.addProperty("categoryName", str(c.getAsJsonObject(), "name"));
        return copy;
    }

    Reply favorite(Call call) throws Exception {
        String esId = call.param("esId");
        if (!setFavorite(backend.sso.userId(call), esId, "add".equals(call.path.group(1)))) {
            JsonObject o = new JsonObject();
            o.addProperty("code", 404);
            o.addProperty("message", "service not found: " + esId);
            return Reply.json(o);
        }
        return Reply.json(Backend.dataResult2(null));
    }

    /** Adds the service to the user's favourites or removes it (esfavorite/add|cancel, odata addEsFavorite|cancelEsFavorite); false for an unknown one. */
    boolean setFavorite(String userId, String esId, boolean add) {
        if (esId == null || find(hall().getAsJsonArray("services"), "id", esId) == null) return false;
        Set<String> mine = favoritesOf(userId);
        synchronized (mine) {
            if (add) mine.add(esId);
            else mine.remove(esId);
        }
        return true;
    }

    /** The OData functions: {"d":{"fn":"{\"s\":1,\"m\":\"\",\"r\":[...]}"}}. */
    Reply function(Call call) throws Exception {
        String userId = backend.sso.userId(call), fn = call.path.group(1);
        JsonArray r = "getEsCategoryList".equals(fn) ? categories() : services(userId, "getMyEsFavorites".equals(fn));
        return Reply.json(Backend.odata(fn, Backend.dataResult(true, "", r).toString()));
    }

    // ---- web pages ----

    Reply page(Call call) throws Exception {
        JsonObject page = backend.find("webPages", "name", call.path.group(1));
        if (page == null) return Reply.json(404, Backend.error("not_found", call.path.group(1)));
        String html = str(page, "html");
        if (flag(page, "signIn")) {
            String userId = sessionUser(call.header("Cookie"));
            if (userId == null) {
                Reply refused = new Reply(401, "<html><body>Sign in first</body></html>", "text/html; charset=utf-8");
                refused.headers.put("Location", "link://refreshLoginCookies");
                return refused;
            }
            html = html.replace("{{user}}", str(backend.user(userId), "name"));
        }
        return new Reply(200, html, "text/html; charset=utf-8");
    }

    /** The user of the SSO_SESSION cookie, or null. */
    String sessionUser(String cookies) {
        if (cookies == null) return null;
        for (String cookie : cookies.split(";")) {
            String[] kv = cookie.trim().split("=", 2);
            if (kv.length == 2 && "SSO_SESSION".equals(kv[0])) {
                Sso.Grant grant = backend.sso.valid("session", kv[1]);
                return grant == null ? null : grant.userId;
            }
        }
        return null;
    }

    // ---- the program's own upgrade (androidCheckUri /check, androidDownloadUri /download) ----

    JsonObject release() {
        return backend.data.getAsJsonObject("programRelease");
    }

    void upgradeRoutes() {
        // the update description the app parses: the released version, the oldest one still allowed, its package's name
        backend.on("GET", "/check", call -> {
            int version = release().get("version").getAsInt();
            return new Reply(200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><update><version>" + version + "</version><minVersion>"
                    + release().get("minVersion").getAsInt() + "</minVersion><url>link-" + version + ".apk</url></update>", "text/xml; charset=utf-8");
        });
        // the released version's package (a zip naming its version); 404 for another version
        backend.on("GET", "/download/link-(\\d+)\\.apk", call -> {
            if (release().get("version").getAsInt() != Integer.parseInt(call.path.group(1)))
                return Reply.json(404, Backend.error("not_found", "package version " + call.path.group(1)));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("release.txt"));
                zip.write(("version " + call.path.group(1)).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            Reply reply = new Reply(200, "", "application/vnd.android.package-archive");
            reply.data = bytes.toByteArray();
            return reply;
        });
    }

    /** Releases a new version of the program and tells every user to check for it: a private control message, cmd 1. */
    public void releaseProgram(int version) {
        release().addProperty("version", version);
        for (JsonElement user : backend.list("users"))
            backend.contact.control(1, str(user.getAsJsonObject(), "userId"), "{\"cmd\":1}");
    }
}
