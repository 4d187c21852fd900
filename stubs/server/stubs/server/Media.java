// Stand-in for the media part's backend calls; not the real service.
package stubs.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.server.Backend.Call;
import stubs.server.Backend.Reply;

/**
 * The short-video upload signature (config tenant/video/signature): for the signed-in user, an
 * upload grant valid for a day, signed as the video cloud's upload signatures are
 * (base64 of HMAC-SHA1 of the grant followed by the grant).
 */
class Media {
    final Backend backend;
    final byte[] secret = new byte[32];

    Media(Backend backend) {
        this.backend = backend;
        new SecureRandom().nextBytes(secret);
    }

    void routes() {
        backend.on("GET", "/config/tenant/video/signature", this::videoSignature);
    }

    Reply videoSignature(Call call) throws Exception {
        String userId = backend.sso.userId(call);
        long now = System.currentTimeMillis() / 1000;
        String grant = "secretId=link-" + userId + "&currentTimeStamp=" + now + "&expireTime=" + (now + 86400)
                + "&random=" + new SecureRandom().nextInt(Integer.MAX_VALUE);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        byte[] sig = mac.doFinal(grant.getBytes(StandardCharsets.UTF_8));
        byte[] plain = grant.getBytes(StandardCharsets.UTF_8);
        byte[] all = new byte[sig.length + plain.length];
        System.arraycopy(sig, 0, all, 0, sig.length);
        System.arraycopy(plain, 0, all, sig.length, plain.length);
        String sign = Base64.getEncoder().encodeToString(all);
        JsonObject data = new JsonObject();
        data.addProperty("sign", sign);
        return Reply.json(Backend.dataResult2(data));
    }
}
