// Stand-in for the account services of the enterprise backend (SMS codes, password reset and change, mobile change, account unlock): not the real service.
package stubs.server;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import stubs.server.Backend.Call;
import stubs.server.Backend.Reply;

/**
 * The account calls. Under /uam (envelope {"s","m","r"}): api/user/checkAndSendSms (type 1: a new
 * mobile, which must be free; type 2: a user's mobile, for a reset), api/uam/sms/verify (code →
 * an id code), api/user/resetPsw and api/user/changeMobile with that id code. Under
 * /home/LinkUser/api (the user service at HOME_SERVER_URL; envelope {"success","message","data"},
 * calls signed with the appkey, nonce and token headers, token = MD5(appKey + nonce + appSecret +
 * fields)): Sms/verifycode1, Password/change1, Password/Reset and Ad/unlock. A password
 * forgotten by e-mail (api/account/retrieve/by/email, odata/getpassword) is replaced by a new one,
 * mailed to the user's mailbox. A new user registers (api/user/register) or takes a trial account
 * (api/simulate/getSimulateAccount). Codes are "sent" to an
 * outbox that tests read ({@link #smsCode}); passwords arrive RSA-encrypted with the app's public key
 * (rsa_private_key.pem beside this file is its pair).
 */
public class Account {
    static final int CODE_SECONDS = 300;

    /** A code sent to a mobile, or an id code given for a verified one. */
    static class Code {
        final String mobile, type, userId;
        String text;
        final long expires = System.currentTimeMillis() + 1000L * CODE_SECONDS;

        Code(String mobile, String type, String userId) {
            this.mobile = mobile;
            this.type = type;
            this.userId = userId;
        }
    }

    final Backend backend;
    final SecureRandom random = new SecureRandom();
    /** mobile → last code text sent to it. */
    final Map<String, String> outbox = new ConcurrentHashMap<>();
    /** code id (or mobile + ":" + code for the UAM calls) and id codes → what they were given for. */
    final Map<String, Code> codes = new ConcurrentHashMap<>();
    PrivateKey privateKey;

    Account(Backend backend) {
        this.backend = backend;
    }

    /** The last verification code sent to that mobile number, or null. */
    public String smsCode(String mobile) {
        return outbox.get(mobile);
    }

    void routes() {
        backend.on("GET", "/uam/api/user/checkAndSendSms", this::checkAndSendSms);
        backend.on("POST", "/uam/api/user/register", this::register);
        backend.on("GET", "/uam/api/simulate/getSimulateAccount", this::simulateAccount);
        backend.on("GET", "/uam/api/uam/sms/verify", call -> {
            Code code = take(call.param("mobile") + ":" + call.param("code"), call.param("type"));
            if (code == null) return Reply.json(Backend.dataResult(false, "verification code wrong or expired", null));
            String idCode = UUID.randomUUID().toString();
            codes.put(idCode, new Code(code.mobile, "id" + code.type, code.userId));
            return Reply.json(Backend.dataResult(true, "", idCode));
        });
        backend.on("POST", "/uam/api/user/resetPsw", call -> {
            Code id = take(call.param("idCode"), "id2");
            if (id == null || !id.mobile.equals(call.param("mobile")))
                return Reply.json(Backend.dataResult(false, "verification expired, please start again", null));
            backend.user(id.userId).addProperty("password", decrypt(call.param("password")));
            return Reply.json(Backend.dataResult(true, "", null));
        });
        backend.on("POST", "/uam/api/user/changeMobile", call -> {
            String userId = backend.sso.userId(call);
            Code id = take(call.param("idCode"), "id1");
            if (id == null || !id.mobile.equals(call.param("mobile")))
                return Reply.json(Backend.dataResult(false, "verification expired, please start again", null));
            backend.user(userId).addProperty("mobile", id.mobile);
            return Reply.json(Backend.dataResult(true, "", id.mobile));
        });
        backend.on("POST", "/uam/api/account/retrieve/by/email", call -> {
            String sent = mailNewPassword(call.param("loginId"), call.param("email"));
            return Reply.json(Backend.dataResult(sent != null, sent != null ? "A new password was sent to " + sent + "." : "user name and e-mail do not match", null));
        });
        backend.on("GET", "/uam/odata/getpassword", call -> {
            String sent = mailNewPassword(call.param("loginId"), call.param("email"));
            return Reply.json(Backend.odata("getpassword", (sent != null ? Backend.dataResult(true, "", "A new password was sent to " + sent + ".")
                    : Backend.dataResult(false, "user name and e-mail do not match", null)).toString()));
        });
        backend.on("POST", "/home/LinkUser/api/Sms/verifycode1", call -> signed(call, new String[]{"mobile", "username"}, () -> {
            JsonObject user = backend.sso.findUser(call.param("username"));
            if (user == null || !call.param("mobile").equals(string(user, "mobile")))
                return result3(false, "user name and mobile number do not match", null);
            String codeId = UUID.randomUUID().toString();
            Code code = new Code(call.param("mobile"), call.param("type"), user.get("userId").getAsString());
            code.text = send(code.mobile);
            codes.put(codeId, code);
            JsonObject data = new JsonObject();
            data.addProperty("codeId", codeId);
            data.addProperty("expires", CODE_SECONDS);
            return result3(true, "", data);
        }));
        backend.on("POST", "/home/LinkUser/api/Password/change1", call -> signed(call,
                new String[]{"username", "mobile", "verifyCode", "verifyCodeId", "newPassword", "oldPassword"}, () -> {
                    JsonObject user = codeUser(call, "LinkPWChangeVerifyCode");
                    if (user == null) return result3(false, "verification code wrong or expired", null);
                    if (!decrypt(call.param("oldPassword")).equals(string(user, "password")))
                        return result3(false, "current password wrong", null);
                    user.addProperty("password", decrypt(call.param("newPassword")));
                    return result3(true, "", new JsonObject());
                }));
        backend.on("POST", "/home/LinkUser/api/Password/Reset", call -> signed(call,
                new String[]{"username", "mobile", "verifyCode", "verifyCodeId", "newPassword", "idCardNumber"}, () -> {
                    JsonObject user = codeUser(call, "LinkPWResetVerifyCode");
                    if (user == null) return result3(false, "verification code wrong or expired", null);
                    user.addProperty("password", decrypt(call.param("newPassword")));
                    return result3(true, "", new JsonObject());
                }));
        backend.on("POST", "/home/LinkUser/api/Ad/unlock", call -> signed(call,
                new String[]{"username", "verifyCode", "verifyCodeId", "mobile"}, () -> {
                    JsonObject user = codeUser(call, "LinkADUnlockVerifyCode");
                    if (user == null) return result3(false, "verification code wrong or expired", null);
                    user.addProperty("isEnable", true);
                    return result3(true, "", new JsonObject());
                }));
    }

    Reply checkAndSendSms(Call call) {
        String mobile = call.param("mobile"), type = call.param("type");
        JsonObject owner = mobile == null ? null : backend.find("users", "mobile", mobile);
        JsonObject r = new JsonObject();
        if ("1".equals(type) && owner != null) {
            r.addProperty("result", "1");
            return Reply.json(Backend.dataResult(false, "This number is already registered. Use another.", r));
        }
        if ("2".equals(type) && owner == null) {
            r.addProperty("result", "0");
            return Reply.json(Backend.dataResult(false, "No account uses this mobile number.", r));
        }
        codes.put(mobile + ":" + send(mobile), new Code(mobile, type, owner == null ? null : owner.get("userId").getAsString()));
        r.addProperty("result", "0");
        return Reply.json(Backend.dataResult(true, "", r));
    }

    /**
     * A new user of no company (eCode sole.com, as erin in the data file) from the registration
     * screen's name, mobile and password; the mobile is the login name and must be free.
     */
    Reply register(Call call) {
        String name = call.param("name"), mobile = call.param("mobile"), password = call.param("password");
        if (name == null || mobile == null || password == null)
            return Reply.json(Backend.dataResult(false, "Enter your name, mobile number and password.", null));
        if (backend.sso.findUser(mobile) != null)
            return Reply.json(Backend.dataResult(false, "This number is already registered. Use another.", null));
        JsonObject user = newUser(backend.data.getAsJsonObject("registeredUser"), "u-" + mobile, mobile, password);
        user.addProperty("name", name);
        user.addProperty("mobile", mobile);
        return Reply.json(Backend.dataResult(true, "", null));
    }

    /** The trial: a new user made from the data file's trialAccount, with a password of its own. */
    Reply simulateAccount(Call call) {
        int n = 1;
        while (backend.sso.findUser("trial" + n) != null) n++;
        String password = "try" + String.format("%06d", random.nextInt(1000000));
        JsonObject user = newUser(backend.data.getAsJsonObject("trialAccount"), "u-trial" + n, "trial" + n, password);
        JsonObject account = new JsonObject();
        account.addProperty("loginId", string(user, "loginId"));
        account.addProperty("password", password);
        return Reply.json(Backend.dataResult(true, "", account));
    }

    /** Adds a user to the directory: a copy of the template with its id, login name and password. */
    JsonObject newUser(JsonObject template, String userId, String loginId, String password) {
        JsonObject user = template.deepCopy();
        user.addProperty("userId", userId);
        user.addProperty("loginId", loginId);
        user.addProperty("password", password);
        backend.list("users").add(user);
        return user;
    }

    /** Gives the user of that login name and e-mail a new password and mails it to them; the address, or null when they don't match. */
    String mailNewPassword(String loginId, String email) throws Exception {
        JsonObject user = backend.find("users", "loginId", loginId);
        if (user == null || email == null || !email.equalsIgnoreCase(string(user, "email"))) return null;
        String password = "pw" + String.format("%06d", random.nextInt(1000000));
        user.addProperty("password", password);
        JsonObject mail = new JsonObject();
        mail.addProperty("from", "no-reply@" + string(user, "eCode"));
        mail.addProperty("to", string(user, "email"));
        mail.addProperty("subject", "Your new password");
        mail.addProperty("text", "Your new password: " + password);
        backend.mail.deliver(mail);
        return string(user, "email");
    }

    /** A new six-digit code, put in the mobile's outbox. */
    String send(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        outbox.put(mobile, code);
        return code;
    }

    /** The user a HOME_SERVER call's code was sent for, when the code matches its id, type and mobile and is unused. */
    JsonObject codeUser(Call call, String type) {
        Code code = call.param("verifyCodeId") == null ? null : codes.get(call.param("verifyCodeId"));
        if (code == null || !code.mobile.equals(call.param("mobile"))
                || !code.text.equals(call.param("verifyCode")) || take(call.param("verifyCodeId"), type) == null) return null;
        JsonObject user = backend.user(code.userId);
        return user != null && string(user, "loginId").equalsIgnoreCase(call.param("username")) ? user : null;
    }

    /** Removes and returns a code of that type that has not expired. */
    Code take(String key, String type) {
        Code code = key == null ? null : codes.remove(key);
        return code == null || !code.type.equals(type) || code.expires < System.currentTimeMillis() ? null : code;
    }

    interface Answer {
        JsonObject get() throws Exception;
    }

    /** Answers only a call whose token header is the MD5 of appKey + nonce + appSecret + the fields in order. */
    Reply signed(Call call, String[] fields, Answer answer) throws Exception {
        JsonObject app = backend.data.getAsJsonObject("homeApp");
        StringBuilder text = new StringBuilder(string(app, "appKey")).append(call.header("nonce")).append(string(app, "appSecret"));
        for (String field : fields) text.append(call.param(field));
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
        if (!string(app, "appKey").equals(call.header("appkey")) || !hex.toString().equalsIgnoreCase(call.header("token")))
            return Reply.json(401, result3(false, "signature invalid", null));
        return Reply.json(answer.get());
    }

    static JsonObject result3(boolean success, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        o.add("data", Backend.GSON.toJsonTree(data));
        return o;
    }

    static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    String decrypt(String base64) throws Exception {
        if (privateKey == null) {
            String pem;
            try (InputStream in = Account.class.getResourceAsStream("rsa_private_key.pem")) {
                pem = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                        : new String(Files.readAllBytes(Paths.get("stubs/server/stubs/server/rsa_private_key.pem")), StandardCharsets.UTF_8);
            }
            byte[] der = Base64.getDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", ""));
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }
}
