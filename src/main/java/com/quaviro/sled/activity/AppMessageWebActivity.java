package com.quaviro.sled.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bingo.sso.client.android.AuthenticationException;
import bingo.sso.client.android.SSOClient;
import bingo.sso.client.android.SSOClientBuilder;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.download.WebViewDownloadListener;
import com.quaviro.sled.httpclient.BGWebViewClient;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.httpclient.MyWebChromeClient;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.webview.LoginCookiesManager;

import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

/**
 *网页打开 从消息中点击 action link
 * @Package com.quaviro.sled.activity
 */
public class AppMessageWebActivity extends CMBaseActivity {
    private ProgressBar progressBar;
    private WebView webView;
    private Button backBtn;
    private TextView titleTV;

    private String title;
    private String content;
    /**
     * Holds either a URL or an HTML string, depending on actionType.
     */
    private String actionParam;
    private String msgId;
    private int actionType;
    private boolean isDeal = false;


    /**
     * Selects how loadDataThread hands its payload to the WebView.
     */
    private static final int LOAD_URL_TYPE = 0;             // 载入Url
    private static final int LOAD_DATA_BASE_URL_TYPE = 1;   // 载入html富文本

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        msgId = getIntent().getStringExtra("msg_id");
        actionParam = getIntent().getStringExtra("action_param");
        content = getIntent().getStringExtra("content");
        // A missing action_type reads as 0, which matches neither branch in initViews, so nothing
        // is loaded.
        actionType = getIntent().getIntExtra("action_type",0);
        setContentView(R.layout.activity_app_message_web_layout);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleTV = (TextView)findViewById(R.id.head_bar_title_view);
        backBtn = (Button)findViewById(R.id.back_btn);
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        webView = (WebView) findViewById(R.id.webView);

        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setAppCacheEnabled(true);
        setting.setLoadsImagesAutomatically(true);
        setting.setLightTouchEnabled(true);
        setting.setPluginState(WebSettings.PluginState.ON);
        // Every openFileChooser variant funnels into the single-argument one. It opens a system
        // picker for any openable type and answers the page with the chosen Uri, or with null when
        // the user cancels or no data comes back, so the page's callback is answered in every
        // case.
        webView.setWebChromeClient(new MyWebChromeClient(new WebChromeClient()) {
            @Override
            public void openFileChooser(final ValueCallback<Uri> uploadFile) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, UITools.getLocaleTextResource(R.string.please_select_file)),
                        new BaseActivity.ActivityResultAction() {
                            @Override
                            public void run(Integer requestCode, Integer resultCode, Intent data) {
                                if(data != null && resultCode == RESULT_OK){
                                    uploadFile.onReceiveValue(data.getData());
                                } else {
                                    uploadFile.onReceiveValue(null);
                                }
                            }
                        });
            }

            @Override
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {

                openFileChooser(uploadMsg);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg);
            }
        });
        // Prefixes the platform's default user agent with "linkmessenger " and keeps the default
        // string after it.
        webView.getSettings().setUserAgentString("linkmessenger " + webView.getSettings().getUserAgentString());
        titleTV.setText(title);
        if (!isDeal) {
            // Type 2 renders actionParam as HTML and hides the progress bar up front; type 1 loads
            // it as a URL; any other type leaves the page empty.
            if (actionType == 2) {
                progressBar.setVisibility(View.INVISIBLE);
                loadDataThread(webView, actionParam, LOAD_DATA_BASE_URL_TYPE);
            }else if(actionType == 1){
                loadDataThread(webView, actionParam, LOAD_URL_TYPE);
            }
        }
    }

    /**
     * The worker thread only picks a branch, and the actual WebView call is posted to the UI
     * thread. For LOAD_DATA_BASE_URL_TYPE the url parameter carries HTML markup, not an address.
     */
    private void loadDataThread(final WebView webView, final String url, final int load_type) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (load_type == LOAD_URL_TYPE) {
                    // Remembers the starting address so onBackPressed can stop going back once
                    // history returns to it.
                    AppMessageWebActivity.this.url = url;
                    myRunOnUiThread(new Method.Action() {
                        @Override
                        public void invoke() {
                            webView.loadUrl(url);
                        }
                    });
                } else if (load_type == LOAD_DATA_BASE_URL_TYPE) {
                    myRunOnUiThread(new Method.Action() {
                        @Override
                        public void invoke() {
                            // With a null base URL the WebView uses about:blank as the page's
                            // base.
                            webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Drops a null action without error, and drops any action once the activity is gone, destroyed
     * or finishing, so background results that arrive after the user leaves never touch the
     * WebView.
     */
    private void myRunOnUiThread(final Method.Action action) {
        if(action == null)
            return;
        if(getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing())
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                action.invoke();
            }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView.setDownloadListener(new WebViewDownloadListener(getActivity()));
        webView.setWebViewClient(new BGWebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // When no hit test result is available, the URL is recorded as a redirect, and
                // onBackPressed will not stop on it.
                WebView.HitTestResult hr = view.getHitTestResult();
                if (hr == null) {
                    redirectUrls.add(url);
                }

                String schemaLink = "link://cgi-bin/authorize";
                String schemaLinkWithReturnUrl = schemaLink + "?returnUrl=";
                // Only URLs that start with the authorize scheme and carry a returnUrl are
                // intercepted. The percent-encoded remainder is decoded, so "%3F", for example,
                // becomes "?".
                if(url.startsWith(schemaLinkWithReturnUrl)) {
                    final String returnUrl = URLDecoder.decode(url.substring(schemaLinkWithReturnUrl.length()));
                    new Thread() {
                        // Fetches a login ticket, refreshing the token and retrying on an
                        // authentication failure. Started at 2, this allows three ticket requests:
                        // failures at 2 and 1 each refresh and recurse, and a failure at 0 throws,
                        // which the catch turns into a login-failure toast.
                        public void doLogin(int tryTime) {
                            try {
                                // The ticket signs the user in, so it goes only to a return address in the domains that need the sign-in.
                                if(!LoginCookiesManager.isInterceptUrl(String.valueOf(Uri.parse(returnUrl).getHost())))
                                    throw new Exception("returnUrl outside the sign-in domains");
                                SSOClientBuilder builder = new SSOClientBuilder();
                                builder.setClientId("clientId")
                                        .setClientSecret("clientSecret")
                                        .setSsoBaseEndpoint(ATCompileUtil.SSO_URL);
                                SSOClient ssoClient = builder.build();

                                String ticket = null;
                                try {
                                    // The ticket is issued against the ticket-granting token kept
                                    // in the shared preferences.
                                    ticket = ssoClient.issueLoginTicket(SharedPrefManager.getInstance(AppMessageWebActivity.this).getTgtToken());
                                } catch (AuthenticationException e) {
                                    e.printStackTrace();
                                    if(tryTime <= 0)
                                        throw new Exception("try fail!");
                                    // After a refresh, the recursive call repeats the whole
                                    // attempt, including the domain check. This level then
                                    // returns, so the code below never runs with a null ticket.
                                    HttpRequestClient.updateRefreshToken();
                                    doLogin(tryTime - 1);
                                    return ;
                                }

                                // Appends the ticket as a new query parameter. A return address
                                // without "?" gets "?login_ticket=…", and one with a query, such
                                // as "a?x=1", becomes "a?x=1&login_ticket=…"; the ticket itself is
                                // URL-encoded.
                                String cat = "&";
                                if(!returnUrl.contains("?"))
                                    cat = "?";

                                final String ok_url = returnUrl + cat + "login_ticket=" + URLEncoder.encode(ticket);
                                myRunOnUiThread(new Method.Action() {
                                    @Override
                                    public void invoke() {
                                        // Loads through the same view that raised the intercept,
                                        // replacing the waiting text.
                                        view.loadUrl(ok_url);
                                    }
                                });
                            } catch (Exception e) {
                                CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.login_fail), Toast.LENGTH_LONG);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void run() {
                            doLogin(2);
                        }
                    }.start();
                    // Shows the localized waiting message in place of the intercepted link while
                    // the ticket thread runs.
                    view.loadData(UITools.getLocaleTextResource(R.string.in_the_login), "text/html; charset=UTF-8", null);
                }
                else {
                    // Any other URL is loaded in this same view.
                    view.loadUrl(url);
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Whenever a page finishes, the progress bar is hidden and the WebView is made
                // visible.
                progressBar.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Calls WebView.onResume through reflection so the page resumes with the activity; a
            // failed lookup or call is only logged.
            webView.getClass().getMethod("onResume").invoke(webView,(Object[])null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Mirrors onResume: pauses the WebView with the activity and logs any reflection
            // failure.
            webView.getClass().getMethod("onPause").invoke(webView,(Object[])null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * url is set only for URL loads, and redirectUrls collects the addresses seen without a hit
     * test result.
     */
    protected String url;
    protected List<String> redirectUrls = new ArrayList<>();
    @Override
    public void onBackPressed() {
        if(webView.canGoBack()) {
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            if (webBackForwardList.getSize() > 0) {
                String historyUrl = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex()).getUrl();
                if(historyUrl.contains("login_ticket=") || !historyUrl.toLowerCase().startsWith("com/quaviro/sled/http"))
                    finish();

                // If the current entry equals url, for example, goBack is skipped and the
                // inherited handler runs instead.
                if(!historyUrl.equals(url) && !redirectUrls.contains(historyUrl)) {
                    webView.goBack();
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    /**
     * Fetches an image synchronously from the given address and sizes it to its intrinsic
     * dimensions. Any failure, including a bad URL or a failed stream, yields null.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String s) {
            Drawable drawable = null;
            URL url;
            try {
                url = new URL(s);
                drawable = Drawable.createFromStream(url.openStream(), "");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };



    // 支持自定义标签的解析，如<redpoint></redpoint>标签，默认不支持
    Html.TagHandler tagHandler = new Html.TagHandler() {
        /**
         * @param opening 如果是开始标签为true,如果是结束标签为false
         * @param tag 标签名<>
         */
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            // Shows each custom tag's name in a toast, once for the opening tag and once for the
            // closing tag, and writes nothing into output.
            Toast.makeText(AppMessageWebActivity.this,tag,2000).show();
        }
    };

}
