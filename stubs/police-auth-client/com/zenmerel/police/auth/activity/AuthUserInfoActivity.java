// Stand-in for the police authentication client app's user info screen (see AuthTokenActivity): it answers
// the user a token of this client was handed out for, as JSON (code: the ID number, token); an unknown token fails.
package com.zenmerel.police.auth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthUserInfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = getIntent().getStringExtra("token");
        String user = token == null ? null : AuthTokenActivity.tokens.get(token);
        Intent reply = new Intent().putExtra("resultType", "user").putExtra("success", user != null);
        try {
            if (user == null) {
                reply.putExtra("resultErrorCode", 2005).putExtra("resultErrorMsg", "用户不存在");
            } else {
                reply.putExtra("result", new JSONObject().put("code", user).put("token", token).toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setResult(30043, reply);
        finish();
    }
}
