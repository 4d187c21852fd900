// Stand-in for the enterprise sign-in service (SSO): issues and checks tokens for the users of backend.json; not the real service.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.Backend.Call;
import stubs.server.Backend.Refused;
import stubs.server.Backend.Reply;

/**
 * OAuth-style token service under /sso: password, refresh, parent access token and authorization
 * code grants at oauth2/token (client checked from the Basic header), login tickets, authorization
 * codes, web session cookies, QR-code web login and the OpenID v2 login. Every token, ticket and
 * code is a random value held in memory with its user, client and expiry.
 */
class Sso {
    static final int REFRESH_SECONDS = 30 * 24 * 3600;
    static final int TICKET_SECONDS = 300;

    /** A token, ticket, code or cipher token and what it stands for. */
    static class Grant {
        final String kind, value, userId, clientId;
        final long expires;

        Grant(String kind, String userId, String clientId, int seconds) {
            this.kind = kind;
            this.value = UUID.randomUUID().toString().replace("-", "");
            this.userId = userId;
            this.clientId = clientId;
            this.expires = System.currentTimeMillis() + 1000L * seconds;
        }
    }

    /** A QR-code web login: the key shown on the web page, the user who scanned it and its state. */
    static class QrLogin {
        String userId, nonce;
        int status;
    }

    final Backend backend;
    final Map<String, Grant> grants = new ConcurrentHashMap<>();
    final Map<String, QrLogin> qrLogins = new ConcurrentHashMap<>();

    Sso(Backend backend) {
        this.backend = backend;
    }

    void routes() {
        backend.on("POST", "/sso/oauth2/token", this::token);
        backend.on("GET", "/sso/oauth2/logintoken", call -> {
            client(call);
            Grant access = valid("access", call.param("access_token"));
            if (access == null) throw invalidToken();
            return Reply.json(object("login_token", issue("ticket", access.userId, access.clientId, TICKET_SECONDS).value));
        });
        backend.on("GET", "/sso/oauth2/authzcode", call -> {
            String userId = userId(call);
            JsonObject client = backend.find("clients", "clientId", call.param("client_id"));
            if (client == null) return Reply.json(400, Backend.error("invalid_client", "unknown client"));
            return Reply.json(object("code", issue("code", userId, client.get("clientId").getAsString(), TICKET_SECONDS).value));
        });
        backend.on("GET", "/sso/clientinfo/([^/]+)", call -> {
            JsonObject client = backend.find("clients", "clientId", call.path.group(1));
            if (client == null) return Reply.json(404, Backend.error("invalid_client", "unknown client"));
            JsonObject info = client.deepCopy();
            info.remove("secret");
            return Reply.json(info);
        });
        backend.on("GET", "/sso/oauth2/authorize", this::createSession);
        backend.on("POST", "/sso/qrcode/(create|confirm|cancel)", this::qrcode);
        backend.on("GET", "/sso/v2", this::openId);
        backend.on("POST", "/sso/v2", this::openId);
    }

    Grant issue(String kind, String userId, String clientId, int seconds) {
        Grant grant = new Grant(kind, userId, clientId, seconds);
        grants.put(grant.value, grant);
        return grant;
    }

    /** The grant of that kind, or null when unknown or expired. */
    Grant valid(String kind, String value) {
        Grant grant = value == null ? null : grants.get(value);
        if (grant == null || !grant.kind.equals(kind)) return null;
        if (grant.expires < System.currentTimeMillis()) {
            grants.remove(value);
            return null;
        }
        return grant;
    }

    /** The user of a valid access token, or null. */
    String userOf(String accessToken) {
        Grant grant = valid("access", accessToken);
        return grant == null ? null : grant.userId;
    }

    /** The user of the request's Bearer token (or access_token parameter); 401 otherwise. */
    String userId(Call call) throws Refused {
        String auth = call.header("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : call.param("access_token");
        String userId = userOf(token);
        if (userId == null) throw invalidToken();
        return userId;
    }

    static Refused invalidToken() {
        return new Refused(Reply.json(401, Backend.error("invalid_token", "access token invalid or expired")));
    }

    /** The client named by the Basic header (or client_id and client_secret in the body), checked against its secret; 401 otherwise. */
    JsonObject client(Call call) throws Refused {
        String auth = call.header("Authorization");
        if (auth == null && call.param("client_secret") != null)
            auth = "Basic " + Base64.getEncoder().encodeToString((call.param("client_id") + ":" + call.param("client_secret")).getBytes(StandardCharsets.UTF_8));
        if (auth != null && auth.startsWith("Basic ")) {
            String[] idSecret = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            JsonObject client = backend.find("clients", "clientId", idSecret[0]);
            if (client != null && idSecret.length == 2 && idSecret[1].equals(client.get("secret").getAsString()))
                return client;
        }
        throw new Refused(Reply.json(401, Backend.error("invalid_client", "client authentication failed")));
    }

    /** A user by login name, mobile or e-mail. */
    JsonObject findUser(String name) {
        JsonObject user = backend.find("users", "loginId", name);
        if (user == null) user = backend.find("users", "mobile", name);
        if (user == null) user = backend.find("users", "email", name);
        return user;
    }

    /** Checks a user name and password; the error text is what the app shows. */
    String checkPassword(JsonObject user, String password) {
        if (user == null) return "user does not exist";
        if (!user.get("password").getAsString().equals(password)) return "wrong password";
        if (user.has("isEnable") && !user.get("isEnable").getAsBoolean()) return "account disabled";
        return null;
    }

    Reply token(Call call) throws Refused {
        JsonObject client = client(call);
        String clientId = client.get("clientId").getAsString();
        String grantType = call.param("grant_type");
        String userId;
        if ("password".equals(grantType)) {
            JsonObject user = findUser(call.param("username"));
            String error = checkPassword(user, call.param("password"));
            if (error != null) return Reply.json(401, Backend.error("invalid_grant", error));
            userId = user.get("userId").getAsString();
        } else if ("refresh_token".equals(grantType)) {
            Grant refresh = valid("refresh", call.param("refresh_token"));
            if (refresh == null) return Reply.json(401, Backend.error("invalid_grant", "refresh token invalid or expired"));
            grants.remove(refresh.value);
            userId = refresh.userId;
            clientId = refresh.clientId;
        } else if ("parent_access_token".equals(grantType)) {
            Grant parent = valid("access", call.param("access_token"));
            if (parent == null) throw invalidToken();
            JsonObject child = backend.find("clients", "clientId", call.param("client_id"));
            if (child == null) return Reply.json(400, Backend.error("invalid_client", "unknown client"));
            userId = parent.userId;
            clientId = child.get("clientId").getAsString();
        } else if ("authorization_code".equals(grantType)) {
            Grant code = valid("code", call.param("code"));
            if (code == null || !code.clientId.equals(clientId))
                return Reply.json(401, Backend.error("invalid_grant", "authorization code invalid or expired"));
            grants.remove(code.value);
            userId = code.userId;
        } else if ("secvpn".equals(grantType)) { // the police auth SDK sign-in option (authentication/extra)
            userId = Extras.signInUser(backend, call);
            String error = userId == null ? "user does not exist" : backend.user(userId).get("isEnable").getAsBoolean() ? null : "account disabled";
            if (error != null) return Reply.json(401, Backend.error("invalid_grant", error));
        } else {
            return Reply.json(400, Backend.error("unsupported_grant_type", String.valueOf(grantType)));
        }
        Grant access = issue("access", userId, clientId, backend.tokenSeconds);
        JsonObject reply = object("access_token", access.value, "token_type", "bearer",
                "refresh_token", issue("refresh", userId, clientId, REFRESH_SECONDS).value,
                "cipher_token", issue("cipher", userId, clientId, REFRESH_SECONDS).value);
        reply.addProperty("expires_in", backend.tokenSeconds);
        return Reply.json(reply);
    }

    /** Session cookies for the web views of a signed-in user: {"tokens":[{name,value,domain,path,expiresIn}]}. */
    Reply createSession(Call call) throws Refused {
        if (!"create_session".equals(call.param("response_type")))
            return Reply.json(400, Backend.error("unsupported_response_type", String.valueOf(call.param("response_type"))));
        client(call);
        Grant access = valid("access", call.param("access_token"));
        if (access == null) throw invalidToken();
        Grant session = issue("session", access.userId, access.clientId, REFRESH_SECONDS);
        JsonObject cookie = object("name", "SSO_SESSION", "value", session.value, "domain", Backend.HOST, "path", "/");
        cookie.addProperty("expiresIn", REFRESH_SECONDS);
        JsonArray tokens = new JsonArray();
        tokens.add(cookie);
        JsonObject reply = new JsonObject();
        reply.add("tokens", tokens);
        return Reply.json(reply);
    }

    /**
     * QR-code web login, answered as key:value lines. create (key, loginTicket): the scanning user
     * claims the key and gets a nonce, status 0; confirm (key, nonce, cipher_token): status 1;
     * cancel (key, nonce): status 10.
     */
    Reply qrcode(Call call) {
        String action = call.path.group(1), key = call.param("key");
        if (key == null) return Reply.keyValues(400, "error", "key missing");
        if ("create".equals(action)) {
            Grant ticket = valid("ticket", call.param("loginTicket"));
            if (ticket == null) return Reply.keyValues(400, "error", "login ticket invalid or expired");
            grants.remove(ticket.value);
            QrLogin login = new QrLogin();
            login.userId = ticket.userId;
            login.nonce = UUID.randomUUID().toString();
            qrLogins.put(key, login);
            return Reply.keyValues(200, "status", "0", "nonce", login.nonce);
        }
        QrLogin login = qrLogins.get(key);
        if (login == null || login.status != 0 || !login.nonce.equals(call.param("nonce")))
            return Reply.keyValues(400, "error", "QR code invalid or expired");
        if ("confirm".equals(action)) {
            Grant cipher = valid("cipher", call.param("cipher_token"));
            if (cipher == null || !cipher.userId.equals(login.userId))
                return Reply.keyValues(400, "error", "sign-in state invalid, please log in again");
            login.status = 1;
        } else {
            login.status = 10;
        }
        return Reply.keyValues(200, "status", String.valueOf(login.status));
    }

    /** OpenID v2 check (credential_type password or login_ticket) and login ticket setup, answered as key:value lines. */
    Reply openId(Call call) {
        String userId = null, error;
        if ("login_ticket_setup".equals(call.param("openid.mode"))) { // a login ticket for the holder of a cipher token, to sign a web page in
            Grant cipher = valid("cipher", call.param("openid.ex.token"));
            if (cipher == null) return Reply.keyValues(200, "mode", "fail", "error", "token invalid or expired");
            return Reply.keyValues(200, "mode", "ok", "ex.login_ticket", issue("ticket", cipher.userId, cipher.clientId, TICKET_SECONDS).value);
        }
        if ("login_ticket".equals(call.param("credential_type"))) {
            Grant ticket = valid("ticket", call.param("login_ticket"));
            error = ticket == null ? "login ticket invalid or expired" : null;
            if (ticket != null) {
                grants.remove(ticket.value);
                userId = ticket.userId;
            }
        } else if (String.valueOf(call.param("openid.mode")).matches("(deviceId|secvpn|uaas)_setup")) {
            userId = Extras.signInUser(backend, call); // the alternative sign-in options (authentication/extra)
            error = userId == null ? "user does not exist" : backend.user(userId).get("isEnable").getAsBoolean() ? null : "account disabled";
        } else {
            JsonObject user = findUser(call.param("username"));
            error = checkPassword(user, call.param("password"));
            if (error == null) userId = user.get("userId").getAsString();
        }
        if (error != null) return Reply.keyValues(200, "mode", "fail", "error", error);
        JsonObject user = backend.user(userId);
        String clientId = call.param("openid.ex.client_id");
        String access = null, expires = null, refresh = null;
        if ("y".equals(call.param("openid.ex.get_oauth_access_token"))) {
            Grant grant = issue("access", userId, clientId, backend.tokenSeconds);
            access = grant.value;
            expires = String.valueOf(grant.expires);
            refresh = issue("refresh", userId, clientId, REFRESH_SECONDS).value;
        }
        return Reply.keyValues(200, "mode", "ok", "identity", user.get("loginId").getAsString(),
                "ex.oauth_access_token", access, "ex.oauth_access_token_expires", expires, "ex.oauth_refresh_token", refresh,
                "ex.cipher_token", issue("cipher", userId, clientId, REFRESH_SECONDS).value, "ex.eCode", user.get("eCode").getAsString());
    }

    static JsonObject object(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
        return o;
    }
}
