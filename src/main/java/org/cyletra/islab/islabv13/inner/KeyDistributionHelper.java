/*
 * Fetches another user's published key bundle from the key distribution server and stores it in
 * the local signedPreKeyInfo table. A request carries the caller's key fingerprint and the target
 * user id as JSON, encrypted with the channel session key through the native symmetric routine and
 * wrapped with the session id from preferences. The reply's data field is decrypted the same way.
 * When its status is true, its Base64 fields are decoded into one inserted row. The asynchronous
 * path releases ReentrantT waiters on the target id both on success and on failure.
 */
package org.cyletra.islab.islabv13.inner;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.cyletra.islab.islabv13.facade.InitHelper;
import org.cyletra.islab.islabv13.nativeInterface.NativeMethodChecker;
import org.cyletra.islab.islabv13.network.HttpUtil;
import org.cyletra.islab.islabv13.sqliteHandle.SqlLiteWriteAbleDataBaseHelper;

public class KeyDistributionHelper {
    /**
     * Returns false in every case; the outcome only shows later, as a stored row and a ReentrantT
     * release for targetUserId.
     */
    public static boolean requestTargetUserKeyInfo(byte[] fingerPrint, String targetUserId) {

        String address = "http://203.0.113.10:65010/ISLAB/SDK/v1/KeyDistribution";
        JSONObject jsonObject = new JSONObject();
        // A JSONException here is only logged, leaving the object partly filled, and the request
        // is still sent.
        try {
            jsonObject.put("keyFingerPrint", Base64.encodeToString(fingerPrint, Base64.NO_WRAP));
            jsonObject.put("targetUserId", targetUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("dev01:keymanager", "before network: targetID " + targetUserId);

        //加密目标用户请求的身份信息
        String data = jsonObject.toString();
        // ChannelSessionKeyHelper.sessionKey must already hold the channel key; the server
        // decrypts with the key that matches the sessionId sent alongside.
        byte[] cipher = NativeMethodChecker.symmetricEncryption(ChannelSessionKeyHelper.sessionKey, data.getBytes());
        Log.d("KeyDistribution", Arrays.toString(cipher));
        //加密数据封装
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("data", Base64.encodeToString(cipher, Base64.NO_WRAP));
            // With no saved session id this passes null, and org.json's put removes the key for a
            // null value, so the field is then absent from the body.
            jsonObject1.put("sessionId", InitHelper.preferences.getString("sessionId", null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("KeyDistribution", jsonObject1.toString());
        //按照会话密钥加密发送，服务器使用这个会话密钥解密
        getTargetUserKeyInfo(address, jsonObject1, targetUserId);
        return false;
    }

    public static void getTargetUserKeyInfo(String address, JSONObject jsonObject, String targetUserId) {

        // The body is the wrapper JSON sent as UTF-8 text.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
        HttpUtil.sendHttpRequest(address, requestBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport errors such as a lost connection still release the waiters on the
                // target id, so they do not block forever.
                Log.e("MMMM", "NET ERROR");
                ReentrantT.doFinished(targetUserId);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // string() reads the whole body and closes it; it can be read only once.
                String respondeData = response.body().string();
                // Any parse, decrypt or database error lands in the catch below, and the finally
                // block still calls doFinished for targetUserId.
                try {
                    Log.e("MMMM", respondeData);
                    if (!respondeData.equals(null)) {
                        // The outer reply carries a Base64 data field; once decrypted, that
                        // plaintext is itself JSON holding the key bundle fields.
                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(respondeData);
                        String cipher = jsonObject.getString("data");
                        byte[] msg = NativeMethodChecker.symmetricDecryption(ChannelSessionKeyHelper.sessionKey, Base64.decode(cipher, Base64.NO_WRAP));
                        com.alibaba.fastjson.JSONObject parseJason = JSON.parseObject(new String(msg));
                        Log.e("dev01:keymanager", "response from server" + parseJason);
                        String identityPublicKey = parseJason.getString("identityPublicKey");
                        // getInteger and getBoolean return boxed values, so a missing id or status
                        // key throws NullPointerException on unboxing; the catch logs it and no
                        // row is written.
                        int preKeyId = parseJason.getInteger("id");
                        String signedPrePublicKey = parseJason.getString("signedPrePublicKey");
                        String signature = parseJason.getString("signature");
                        boolean status = parseJason.getBoolean("status");
                        String fingerprint = parseJason.getString("fingerPrint");
                        long signedPreKeyCreateTime = parseJason.getLong("signedPreKeyCreateTime");
                        long signedPreKeyExpireTime = parseJason.getLong("signedPreKeyExpireTime");
                        String userId = parseJason.getString("userId");
                        Log.e("dev01:keymanager", "get signedPrePublicKey" + signedPrePublicKey);
                        // Fields are stored as raw bytes: every Base64 string is decoded before
                        // insert, while the two times stay as millisecond longs.
                        if (status) {
                            //只有响应报文返回的状态位为true 时才进行存储
                            //存到本地数据库中
                            SQLiteDatabase sqLiteDatabase = SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().getWritableDatabase();

                            ContentValues values = new ContentValues();
                            values.put("userId", userId);
                            values.put("identityPubKey", Base64.decode(identityPublicKey, Base64.NO_WRAP));

                            values.put("signedPreKey", Base64.decode(signedPrePublicKey, Base64.NO_WRAP));

                            values.put("fingerprint", Base64.decode(fingerprint, Base64.NO_WRAP));

                            values.put("signature", Base64.decode(signature, Base64.NO_WRAP));
                            values.put("signedPreKeyCreateTime", signedPreKeyCreateTime);
                            values.put("signedPreKeyExpireTime", signedPreKeyExpireTime);
                            // insert returns the new row id, or -1 when SQLite rejects the row;
                            // the value is only logged.
                            long r = sqLiteDatabase.insert("signedPreKeyInfo", null, values);
                            SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().closeDatabase();
                            values.clear();
                            Log.e("dev01:keymanager", "insert to database success" + r);

                        }


                    }
                } catch (Exception e) {
                    // Swallowed after logging, so the caller learns of neither failure nor success
                    // except through the table and the ReentrantT release.
                    e.printStackTrace();
                } finally {
                    //返回数据包括成功于失败，统一通知
                    ReentrantT.doFinished(targetUserId);
                }
            }
        });
    }

    /**
     * Sends the same request as requestTargetUserKeyInfo but waits for the reply on the calling
     * thread; it also returns false in every case.
     */
    public static boolean requestTargetUserKeyInfoSync(byte[] fingerPrint, String targetUserId) {

        String address = "http://203.0.113.10:65010/ISLAB/SDK/v1/KeyDistribution";
        JSONObject jsonObject = new JSONObject();
        // fingerPrint must be non-null, because its length is read here before any check.
        Log.d("DugLen", "1.fingerPrint=" + fingerPrint.length);
        try {
            jsonObject.put("keyFingerPrint", Base64.encodeToString(fingerPrint, Base64.NO_WRAP));
            jsonObject.put("targetUserId", targetUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("dev01:keymanager", "before network: targetID " + targetUserId);

        //加密目标用户请求的身份信息
        String data = jsonObject.toString();
        byte[] cipher = NativeMethodChecker.symmetricEncryption(ChannelSessionKeyHelper.sessionKey, data.getBytes());
        Log.d("DugLen", "2.cipher=" + cipher.length);

        // Logs the cipher in decimal and in hex; %x on a byte prints its unsigned value, so {1,
        // -1} gives "[1, -1]" and then "1, ff".
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(Arrays.toString(cipher));
            sb.append("\n");
            StringBuilder sbb = new StringBuilder();
            for (byte by : cipher) {
                sbb.append(String.format("%x", by)).append(", ");
            }
            // Drops the trailing ", " left by the loop; an empty cipher makes this throw, and the
            // Throwable catch swallows it so the request still goes out.
            sbb.deleteCharAt(sbb.length() - 1).deleteCharAt(sbb.length() - 1);
            sb.append(sbb.toString());
            sb.append("\n");
            Log.d("KD", sb.toString());
        }catch (Throwable ignored){ }

        //加密数据封装
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("data", Base64.encodeToString(cipher, Base64.NO_WRAP));
            jsonObject1.put("sessionId", InitHelper.preferences.getString("sessionId", null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("KD", jsonObject1.toString());
        //按照会话密钥加密发送，服务器使用这个会话密钥解密
        getTargetUserKeyInfoSync(address, jsonObject1, targetUserId);
        return false;
    }

    private static void getTargetUserKeyInfoSync(String address, JSONObject jsonObject, String targetId) {

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
        String respondeData = HttpUtil.sendHttpRequestSync(address, requestBody);
        // A null or empty reply counts as a network failure, and nothing is stored.
        if (respondeData == null || respondeData.isEmpty()) {
            Log.e("MMMM", "NET ERROR");
            return;
        }
        try {
            Log.e("MMMM", respondeData);
            if (!respondeData.equals(null)) {
                com.alibaba.fastjson.JSONObject jsonObject1 = JSON.parseObject(respondeData);
                //获取报文的state位
                if (jsonObject1.getBoolean("state") != null){
                    // The outer state flag is optional: when it is absent the reply is processed,
                    // and only an explicit false stops here.
                    if (!jsonObject1.getBoolean("state")) {
                        Log.d("KeyDistributionHelper", "getTargetUserKeyInfoSync: 失败!state=false");
                        return;
                    }
                }

                String cipher = jsonObject1.getString("data");
                byte[] msg = NativeMethodChecker.symmetricDecryption(ChannelSessionKeyHelper.sessionKey, Base64.decode(cipher, Base64.NO_WRAP));
                Log.d("DugLen", "2.cipher="+msg.length+"  data:"+ Arrays.toString(msg));
                com.alibaba.fastjson.JSONObject parseJason = JSON.parseObject(new String(msg));
                Log.e("dev01:keymanager", "response from server" + parseJason);
                // A false status returns before any key field is read; a missing status throws on
                // unboxing and is caught below.
                boolean status = parseJason.getBoolean("status");
                if (!status){
                    return;
                }
                String identityPublicKey = parseJason.getString("identityPublicKey");
                int preKeyId = parseJason.getInteger("id");
                String signedPrePublicKey = parseJason.getString("signedPrePublicKey");
                String signature = parseJason.getString("signature");
                String fingerprint = parseJason.getString("fingerPrint");
                long signedPreKeyCreateTime = parseJason.getLong("signedPreKeyCreateTime");
                long signedPreKeyExpireTime = parseJason.getLong("signedPreKeyExpireTime");
                String userId = parseJason.getString("userId");
                Log.e("dev01:keymanager", "get signedPrePublicKey" + signedPrePublicKey);
                if (status) {
                    //只有响应报文返回的状态位为true 时才进行存储
                    //存到本地数据库中
                    SQLiteDatabase sqLiteDatabase = SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().getWritableDatabase();
                    // Same row layout as the asynchronous path: Base64 fields are decoded to bytes
                    // and the times are kept as longs.
                    ContentValues values = new ContentValues();
                    values.put("userId", userId);
                    values.put("identityPubKey", Base64.decode(identityPublicKey, Base64.NO_WRAP));
                    values.put("signedPreKey", Base64.decode(signedPrePublicKey, Base64.NO_WRAP));
                    values.put("fingerprint", Base64.decode(fingerprint, Base64.NO_WRAP));
                    values.put("signature", Base64.decode(signature, Base64.NO_WRAP));
                    values.put("signedPreKeyCreateTime", signedPreKeyCreateTime);
                    values.put("signedPreKeyExpireTime", signedPreKeyExpireTime);
                    long r = sqLiteDatabase.insert("signedPreKeyInfo", null, values);
                    SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().closeDatabase();
                    values.clear();
                    Log.e("dev01:keymanager", "insert to database success" + r);
                }
            }
        } catch (Exception e) {
            // Any decrypt, parse or database error is logged and swallowed, so a failed call looks
            // the same to the caller as a stored one.
            e.printStackTrace();
        }

    }
}
