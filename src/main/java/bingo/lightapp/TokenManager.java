/*
 * Caches a client access token and renews it shortly before it expires. Both public methods are
 * synchronized on the instance, so only one thread at a time reads or replaces the cached model.
 * refreshAccessToken updates the HTTP client's token, drops the cache and then fetches again
 * through getAccessToken.
 */
package bingo.lightapp;

import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.authentication.TokenModel;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.SharedPrefManager;

/**
 * Token管理器
 */
public class TokenManager {
    protected String clientId;
    protected TokenModel tokenModel;

    public TokenManager(String clientId) {
        this.clientId = clientId;
    }

    public synchronized String getAccessToken(){
        // Renews 10 seconds early: with an expiry at 60000 ms, a call at 50001 ms already fetches
        // a new token.
        if(tokenModel == null || System.currentTimeMillis() > tokenModel.getExpiresTime() - 10*1000){
            if(TextUtils.isEmpty(clientId))
                clientId = "clientId";

            try {
                tokenModel = ModuleApiManager.getAuthApi().authorizeClientAccessToken(clientId);
            } catch (Throwable throwable) {
                throwable.printStackTrace();

                // When the request throws, the token and expiry saved in shared preferences are
                // used instead, so no new request is made until that stored expiry is near.
                TokenModel tmp = new TokenModel();
                SharedPrefManager.LinkToken linkToken = SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken();
                tmp.setAccessToken(linkToken.token);
                tmp.setExpiresTime(linkToken.expiresTime);

                tokenModel = tmp;
            }

        }
        return tokenModel.getAccessToken();
    }

    public synchronized void refreshAccessToken() throws Exception {
        HttpRequestClient.updateToken();
        tokenModel = null;

        getAccessToken();
    }
}
