/*
 * Derives group keys from parameters handed out by the server and stores them. The request {id,
 * groupLevel} is encrypted with ChannelSessionKeyHelper.sessionKey and sent with the sessionId.
 * The reply's data is decrypted with the same key, and its groupKeyParams are combined natively
 * with the group id to form the key. That key, an 8-byte fingerprint and a one-week expiry become
 * a row in groupInfo. generateGroupKey does this through an OkHttp callback and reports completion
 * to ReentrantT.doFinished, while generateGroupKeySync blocks on the request.
 */
package org.cyletra.islab.islabv13.inner;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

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
import org.cyletra.islab.islabv13.model.GroupInfo;
import org.cyletra.islab.islabv13.nativeInterface.NativeMethodChecker;
import org.cyletra.islab.islabv13.network.HttpUtil;
import org.cyletra.islab.islabv13.sqliteHandle.SqlLiteWriteAbleDataBaseHelper;

public class GroupKeyParamsDistributionHelper {
    /**
     * Returns at once; the key reaches the database later, from the callback.
     */
    public static void generateGroupKey(final GroupInfo groupInfo ) {
        String groupParamsURL = "http://203.0.113.10:65010/ISLAB/SDK/v1/GroupKeyParamsDistribution";
        JSONObject jsonData = new JSONObject();
        try{
            jsonData.put("id", groupInfo.getGroupId());
            // groupLevel is always sent as the string "1".
            jsonData.put("groupLevel", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String content = jsonData.toString();
        // Encrypts with the current contents of the shared session key, and the reply is decrypted
        // with whatever that array holds when the reply arrives.
        byte[] encrypt_data = NativeMethodChecker.symmetricEncryption(ChannelSessionKeyHelper.sessionKey, content.getBytes());

        JSONObject request_json = new JSONObject();
        try {
            request_json.put("data", Base64.encodeToString(encrypt_data, Base64.NO_WRAP));
            request_json.put("sessionId", InitHelper.preferences.getString("sessionId", null));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestGroupPrams(groupInfo ,groupParamsURL, request_json);
    }

    public static void requestGroupPrams(final GroupInfo groupInfo, String groupParamsURL, JSONObject jsonObject) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
        HttpUtil.sendHttpRequest(groupParamsURL, requestBody, new Callback() {
            // A failed request does nothing: no row is stored and ReentrantT.doFinished is not
            // called.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String encryptDecryptData = response.body().string();
                SQLiteDatabase db = SqlLiteWriteAbleDataBaseHelper.
                        getWriteAbleHelper().getWritableDatabase();
                try {
                    JSONObject encryptDataJson = new JSONObject(encryptDecryptData);
                    String dataString = encryptDataJson.getString("data");
                    // The decrypted data must be JSON holding groupKeyParams as Base64.
                    byte[] decrypt_data = NativeMethodChecker.symmetricDecryption(ChannelSessionKeyHelper.sessionKey, Base64.decode(dataString, Base64.NO_WRAP));
                    JSONObject jsonObject1 = new JSONObject(new String(decrypt_data));
                    String keyParam = jsonObject1.getString("groupKeyParams");
                    byte[] params = Base64.decode(keyParam, Base64.NO_WRAP);
                    // The bytes of the group id enter the derivation alongside the server
                    // parameters.
                    byte[] groupKey = NativeMethodChecker.generateGroupKey(params, groupInfo.getGroupId().getBytes());
                    byte[] fingerPrint = NativeMethodChecker.generateHash(groupKey);
                    byte[] groupKeyFingerprint = new byte[8];
                    // The fingerprint is the first 8 bytes of the key's hash, so generateHash must
                    // return at least 8 bytes or arraycopy throws.
                    System.arraycopy(fingerPrint, 0, groupKeyFingerprint, 0, 8);
                    ContentValues values = new ContentValues();
                    values.put("groupId", groupInfo.getGroupId());
                    values.put("groupKey", groupKey);
                    values.put("createTime", System.currentTimeMillis());
                    // The expiry is one week after now: 1000*60*60*24*7 = 604800000 ms, which fits
                    // in an int before it is added to the long. The two separate currentTimeMillis
                    // calls can make the gap slightly larger than a week.
                    values.put("expireTime", System.currentTimeMillis()+1000*60*60*24*7);
                    values.put("groupKeyFingerprint", groupKeyFingerprint);
                    db.insert("groupInfo",null,values);
                    SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().closeDatabase();
                    values.clear();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The group id is reported to ReentrantT.doFinished for every reply, whether
                    // the row was stored or an exception ended the parsing.
                    ReentrantT.doFinished(groupInfo.getGroupId());
                }
            }
        });
    }

    /**
     * Sends the same request as generateGroupKey, but the caller's thread waits for the reply, the
     * row is written before this returns, and failures are only logged.
     */
    public static void generateGroupKeySync(final GroupInfo groupInfo ) {
        String generateGroupKeyURL = "http://203.0.113.10:65010/ISLAB/SDK/v1/GroupKeyParamsDistribution";
        JSONObject jsonData = new JSONObject();
        try{
            jsonData.put("id", groupInfo.getGroupId());
            jsonData.put("groupLevel", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String content = jsonData.toString();
        byte[] encrypt_data = NativeMethodChecker.symmetricEncryption(ChannelSessionKeyHelper.sessionKey, content.getBytes());

        JSONObject request_json = new JSONObject();
        try {
            request_json.put("data", Base64.encodeToString(encrypt_data, Base64.NO_WRAP));
            request_json.put("sessionId", InitHelper.preferences.getString("sessionId", null));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestGroupParamsSync(groupInfo , generateGroupKeyURL, request_json);
    }
    /**
     * 请求并生成组密钥
     */
    private static void requestGroupParamsSync(final GroupInfo groupInfo, String groupParamsURL, JSONObject jsonObject) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
        String retResult = HttpUtil.sendHttpRequestSync(groupParamsURL, requestBody);

        // A null or empty reply counts as a failed request and nothing is stored.
        if(retResult == null || retResult.isEmpty()) {
            Log.e("http", "请求失败requestGroupParamsSync");
            return;
        }

        // The database is opened before parsing, and a JSONException skips both the insert and
        // closeDatabase.
        SQLiteDatabase db = SqlLiteWriteAbleDataBaseHelper.
        getWriteAbleHelper().getWritableDatabase();
        try {
            JSONObject encryptDataJson = new JSONObject(retResult);
            String dataString = encryptDataJson.getString("data");
            Log.d("requestGroupParamsSync", dataString);
            byte[] decrypt_data = NativeMethodChecker.symmetricDecryption(ChannelSessionKeyHelper.sessionKey, Base64.decode(dataString, Base64.NO_WRAP));
            JSONObject jsonObject1 = new JSONObject(new String(decrypt_data));
            String keyParam = jsonObject1.getString("groupKeyParams");
            byte[] params = Base64.decode(keyParam, Base64.NO_WRAP);//群组参数
            byte[] groupKey = NativeMethodChecker.generateGroupKey(params, groupInfo.getGroupId().getBytes());
            Log.e("group key", "1.插入数据库 群组ID:" + groupInfo.getGroupId());
            Log.e("group key", "2.插入数据库 params");
            Log.e("group key", "3.插入数据库    key");
            byte[] fingerPrint = NativeMethodChecker.generateHash(groupKey);
            byte[] groupKeyFingerprint = new byte[8];
            System.arraycopy(fingerPrint, 0, groupKeyFingerprint, 0, 8);
            Log.e("group key", "插入数据库 groupKeyFingerprint:" + Arrays.toString(groupKeyFingerprint));
            Log.e("group key", "插入数据库 群组ID:" + groupInfo.getGroupId());

            ContentValues values = new ContentValues();
            values.put("groupId", groupInfo.getGroupId());
            values.put("groupKey", groupKey);
            values.put("createTime", System.currentTimeMillis());
            // Uses the same one-week expiry as the asynchronous path.
            values.put("expireTime", System.currentTimeMillis()+1000*60*60*24*7);
            values.put("groupKeyFingerprint", groupKeyFingerprint);
            db.insert("groupInfo",null,values);
            SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().closeDatabase();
            values.clear();
        } catch (JSONException e) {
            // Parse errors are printed and leave the table unchanged.
            e.printStackTrace();
        }
    }
}
