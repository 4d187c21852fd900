// Stand-in for the enterprise message link (the app's TCP "APNS" server): verifies, relays and stores messages; not the real service.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Frames are {@code 0x05 | cmd | op | count | (int32 length, UTF-8 JSON)*}, big-endian. A
 * connection first verifies (0x0B) with its access token: the server answers OK (-56) or token
 * invalid (99). One device a user: a verify with Force (a new sign-in) sends single-device (-55)
 * to the user's other connections; a verify without Force from a device that another sign-in has
 * replaced gets single-device itself. Messages (3) get a send receipt (13) and go to each
 * recipient's store, which is pushed at once to a connected recipient and, after a verify, in
 * pages (101 more, 97 end); a receive receipt (0x0D) removes a message from the store, a recall
 * (66) its sender's message from the history. The
 * message content (Base64 of inverted bytes) is relayed as it is.
 */
class Link {
    static final byte VERIFY = 0x0B, SERVER_OK = -56, TOKEN_INVALID = 99, SINGLE_DEVICE = -55,
            HEARTBEAT = 6, HEARTBEAT_REPLY = 16, MESSAGE = 3, SEND_RECEIPT = 13, RECEIVE_RECEIPT = 0x0D,
            LOGOUT = 7, LOGOUT_OK = 8, OFFLINE_SECTION = 101, OFFLINE_END = 97, OFFLINE_GO_ON = 102,
            READ = 14, READ_RECEIPT = 19, ONLINE_QUERY = 24, ONLINE_REPLY = 25, DELETE_CONVERSATION = 105, DELETE_CONVERSATION_REPLY = 106;
    static final int PAGE_SIZE = 100;

    /** The device that signed in last for a user: DeviceUID, DeviceName and time. */
    static class SignIn {
        String deviceUid, deviceName, time;
    }

    class Connection extends Thread {
        final Socket socket;
        final DataOutputStream out;
        String userId, deviceUid;

        Connection(Socket socket) throws IOException {
            super("backend-link");
            setDaemon(true);
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        @Override
        public void run() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    if (in.readByte() != 0x05) throw new IOException("frame start expected");
                    byte cmd = in.readByte();
                    in.readByte();
                    List<String> items = new ArrayList<>();
                    for (int n = in.readUnsignedByte(); n > 0; n--) {
                        byte[] item = new byte[in.readInt()];
                        in.readFully(item);
                        items.add(new String(item, StandardCharsets.UTF_8));
                    }
                    receive(this, cmd, items.isEmpty() ? "" : items.get(0));
                }
            } catch (Exception e) {
                // closed by the app or by stop()
            } finally {
                drop(this);
            }
        }

        synchronized void send(byte cmd, JsonObject item) {
            try {
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                DataOutputStream data = new DataOutputStream(frame);
                data.write(new byte[]{0x05, cmd, 0, (byte) (item == null ? 0 : 1)});
                if (item != null) {
                    byte[] bytes = item.toString().getBytes(StandardCharsets.UTF_8);
                    data.writeInt(bytes.length);
                    data.write(bytes);
                }
                out.write(frame.toByteArray());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    final Backend backend;
    final List<Connection> online = new ArrayList<>();
    final Map<String, SignIn> signIns = new HashMap<>();
    /** userId → msg_id → message not yet acknowledged by the recipient, in send order. */
    final Map<String, LinkedHashMap<String, JsonObject>> stores = new HashMap<>();
    /** Every message relayed, in send order: the message history (odata/getHistoryMsgs). */
    final List<JsonObject> history = new ArrayList<>();
    /** userId → talk-with id → time up to which that user deleted the conversation. */
    final Map<String, Map<String, Long>> deleted = new HashMap<>();
    ServerSocket serverSocket;

    Link(Backend backend) {
        this.backend = backend;
    }

    void start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName(Backend.HOST));
        Thread accept = new Thread(() -> {
            try {
                while (true) new Connection(serverSocket.accept()).start();
            } catch (IOException e) {
                // server socket closed
            }
        }, "backend-link-accept");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    synchronized void stop() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Connection c : new ArrayList<>(online)) c.close();
    }

    synchronized void drop(Connection c) {
        online.remove(c);
        c.close();
    }

    synchronized void receive(Connection c, byte cmd, String item) {
        if (cmd == VERIFY) {
            verify(c, JsonParser.parseString(item).getAsJsonObject());
        } else if (cmd == HEARTBEAT) {
            c.send(HEARTBEAT_REPLY, null);
        } else if (!online.contains(c)) {
            // not verified, or replaced by another sign-in: only a logout is answered
            if (cmd == LOGOUT) c.send(LOGOUT_OK, null);
        } else if (cmd == MESSAGE) {
            message(c, JsonParser.parseString(item).getAsJsonObject());
        } else if (cmd == RECEIVE_RECEIPT) {
            store(c.userId).remove(item.trim());
        } else if (cmd == OFFLINE_GO_ON) {
            JsonObject page = JsonParser.parseString(item).getAsJsonObject();
            sendStored(c, page.get("startSendTime").getAsLong(), page.get("pageSize").getAsInt());
        } else if (cmd == ONLINE_QUERY) {
            JsonObject query = JsonParser.parseString(item).getAsJsonObject(), reply = new JsonObject();
            com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
            for (JsonElement id : query.getAsJsonArray("userId"))
                for (Connection o : online) if (id.getAsString().equals(o.userId) && !ids.contains(id)) ids.add(id);
            reply.add("packetId", query.get("packetId"));
            reply.add("userId", ids);
            c.send(ONLINE_REPLY, reply);
        } else if (cmd == DELETE_CONVERSATION) {
            JsonObject del = JsonParser.parseString(item).getAsJsonObject();
            deleted.computeIfAbsent(c.userId, k -> new HashMap<>()).put(string(del, "conversationId"), del.get("lastSendTime").getAsLong());
            c.send(DELETE_CONVERSATION_REPLY, del);
        } else if (cmd == LOGOUT) {
            online.remove(c);
            SignIn signIn = signIns.get(c.userId);
            if (signIn != null && Objects.equals(signIn.deviceUid, c.deviceUid)) signIns.remove(c.userId);
            c.send(LOGOUT_OK, null);
        }
    }

    void verify(Connection c, JsonObject verify) {
        String userId = backend.sso.userOf(string(verify, "AccessToken"));
        if (userId == null) {
            c.send(TOKEN_INVALID, null);
            return;
        }
        online.remove(c);
        c.userId = userId;
        c.deviceUid = string(verify, "DeviceUID");
        SignIn last = signIns.get(userId);
        boolean force = verify.has("Force") && verify.get("Force").getAsBoolean();
        if (!force && last != null && !Objects.equals(last.deviceUid, c.deviceUid)) {
            c.send(SINGLE_DEVICE, singleDevice(last));
            return;
        }
        SignIn signIn = new SignIn();
        signIn.deviceUid = c.deviceUid;
        signIn.deviceName = string(verify, "DeviceName");
        signIn.time = Uam.now();
        signIns.put(userId, signIn);
        for (Connection other : new ArrayList<>(online)) {
            if (other.userId.equals(userId)) {
                online.remove(other);
                if (Objects.equals(other.deviceUid, c.deviceUid)) other.close();
                else other.send(SINGLE_DEVICE, singleDevice(signIn));
            }
        }
        online.add(c);
        JsonObject ok = new JsonObject();
        ok.addProperty("isPcOnline", false);
        ok.addProperty("serverTime", System.currentTimeMillis());
        c.send(SERVER_OK, ok);
        sendStored(c, Long.MIN_VALUE, PAGE_SIZE);
    }

    static JsonObject singleDevice(SignIn signIn) {
        JsonObject o = new JsonObject();
        o.addProperty("device", signIn.deviceName);
        o.addProperty("time", signIn.time);
        return o;
    }

    /** Sends a page of the stored messages sent after a time, then 101 when more wait or 97. */
    void sendStored(Connection c, long after, int pageSize) {
        int sent = 0;
        for (JsonObject msg : store(c.userId).values()) {
            if (msg.get("send_time").getAsLong() <= after) continue;
            if (sent++ == pageSize) {
                c.send(OFFLINE_SECTION, null);
                return;
            }
            JsonObject offline = msg.deepCopy();
            offline.addProperty("offline", true);
            c.send(MESSAGE, offline);
        }
        c.send(OFFLINE_END, null);
    }

    /** Recipients by to_type: 1 a user, 2 a group's members, 4 an organisation's users. */
    List<String> recipients(int toType, String toId) {
        List<String> ids = new ArrayList<>();
        if (toType == 1 && backend.user(toId) != null) ids.add(backend.user(toId).get("userId").getAsString());
        if (toType == 2 && backend.find("groups", "groupId", toId) != null)
            for (JsonElement id : backend.find("groups", "groupId", toId).getAsJsonArray("members")) ids.add(id.getAsString());
        if (toType == 4)
            for (JsonElement u : backend.list("users"))
                if (Objects.equals(toId, string(u.getAsJsonObject(), "orgId"))) ids.add(string(u.getAsJsonObject(), "userId"));
        return ids;
    }

    void message(Connection c, JsonObject msg) {
        String msgId = string(msg, "msg_id");
        int toType = msg.get("to_type").getAsInt(), msgType = msg.get("msg_type").getAsInt();
        List<String> recipients = recipients(toType, string(msg, "to_id"));
        long time = System.currentTimeMillis();
        JsonObject receipt = new JsonObject();
        // receipt types: 0 recipient not registered, 1 sent, 2 receipt sent, 3 cancel sent
        receipt.addProperty("type", recipients.isEmpty() ? 0 : msgType == 97 ? 2 : msgType == 66 ? 3 : 1);
        receipt.addProperty("msg_id", msgId);
        receipt.addProperty("content", "");
        receipt.addProperty("time", time);
        boolean member = toType != 2 || recipients.contains(c.userId);
        receipt.addProperty("success", member);
        receipt.addProperty("errorCode", member ? "" : "not a group member");
        boolean anyOnline = false;
        if (member) {
            JsonObject relayed = msg.deepCopy();
            relayed.addProperty("from_id", c.userId);
            relayed.addProperty("from_name", string(backend.user(c.userId), "name"));
            relayed.addProperty("send_time", time);
            relayed.addProperty("is_read", 0);
            // a recall (66, the recalled msg_id as content) takes its sender's message out of the history
            if (msgType == 66) {
                String recalled = Chat.wireDecode(string(msg, "content"));
                history.removeIf(h -> recalled.equals(string(h, "msg_id")) && c.userId.equals(string(h, "from_id")));
            }
            if (msgType != 95 && msgType != 97) history.add(relayed);
            for (String to : recipients) if (!to.equals(c.userId)) anyOnline |= push(to, relayed);
        }
        receipt.addProperty("online", anyOnline);
        c.send(SEND_RECEIPT, receipt);
        if (member && msgType == 95) readInstruction(c, msg);
    }

    /**
     * A read instruction (type 95) was relayed: its sender gets the read receipt (19), and when it
     * marks a whole conversation read (no readMsgIds), the sender's other connections get 14.
     */
    void readInstruction(Connection c, JsonObject msg) {
        JsonObject receipt = new JsonObject();
        receipt.addProperty("msg_id", string(msg, "msg_id"));
        c.send(READ_RECEIPT, receipt);
        JsonObject content = JsonParser.parseString(Chat.wireDecode(string(msg, "content"))).getAsJsonObject();
        if (content.has("readMsgIds")) return;
        for (Connection other : online)
            if (other != c && c.userId.equals(other.userId)) other.send(READ, content);
    }

    /** Stores a message for a user until the receive receipt and pushes it to the user's open links; whether one was open. */
    synchronized boolean push(String to, JsonObject msg) {
        store(to).putIfAbsent(string(msg, "msg_id"), msg);
        boolean open = false;
        for (Connection r : online) {
            if (!to.equals(r.userId)) continue;
            open = true;
            r.send(MESSAGE, msg);
        }
        return open;
    }

    /** A message that the server itself makes (a control message, a bulletin notice, an announcement), sent now. */
    static JsonObject serverMessage(String msgId, int fromType, String fromId, String fromName, int toType, String toId,
                                    String toName, int msgType, String content) {
        JsonObject msg = new JsonObject();
        msg.addProperty("msg_id", msgId);
        msg.addProperty("from_type", fromType);
        msg.addProperty("from_id", fromId);
        msg.addProperty("from_name", fromName);
        msg.addProperty("to_type", toType);
        msg.addProperty("to_id", toId);
        if (toName != null) msg.addProperty("to_name", toName);
        msg.addProperty("msg_type", msgType);
        msg.addProperty("content", Chat.wireEncode(content));
        msg.addProperty("send_time", System.currentTimeMillis());
        msg.addProperty("is_read", 0);
        return msg;
    }

    /** Sends a server's message to the recipients; it is kept in the history unless it is a control message (type 0). */
    synchronized void send(JsonObject msg, List<String> recipients) {
        if (msg.get("msg_type").getAsInt() != 0) history.add(msg);
        for (String to : recipients) push(to, msg);
    }

    LinkedHashMap<String, JsonObject> store(String userId) {
        return stores.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    static String string(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
