package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import stubs.server.Backend.Call;
import stubs.server.Backend.Reply;

import static stubs.server.Link.string;

/**
 * The backend calls of the location, speech, call and encryption parts (issue 20).
 * Speech assistant: the users named in a sentence (uam api/user/extract/sentence).
 * Real-time location sharing (the app's location share service, under /location, and /end): one
 * share a conversation at a time. Members start or join it with their position, move, and leave;
 * the last one to leave ends it. Every change reaches the conversation's users over the message
 * link as a type 20 message whose content has cmd 1 start, 2 join, 3 position, 4 leave, 5 end and
 * loc_share_id (the sender's own connections get it too).
 */
class Extras {
    final Backend backend;
    /** conversation key → share. */
    final Map<String, Share> shares = new LinkedHashMap<>();

    static class Share {
        String id, key;
        int toType;
        String toId;
        /** userId → member as the app reads it (sessionId, userId, name, eCode, latitude, longitude, compassDegress). */
        final Map<String, JsonObject> members = new LinkedHashMap<>();
    }

    Extras(Backend backend) {
        this.backend = backend;
    }

    void routes() {
        backend.on("POST", "/location/start", this::start);
        backend.on("POST", "/location/update", this::update);
        backend.on("POST", "/location/leave", call -> leave(call, null));
        backend.on("POST", "/location/users/leave", call -> leave(call, call.param("userIds")));
        backend.on("POST", "/end", this::end);
        backend.on("GET", "/uam/api/user/extract/sentence", this::usersInSentence);
    }

    /** The speech assistant's lookup: the users whose name occurs in a sentence, as the directory shows them. */
    Reply usersInSentence(Call call) throws Exception {
        backend.sso.userId(call);
        String sentence = call.param("sentence") == null ? "" : call.param("sentence");
        JsonArray users = new JsonArray();
        for (com.google.gson.JsonElement u : backend.list("users")) {
            String name = string(u.getAsJsonObject(), "name");
            if (name != null && sentence.contains(name)) users.add(backend.publicUser(u.getAsJsonObject()));
        }
        return Reply.json(Backend.dataResult(true, "", users));
    }

    /** A one-to-one conversation is the pair of users; a group or organisation is its id. */
    static String key(int toType, String me, String toId) {
        if (toType != 1) return toType + ":" + toId;
        TreeSet<String> pair = new TreeSet<>(List.of(me, toId));
        return "1:" + String.join("-", pair);
    }

    synchronized Reply start(Call call) throws Exception {
        String me = backend.sso.userId(call);
        int toType = Integer.parseInt(call.param("toType"));
        String toId = call.param("toId");
        if (toId == null || !backend.link.recipients(toType, toId).contains(toType == 1 ? toId : me))
            return Reply.json(error("not a member of this conversation"));
        String key = key(toType, me, toId);
        Share share = shares.get(key);
        boolean starting = share == null;
        if (starting) {
            share = new Share();
            share.id = "ls-" + System.nanoTime();
            share.key = key;
            share.toType = toType;
            share.toId = toId;
            shares.put(key, share);
        }
        JsonObject member = new JsonObject();
        member.addProperty("sessionId", share.id);
        member.addProperty("userId", me);
        member.addProperty("name", string(backend.user(me), "name"));
        member.addProperty("eCode", string(backend.user(me), "eCode"));
        share.members.put(me, member);
        move(member, call);
        notify(share, me, starting ? 1 : 2, member);
        JsonArray members = new JsonArray();
        share.members.values().forEach(members::add);
        return Reply.json(Backend.dataResult2(members));
    }

    synchronized Reply update(Call call) throws Exception {
        String me = backend.sso.userId(call);
        Share share = byId(call.param("sessionId"));
        if (share == null || !share.members.containsKey(me)) return Reply.json(error("not in this location share"));
        JsonObject member = share.members.get(me);
        move(member, call);
        notify(share, me, 3, member);
        return Reply.json(Backend.dataResult2(member));
    }

    /** The caller leaves, or (users/leave) the listed users are taken out; an empty share ends. */
    synchronized Reply leave(Call call, String userIds) throws Exception {
        String me = backend.sso.userId(call);
        Share share = byId(call.param("sessionId"));
        if (share == null) return Reply.json(error("no such location share"));
        List<String> leaving = userIds == null ? List.of(me) : List.of(userIds.split(","));
        for (String userId : leaving)
            if (share.members.remove(userId) != null) notify(share, userId, 4, null);
        if (share.members.isEmpty()) finish(share, me);
        return Reply.json(Backend.dataResult2(new JsonObject()));
    }

    synchronized Reply end(Call call) throws Exception {
        String me = backend.sso.userId(call);
        Share share = byId(call.param("sessionId"));
        if (share == null) return Reply.json(error("no such location share"));
        finish(share, me);
        return Reply.json(Backend.dataResult2(new JsonObject()));
    }

    void finish(Share share, String by) {
        shares.remove(share.key);
        notify(share, by, 5, null);
    }

    Share byId(String id) {
        for (Share s : shares.values()) if (s.id.equals(id)) return s;
        return null;
    }

    static void move(JsonObject member, Call call) {
        for (String f : new String[]{"latitude", "longitude"})
            if (call.param(f) != null) member.addProperty(f, Double.parseDouble(call.param(f)));
        if (call.param("compassDegree") != null) member.addProperty("compassDegress", Float.parseFloat(call.param("compassDegree")));
    }

    static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 500);
        o.addProperty("message", message);
        return o;
    }

    /**
     * Sends a share change as a message from the user it concerns to the conversation: to the other
     * user of a one-to-one share, to the group or organisation otherwise. Positions (cmd 3) go to the
     * share's members only and count as read.
     */
    void notify(Share share, String from, int cmd, JsonObject member) {
        JsonObject content = new JsonObject();
        content.addProperty("cmd", cmd);
        content.addProperty("loc_share_id", share.id);
        if (member != null) {
            content.addProperty("latitude", member.has("latitude") ? member.get("latitude").getAsDouble() : 0);
            content.addProperty("longitude", member.has("longitude") ? member.get("longitude").getAsDouble() : 0);
        }
        String[] users = share.key.substring(2).split("-");
        String toId = share.toType == 1 ? (users[0].equals(from) ? users[1] : users[0]) : share.toId;
        List<String> recipients = new ArrayList<>(backend.link.recipients(share.toType, toId));
        if (share.toType == 1) recipients.add(from);
        if (cmd == 3) recipients.retainAll(share.members.keySet());
        JsonObject msg = new JsonObject();
        msg.addProperty("msg_id", "loc-" + System.nanoTime());
        msg.addProperty("from_type", 1);
        msg.addProperty("from_id", from);
        msg.addProperty("from_name", string(backend.user(from), "name"));
        msg.addProperty("from_company", string(backend.user(from), "eCode"));
        msg.addProperty("to_type", share.toType);
        msg.addProperty("to_id", toId);
        msg.addProperty("msg_type", 20);
        msg.addProperty("content", Chat.wireEncode(content.toString()));
        msg.addProperty("send_time", System.currentTimeMillis());
        msg.addProperty("is_read", 0);
        msg.addProperty("is_count_unread", cmd == 1);
        synchronized (backend.link) {
            for (String to : recipients) {
                backend.link.store(to).put(string(msg, "msg_id"), msg);
                for (Link.Connection c : backend.link.online)
                    if (to.equals(c.userId)) c.send(Link.MESSAGE, msg);
            }
        }
    }
}
