package com.quaviro.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.sled.AppStart;
import com.quaviro.sled.activity.ChatFragmentActivity;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.util.Base64Util;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import stubs.server.Backend;

/**
 * A second user on the backend stand-in's message link, as another device would be: signs in with
 * name and password, connects to the link the server config names, verifies, then sends and
 * reads frames ({@code 0x05 | cmd | op | count | (int32 length, UTF-8 JSON)*}).
 */
public class ChatPeer {
    final Socket socket;
    final DataOutputStream out;
    /** Received frames as {cmd, JSON item or null}. */
    final List<Object[]> frames = new ArrayList<>();

    public ChatPeer(Backend backend, String user, String password) throws Exception {
        JSONObject token = new JSONObject(http(backend.url("sso") + "/oauth2/token", "grant_type=password&username=" + user + "&password=" + password));
        String[] link = new JSONObject(http(backend.configUrl() + "/server/configs", null)).getJSONObject("data").getString("embTcpUri").split(":");
        socket = new Socket(link[0], Integer.parseInt(link[1]));
        out = new DataOutputStream(socket.getOutputStream());
        Thread reader = new Thread(this::read, "peer-" + user);
        reader.setDaemon(true);
        reader.start();
        send(0x0B, new JSONObject().put("DeviceName", "peer").put("DeviceUID", "peer-" + user)
                .put("AccessToken", token.getString("access_token")).put("Force", true));
        if (next(-56) == null) throw new AssertionError(user + " not verified on the link");
    }

    static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("link-android:link-android-secret".getBytes()));
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    void read() {
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            while (true) {
                in.readByte();
                int cmd = in.readByte();
                in.readByte();
                String item = null;
                for (int n = in.readUnsignedByte(); n > 0; n--) {
                    byte[] bytes = new byte[in.readInt()];
                    in.readFully(bytes);
                    item = new String(bytes, StandardCharsets.UTF_8);
                }
                JSONObject json = item == null || !item.startsWith("{") ? null : new JSONObject(item);
                synchronized (frames) {
                    frames.add(new Object[]{cmd, json});
                }
                // As the app does: a received message is acknowledged (receive receipt, its msg_id as the item).
                if (cmd == 3) send(0x0D, json.getString("msg_id"));
            }
        } catch (Exception e) {
            // closed
        }
    }

    public synchronized void send(int cmd, Object item) throws Exception {
        byte[] bytes = item.toString().getBytes(StandardCharsets.UTF_8);
        out.write(new byte[]{0x05, (byte) cmd, 0, 1});
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }

    /** Sends a message as the app's wire format has it; the content is encoded as the app encodes it. Returns its msg_id. */
    public String message(int toType, String toId, int msgType, String content, JSONObject extra) throws Exception {
        String msgId = UUID.randomUUID().toString();
        JSONObject msg = extra == null ? new JSONObject() : new JSONObject(extra.toString());
        msg.put("msg_id", msgId).put("msg_type", msgType).put("from_type", 1)
                .put("to_id", toId).put("to_type", toType).put("content", new String(Base64Util.en(content), StandardCharsets.UTF_8));
        send(3, msg);
        return msgId;
    }

    /** The first received frame with this command, taken out of the received ones; its JSON item, or null while there is none. */
    public JSONObject take(int cmd) {
        synchronized (frames) {
            for (Object[] f : frames)
                if ((Integer) f[0] == cmd) {
                    frames.remove(f);
                    return f[1] == null ? new JSONObject() : (JSONObject) f[1];
                }
        }
        return null;
    }

    /** Runs the app until the device gets a chat message (command 3) that is wanted; the others are passed over. */
    public JSONObject gets(AppStart start, java.util.function.Predicate<JSONObject> wanted) {
        JSONObject[] got = new JSONObject[1];
        start.waitFor(() -> {
            for (JSONObject msg; got[0] == null && (msg = take(3)) != null; )
                if (wanted.test(msg)) got[0] = msg;
            return got[0] != null;
        });
        return got[0];
    }

    /** Waits up to 10 s for a frame with this command (see take). */
    public JSONObject next(int cmd) throws InterruptedException {
        JSONObject item = null;
        for (int i = 0; i < 200 && (item = take(cmd)) == null; i++) Thread.sleep(50);
        return item;
    }

    /** A picture (a .png name) or a text file put in the file storage by the signed-in app, as a sender uploads it; the content of its message. */
    public static JSONObject stored(java.io.File dir, String name) throws Exception {
        java.io.File file = new java.io.File(dir, name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            if (name.endsWith(".png")) Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            else out.write(name.getBytes());
        }
        java.util.concurrent.FutureTask<String> put = new java.util.concurrent.FutureTask<>(() -> FileStorageClient.getInstance().putFile(name, file, null, null, null).getFileId());
        new Thread(put).start();
        return new JSONObject().put("file_name", name).put("download_url", put.get()).put("size", file.length());
    }

    /** A message's decoded content. */
    public static String content(JSONObject msg) throws Exception {
        return new String(Base64Util.de(msg.getString("content")), StandardCharsets.UTF_8);
    }

    public void close() throws Exception {
        socket.close();
    }

    /** Taps the nearest tappable view around the first shown text containing text. */
    public static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" shown");
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** Long-presses the nearest long-pressable view around the text; the menu that opens. */
    public static View menu(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in\n" + AppStart.texts(activity));
        while (!view.isLongClickable()) view = (View) view.getParent();
        view.performLongClick();
        return shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** From the conversation list: opens the chat with this name once it shows the text. */
    public static Activity openChat(AppStart start, String name, String text) {
        start.waitFor(() -> AppStart.texts(start.front()).contains(name));
        click(start.front(), name);
        start.waitFor(() -> start.front() instanceof ChatFragmentActivity && AppStart.texts(start.front()).contains(text));
        return start.front();
    }
}
