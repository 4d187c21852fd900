package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The backend stand-in through plain HTTP and TCP clients: sign-in grants and the message link. */
public class BackendTest {
    Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend().start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void passwordGrantIssuesTokensAndRefusesWrongPassword() throws Exception {
        JsonObject config = JsonParser.parseString(http("GET", backend.configUrl() + "/server/configs", null, null)[1]).getAsJsonObject();
        assertEquals("127.0.0.1:" + backend.tcpPort(), config.getAsJsonObject("data").get("embTcpUri").getAsString());

        String[] ok = token("alice", "alice123");
        assertEquals("200", ok[0]);
        String access = JsonParser.parseString(ok[1]).getAsJsonObject().get("access_token").getAsString();
        String[] user = http("GET", backend.url("uam") + "/odata/$query?q=getContextUser&$format=json", null, "Bearer " + access);
        assertTrue(user[1], user[1].contains("\"userId\":\"u-alice\"") && !user[1].contains("password"));

        String[] wrong = token("alice", "nope");
        assertEquals("401", wrong[0]);
        JsonObject error = JsonParser.parseString(wrong[1]).getAsJsonObject();
        assertEquals("invalid_grant", error.get("error").getAsString());
        assertEquals("wrong password", error.get("error_description").getAsString());
    }

    @Test
    public void linkVerifiesAndRelaysBetweenConnections() throws Exception {
        try (Socket alice = verify("alice", "alice123"); Socket bob = verify("bob", "bob123")) {
            String msg = "{\"msg_id\":\"m1\",\"msg_type\":1,\"from_id\":\"u-alice\",\"from_name\":\"Alice Chen\",\"from_type\":1,"
                    + "\"to_id\":\"u-bob\",\"to_name\":\"Bob Li\",\"to_type\":1,\"content\":\"np+Q\"}";
            write(alice, 3, msg);
            Object[] receipt = read(alice);
            assertEquals((byte) 13, receipt[0]);
            assertTrue((String) receipt[1], ((String) receipt[1]).contains("\"success\":true"));
            Object[] relayed = read(bob);
            assertEquals((byte) 3, relayed[0]);
            JsonObject got = JsonParser.parseString((String) relayed[1]).getAsJsonObject();
            assertEquals("np+Q", got.get("content").getAsString());
            assertEquals("u-alice", got.get("from_id").getAsString());
        }
    }

    String[] token(String user, String password) throws Exception {
        String basic = "Basic " + Base64.getEncoder().encodeToString("link-android:link-android-secret".getBytes(StandardCharsets.UTF_8));
        return http("POST", backend.url("sso") + "/oauth2/token", "grant_type=password&username=" + user + "&password=" + password, basic);
    }

    Socket verify(String user, String password) throws Exception {
        String access = JsonParser.parseString(token(user, password)[1]).getAsJsonObject().get("access_token").getAsString();
        Socket socket = new Socket("127.0.0.1", backend.tcpPort());
        write(socket, 0x0B, "{\"DeviceName\":\"android\",\"DeviceUID\":\"dev-" + user + "\",\"AccessToken\":\"" + access + "\",\"Force\":true}");
        assertEquals((byte) -56, read(socket)[0]);
        assertEquals((byte) 97, read(socket)[0]);
        return socket;
    }

    static String[] http(String method, String url, String form, String authorization) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (authorization != null) c.setRequestProperty("Authorization", authorization);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new String[]{String.valueOf(c.getResponseCode()), new String(in.readAllBytes(), StandardCharsets.UTF_8)};
    }

    static void write(Socket socket, int cmd, String json) throws Exception {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.write(new byte[]{5, (byte) cmd, 0, 1});
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }

    /** One frame: its command and its first item (or null). */
    static Object[] read(Socket socket) throws Exception {
        socket.setSoTimeout(5000);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        assertEquals(5, in.readByte());
        byte cmd = in.readByte();
        in.readByte();
        String item = null;
        for (int n = in.readUnsignedByte(); n > 0; n--) {
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            if (item == null) item = new String(bytes, StandardCharsets.UTF_8);
        }
        return new Object[]{cmd, item};
    }
}
