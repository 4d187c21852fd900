/*
 * Takes files shared or opened from other apps and starts the disk upload screen for them. A user
 * who is not logged in gets a toast and the login screen, and this activity closes. Otherwise URIs
 * are gathered from SEND, SEND_MULTIPLE or VIEW intents whose type parses as a MIME type, and each
 * is resolved to a filesystem path. Only the first path is passed on as "saveFilePath", and this
 * activity finishes once the upload screen returns.
 */
package com.quaviro.sled.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.fragment.Disk2UploadFileDetailFragment;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.RealPathUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;

public class SaveToDiskActivity extends CMBaseActivity {
    /**
     * The auth API is fetched when the activity object is constructed, before onCreate runs.
     */
    protected IAuthApi authApi = ModuleApiManager.getAuthApi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!authApi.isLogin()) {
            Toast.makeText(SaveToDiskActivity.this, StringUtil.format(UITools.getLocaleTextResource(R.string.please_login_to_complete_share), UITools.getLocaleTextResource(R.string._app_name)), Toast.LENGTH_LONG).show();
            ModuleApiManager.getAuthApi().goLoginActivity(this);
            finish();
            return;
        }

        Intent intent = getIntent();

        String action = intent.getAction();
        String typeString = intent.getType();

        // mimeType stays null when the intent has no type or the type fails to parse; then no URIs
        // are collected and the "not found" toast follows.
        MimeType mimeType = null;
        try {
            if (typeString != null)
                mimeType = new MimeType(typeString);
        } catch (MimeTypeParseException e) {
            e.printStackTrace();
        }
        // The shared text is read only for the debug log below.
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        List<Uri> uris = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        if (Intent.ACTION_SEND.equals(action) && mimeType != null) {
            //单文件分享
            Bundle extras = intent.getExtras();
            // For a single share, a URI is taken only when the extras actually contain
            // EXTRA_STREAM.
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                Uri uri = (Uri) extras.get(Intent.EXTRA_STREAM);
                uris.add(uri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && mimeType != null) {
            ArrayList<Uri> tmpUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            uris.addAll(tmpUris);
        } else if (Intent.ACTION_VIEW.equals(action) && mimeType != null) {
            Uri uri = intent.getData();
            uris.add(uri);
        }

        // URIs whose real path resolves empty are dropped silently.
        for (Uri uri: uris) {
            String path = RealPathUtil.getRealPath(uri);
            if(!TextUtils.isEmpty(path))
                paths.add(path);
        }

        // Nothing usable resolved, which covers unknown actions and missing types, so the user is
        // told and the screen closes.
        if (paths.isEmpty()) {
            BaseApplication.Instance.postToast(R.string.not_found_this_file, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        LogPrint.debug(getClass().getName(), String.format("mimeType:%s ,text:%s ,paths:%s", mimeType, text, paths));
        intent = NormalFragmentActivity.makeIntent(SaveToDiskActivity.this, Disk2UploadFileDetailFragment.class);
        // Even with several shared files, only the first resolved path is handed to the upload
        // screen.
        intent.putExtra("saveFilePath", paths.get(0));
        // Whatever result the upload screen returns, this activity finishes.
        startActivityForResult(intent, new BaseActivity.ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                finish();
            }
        });
    }
}
