/*
 * Sends the verification-code and password-change requests synchronously through
 * HttpRequestClient.doRequest as FORM posts with JSON-encoded bodies. Each JSON reply is parsed
 * with Gson into a DataResult2 of the matching module type. Network and parsing exceptions go
 * straight to the caller.
 */
package com.quaviro.sled.http;

import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.module.ChangePwdModule;
import com.quaviro.sled.module.VerifyCodeModule;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class ChangePwdAction {

    public ChangePwdAction() {

    }

    /**
     * Only the mobile number goes in the body; the reply is read as DataResult2<VerifyCodeModule>.
     */
    public DataResult2<VerifyCodeModule> getVerifyCode(String mobile) throws Exception {
        JSONObject requestBody = new JSONObject();
        requestBody.put("mobile", mobile);
        JSONObject retJson = HttpRequestClient.doRequest(
                "link/sms/verifycode",
                HttpRequest.HttpType.FORM,
                requestBody.toString(), null);

        // The anonymous TypeToken keeps the generic argument, so data is parsed as a
        // VerifyCodeModule rather than a map.
        Type type = new TypeToken<DataResult2<VerifyCodeModule>>(){}.getType();
        return new Gson().fromJson(retJson.toString(), type);
    }

    /**
     * Sends the verification code and its id returned by getVerifyCode together with the old and
     * new passwords. Because JSONObject.put with a null value removes the key, any null argument
     * is left out of the body.
     */
    public DataResult2<ChangePwdModule> changePwd(String mobile, String verifyCode,
                                                  String verifyCodeId, String newPassword,
                                                  String oldPassword) throws Exception {
        JSONObject requestBody = new JSONObject();
        requestBody.put("mobile", mobile);
        requestBody.put("verifyCode", verifyCode);
        requestBody.put("verifyCodeId", verifyCodeId);
        requestBody.put("newPassword", newPassword);
        requestBody.put("oldPassword", oldPassword);

        JSONObject retJson = HttpRequestClient.doRequest(
                "link/user/password/change",
                HttpRequest.HttpType.FORM,
                requestBody.toString(), null);

        Type type = new TypeToken<DataResult2<ChangePwdModule>>(){}.getType();
        return new Gson().fromJson(retJson.toString(), type);
    }

}
