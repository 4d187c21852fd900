/*
 * Obtains the channel session key that other helpers use to encrypt their requests.
 * generateChannelSessionKey rebuilds the identity key pair from preferences and the KStore, adds a
 * fresh channel key pair and a fixed server public key, lets native code prepare the request, and
 * posts it. sendChannelMessage then blocks until the reply is handled. The result lands in two
 * shared static fields: sessionKeyValue holds the full native output and sessionKey holds its
 * first 16 bytes.
 */
package org.cyletra.islab.islabv13.inner;

import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.cyletra.islab.islabv13.facade.InitHelper;
import org.cyletra.islab.islabv13.model.ChannelInfo;
import org.cyletra.islab.islabv13.model.ChannelUserInfo;
import org.cyletra.islab.islabv13.model.KeyInfo;
import org.cyletra.islab.islabv13.model.UserInfo;
import org.cyletra.islab.islabv13.nativeInterface.NativeMethodChecker;
import org.cyletra.islab.islabv13.network.HttpUtil;

public class ChannelSessionKeyHelper {
    /**
     * The shown code only overwrites this 16-byte array in place, so any reference to it sees each
     * new key. AccountHelper and GroupKeyParamsDistributionHelper encrypt and decrypt with it.
     */
    public static byte[] sessionKey = new byte[16];
    /**
     * Holds the full output of channelSessionHandle and stays null until a reply has been handled.
     */
    public static byte[] sessionKeyValue = null;
    /**
     * Depends on a completed accountVerify: identityPublicKey and sessionId are read from
     * preferences, and the private key is read from the KStore.
     */
    public static void generateChannelSessionKey(SharedPreferences preferences, UserInfo userInfo) {
        // 准备所需要的信息和密钥对
        KeyPair channelKeyPair = KeyHelper.generateIdentityKeyPair();
        KeyPair identityKeyPair = new KeyPair();
        byte[] identityPublicKey = Base64.decode(preferences.getString("identityPublicKey", null), Base64.NO_WRAP);
        byte[] identityPrivateKey = InitHelper.KStoreIdentityPrivateKey.getData();
        Log.d("kstore", "identityPrivateKey loaded");
        identityKeyPair.setPublicKey(identityPublicKey);
        identityKeyPair.setPrivateKey(identityPrivateKey);

        // The server public key is embedded as Base64 and decoded on every call.
        byte[] serverPublicKey = Base64.decode("HsSCsPxw++JxmPh24BILqIGnf0Mtc8H76gSORKhiXOnEgQ07pNgM6YBPiOJbsjomj6+mtL3fQg6oQLzE9VQspQ==", Base64.NO_WRAP);
        // Fields this exchange does not use are filled with empty byte arrays. The channel pair
        // takes the last two positions, where accountVerify puts its pre key pair.
        KeyInfo keyInfo = new KeyInfo("".getBytes(), identityKeyPair.getPublicKey(), identityKeyPair.getPrivateKey(), serverPublicKey,
                "".getBytes(), "".getBytes(), "".getBytes(), channelKeyPair.getPublicKey(),
                channelKeyPair.getPrivateKey());

        ChannelUserInfo channelUserInfo = new ChannelUserInfo(userInfo.code.getBytes(), userInfo.openId.getBytes(), userInfo.from.getBytes());

        // If either object reports null, the method returns without sending a request and
        // sessionKey keeps its old contents.
        if (keyInfo.isNull() || channelUserInfo.isNull()) {
            return;
        }
        // Native preparation yields both the payload to send (data) and a macKey, which is kept
        // only in memory and passed to the handling of the reply.
        ChannelInfo channelInfo = NativeMethodChecker.channelSessionPrehandle(keyInfo, channelUserInfo);
        String sessionID = preferences.getString("sessionId", null);
        String sessionKeyUrl = "http://203.0.113.10:65010/ISLAB/SDK/v1/CreateChannelSessionKey";
        byte[] test = Base64.decode(Base64.encodeToString(channelInfo.data, Base64.NO_WRAP), Base64.NO_WRAP);
        String token = Util.bytesToHex(test);

        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("data", Base64.encodeToString(channelInfo.data, Base64.NO_WRAP));
            jsonParam.put("sessionId", sessionID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("sdkdev:channel", "generateChannelSessionKey: "+jsonParam.toString());
        // This returns only after sendChannelMessage releases its latch, so any update to
        // sessionKey is done by the time the call ends.
        sendChannelMessage(sessionKeyUrl, jsonParam, keyInfo, channelInfo.macKey);
    }
    /*
     * 会话密钥请求
     * */
    public static void sendChannelMessage(String sessionKeyUrl, JSONObject jsonParam, final KeyInfo keyInfo, final byte[] macKey) {
        // The latch makes the asynchronous call blocking, and every exit of onFailure and
        // onResponse counts it down exactly once.
        final CountDownLatch syncLatch = new CountDownLatch(1);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonParam.toString());
        HttpUtil.sendHttpRequest(sessionKeyUrl, requestBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                syncLatch.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String encryptResponseJsonString = response.body().string();
                try {
                    JSONObject encryptResponseJson = new JSONObject(encryptResponseJsonString);
                    try{
                        // A reply with state false stops here and leaves the key unchanged, while
                        // a reply without state goes on to the data field.
                        if(encryptResponseJson.has("state")){
                            if (!encryptResponseJson.getBoolean("state")){
                                syncLatch.countDown();
                                return;
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        syncLatch.countDown();
                        return;
                    }
                    String dataString = encryptResponseJson.getString("data");     // 得到中间加密过的消息
                    Log.e("sdkdev:channel", "response:"+dataString);
                    byte[] test = Base64.decode(dataString, Base64.NO_WRAP);
                    // The decoded data is checked and opened natively with the keyInfo and macKey
                    // from the request.
                    sessionKeyValue = NativeMethodChecker.channelSessionHandle(keyInfo, Base64.decode(dataString, Base64.NO_WRAP), macKey);
                    // Only the first 16 bytes become the session key; for a 32-byte result, bytes
                    // 0 to 15 are copied. If the result is shorter than 16 bytes, arraycopy throws
                    // and the catch below prints it, leaving sessionKey unchanged while
                    // sessionKeyValue already holds the short result.
                    System.arraycopy(sessionKeyValue, 0, sessionKey, 0, 16);
                    Log.e("sdkdev:channel", "sessionKey updated");

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    // Runtime errors such as bad Base64 or native failures are only printed, and
                    // the latch is still counted down after the try.
                    e.printStackTrace();
                }
                syncLatch.countDown();
            }
        });
        try {
            syncLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
