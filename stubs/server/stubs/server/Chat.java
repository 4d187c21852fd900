// Stand-in for the chat calls of the enterprise backend (message history, pinned conversations): not the real service.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.Backend.Call;
import stubs.server.Backend.Reply;

/**
 * The HTTP side of chat on the UAM address: odata/getHistoryMsgs (a user's messages with a user
 * or in a group before a time, newest first, from the link's history, less what the user deleted)
 * and the pinned conversations (api/user/msgstick/add|delete, api/user/msgsticks).
 */
class Chat {
    final Backend backend;
    /** userId → stickId → {stickId, type, stickTime}. */
    final Map<String, Map<String, JsonObject>> sticks = new HashMap<>();

    Chat(Backend backend) {
        this.backend = backend;
    }

    void routes() {
        backend.on("GET", "/uam/odata/getHistoryMsgs", this::history);
        backend.on("POST", "/uam/api/user/msgstick/add", call -> {
            JsonObject stick = new JsonObject();
            stick.addProperty("stickId", call.param("stickId"));
            stick.addProperty("type", Integer.parseInt(call.param("type")));
            stick.addProperty("stickTime", System.currentTimeMillis());
            sticks(call).put(call.param("stickId"), stick);
            return Reply.json(Backend.dataResult(true, "", null));
        });
        backend.on("POST", "/uam/api/user/msgstick/delete", call ->
                Reply.json(Backend.dataResult(sticks(call).remove(call.param("stickId")) != null, "", null)));
        backend.on("GET", "/uam/api/user/msgsticks", call -> Reply.json(Backend.dataResult(true, "", sticks(call).values())));
    }

    Map<String, JsonObject> sticks(Call call) throws Backend.Refused {
        return sticks.computeIfAbsent(backend.sso.userId(call), k -> new LinkedHashMap<>());
    }

    Reply history(Call call) throws Exception {
        String userId = backend.sso.userId(call), targetId = call.param("targetId");
        int targetType = Integer.parseInt(call.param("targetType")), limit = Integer.parseInt(call.param("limit"));
        long before = call.param("dateTime") == null ? Long.MAX_VALUE : Long.parseLong(call.param("dateTime"));
        long deletedUpTo = backend.link.deleted.getOrDefault(userId, Map.of()).getOrDefault(targetId, Long.MIN_VALUE);
        List<JsonObject> page = new ArrayList<>();
        synchronized (backend.link) {
            for (int i = backend.link.history.size() - 1; i >= 0 && page.size() < limit; i--) {
                JsonObject m = backend.link.history.get(i);
                long time = m.get("send_time").getAsLong();
                if (time > before || time <= deletedUpTo || m.get("to_type").getAsInt() != targetType) continue;
                String from = Link.string(m, "from_id"), to = Link.string(m, "to_id");
                boolean mine = targetType == 1 ? (from.equals(userId) && to.equals(targetId)) || (from.equals(targetId) && to.equals(userId))
                        : to.equals(targetId) && backend.link.recipients(targetType, targetId).contains(userId);
                if (mine) page.add(historyItem(m));
            }
        }
        JsonArray messages = new JsonArray();
        page.forEach(messages::add);
        JsonObject result = new JsonObject();
        result.add("messages", messages);
        return Reply.json(Backend.odata("getHistoryMsgs", result.toString()));
    }

    /** A relayed message as the app's message model reads history: its field names, content as on the wire. */
    static JsonObject historyItem(JsonObject m) {
        JsonObject h = new JsonObject();
        String[][] names = {{"msg_id", "msgId"}, {"msg_type", "msgType"}, {"from_company", "fromCompany"}, {"from_id", "fromId"},
                {"from_name", "fromName"}, {"from_type", "fromType"}, {"to_company", "toCompany"}, {"to_id", "toId"},
                {"to_name", "toName"}, {"to_type", "toType"}, {"content", "content"}, {"send_time", "sendTime"},
                {"is_count_unread", "isCountUnread"}, {"is_need_read_receipt", "isNeedReadReceipt"},
                {"is_delete_after_read", "isDeleteAfterRead"}, {"at_user_ids", "atUserIds"}, {"reply_msg_id", "replyMsgId"}};
        for (String[] n : names) {
            JsonElement v = m.get(n[0]);
            if (v != null && !v.isJsonNull()) h.add(n[1], v);
        }
        h.addProperty("isRead", true);
        return h;
    }

    /** The message content encoding of the wire: Base64 of the bit-inverted UTF-8 bytes. */
    static String wireDecode(String content) {
        byte[] bytes = Base64.getDecoder().decode(content);
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) ~bytes[i];
        return new String(bytes, StandardCharsets.UTF_8);
    }

    static String wireEncode(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) ~bytes[i];
        return Base64.getEncoder().encodeToString(bytes);
    }
}
