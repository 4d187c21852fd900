/*
 * Opens a URL in an external browser through a chooser, first appending encrypted login values
 * named by request_param. appendUri reads request_param as a JSON array of key names, and each
 * loginId or accessToken entry becomes a query parameter whose value passes through
 * BingoTouchHelper.encryptPassword.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import bingo.touch.link.BingoTouchHelper;

import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.SharedPrefManager;

import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;

public class OpenUrlBySysBrowserActionInvoker extends BaseActionInvoker {
	public OpenUrlBySysBrowserActionInvoker(Context context) {
		super(context);
	}

	@Override
	public void invoke() throws Exception {
		String title = params.getProperty("title");
		String url = params.getProperty("url");
        String requestParam = params.getProperty("request_param");

		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(appendUri(url, requestParam));
		// The chooser is shown only if some activity can handle ACTION_VIEW for the URI; otherwise
		// nothing happens and no error is raised.
		if(intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
		}
	}
	private static final String KEY_LOGINID = "loginId";
    private static final String KEY_TOKEN = "accessToken";
	public Uri appendUri(String uri, String appendQuery)throws URISyntaxException {
        Uri oldUri = Uri.parse(uri);
        // With a null or empty request_param the parsed URI comes back unchanged.
        if(TextUtils.isEmpty(appendQuery)){
            return oldUri;
        }
        String newQuery = oldUri.getQuery();
        if (newQuery == null) {
            uri += "?";
        }
        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        Uri.Builder builder = Uri.parse(uri).buildUpon();
        try {
            JSONArray array = new JSONArray(appendQuery);
            int len = array.length();
            // Only entries equal to loginId or accessToken are appended and others are ignored, so
            // ["loginId","x"] adds just loginId; a repeated entry appends its key twice.
            for (int i = 0; i < len; i++) {
                String value = array.getString(i);
                if (TextUtils.equals(value, KEY_LOGINID)) {
                    builder.appendQueryParameter(value, BingoTouchHelper.encryptPassword(loginInfo.getLoginId()));
                } else if (TextUtils.equals(value, KEY_TOKEN)) {
                    builder.appendQueryParameter(value, BingoTouchHelper.encryptPassword(SharedPrefManager.getInstance(context).getAccessToken().token));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("OpenUrlBySB", "url="+uri);
        return builder.build();
    }
}
