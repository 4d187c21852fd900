/*
 * Sets up the app container once per process. checkInit installs the Cordova and Weex config
 * loaders defined below and points Weex HTTP at OkHttpAdapter. It then initializes AppContainer
 * with a creator for the main entry intent, binds native plugin names to handler classes, adjusts
 * the Cordova user agent and web settings, and sets how file URIs are made. The static flag is set
 * only after all of these steps, so if a step throws, a later call starts again from the
 * beginning.
 */
package bingo.link.appcontainer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebSettings;

import androidx.core.content.FileProvider;

import bingo.link.appcontainer.auth.LinkAuthPlugin;
import bingo.link.appcontainer.plugins.LinkPlugin;
import bingo.link.appcontainer.plugins.MediaPlugin;
import bingo.link.appcontainer.plugins.SyncDataPlugin;
import bingo.link.appcontainer.weex.OkHttpAdapter;

import com.quaviro.AppContainer;
import com.quaviro.cordova260.nativeplugin.ConfigXmlLoader;
import com.quaviro.cordova260.nativeplugin.CordovaEngine;
import com.quaviro.nativeplugin.plugins.NativePluginManager;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.webview.WebviewFragment;
import com.quaviro.utils.Method;
import com.quaviro.sled.util.UriUtil;
import com.quaviro.weex.nativeplugin.WeexEngine;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginEntry;
import org.apache.cordova.api.PluginManager;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class LinkAppContainerInit {

    private static boolean isInit = false;

    public static void checkInit(){
        if(isInit)
            return;

        // The two loader types come from different packages, one for the Cordova engine and one
        // for Weex, and each is given the matching nested subclass below.
        ConfigXmlLoader.setInstance(new CordovaConfigXmlLoader());
        com.quaviro.weex.nativeplugin.ConfigXmlLoader.setInstance(new WeexConfigXmlLoader());

        weexEngineInit();

        AppContainer.init(CMBaseApplication.Instance, new AppContainer.ConfigBuilder()
                .setStartMainEntryIntentCreatorMethod((context, entryInfo) -> {
                    // LinkMainEntryActivity.initEntryInfo reads the entry back under the same
                    // "entryInfo" key, so the two keys must stay identical.
                    Intent intent = new Intent(context, LinkMainEntryActivity.class);
                    intent.putExtra("entryInfo", entryInfo);
                    return intent;
                })
        );

        // Each string name is bound to a handler class, so the names here must match the ones the
        // web side uses when it calls a plugin.
        NativePluginManager.registPluginHandlerCls("auth", LinkAuthPlugin.class);
        NativePluginManager.registPluginHandlerCls("link", LinkPlugin.class);
        NativePluginManager.registPluginHandlerCls("syncData", SyncDataPlugin.class);
        NativePluginManager.registPluginHandlerCls("media", MediaPlugin.class);
        initCordova();

        UriUtil.setGetUriForFileFunc(new Method.Func2<Context, File, Uri>() {

            @Override
            public Uri invoke(Context context, File file) throws Throwable {
                // FileProvider.getUriForFile throws IllegalArgumentException if no provider with
                // this authority is declared in the manifest, or if the file is outside the
                // provider's configured paths.
                return FileProvider.getUriForFile(context.getApplicationContext(), "com.times.link.android.fileprovider", file);
            }

        });

        isInit = true;
    }

    protected static void initCordova()
    {
        CordovaEngine.setChangeUserAgentFunc(new Method.Func1<String, String>() {
            @Override
            public String invoke(String src) throws Throwable {
                // For an incoming src of "Mozilla/5.0 X", the result is "linkmessenger v1
                // Mozilla/5.0 X" followed by the fixed flag and the app's version code. The
                // original agent is kept in the middle.
                String userAgentFlag = " Link/4.4.3 TimesLink/"
                        + WebviewFragment.getVersionCode(BaseApplication.Instance);

                return "linkmessenger v1 " + src + userAgentFlag;
            }
        });

        CordovaEngine.setChangeWebSettingFunc(new Method.Action1<WebSettings>() {
            @Override
            public void invoke(WebSettings webSettings) throws Throwable {
                // LOAD_DEFAULT uses cached pages while they are still valid and goes to the
                // network otherwise.
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            }
        });
    }

    protected static void weexEngineInit(){
        // The hook is stored in a static field on WeexEngine and receives the InitConfig builder,
        // so Weex requests go through OkHttpAdapter.
        WeexEngine.weexInitConfigBuilderSetting = new Method.Action1<InitConfig.Builder>() {
            @Override
            public void invoke(InitConfig.Builder builder) throws Throwable {
                builder.setHttpAdapter(new OkHttpAdapter());
            }
        };
    }

    /**
     * OkHttp interceptor that adds a bearer token read from shared preferences. On a 401 it calls
     * HttpRequestClient.updateToken and resends the request once with the stored token. If the
     * refresh or the resend throws, the first 401 response is returned unchanged.
     */
    static class AuthInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException
        {
            Request originalRequest = chain.request();
            Request.Builder requestBuilder = originalRequest.newBuilder();

            String token = SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token;
            // A null or empty token sends the request with no Authorization header.
            if(!TextUtils.isEmpty(token))
                requestBuilder.header("Authorization", "Bearer " + token);

            Response response = chain.proceed(requestBuilder.build());
            if(response.code() == 401){

                try {
                    HttpRequestClient.updateToken();

                    // header() replaces any earlier Authorization value on the reused builder
                    // rather than adding a second one. This retry happens at most once, even if
                    // the new response is also 401.
                    response = chain.proceed(requestBuilder
                            .header("Authorization", "Bearer " + SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token)
                            .build());

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            return response;
        }

    }

    /**
     * Reads the raw resource "weex_plugins" from the app package and registers each listed Weex
     * module and component after the base loader has run.
     */
    public static class WeexConfigXmlLoader extends com.quaviro.weex.nativeplugin.ConfigXmlLoader{

        @Override
        public void loadExtra(Context context){
            super.loadExtra(context);

            try {
                Resources res = BaseApplication.Instance.getResources();
                int pluginResId = res.getIdentifier("weex_plugins", "raw", AppGlobal.packageName);
                // getIdentifier returns 0 when the resource does not exist, so apps without the
                // file keep only the base registrations.
                if(pluginResId == 0)
                    return;

                InputStream is = res.openRawResource(pluginResId);
                SAXReader reader = new SAXReader();
                Document xmlDoc = reader.read(is);

                // Expected shape: modules/module and components/component elements, each with a
                // "name" attribute and a "value" attribute holding a fully qualified class name.
                List<Node> moduleNodeList = xmlDoc.selectNodes("//modules/module");
                for(Node node : moduleNodeList){

                    // Each entry has its own try. A missing attribute (which throws
                    // NullPointerException) or an unknown class skips only that entry, and the
                    // loop goes on.
                    try {
                        Element element = (Element)node;

                        String name = element.attribute("name").getValue();
                        String clsName = element.attribute("value").getValue();
                        Class<? extends WXModule> cls = (Class<? extends WXModule>)Class.forName(clsName);
                        WXSDKEngine.registerModule(name, cls);

                    }catch (Throwable e){
                        e.printStackTrace();
                    }

                }

                List<Node> componentNodeList = xmlDoc.selectNodes("//components/component");
                for(Node node : componentNodeList){

                    try {
                        Element element = (Element)node;

                        String name = element.attribute("name").getValue();
                        String clsName = element.attribute("value").getValue();
                        Class<? extends WXComponent> cls = (Class<? extends WXComponent>)Class.forName(clsName);
                        WXSDKEngine.registerComponent(name, cls);

                    }catch (Throwable e){
                        e.printStackTrace();
                    }

                }

            }catch (Throwable e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Adds Cordova plugins listed in a "cordova_plugins" raw resource inside a fixed RePlugin
     * plugin. The classes are loaded through that plugin's class loader only when Cordova asks for
     * them.
     */
    public static class CordovaConfigXmlLoader extends ConfigXmlLoader {

        @Override
        public void loadExtra(Context context, PluginManager pluginManager)
        {
            super.loadExtra(context, pluginManager);

            try {
                String pluginName = "com.example.devuser.cordova_plugin_test";
                RePlugin.fetchContext(pluginName);
                PluginInfo pi = RePlugin.getPluginInfo(pluginName);
                ClassLoader classLoader = RePlugin.fetchClassLoader(pluginName);
                Resources res = RePlugin.fetchResources(pluginName);

                // If the resource is missing, the identifier is 0 and openRawResource throws. The
                // empty catch below swallows that, and any exception inside the loop, which ends
                // the loop and keeps the entries added before it.
                int cordovaPluginResId = res.getIdentifier("cordova_plugins", "raw", pi.getPackageName());
                InputStream is = res.openRawResource(cordovaPluginResId);
                SAXReader reader = new SAXReader();
                Document xmlDoc = reader.read(is);

                List<Node> pluginNodeList = xmlDoc.selectNodes("//plugins/plugin");
                for(Node node : pluginNodeList){

                    Element element = (Element)node;

                    String name = element.attribute("name").getValue();
                    final String clsName = element.attribute("value").getValue();

                    // Each entry creates its plugin lazily in createPlugin. A class that cannot be
                    // loaded or instantiated is printed, and null is returned instead of a plugin.
                    PluginEntry pluginEntry = new PluginEntry(name, null, false) {
                        @Override
                        public CordovaPlugin createPlugin(CordovaWebView webView, CordovaInterface ctx)
                        {
                            try {

                                // The app's own class loader cannot see classes that live inside
                                // the RePlugin plugin, so the plugin's loader captured above is
                                // used.
                                Class<?> cls = classLoader.loadClass(clsName);
                                CordovaPlugin plugin = (CordovaPlugin)cls.newInstance();
                                plugin.initialize(ctx, webView);
                                return plugin;
                            }catch (Throwable e){
                                e.printStackTrace();
                            }
                            return null;
                        }
                    };
                    pluginManager.addService(pluginEntry);
                }

            }catch (Throwable e){
            }
        }

    }

}
