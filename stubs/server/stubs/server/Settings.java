// Stand-in for the enterprise backend's settings services (user settings, feedback, profile update, photo upload and the avatars, users' black lists); not the real service.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.Backend.Call;
import stubs.server.Backend.Reply;

/**
 * The calls of the settings pages: under /uam the OData functions getUserSetts, setUserSetts and
 * Feedback, the user update (PUT odata/User('id')), the photo upload and the avatars
 * (api/uam/getAvatarById); under /uamapi the signed-in user's black list; under /config the system
 * configuration (backend.json's "systemConfigs", where "{{host}}" stands for this server's host). What a request changes is kept in memory per user.
 */
public class Settings {
    final Backend backend;
    /** userId → "settType/key" → value. */
    final Map<String, Map<String, String[]>> settings = new ConcurrentHashMap<>();
    /** Feedback as received: the sender's user id and the posted record. */
    public final List<Object[]> feedback = new ArrayList<>();
    /** Uploaded files by id. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();

    Settings(Backend backend) {
        this.backend = backend;
    }

    void routes() {
        backend.on("GET", "/uam/odata/getUserSetts", call -> {
            String type = call.param("settType");
            JsonArray list = new JsonArray();
            for (String[] s : mine(backend.sso.userId(call)).values())
                if (type == null || type.equals(s[0]))
                    list.add(Sso.object("dataType", s[0], "dataKey", s[1], "value", s[2]));
            return Reply.json(Backend.odata("getUserSetts", Backend.dataResult(true, "", list.toString()).toString()));
        });
        backend.on("POST", "/uam/odata/setUserSetts", call -> {
            String type = call.param("settType"), key = call.param("key");
            if (type == null || key == null)
                return Reply.json(400, Backend.error("invalid_request", "settType and key are required"));
            mine(backend.sso.userId(call)).put(type + "/" + key, new String[]{type, key, call.param("value")});
            JsonObject d = new JsonObject();
            d.addProperty("__count", 1);
            d.addProperty("results", true);
            JsonObject reply = new JsonObject();
            reply.add("d", d);
            return Reply.json(reply);
        });
        backend.on("POST", "/uam/odata/Feedback", call -> {
            String userId = backend.sso.userId(call);
            if (call.json == null || call.param("fbInfo") == null || call.param("fbInfo").trim().isEmpty())
                return Reply.json(400, Backend.error("invalid_request", "fbInfo is required"));
            synchronized (feedback) {
                feedback.add(new Object[]{userId, call.json});
            }
            return Reply.json(Backend.odata("Feedback", true));
        });
        backend.on("PUT", "/uam/odata/User\\('([^']+)'\\)", call -> {
            String userId = backend.sso.userId(call);
            if (!userId.equalsIgnoreCase(call.path.group(1)))
                return Reply.json(403, Backend.error("forbidden", "a user changes only his own record"));
            JsonObject user = backend.user(userId);
            for (Map.Entry<String, JsonElement> e : call.json.entrySet())
                if (!e.getKey().equals("userId") && !e.getKey().equals("password")) user.add(e.getKey(), e.getValue());
            // The photo is written as the entity's "picture"; the directory's user answers name it "avatar".
            if (call.json.has("picture")) user.add("avatar", call.json.get("picture"));
            // The directory's sync answers what was changed since a time: the record is now newer.
            user.addProperty("lastUpdatedDate", System.currentTimeMillis());
            JsonObject reply = new JsonObject();
            reply.add("d", backend.publicUser(user));
            return Reply.json(reply);
        });
        backend.on("GET", "/config/system/configs/list", call -> {
            backend.sso.userId(call);
            JsonArray list = new JsonArray();
            for (JsonElement e : backend.list("systemConfigs")) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.addProperty("value", string(row, "value").replace("{{host}}", Backend.HOST));
                list.add(row);
            }
            return Reply.json(list);
        });
        backend.on("POST", "/uam/ui/upload", call -> {
            backend.sso.userId(call);
            String id = "f" + (files.size() + 1);
            files.put(id, call.raw);
            JsonObject reply = new JsonObject();
            reply.addProperty("success", call.raw.length > 0);
            reply.addProperty("filePath", backend.url("uam") + "/ui/file/" + id);
            return Reply.json(reply);
        });
        // a user's or group's avatar: the uploaded photo its record names; with none, 404 and a blank "avatar" header, the app's mark of no avatar
        backend.on("GET", "/uam/api/uam/getAvatarById", call -> {
            JsonObject owner = backend.user(call.param("id")) != null ? backend.user(call.param("id")) : backend.find("groups", "groupId", call.param("id"));
            String avatar = owner == null ? null : string(owner, "avatar");
            byte[] bytes = avatar == null ? null : files.get(avatar.substring(avatar.lastIndexOf('/') + 1));
            Reply reply = bytes == null ? Reply.json(404, Backend.error("not_found", "no avatar")) : new Reply(200, "", "application/octet-stream");
            if (bytes == null) reply.headers.put("avatar", "");
            reply.data = bytes;
            return reply;
        });
        backend.on("GET", "/uam/ui/file/(\\w+)", call -> {
            byte[] bytes = files.get(call.path.group(1));
            if (bytes == null) return Reply.json(404, Backend.error("not_found", call.path.group(1)));
            Reply reply = new Reply(200, "", "application/octet-stream");
            reply.data = bytes;
            return reply;
        });
    }

    /**
     * The administrator reports a user's device lost: the server unbinds it and sends it the system
     * control message of lost mode (cmd 4, naming the device) over the link, on which the device
     * clears the user's data and signs out.
     */
    public void deviceLost(String userId, String deviceId) {
        backend.uam.devices.getOrDefault(userId, new LinkedHashMap<>()).remove(deviceId);
        JsonObject params = new JsonObject();
        params.addProperty("deviceId", deviceId);
        JsonObject command = new JsonObject();
        command.addProperty("cmd", 4);
        command.add("params", params);
        backend.contact.control(0, userId, command.toString());
    }

    /** The directory's record of a user, as the server now holds it. */
    public JsonObject user(String userId) {
        return backend.user(userId);
    }

    /** A row of the system configuration (backend.json's "systemConfigs"), as the server now holds it. */
    public JsonObject systemConfig(String code) {
        return backend.find("systemConfigs", "code", code);
    }

    /** The enterprise's record (its indiviConfig is the enterprise's own settings). */
    public JsonObject enterprise(String eCode) {
        return backend.find("enterprises", "eCode", eCode);
    }

    Map<String, String[]> mine(String userId) {
        return settings.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    static String string(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }
}
