/*
 * Turns an incoming view or share intent into a call to the microblog module's share method. A
 * logged-out user gets a message and the login screen, and the fragment closes. A view intent with
 * a file or content URI is resolved to a local file through three fallbacks. That file is shared
 * as a JSON description. Send intents instead resolve their stream URIs to paths and share the
 * text with the first path.
 */
package com.quaviro.tweet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.quaviro.sled.blog.R;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.RealPathUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;

import org.json.JSONObject;

public class SharedToWbFragment extends CMBaseFragment {

    @Override
    protected View onCreateView2(LayoutInflater layoutInflater, ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_blog_edit, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        doShare();
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    private void doShare(){
        IAuthApi authApi = ModuleApiManager.getAuthApi();
        if(!authApi.isLogin()){
            Toast.makeText(getActivity2(), StringUtil.format(UITools.getLocaleTextResource(R.string.please_login_to_complete_share)
                    , UITools.getLocaleTextResource(R.string._app_name)), Toast.LENGTH_LONG).show();
            ModuleApiManager.getAuthApi().goLoginActivity(getActivity2());
            finish();
            return;
        }
        Intent intent = getIntent();

        //保存的图片直接打开时，通过url方式打开，并且URI协议是file类型，能直接得到图片的地址
        boolean isFileType =  (Intent.ACTION_VIEW.equals(intent.getAction())
                && ("file".equals(intent.getScheme()) || "content".equals(intent.getScheme())));
        if(isFileType){
            Uri uri = intent.getData();
            File file = null;
            try {
                // First attempt: the URI path is used as a filesystem path and kept only when its
                // canonical form lies under external storage. A parse failure just leaves file
                // null.
                file = new File(Uri.decode(uri.getPath()));
                if(!isInsideFolder(file, Environment.getExternalStorageDirectory().getAbsolutePath())){
                    file = null;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if(file == null || !file.exists()) {
                String path = uri.toString();
                String partPath = ".fileprovider/external_path/";
                if (path.contains(".fileprovider/external/"))
                    partPath = ".fileprovider/external/";
                path = path.substring(path.indexOf(partPath) + partPath.length());
                String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                path = URLDecoder.decode(basePath + "/" + path);
                file = new File(path);
                if(!isInsideFolder(file, basePath)){
                    file = null;
                }
            }
            // Third attempt, skipped for file URIs because their path was already tried directly:
            // RealPathUtil resolves the content URI, and this result is not checked against
            // external storage.
            if((file == null || !file.exists()) && !"file".equals(uri.getScheme())){
                String realPath = RealPathUtil.getRealPath(uri);
                if(realPath != null){
                    file = new File(realPath);
                }
            }
            // A resolved file ends the method here. If all three attempts fail, control falls
            // through to the send handling below with the same intent.
            if(file != null && file.exists()){
                try {
                    JSONObject json = new JSONObject();
                    json.put("type", "file");
                    json.put("title", FileUtil.fileName(file.getAbsolutePath()));
                    json.put("content", file.getAbsoluteFile());
                    json.put("isLocalFile", true);
                    ModuleApiManager.getMicroblogApi().shareToWb(getActivity2(), json.toString(),null);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return;
            }
        }

        String action = intent.getAction();
        String type = intent.getType();
        MimeType mimeType = null;
        try {
            // An unparsable MIME type leaves mimeType null, which disables both stream branches so
            // only the text is shared.
            mimeType = type != null ? new MimeType(type) : null;
        } catch (MimeTypeParseException e) {
            e.printStackTrace();
        }
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);

        List<Uri> uris = new ArrayList<>();
        if(Intent.ACTION_SEND.equals(action) && mimeType != null) {
            Bundle extras = intent.getExtras();
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                Uri uri = (Uri) extras.get(Intent.EXTRA_STREAM);
                uris.add(uri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && mimeType != null) {
            ArrayList<Uri> tmpUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            uris.addAll(tmpUris);
        }
        List<String> paths = new ArrayList<>();
        for(Uri uri : uris){
            // URIs that RealPathUtil cannot turn into a non-empty path are dropped silently.
            String path = RealPathUtil.getRealPath(uri);
            if(!TextUtils.isEmpty(path)){
                paths.add(path);
            }
        }
        LogPrint.debug(getClass().getName(), String.format("mimeType:%s ,text:%s ,paths:%s", mimeType, text, paths));
        // Only the first resolved path is passed, so extra items from ACTION_SEND_MULTIPLE are
        // ignored. With no paths the call gets null and just the text.
        ModuleApiManager.getMicroblogApi().shareToWb(getActivity2(), text, paths.size() > 0 ? paths.get(0) : null);
    }

    private static boolean isInsideFolder(File file, String basePath) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = file.getCanonicalPath();
            // Canonical paths resolve .. and symlinks before comparing. The separator suffix stops
            // /sdcard2/a from matching base /sdcard, since the prefix tested is /sdcard/. A
            // resolution failure counts as outside.
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
