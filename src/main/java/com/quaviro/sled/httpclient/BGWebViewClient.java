/*
 * Handles WebView SSL errors according to a build-time flag: either it cancels at once, or it asks
 * the user and proceeds on confirmation. On KITKAT or older, for page URLs containing "sso",
 * proceeding instead requires installing a certificate. That certificate is copied from a bundled
 * asset whose host key matches the URL, then installed through CertHelper, and the handler
 * proceeds only from the install success action. Render-process, intercept and URL-loading hooks
 * keep the WebViewClient defaults.
 */
package com.quaviro.sled.httpclient;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CancelException;
import com.quaviro.sled.io.InputStreamUtil;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog2;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.ssl.CertHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class BGWebViewClient extends WebViewClient {
    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        // With the flag off, every SSL error is cancelled and no dialog is shown.
        if(ATCompileUtil.ATGlobal.IS_HANDLE_WEBVIEW_SSL_ERROR){
            CommonDialog2.Builder builder = new CommonDialog2.Builder(view.getContext());
            builder.setTitle(R.string.reminder);
            builder.setMessage(R.string.notification_error_ssl_cert_invalid);
            builder.setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                @Override
                public void onClick(DialogInterface dialog, View v, int which) {
                    // Any button other than the positive one cancels the load.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        doOnSslError(view, handler);
                    } else {
                        handler.cancel();
                    }
                }
            });
            builder.setPositiveButton(R.string.continue_);
            builder.setNegativeButton(R.string.cancel);
            builder.create().show();
        }else{
            handler.cancel();
        }
    }

    protected void doOnSslError(WebView view, SslErrorHandler handler){
        // Only old platforms on a URL containing "sso" take the certificate-install path; all
        // others proceed directly.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT &&
                view.getUrl().contains("sso")){
            onSsoSslError(view.getContext(), view.getUrl(), handler);
        }else{
            handler.proceed();
        }
    }

    protected void onSsoSslError(final Context context, final String ssoUrl, final SslErrorHandler handler){
        Uri uri = Uri.parse(ssoUrl);
        final String host = uri.getHost();
        final int port = uri.getPort() == -1 ? 443 : uri.getPort();
        CommonDialog2.Builder builder = new CommonDialog2.Builder(context);
        builder.setTitle(UITools.getLocaleTextResource(R.string.reminder));
        builder.setMessage("需要安装证书才能继续访问，是否继续？");
        builder.setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, View v, int which) {
                try {
                    if(which == DialogInterface.BUTTON_POSITIVE) {
                        // For host "h" the file is "<root>/h.cer", where root comes from
                        // DirectoryUtil.
                        final String certPath = DirectoryUtil.getRootDirectory() + "/" + host + ".cer";
                        importBuildinCert(ssoUrl, certPath);
                        Method.Action installAction = new Method.Action() {
                            @Override
                            public void invoke() {
                                try {
                                    // The load proceeds only from the install success action,
                                    // which also dismisses the dialog; the failure action only
                                    // posts a toast.
                                    CertHelper.install((BaseActivity) context, certPath, new Method.Action() {
                                        @Override
                                        public void invoke() {
                                            dialog.dismiss();
                                            handler.proceed();
                                        }
                                    }, new Method.Action() {
                                        @Override
                                        public void invoke() {
                                            BaseApplication.Instance.postToast("证书未安装！", Toast.LENGTH_SHORT);
                                        }
                                    });
                                }catch (Throwable e){
                                    e.printStackTrace();
                                }
                            }
                        };
                        File certFile = new File(certPath);
                        // If no bundled certificate matched the URL and no file exists at the
                        // path, the load is cancelled.
                        if (certFile.exists()) {
                            installAction.invoke();
                        } else {
                            dialog.dismiss();
                            handler.cancel();
                        }
                    }else{
                        dialog.dismiss();
                        // The cancel choice is routed through this exception so that the catch
                        // below cancels the handler.
                        throw new CancelException();
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                    handler.cancel();
                }
            }
        });
        builder.setPositiveButton(R.string.ok);
        builder.setNegativeButton(R.string.cancel);
        builder.create().show();
    }

    protected void importBuildinCert(String url, String outCertPath) throws IOException {
        // Matching is a substring test of the whole URL against each host key. Every match writes
        // to the same output path, so a later match in iteration order overwrites an earlier one.
        for(Map.Entry<String, String> pair : ATCompileUtil.HTTPS_CERS.entrySet()){
            String host = pair.getKey();
            if(url.contains(host)){
                String cerPath = pair.getValue();
                AssetManager assets = BaseApplication.Instance.getAssets();
                // Bundled certificates are read from the "cer/" asset folder under the file name
                // stored as the map value.
                InputStream inputStream = assets.open("cer/" + cerPath);
                InputStreamUtil.saveToFile(inputStream, outCertPath);
            }
        }
    }

    /**
     * Downloads the server certificate on a new thread behind a progress dialog that cannot be
     * cancelled. On success the dialog runs successAction; on any Throwable it shows an error and
     * runs nothing.
     */
    protected void downloadCert(final Context context, final String host, final int port
                                , final String certPath , final Method.Action successAction){
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在下载证书...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    CertHelper.download(host, port, certPath);
                    progressDialog.success("开始跳转安装界面", successAction);
                }catch (Throwable e){
                    e.printStackTrace();
                    progressDialog.error("证书下载失败！", null);
                }
            }
        }.start();
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        return super.onRenderProcessGone(view, detail);
    }

    /**
     * Returning the superclass result leaves requests unintercepted and lets the WebView load URLs
     * itself.
     */
    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }
}
