/*
 * Registers the device account with the server and unregisters it. accountVerify creates an
 * identity key pair, a pre key pair and a signed pre key. It packs their public parts with the
 * user's code, from and openId into JSON, passes that through
 * NativeMethodChecker.accountMessagePrehandle and posts it. accountNetworkSendMessage then blocks
 * until the reply is unpacked with the same KeyInfo. On success, the session id, user id and
 * identity public key go into SharedPreferences, the identity private key goes into the KStore,
 * and the signed pre key goes into the signedPreKey table. accountUnregist encrypts its request
 * with ChannelSessionKeyHelper.sessionKey, so a channel session key must exist first.
 */
package org.cyletra.islab.islabv13.inner;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.cyletra.islab.islabv13.facade.InitHelper;
import org.cyletra.islab.islabv13.model.AccountVerifyInfo;
import org.cyletra.islab.islabv13.model.KeyInfo;
import org.cyletra.islab.islabv13.model.SignedPreKeyInfo;
import org.cyletra.islab.islabv13.model.UserInfo;
import org.cyletra.islab.islabv13.nativeInterface.NativeMethod;
import org.cyletra.islab.islabv13.nativeInterface.NativeMethodChecker;
import org.cyletra.islab.islabv13.network.HttpUtil;
import org.cyletra.islab.islabv13.sqliteHandle.SqlLiteWriteAbleDataBaseHelper;

public class AccountHelper {
    /**
     * Runs the whole registration on the calling thread and returns only after the reply has been
     * handled or the request failed. The outcome is reported only through the account_status key
     * written via editor, and a network failure leaves that key as it was.
     */
    public static void accountVerify(final SharedPreferences.Editor editor, UserInfo userInfo, byte[] serverPublicKey) {
        KeyPair identityKeyPair = KeyHelper.generateIdentityKeyPair();//身份密钥对
        // Both key pairs come from the same generator. Their private halves travel only inside
        // keyInfo, which is handed on to accountMessageHandle for the reply, so the same instance
        // must reach the callback.
        KeyPair preKeyPair = KeyHelper.generateIdentityKeyPair();
        SignedPreKeyInfo signedPreKeyInfo;

        try {                                                           //准备密钥信息

            signedPreKeyInfo = KeyHelper.generateSignedPreKey(identityKeyPair, 0);
            // Sixteen random bytes from native code become the first KeyInfo field.
            byte[] rN = NativeMethod.generateRandomNumber(16);

            final KeyInfo keyInfo = new KeyInfo(rN, identityKeyPair.getPublicKey(), identityKeyPair.getPrivateKey(), serverPublicKey,
                    "0".getBytes(), signedPreKeyInfo.publicKey, signedPreKeyInfo.privateKey, preKeyPair.getPublicKey(),
                    preKeyPair.getPrivateKey());

            // Only the public keys, the signature, the fingerprint and the time window of the
            // signed pre key go into the request object; the private halves stay in keyInfo.
            AccountVerifyInfo accountVerifyInfo = new AccountVerifyInfo(userInfo.code,
                    userInfo.from, userInfo.openId, signedPreKeyInfo.createTime, signedPreKeyInfo.expireTime, signedPreKeyInfo.signature,
                    identityKeyPair.getPublicKey(), signedPreKeyInfo.publicKey, preKeyPair.getPublicKey(), signedPreKeyInfo.fingerPrint);

            Log.e("sdkdev:accountVerify", "fingerPrint" + Util.bytesToHex(signedPreKeyInfo.fingerPrint));//檢驗
            String accountString = JSON.toJSONString(accountVerifyInfo);
            // The JSON text is processed natively together with keyInfo, and the server receives
            // only this output, never accountString itself.
            byte[] messageToSendBefore = NativeMethodChecker.accountMessagePrehandle(accountString.getBytes(), keyInfo);
            // Flag 2 is Base64.NO_WRAP, so the encoded payload has no line breaks inside the JSON
            // string.
            String result = new String(Base64.encode(messageToSendBefore, 2));

            String url = "http://203.0.113.10:65010/ISLAB/SDK/v1/AccountVerity";
            JSONObject jsonParam = new JSONObject();
            // A JSONException here is only printed, and the request is still sent with whichever
            // fields were already put.
            try {
                jsonParam.put("data", result);
                jsonParam.put("from", userInfo.getFrom());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final SignedPreKeyInfo finalSignedPreKeyInfo = signedPreKeyInfo;
            accountNetworkSendMessage(url, jsonParam, keyInfo, userInfo, finalSignedPreKeyInfo, editor);
        } catch (InvalidKeyException e) {

            // An InvalidKeyException from generating the signed pre key ends registration before
            // any request, so account_status is not touched.
            e.printStackTrace();
        }
    }
    /*
     * 注册发送消息
     * */
    private static void accountNetworkSendMessage(String url, JSONObject jsonParam, final KeyInfo keyInfo, final UserInfo userInfo,
                                                  final SignedPreKeyInfo signedPreKeyInfo, final SharedPreferences.Editor editor) {
        // The latch turns the asynchronous OkHttp callback into a blocking call: await below
        // returns once onFailure or onResponse counts it down. Any new exit added to either
        // callback must also count down, or the caller stays blocked.
        final CountDownLatch syncLatch = new CountDownLatch(1);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonParam.toString());
        HttpUtil.sendHttpRequest(url, requestBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 在这里对异常情况进行处理
                Log.e("accountVerify:failure", String.valueOf(e.getMessage()));
                // A transport failure writes nothing to the editor.
                syncLatch.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String encryptResponseJsonString = response.body().string();
                try {
                    JSONObject encryptResponseJson = new JSONObject(encryptResponseJsonString);
                    String encryptResponseBodyMessage = encryptResponseJson.getString("data");     // 得到中间加密过的消息
                    // The data field is Base64-decoded and handled natively with the keyInfo used
                    // for the request, and the result is parsed below as JSON text.
                    byte[] messageHandle = NativeMethodChecker.accountMessageHandle(keyInfo, Base64.decode(encryptResponseBodyMessage, Base64.DEFAULT));

                    //获取到服务器响应
                    String message = new String(messageHandle);
                    com.alibaba.fastjson.JSONObject response_json = JSON.parseObject(message);
                    String userId = response_json.getString("openId");
                    // fastjson's getBoolean yields a Boolean. If status is missing, unboxing null
                    // throws a NullPointerException, which the RuntimeException catch turns into
                    // SERVER_RESPONSE_ERROR.
                    boolean verity_status = response_json.getBoolean("status");
                    String sessionId = response_json.getString("sessionId");
                    Log.i("sdkdev:accountVerify", "message from server" + new String(messageHandle));
                    if (verity_status) {

                        // These values are read later: ChannelSessionKeyHelper decodes
                        // identityPublicKey and reads sessionId, and accountUnregist reads userId
                        // and sessionId through InitHelper.preferences.
                        editor.putString("account_status", "REGISTER_SUCCESS");
                        editor.putString("identityPublicKey", Base64.encodeToString(keyInfo.identityPubKey, Base64.DEFAULT));
                        // The private identity key goes to the KStore rather than to preferences.
                        // A failed store is only logged, and REGISTER_SUCCESS is still committed
                        // below.
                        if (InitHelper.KStoreIdentityPrivateKey.storeData(keyInfo.identityPriKey)) {
                            Log.d("kstore", "accountVerify成功，kstore加密保存idPriKey成功");
                        } else {
                            Log.e("kstore", "accountVerify成功，kstore加密保存idPriKey失败");
                        }
                        editor.putString("sessionId", sessionId);
                        editor.putString("userId", userId);
                        editor.putString("from", userInfo.getFrom());
                        // FIRST becomes false only on this success path.
                        editor.putBoolean("FIRST", false);
                        // commit writes synchronously, so every value is saved before the latch is
                        // released.
                        editor.commit();

                        //存入数据库
                        SQLiteDatabase db = SqlLiteWriteAbleDataBaseHelper.
                                getWriteAbleHelper().getWritableDatabase();

                        // Each successful registration adds one row to signedPreKey, keyed by
                        // indexId from the generated signed pre key and holding both its halves,
                        // its signature, its fingerprint and its time window.
                        ContentValues values = new ContentValues();
                        values.put("indexId", signedPreKeyInfo.id);
                        values.put("signedPrePubKey", keyInfo.signedPrePubKey);
                        values.put("signedPrePriKey", keyInfo.signedPrePriKey);
                        values.put("signature", signedPreKeyInfo.signature);
                        values.put("fingerPrint", signedPreKeyInfo.fingerPrint);
                        values.put("expireTime", signedPreKeyInfo.expireTime);
                        values.put("createTime", signedPreKeyInfo.createTime);
                        db.insert("signedPreKey", null, values);
                        // The helper's database is closed right after the insert.
                        SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().closeDatabase();
                        values.clear();
                        Log.e("sdkdev:accountVerify", "insert to database success!");
                    } else {
                        // A status of false from the server records REGISTER_FAILED and stores no
                        // keys.
                        editor.putString("account_status", "REGISTER_FAILED");
                        editor.commit();
                        Log.e("sdkdev:accountVerify", "verify failed");
                    }
                } catch (JSONException | RuntimeException e) {

                    // Missing fields, malformed JSON, bad Base64 and runtime errors from native
                    // handling all end here, and nothing but the status is saved.
                    editor.putString("account_status", "SERVER_RESPONSE_ERROR");
                    editor.commit();
                    e.printStackTrace();

                }
                syncLatch.countDown();
            }
        });
        try {
            // If the wait is interrupted, the method returns while the request may still finish
            // and write to editor later.
            syncLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /*
     * 账户初始化
     * */
    public static boolean accountInit() {
        return true;
    }

    /**
     * Sends an unregister request and returns the server's verdict. userId and fingerPrint come
     * from preferences and default to empty strings; the stored fingerPrint string's bytes are
     * Base64-encoded again before sending.
     */
    public static boolean accountUnregist() {
        String url = "http://203.0.113.10:65010/ISLAB/SDK/v1/AccountUnRegister";
        JSONObject jsonParam = new JSONObject();
        String userId = InitHelper.preferences.getString("userId", "");

        try {
            jsonParam.put("userId", userId);
            jsonParam.put("fingerPrint", Base64.encodeToString(InitHelper.preferences.getString("fingerPrint", "").getBytes(), Base64.NO_WRAP));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("sdkdev:keymanager", "before network: targetID " + userId);

        String content = jsonParam.toString();
        // The body is encrypted with the channel session key, so generateChannelSessionKey must
        // have filled ChannelSessionKeyHelper.sessionKey first. sessionId travels unencrypted
        // beside the ciphertext.
        byte[] encrypt_data = NativeMethodChecker.symmetricEncryption(ChannelSessionKeyHelper.sessionKey, content.getBytes());

        JSONObject request_json = new JSONObject();
        try {
            request_json.put("data", Base64.encodeToString(encrypt_data, Base64.NO_WRAP));
            request_json.put("sessionId", InitHelper.preferences.getString("sessionId", null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The blocking sender lets the server's state become this method's return value.
        return sendAccountUnregistSync(url, request_json.toString());
    }
    /**
     * This is a fire-and-forget variant: the success line is logged for any HTTP reply whatever
     * its content, and nothing is returned.
     */
    private static void sendAccountUnregist(String url, String json) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
        HttpUtil.sendHttpRequest(url, requestBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("sendAccountUnregist", "NET ERROR");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //请求成功
                Log.d("sendAccountUnregist", "=====账户注销成功====");
                final String responseData = response.body().string();
                System.out.println("sendAccountUnregist" + responseData);
            }

        });
    }

    /**
     * Returns true only when the reply is a JSON object whose state is true. For example,
     * {"state":true} yields true, while {"state":false}, {"ok":1}, malformed text, null or an
     * empty reply all yield false.
     */
    private static boolean sendAccountUnregistSync(String url, String json) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
        String retResult = HttpUtil.sendHttpRequestSync(url, requestBody);
        if (retResult != null && !retResult.isEmpty()) {
            Log.d("sendAccountUnregist", "sendAccountUnregistSync: " + retResult);
            JsonParser jsonParser = new JsonParser();
            try {
                JsonObject jsonObject = jsonParser.parse(retResult).getAsJsonObject();
                if (jsonObject.has("state")) {
                    return jsonObject.get("state").getAsBoolean();
                }
            }catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
