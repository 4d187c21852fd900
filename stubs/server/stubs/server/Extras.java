package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.cyletra.islab.islabv13.nativeInterface.ISlabLib;

import stubs.server.Backend.Call;
import stubs.server.Backend.Reply;

import static stubs.server.Link.string;

/**
 * The backend calls of the location, speech, call and encryption parts.
 * Speech assistant: the users named in a sentence (uam api/user/extract/sentence).
 * The SSO's authorization code grant for web apps (sso/oauth2/authorize: the sign-in page, then back to the client with a code).
 * The message encryption SDK's key server under /islab (its address setting, islab.keyserver, points here).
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
        backend.on("POST", "/islab/ISLAB/SDK/v1/(\\w+)", this::keyService);
        // the authorization code grant's sign-in step (other response types stay with the SSO's own route)
        backend.routes.add(0, new Object[]{"GET", java.util.regex.Pattern.compile("/sso/oauth2/authorize"),
                (Backend.Route) call -> "code".equals(call.param("response_type")) ? authorize(call) : backend.sso.createSession(call)});
        backend.on("POST", "/sso/oauth2/authorize", this::authorize);
    }

    // ---- the SSO's authorization code grant (a web app's sign-in) ----

    /**
     * The user's step of the authorization code grant: the sign-in page for the client's request
     * (it posts the name and password back to the same address); once they are right, the browser
     * goes to the client's redirect_uri with a code for the token endpoint and the client's state.
     */
    Reply authorize(Call call) throws Exception {
        JsonObject client = backend.find("clients", "clientId", call.param("client_id"));
        String redirect = call.param("redirect_uri");
        if (client == null || redirect == null) return Reply.json(400, Backend.error("invalid_request", "unknown client or no redirect_uri"));
        String error = null;
        if ("POST".equals(call.exchange.getRequestMethod())) {
            JsonObject user = backend.sso.findUser(call.param("username"));
            error = backend.sso.checkPassword(user, call.param("password"));
            if (error == null) {
                String code = backend.sso.issue("code", user.get("userId").getAsString(), client.get("clientId").getAsString(), Sso.TICKET_SECONDS).value;
                Reply back = new Reply(303, "", "text/plain");
                back.headers.put("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                        + (call.param("state") == null ? "" : "&state=" + java.net.URLEncoder.encode(call.param("state"), "UTF-8")));
                return back;
            }
        }
        return new Reply(200, "<html><body><h3>Sign in to " + string(client, "name") + "</h3>" + (error == null ? "" : "<p>" + error + "</p>")
                + "<form method=\"post\"><input name=\"username\"><input name=\"password\" type=\"password\"><button>Sign in</button></form></body></html>",
                "text/html; charset=utf-8");
    }

    // ---- the message encryption SDK's key server ----

    /** "userId@node" → the user's signed pre-keys as the SDK reads them, newest last. */
    final Map<String, List<JsonObject>> preKeys = new LinkedHashMap<>();
    /** sessionId → [user key ("userId@node"), channel session key]. */
    final Map<String, Object[]> keySessions = new LinkedHashMap<>();
    /** groupId → the group's key parameters. */
    final Map<String, byte[]> groupParams = new LinkedHashMap<>();

    static byte[] b64(String s) {
        return java.util.Base64.getMimeDecoder().decode(s);
    }

    static String b64(byte[] b) {
        return java.util.Base64.getEncoder().encodeToString(b);
    }

    static JsonObject reply(boolean state, byte[] data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        if (data != null) o.addProperty("data", b64(data));
        return o;
    }

    /**
     * The key service: account registration (AccountVerity: the account's public keys; the answer is
     * encrypted to its identity key), the channel session (CreateChannelSessionKey: a session key
     * encrypted to the channel key), and, under that session key, a user's signed pre-key
     * (KeyDistribution), a group's key parameters for its members (GroupKeyParamsDistribution), a new
     * signed pre-key (UpdateSignedPreKey) and leaving (AccountUnRegister).
     */
    synchronized Reply keyService(Call call) throws Exception {
        String call_ = call.path.group(1);
        if ("AccountVerity".equals(call_)) {
            JsonObject account = com.google.gson.JsonParser.parseString(new String(b64(call.param("data")), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            String userId = backend.sso.userOf(string(account, "code"));
            byte[] identity = b64(string(account, "identityPublicKey"));
            JsonObject answer = new JsonObject();
            answer.addProperty("status", userId != null);
            if (userId != null) {
                String key = userId + "@" + string(account, "from");
                JsonObject preKey = new JsonObject();
                preKey.addProperty("userId", key);
                preKey.addProperty("id", 0);
                for (String f : new String[]{"identityPublicKey", "signedPrePublicKey", "signature", "fingerPrint"}) preKey.add(f, account.get(f));
                preKey.add("signedPreKeyCreateTime", account.get("signedPreKeyCreateTime"));
                preKey.add("signedPreKeyExpireTime", account.get("signedPreKeyExpireTime"));
                preKeys.put(key, new ArrayList<>(List.of(preKey)));
                String sessionId = "ks-" + System.nanoTime();
                keySessions.put(sessionId, new Object[]{key, null});
                answer.addProperty("openId", key);
                answer.addProperty("sessionId", sessionId);
            }
            return Reply.json(reply(true, ISlabLib.eciesEncrypt(identity, answer.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8))));
        }
        Object[] session = keySessions.get(call.param("sessionId"));
        if (session == null) return Reply.json(reply(false, null));
        if ("CreateChannelSessionKey".equals(call_)) {
            byte[] sessionKey = ISlabLib.generateRandomNumber(16);
            session[1] = sessionKey;
            return Reply.json(reply(true, ISlabLib.eciesEncrypt(b64(call.param("data")), sessionKey)));
        }
        byte[] sessionKey = (byte[]) session[1];
        byte[] plain = sessionKey == null ? null : ISlabLib.aes(javax.crypto.Cipher.DECRYPT_MODE, sessionKey, b64(call.param("data")));
        if (plain == null) return Reply.json(reply(false, null));
        JsonObject request = com.google.gson.JsonParser.parseString(new String(plain, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        String me = (String) session[0];
        JsonObject answer = new JsonObject();
        if ("KeyDistribution".equals(call_)) {
            String fingerPrint = string(request, "keyFingerPrint");
            JsonObject found = null;
            for (JsonObject k : preKeys.getOrDefault(string(request, "targetUserId"), List.of()))
                if (fingerPrint == null || fingerPrint.isEmpty() ? k.get("signedPreKeyExpireTime").getAsLong() > System.currentTimeMillis()
                        : java.util.Arrays.equals(b64(fingerPrint), b64(string(k, "fingerPrint")))) found = k;
            if (found != null) answer = found.deepCopy();
            answer.addProperty("status", found != null);
        } else if ("GroupKeyParamsDistribution".equals(call_)) {
            String groupId = string(request, "id");
            String group = groupId.contains("@") ? groupId.substring(0, groupId.indexOf('@')) : groupId;
            if (!backend.link.recipients(2, group).contains(me.substring(0, me.indexOf('@')))) return Reply.json(reply(false, null));
            answer.addProperty("groupKeyParams", b64(groupParams.computeIfAbsent(groupId,
                    g -> ISlabLib.generateRandomNumber(32))));
        } else if ("UpdateSignedPreKey".equals(call_)) {
            JsonObject preKey = request.deepCopy();
            preKey.addProperty("userId", me);
            preKey.addProperty("id", preKeys.get(me).size());
            preKey.addProperty("identityPublicKey", string(preKeys.get(me).get(0), "identityPublicKey"));
            preKeys.get(me).add(preKey);
            return Reply.json(reply(true, null));
        } else if ("AccountUnRegister".equals(call_)) {
            preKeys.remove(me);
            keySessions.values().removeIf(s -> me.equals(s[0]));
            return Reply.json(reply(true, null));
        } else {
            return Reply.json(404, Backend.error("not_found", call_));
        }
        return Reply.json(reply(true, ISlabLib.aes(javax.crypto.Cipher.ENCRYPT_MODE, sessionKey,
                answer.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8))));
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
        return "1:" + String.join(" ", pair);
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
        String[] users = share.key.substring(2).split(" ");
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

    // ---- the alternative sign-in options (authentication/extra): whom the SSO's OpenID login signs in ----

    /**
     * The user an alternative sign-in names, or null. deviceId_setup: the user one of the device ids
     * (deviceIds, ';'-separated) was bound to at a sign-in (uam bindDeviceWithStatus). secvpn_setup: the
     * user whose ID number the card or certificate holds (str_bill, Base64 of the inverted bytes, as the
     * app's Base64Util writes it; also the token grant secvpn of the police auth SDK option). uaas_setup: the user of the unified authentication client's token
     * (str_bill, an access token of this SSO).
     */
    static String signInUser(Backend backend, Call call) {
        String bill = call.param("str_bill");
        switch (call.param("openid.mode") != null ? call.param("openid.mode") : call.param("grant_type") + "_setup") {
            case "deviceId_setup":
                for (String id : String.valueOf(call.param("deviceIds")).split(";"))
                    for (Map.Entry<String, Map<String, JsonObject>> bound : backend.uam.devices.entrySet())
                        if (bound.getValue().containsKey(id)) return bound.getKey();
                return null;
            case "secvpn_setup":
                if (bill == null) return null;
                byte[] idNumber = java.util.Base64.getDecoder().decode(bill);
                for (int i = 0; i < idNumber.length; i++) idNumber[i] = (byte) ~idNumber[i];
                JsonObject user = backend.find("users", "idNumber", new String(idNumber, java.nio.charset.StandardCharsets.UTF_8));
                return user == null ? null : user.get("userId").getAsString();
            default:
                return backend.sso.userOf(bill);
        }
    }
}
