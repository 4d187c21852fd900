/*
 * Shows a web page inside a WebviewFragment under a head bar with a title, a close button and an
 * options button, with all settings read from the launching Intent. onCreate applies the requested
 * orientation, then initDatas fills the fields from Intent extras and the login state; initViews,
 * initWebview and initListeners then build the header, the fragment and the click handlers from
 * those fields. initListeners relies on the views that initViews looks up. The fragment's listener
 * sends page titles and fullscreen changes back into the header and the screen orientation. A
 * listener popped at creation is consulted on back presses and notified on finish.
 */
package com.quaviro.sled.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.collection.HrefCollectionContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.BingoUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.util.XmlConfig;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.webview.WebviewFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 链接 webview
 *
 */
public class LinkWebviewActivity extends CMBaseActivity {
    private static final String TAG = LinkWebviewActivity.class.getSimpleName();

    public static final String SCHEME_LINK_REFRESH_LOGIN_COOKIES = "link://refreshLoginCookies"; //自定义刷新协议

    /**
     * Intent extra key; only the value PORTRAIT_SCREEN_ORIENTATION locks portrait, and any other
     * value leaves the orientation free.
     */
    public final static String SCREEN_ORIENTATION = "screenOrientation";
    /**
     * Key of the boolean extra that becomes isUseDefaultHeaders and is passed to the fragment
     * through setSource.
     */
    public final static String USE_DEFAULT_HEADERS = "use_default_headers";//true-使用默认地headers;false-不使用


    public final static String PORTRAIT_SCREEN_ORIENTATION = "1"; //竖屏

    protected View closeView;
    protected View closeSpaceHolderView;
    protected View optionView;
    protected TextView titleView;

    /**
     * When false, the options button is hidden; it is also forced to false when the inline message
     * is read-only.
     */
    protected boolean hasOperate;
    protected boolean hasClose;
    /**
     * Defaults to the login state, so collecting is offered to logged-in users unless the caller
     * says otherwise.
     */
    protected boolean isCollectEnable;

    protected String title;
    protected String url;
    protected String originUrl;

    /**
     * -1 means the caller gave no source; initDatas then substitutes type 1 with the logged-in
     * user as the source.
     */
    protected int sourceType;
    protected String sourceId;
    protected String sourceName;
    protected String sourceDisplayName;
    protected DMessageModel inlineMsg;
    /**
     * Id of the message the link came from; a read-only message hides the options button and
     * removes the sharing, config, browser, copy and collect entries.
     */
    protected String inlineMsgId;
    protected ProgressDialog mProgressDialog;

    protected WebviewFragment webviewFragment;

    /**
     * These are compile-time defaults; initDatas overrides both from Intent extras.
     */
    protected boolean isSupportOpenOriginalImage = ATCompileUtil.ATGlobal.IS_SUPPORT_OPEN_ORIGINAL_IMAGE;
    protected boolean isUseDefaultHeaders = ATCompileUtil.ATGlobal.IS_USE_WEBVIEW_DEFAULT_HEADERS;

    protected OnActivityFinishController.IOnActivityFinishListener onActivityFinishListener;

    /**
     * Defaults to "0", which is not the portrait value, so the orientation stays unspecified
     * unless the extra asks for portrait.
     */
    private String  screenOrientation = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is popped once here, so onBackPressedIntercept and finish both use the same
        // one; both null-check it.
        onActivityFinishListener = OnActivityFinishController.popListener();

        // If the extra is absent, the "0" default is kept; a null value from the extra still falls
        // through to the unspecified branch below.
        if(getIntent().hasExtra(SCREEN_ORIENTATION)) {
            screenOrientation = getIntent().getStringExtra(SCREEN_ORIENTATION);
        }

        // Only the exact string "1" selects portrait; "0", null or any other value releases the
        // orientation.
        if(PORTRAIT_SCREEN_ORIENTATION.equals(screenOrientation)) {
            setOrientation(Configuration.ORIENTATION_PORTRAIT); //竖屏
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            setOrientation(Configuration.ORIENTATION_UNDEFINED);
        }
        
        // The fields are filled before the layout is set, so later setup reads the Intent values
        // rather than the field defaults.
        initDatas();
        setContentView(R.layout.link_webview_activity);
        // Web contents debugging is enabled only on KitKat or later, and only when the app is
        // built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            WebView.setWebContentsDebuggingEnabled(true);
    }

    /**
     * Writes the value into the Configuration object held by the app Resources, so code reading
     * getConfiguration().orientation sees it; it does not rotate the screen, which
     * setRequestedOrientation does.
     */
    private void setOrientation(int orientation) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.orientation = orientation;
        config.setTo(config);
    }

    @Override
    protected void onDestroy() {
        // Resets the shared Configuration to portrait so the value forced for this page is not
        // what the next screen reads.
        setOrientation(Configuration.ORIENTATION_PORTRAIT);
        super.onDestroy();
    }

    protected void initDatas(){
        Intent intent = getIntent();

        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        hasOperate = intent.getBooleanExtra("hasOperate", true);
        hasClose = intent.getBooleanExtra("hasClose", true);
        // Collecting defaults to allowed only for a logged-in user.
        isCollectEnable = intent.getBooleanExtra("isCollectEnable", ModuleApiManager.getAuthApi().isLogin());

        sourceType = intent.getIntExtra("sourceType", -1);
        // With no source type given, a logged-in user becomes the source with type 1; a logged-out
        // user keeps -1 with a null id and name.
        if (sourceType == -1) {
            if(ModuleApiManager.getAuthApi().isLogin()){
                DUserModel userModel = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
                // 默认设置source_type=1, source_id/source_name默认设置为自己
                sourceType = 1;
                sourceId = userModel.getUserId();
                sourceName = userModel.getName();
            }
        }
        else {
            sourceId = intent.getStringExtra("sourceId");
            sourceName = intent.getStringExtra("sourceName");
            sourceDisplayName = intent.getStringExtra("sourceDisplayName");
        }
        isSupportOpenOriginalImage = intent.getBooleanExtra("isSupportOpenOriginalImage", isSupportOpenOriginalImage);

        // Covers a caller that passed a sourceType but no sourceId, for example sourceType 3 with
        // no id, which yields sourceId set to the current user's id.
        if(TextUtils.isEmpty(sourceId) && ModuleApiManager.getAuthApi().isLogin())
            sourceId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();

        inlineMsgId = intent.getStringExtra("inlineMsgId");
        // A read-only message forces hasOperate to false, hiding the options button entirely.
        if(!TextUtils.isEmpty(inlineMsgId)) {
            inlineMsg = DMessageModel.getById(inlineMsgId);
            if(DMessageModel.isMsgReadOnly(inlineMsgId))
                hasOperate = false;
        }


        // 默认使用附加header
        isUseDefaultHeaders = intent.getBooleanExtra(USE_DEFAULT_HEADERS, true);
        LogPrint.debug("url:" + url);
    }

    @Override
    protected void initViews() {
        super.initViews();
        closeView = findViewById(R.id.close_view);
        closeSpaceHolderView = findViewById(R.id.close_space_holder_view);
        optionView = findViewById(R.id.option_view);

        titleView = (TextView)findViewById(R.id.head_bar_title_view);
        titleView.setGravity(Gravity.CENTER);
        // A null or empty title leaves the header empty until onReceivedTitle fills it.
        if(!TextUtils.isEmpty(title))
            titleView.setText(title);

        // INVISIBLE rather than GONE keeps the button's space, so the title stays in place.
        if(!hasOperate)
            optionView.setVisibility(View.INVISIBLE);

        if(!hasClose)
            closeView.setVisibility(View.INVISIBLE);

        // Built after the views are found because the fragment listener writes to titleView.
        initWebview();

    }

    protected void initWebview() {
        webviewFragment = new WebviewFragment();
        webviewFragment.setListener(new WebviewFragment.Listener() {
            // The requested orientation from before fullscreen, restored when leaving it; it
            // starts as unspecified.
            int lastOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

            @Override
            public void onReceivedTitle(String title) {
                String orig_title = title;
                // When the caller gave a title, a page title that only repeats the current URL is
                // replaced by the caller's title, and any other page title is shown unchanged
                // through orig_title.
                if(!TextUtils.isEmpty(LinkWebviewActivity.this.title) && title != null){
                    if(!title.startsWith("https://") && !title.startsWith("http://")) {
                        if(webviewFragment.getCurrentUrl().startsWith("http://"))
                            title = "http://" + title;
                        else if(webviewFragment.getCurrentUrl().startsWith("https://"))
                            title = "https://" + title;
                    }
                    if(title.equals(webviewFragment.getCurrentUrl()))
                        titleView.setText(LinkWebviewActivity.this.title);
                    else
                        titleView.setText(orig_title);
                    return;
                }
                // Titles containing these markers are cleared, so the header keeps its current
                // text or falls back to the launch URL.
                if (!TextUtils.isEmpty(title)) {
                    if(title.contains("uam/publicMessage"))
                        title = null;
                    else if(title.contains("text/html"))
                        title = null;
                }
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                } else if(TextUtils.isEmpty(titleView.getText().toString())) {
                    titleView.setText(LinkWebviewActivity.this.url);
                }
            }

            @Override
            public void toggledFullscreen(boolean orientationFixed, boolean fullscreen) {
                if(fullscreen){
                    if(rootView != null)
                        rootView.setSystemUiVisibility(View.INVISIBLE);
                    headBarLayout.setVisibility(View.GONE);
                    // Only when orientationFixed, the current display shape is remembered and
                    // landscape is forced; for example metrics of 1080 by 1920 make portrait the
                    // remembered orientation.
                    if(orientationFixed){
                        DisplayMetrics dm = UnitConverter.getDisplayMetrics(BaseApplication.Instance);
                        if(dm.widthPixels > dm.heightPixels)
                            lastOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        else
                            lastOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        LinkWebviewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }

                }else{
                    rootView.setSystemUiVisibility(View.VISIBLE);
                    headBarLayout.setVisibility(View.VISIBLE);
                    // Restores whatever was remembered, which is still unspecified if the page
                    // never entered fullscreen with a fixed orientation.
                    LinkWebviewActivity.this.setRequestedOrientation(lastOrientation);
                    // After 50 ms, portrait-locked pages get the remembered orientation again,
                    // while all other pages are released to unspecified so the device can rotate
                    // freely.
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(PORTRAIT_SCREEN_ORIENTATION.equals(screenOrientation))
                                LinkWebviewActivity.this.setRequestedOrientation(lastOrientation);
                            else
                                LinkWebviewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    }, 50);
                }
            }
        }).setSource(isUseDefaultHeaders, inlineMsgId, sourceType, sourceId, sourceName, sourceDisplayName)
            .setCollectEnable(isCollectEnable)
            .setUrl(url)
            .setSupportOpenOriginalImage(isSupportOpenOriginalImage);

        // commitAllowingStateLoss lets the add proceed even after the state has been saved, at the
        // cost of the add not being kept if the activity is restored.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.webview_container, webviewFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden finish, so the popped listener is notified.
                finish();
            }
        });
        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // URL and title are read when the button is pressed, so the menu acts on the page
                // currently shown, not on the launch values.
                final String url =webviewFragment.getCurrentUrl();
                final String title = titleView.getText().toString();
                final ActionSheet actionSheet = new ActionSheet(getActivity());
                // texts and actions are parallel lists: each label must be added together with its
                // action, since the position chosen in the sheet indexes both.
                final List<String> texts = new ArrayList<String>();
                final List<Method.ActionE> actions = new ArrayList<Method.ActionE>();

                // Offered only when the message center is compiled in and the inline message is
                // not read-only.
                if (ATCompileUtil.MESSAGE_CENTER_ENABLED && !DMessageModel.isMsgReadOnly(inlineMsgId)) {
                    texts.add(UITools.getString(R.string.share_to_chat));
                    actions.add(new Method.ActionE() {
                        public void invoke() {
                            String text = title;
                            // An empty title falls back to the URL for both the shared text and
                            // the label.
                            if (TextUtils.isEmpty(text))
                                text = url;
                            ModuleApiManager.getMsgCenterApi().shareLinkToChat(LinkWebviewActivity.this, UITools.getLocaleTextResource(R.string.share_an_article) + text, text, url);
                        }
                    });
                }
                if (ATCompileUtil.MICROBLOG_ENABLED && !DMessageModel.isMsgReadOnly(inlineMsgId)) {
                    texts.add(UITools.getString(R.string.share_to_blog));
                    actions.add(new Method.ActionE() {
                        public void invoke() {
                            String title1 = title;
                            String microbloStr = url;
                            if (!TextUtils.isEmpty(title1)) {
                                // The post text is the title, two spaces, then the URL, or just
                                // the URL when there is no title.
                                microbloStr = title1 + "  " + microbloStr;
                            }
                            ModuleApiManager.getMicroblogApi().startSharedToWbActivity(getActivity(), microbloStr);
                        }
                    });
                }

                if(!DMessageModel.isMsgReadOnly(inlineMsgId)) {
                    try {
                        //其他选项
                        List<HashMap<String, String>> list = ATCompileUtil.getMapList("//Config/WebviewOptions/item", XmlConfig.loadDocument());
                        for (HashMap<String, String> map : list) {
                            String text = ATCompileUtil.getString(map.get("text"));
                            final String actionParams = map.get("actionParams");
                            texts.add(text);
                            actions.add(new Method.ActionE() {
                                public void invoke() throws Exception {
                                    // The current page's title and URL are handed over as default
                                    // parameters alongside the configured actionParams.
                                    Map<String, String> defaultParams = new HashMap<>();
                                    defaultParams.put("title", title);
                                    defaultParams.put("url", url);
                                    ModuleApiManager.getDiscoveryApi().invoke(LinkWebviewActivity.this, actionParams, defaultParams);
                                }
                            });
                        }
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                }


                if(!DMessageModel.isMsgReadOnly(inlineMsgId)) {
                    texts.add(UITools.getString(R.string.other_browser_open));
                    actions.add(new Method.ActionE() {
                        public void invoke() {
                            BingoUtil.openUrlWithOtherApp(getActivity(), url);
                        }
                    });

                    texts.add(UITools.getString(R.string.copy_link));
                    actions.add(new Method.ActionE() {
                        public void invoke() {
                            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(url + " ");// 链接末尾附加空格

                            Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.copy_success), Toast.LENGTH_SHORT).show();
                        }
                    });

                    // Collecting is offered only when enabled, with the source fields resolved in
                    // initDatas.
                    if (isCollectEnable) {
                        texts.add(UITools.getString(R.string.add_to_collection));
                        actions.add(new Method.ActionE() {
                            public void invoke() {
                                UnityCollectionModel collectionModel = new UnityCollectionModel();
                                collectionModel.setSourceType(sourceType);
                                collectionModel.setSourceId(sourceId);
                                collectionModel.setSourceName(sourceName);
                                collectionModel.setSourceDisplayName(sourceDisplayName);
                                collectionModel.setContentType(5);
                                HrefCollectionContent collectionContent = (HrefCollectionContent) collectionModel.getCollectionContent();
                                collectionContent.setBrief(title);
                                collectionContent.setUrl(url);
                                UamApiService.addUnityCollection(collectionModel);
                            }
                        });
                    }


                }
                // Refresh is the one entry added in every case, including for read-only messages,
                // so the sheet is never empty.
                texts.add(UITools.getString(R.string.refresh_web));
                actions.add(new Method.ActionE() {
                    public void invoke() {
                        webviewFragment.reload();
                    }
                });

                actionSheet.show(texts.toArray(new String[0]), new Method.Action1<Integer>() {
                    public void invoke(Integer position) {
                        try {
                            // The sheet is hidden before the action runs, so it closes even when
                            // the action throws; any failure is logged and shown as an open_fail
                            // toast.
                            actionSheet.hide();
                            actions.get(position).invoke();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            BaseApplication.Instance.postToast(R.string.open_fail, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    /**
     * Defaults hasOperate to true, so the options button is shown.
     */
    public static void startActivity(Context context, String title, String url) {
        startActivity(context, title, url, true);
    }

    public static void startActivity(Context context, String title, String url, boolean hasOperate) {
        Intent intent = createIntent(context, title, url, hasOperate);
        context.startActivity(intent);
    }

    /**
     * Only title, url and hasOperate are set; every other extra takes the defaults in initDatas,
     * including logged-in user as source and portrait not locked.
     */
    public static Intent createIntent(Context context, String title, String url, boolean hasOperate) {
        Intent intent = new Intent(context, LinkWebviewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("hasOperate", hasOperate);
        return intent;
    }

    @Override
    protected boolean onBackPressedIntercept() {
        // The base class gets the back press first, and the popped listener is consulted only if
        // the base did not handle it.
        boolean ret = super.onBackPressedIntercept();
        if(!ret && onActivityFinishListener != null)
            ret = onActivityFinishListener.onBackPressed();
        return ret;
    }

    @Override
    public void finish() {
        // The listener is notified after super.finish, whether finish comes from the close button
        // or elsewhere.
        super.finish();
        if(onActivityFinishListener != null)
            onActivityFinishListener.onFinish();
    }
}
