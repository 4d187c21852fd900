// Stand-in for the police authentication client app (package com.zenmerel.police.auth), another program that
// the auth SDK (com.zenmerel.police.auth.sdk.AuthSDK) starts for a result: its token screen. The client is not
// rebuilt and verifies nobody itself: the user signed in to it is the ID number in the system property
// "policeauth.user" (unset: nobody, and the token request fails as unverified). Each request gets a new token
// for that user, which its user info screen (AuthUserInfoActivity) resolves.
package com.zenmerel.police.auth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AuthTokenActivity extends Activity {
    /** The tokens this client handed out, and whose they are. */
    static final Map<String, String> tokens = new ConcurrentHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String user = System.getProperty("policeauth.user");
        Intent reply = new Intent().putExtra("resultType", "token").putExtra("success", user != null);
        if (user == null) {
            reply.putExtra("resultErrorCode", 2004).putExtra("resultErrorMsg", "未认证");
        } else {
            String token = UUID.randomUUID().toString();
            tokens.put(token, user);
            reply.putExtra("result", token);
        }
        setResult(30043, reply);
        finish();
    }
}
