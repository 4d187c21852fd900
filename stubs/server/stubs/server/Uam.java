// Stand-in for the enterprise user directory and its services (server config, OData functions, devices, enterprise); not the real service.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.Backend.Call;
import stubs.server.Backend.Reply;

/**
 * The server config call, and under /uam and /uamapi the calls of the sign-in path: the context
 * user, the device binding functions, the login notification and the enterprise details, and the
 * functions that add a service to the user's favourites and cancel it (kept by {@link Apps}). Devices
 * bound by a request are kept per user in memory.
 */
class Uam {
    final Backend backend;
    /** userId → deviceId → device record as listDevice shows it. */
    final Map<String, Map<String, JsonObject>> devices = new ConcurrentHashMap<>();

    Uam(Backend backend) {
        this.backend = backend;
    }

    void routes() {
        backend.on("GET", "/server/configs", call -> Reply.json(Backend.dataResult2(backend.serverConfig())));
        backend.on("GET", "/uam/odata/\\$query", this::query);
        backend.on("GET", "/uam/odata/(\\w+)", this::function);
        backend.on("POST", "/uam/odata/(\\w+)", this::function);
        backend.on("GET", "/uamapi/v1/devices/([^/]+)/status", call -> {
            JsonObject status = new JsonObject();
            status.addProperty("status", deviceStatus(backend.sso.userId(call), call.path.group(1)));
            return Reply.json(Backend.dataResult2(status));
        });
        backend.on("GET", "/uam/api/enterprise/info", call -> {
            backend.sso.userId(call);
            JsonObject enterprise = backend.find("enterprises", "eCode", call.param("eCode"));
            if (enterprise == null) return Reply.json(Backend.dataResult(false, "enterprise not found", null));
            JsonArray r = new JsonArray();
            r.add(enterprise);
            return Reply.json(Backend.dataResult(true, "", r));
        });
    }

    /** odata/$query?q=getContextUser → {"d":{"__count":1,"results":[user]}}. */
    Reply query(Call call) throws Exception {
        String userId = backend.sso.userId(call);
        if (!"getContextUser".equals(call.param("q")))
            return Reply.json(404, Backend.error("not_found", "query " + call.param("q")));
        JsonArray results = new JsonArray();
        results.add(backend.publicUser(backend.user(userId)));
        return Backend.odataList(1, results);
    }

    /** Status codes LoginThread.bindDeviceStatus reads: 0 not bound, 1 bound. */
    int deviceStatus(String userId, String deviceId) {
        return devices.getOrDefault(userId, Map.of()).containsKey(deviceId) ? 1 : 0;
    }

    Reply function(Call call) throws Exception {
        String userId = backend.sso.userId(call);
        String fn = call.path.group(1), deviceId = call.param("deviceId");
        Map<String, JsonObject> mine = devices.computeIfAbsent(userId, k -> new LinkedHashMap<>());
        switch (fn) {
            case "getDeviceStatus":
                return Reply.json(Backend.odata(fn, String.valueOf(deviceStatus(userId, deviceId))));
            case "bindDevice":
                return Reply.json(Backend.odata(fn, deviceId != null && bind(userId, deviceId, call.param("deviceType")) != null));
            case "bindDeviceWithStatus": {
                if (deviceId == null) return Reply.json(Backend.odata(fn, Backend.dataResult(false, "deviceId missing", null).toString()));
                // The flag is kept by the app and sent back on the first link verify and in loginSuccessNotification.
                String flag = mine.isEmpty() ? "firstLogin" : "";
                bind(userId, deviceId, call.param("deviceType"));
                return Reply.json(Backend.odata(fn, Backend.dataResult(true, "", flag).toString()));
            }
            case "unbindDevice":
                return Reply.json(Backend.odata(fn, deviceId != null && mine.remove(deviceId) != null));
            case "listDevice": {
                JsonArray list = new JsonArray();
                for (JsonObject device : mine.values())
                    if (call.param("status") == null || call.param("status").equals(device.get("status").getAsString())) list.add(device);
                return Reply.json(Backend.odata(fn, list.toString()));
            }
            case "loginSuccessNotification": {
                JsonObject device = deviceId == null ? null : mine.get(deviceId);
                if (device == null || call.param("loginFlag") == null)
                    return Reply.json(Backend.odata(fn, Backend.dataResult(false, "device not bound", null).toString()));
                device.addProperty("loginFlag", call.param("loginFlag"));
                device.addProperty("lastLoginDate", now());
                return Reply.json(Backend.odata(fn, Backend.dataResult(true, "", null).toString()));
            }
            case "addEsFavorite":
            case "cancelEsFavorite": {
                String esId = call.param("esServiceID");
                boolean done = backend.apps.setFavorite(userId, esId, fn.equals("addEsFavorite"));
                return Reply.json(Backend.odata(fn, Backend.dataResult(done, done ? "" : "service not found: " + esId, null).toString()));
            }
            default:
                return Reply.json(404, Backend.error("not_found", "function " + fn));
        }
    }

    JsonObject bind(String userId, String deviceId, String deviceType) {
        return devices.get(userId).computeIfAbsent(deviceId, id -> {
            JsonObject device = Sso.object("id", userId + "/" + id, "userId", userId,
                    "userName", backend.user(userId).get("name").getAsString(), "deviceId", id,
                    "deviceType", deviceType == null ? "" : deviceType, "bindDate", now(), "status", "1");
            return device;
        });
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
