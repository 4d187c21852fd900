package org.cyletra.islab.islabv13.inner;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.InvalidKeyException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.cyletra.islab.islabv13.constants.Constants;
import org.cyletra.islab.islabv13.facade.InitHelper;
import org.cyletra.islab.islabv13.model.SignedPreKeyInfo;
import org.cyletra.islab.islabv13.nativeInterface.NativeMethodChecker;
import org.cyletra.islab.islabv13.network.HttpUtil;
import org.cyletra.islab.islabv13.sqliteHandle.SqlLiteWriteAbleDataBaseHelper;

/**
 * Replaces the local signed pre-key once it has expired: a new one, signed with the identity key, is
 * published to the key server (encrypted with the channel session key) and, when the server takes
 * it, stored in signedPreKey.
 */
public class UpdateSignedPreKeyHelper {
    public static boolean updateSignedPreKeySync(KeyPair identityKeyPair) {
        SignedPreKeyInfo info;
        try {
            info = KeyHelper.generateSignedPreKey(identityKeyPair, 0);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return false;
        }
        JSONObject content = new JSONObject();
        JSONObject request = new JSONObject();
        try {
            content.put("userId", InitHelper.preferences.getString("userId", ""));
            content.put("signedPrePublicKey", Base64.encodeToString(info.publicKey, Base64.NO_WRAP));
            content.put("signature", Base64.encodeToString(info.signature, Base64.NO_WRAP));
            content.put("fingerPrint", Base64.encodeToString(info.fingerPrint, Base64.NO_WRAP));
            content.put("signedPreKeyCreateTime", info.createTime);
            content.put("signedPreKeyExpireTime", info.expireTime);
            byte[] cipher = NativeMethodChecker.symmetricEncryption(ChannelSessionKeyHelper.sessionKey, content.toString().getBytes());
            request.put("data", Base64.encodeToString(cipher, Base64.NO_WRAP));
            request.put("sessionId", InitHelper.preferences.getString("sessionId", null));
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), request.toString());
        String result = HttpUtil.sendHttpRequestSync(Constants.KEYSERVER_ADDRESS + "/ISLAB/SDK/v1/UpdateSignedPreKey", body);
        if (result == null || result.isEmpty()) {
            return false;
        }
        try {
            JsonObject answer = new JsonParser().parse(result).getAsJsonObject();
            if (!answer.has("state") || !answer.get("state").getAsBoolean()) {
                Log.e("UpdateSignedPreKey", "refused: " + result);
                return false;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
        SQLiteDatabase db = SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("indexId", info.id);
        values.put("signedPrePubKey", info.publicKey);
        values.put("signedPrePriKey", info.privateKey);
        values.put("signature", info.signature);
        values.put("fingerPrint", info.fingerPrint);
        values.put("expireTime", info.expireTime);
        values.put("createTime", info.createTime);
        db.insert("signedPreKey", null, values);
        return true;
    }
}
