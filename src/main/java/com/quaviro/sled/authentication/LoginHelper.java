/*
 * Handles QR-code login against the SSO server's /qrcode endpoints. LoginByQcode checks the
 * scanned key, shows a blocking progress dialog and calls startLogin on a worker thread.
 * startLogin posts the key with the auth module's login token to the create endpoint, and on
 * status "0" the caller's action receives the response. doLogin posts a later step chosen by
 * LoginActionType and reports whether the returned status matches that step's code.
 */
package com.quaviro.sled.authentication;

import android.content.Context;
import android.widget.Toast;

import bingo.sso.client.android.utils.HttpClientUtils;
import bingo.sso.client.android.utils.OpenIdUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.R;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class LoginHelper {

    /**
     * 处理二维码登录
     * @param context
     * @param key
     */
    public static void LoginByQcode(final Context context, final String key, final Method.Action1<Map<String, String>> action) {
        // A blank key ends here with an invalid-code toast, before any dialog or thread is
        // started.
        if (StringUtil.isNullOrWhiteSpace(key)) {
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.invalid_qr_code), Toast.LENGTH_SHORT);
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.check_login_msg));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread() {
            @Override
            public void run() {
                try {
                    // Three outcomes reach the dialog. A map with status "0" runs the action after
                    // the success message. Any other map shows its error or a generic failure.
                    // Null, returned for unexpected HTTP codes, shows the generic failure.
                    final Map<String, String> responseData = startLogin(key, ModuleApiManager.getAuthApi().getLoginToken());
                    if (responseData != null) {
                        if ("0".equals(responseData.get("status"))) {
                            progressDialog.success(UITools.getLocaleTextResource(R.string.try_verify_id), new Method.Action() {
                                @Override
                                public void invoke() {
                                    if(action != null){
                                        action.invoke(responseData);
                                    }
                                }
                            });
                        } else {
                            if (responseData.containsKey("error"))
                               progressDialog.error(responseData.get("error"), null);
                            else
                                progressDialog.error(UITools.getLocaleTextResource(R.string.login_check_fail), null);
                        }

                    } else {
                        progressDialog.error(UITools.getLocaleTextResource(R.string.login_check_fail), null);
                    }
                } catch (final Throwable t) {
                    // Exceptions, including those startLogin throws with the server's error for
                    // 400 or 500, show their message in the dialog.
                    t.printStackTrace();
                    progressDialog.error(t.getMessage(), null);
                }
            }
        }.start();

    }

    /**
     * Returns the parsed body for 200, throws with its error field for 400 or 500, and returns
     * null for any other status.
     */
    protected static Map<String, String> startLogin(String key, String ticket) throws Exception {
        Map<String, String> data = new HashMap<String, String>();
        data.put("key", key);
        data.put("loginTicket", ticket);
        HttpResponse response = HttpClientUtils.post(LoginActionType.CREATE.getURL(), data);
        int code = response.getStatusLine().getStatusCode();
        Map<String, String> responseData = OpenIdUtils.parseResponse(response.getEntity().getContent());
        if (code == 200) {
            LogPrint.debug(responseData);
            return responseData;
        } else if (code == 400 || code == 500) {
            throw new Exception(responseData.get("error"));
        } else {
            return null;
        }
    }

    public static boolean doLogin(LoginActionType actionType, String key, String nonce) throws Exception {
        Map<String, String> data = new HashMap<String, String>();
        data.put("key", key);
        data.put("nonce", nonce);
        String cipherToken = SharedPrefManager.getInstance(BaseApplication.Instance).getCipherToken();
        // The stored cipher token is sent as an empty string when face login is active or when it
        // is 50000 characters or longer.
        if ((ModuleApiManager.getFaceVerifyApi() != null && ModuleApiManager.getFaceVerifyApi().isLoginByFace(BaseApplication.Instance))
            || (cipherToken != null && cipherToken.length() >= 50000))
            cipherToken = "";
        data.put("cipher_token", cipherToken);
        HttpResponse response = HttpClientUtils.post(actionType.getURL(), data);
        int code = response.getStatusLine().getStatusCode();
        Map<String, String> responseData = OpenIdUtils.parseResponse(response.getEntity().getContent());
        // A 200 with an error field still counts as a failure and throws. Otherwise the result is
        // true only when the status equals the step's code, for example "1" for CONFIRM and "10"
        // for CANCEL.
        if (code == 200) {
            LogPrint.debug(responseData);
            if (responseData.containsKey("error"))
                throw new Exception(responseData.get("error"));
            else
                return actionType.getStatus().equals(responseData.get("status"));
        } else if (code == 400 || code == 500) {
            throw new Exception(responseData.get("error"));
        } else {
            return false;
        }
    }

    /**
     * Each step pairs the status code the server returns for it with its path; CONFIRM, for
     * example, maps to ATCompileUtil.SSO_URL + "/qrcode/confirm".
     */
    public static enum LoginActionType{
        CREATE(0, "create"),
        CONFIRM(1, "confirm"),
        CANCEL(10, "cancel");

        int status;
        String url;

        private LoginActionType(int status, String url) {
            this.status = status;
            this.url = url;
        }

        public String getStatus() {
            // Concatenation turns the int into its decimal string, so CANCEL yields "10", which
            // matches the string values in the parsed response.
            return status + "";
        }

        public String getURL() {
            return ATCompileUtil.SSO_URL + "/qrcode/" + url;
        }
    }

}
