/*
 * Supplies the app's UI configuration as a dom4j document. For a logged-in user it is the
 * enterprise's own config fragment, wrapped as Setting/Config; otherwise it is the bundled raw
 * appsetting resource. The parsed document and its Config element are cached statically.
 * ATCompileUtil.RELOAD_CONFIG forces one reparse, and the enterprise UI-changed preference
 * together with that flag decides when tryReloadUiConfigAndToast rebuilds the activity stack. Menu
 * lookups are XPath queries relative to the cached Config element.
 */
package com.quaviro.sled.util;
import com.quaviro.utils.LogPrint;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.amazonaws.util.StringInputStream;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.ActivityManager;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.atcompile.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.http.CommonServiceApi;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.module.ModuleApiManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XmlConfig {
    /**
     * getMenuNode prepends its module argument to "/Menu", so a value like these selects
     * Config/Contact/Menu.
     */
    public static final  String ContactMenu = "Contact";
    public static final  String DiscoveryMenu = "Discovery";
    public static final  String MySelfMenu = "MySelf";
    public static final  String LoginMenu = "Login";
    /**
     * Bundled default document, parsed once and reused for every fallback.
     */
    private static Document appSettingDocument;
    protected static Document doc;
    /**
     * Tied to the current doc; every place that replaces doc also sets this to null.
     */
    protected static Element configNode = null;

    // Resolves every external entity to empty content so remote config cannot pull in external resources
    private static final EntityResolver EMPTY_ENTITY_RESOLVER = new EntityResolver() {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }
    };

    public static Element getConfig() {
        // Once this is cached, getConfig no longer calls getDocument, so a pending RELOAD_CONFIG
        // is applied only through a direct getDocument call.
        if (configNode == null) {
            configNode = (Element) getDocument().selectSingleNode("//Config");
        }
        return configNode;
    }

    public static Document getDocument() {
        // The flag is cleared before the reload, so each request to reload triggers exactly one
        // reparse.
        if (ATCompileUtil.RELOAD_CONFIG) {
            doc = null;
            configNode = null;
            ATCompileUtil.RELOAD_CONFIG = false;
            doc = loadDocument();
        }

        if (doc == null) {
            doc = loadDocument();
            configNode = null;
        }
        return doc;
    }

    public static Document loadDocument() {
        String eCode = SharedPrefManager.getInstance(CMBaseApplication.Instance).getECode();
        return loadDocument(eCode);
    }

    public static Document loadDocument(String eCode) {
        Document doc = null;
        try {
            // Only a logged-in user gets the enterprise config; a blank config or any thrown error
            // falls through to the bundled default.
            if (ModuleApiManager.getAuthApi().isLogin()) {
                DEnterpriseModel enterpriseModel = DEnterpriseModel.getEnterpriseByECode(eCode);
                if (!StringUtil.isNullOrWhiteSpace(enterpriseModel.getIndiviConfig())) {
                    // Wraps the stored fragment so //Config finds it: a fragment "<Contact/>"
                    // becomes <Setting><Config><Contact/></Config></Setting>.
                    String xml = String.format("<Setting><Config>%s</Config></Setting>", enterpriseModel.getIndiviConfig());
                    StringInputStream is = new StringInputStream(xml);
                    SAXReader reader = new SAXReader();
                    reader.setEntityResolver(EMPTY_ENTITY_RESOLVER);
                    doc = reader.read(is);
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        // Can still return null if the bundled resource fails to parse.
        if (doc == null) {
            doc = getAppSettingDocument4j();
        }

        return doc;
    }

    /**
     * app版本号有变化，使企业配置和缓存失效
     */
    public static void updateEnterpriseConfigAfterAppVersionChange(final String userId, final int vCode, final int lastVCode, final Activity context) {
        // Runs only when the version went up, for example from 11 to 12. The remote config load
        // and the enterprise fetch run on an io thread, and each failure is printed and skipped.
        if (vCode > lastVCode) {
            CommonServiceApi.asyncUdsModules();
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    try {
                        ServerConfigManager.loadRemote();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    try {
                        DEnterpriseModel model = ModuleApiManager.getContactApi().getSelfEnterpriseSync(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getECode());
                        // The new version is recorded only when the enterprise fetch returns a
                        // model, so after a failed fetch the old version stays stored.
                        if(model != null) {
                            SharedPrefManager.getInstance(context).setLastAppVersion(userId, vCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    // Always emits, even after failures, so the UI reload check still runs on the
                    // main thread.
                    emitter.onNext(true);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean b) throws Exception {
                    XmlConfig.tryReloadUiConfigAndToast(context);
                }
            });
        }
    }

    public static Document tryLoadIndiviConfig() {
        // Parses the enterprise config without checking login. It returns null when the config is
        // empty or fails to parse.
        Document document = null;
        String eCode = SharedPrefManager.getInstance(CMBaseApplication.Instance).getECode();
        DEnterpriseModel enterpriseModel = DEnterpriseModel.getEnterpriseByECode(eCode);
        if (!TextUtils.isEmpty(enterpriseModel.getIndiviConfig())) {
            String xml = String.format("<Setting><Config>%s</Config></Setting>", enterpriseModel.getIndiviConfig());
            try {
                StringInputStream is = new StringInputStream(xml);
                SAXReader reader = new SAXReader();
                reader.setEntityResolver(EMPTY_ENTITY_RESOLVER);
                document = reader.read(is);

                // If anything after the parse throws, the exception is printed and the parsed
                // document is still returned.
                ATCompileUtil.init(document);
                ATCompileUtil.RELOAD_CONFIG = false;//刚读取完配置信息，不用再重载了
                // Clears the UI-changed preference for the logged-in user so the next
                // tryReloadUiConfigAndToast call does not restart the UI for this same config.
                SharedPrefManager.getInstance(CMBaseApplication.Instance).setEnterpriseUIHasChange(CMBaseApplication.Instance, false, ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return document;
    }

    public static void tryReloadUiConfigAndToast(final Activity activity) {
        // Runs the check on the main thread because it shows a Toast and starts activities.
        Observable.just(0).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Integer o) {
                // A restart happens when a reload is pending, or when a logged-in user's
                // UI-changed preference is set.
                if (ATCompileUtil.RELOAD_CONFIG || (ModuleApiManager.getAuthApi().isLogin() && SharedPrefManager.getInstance(BaseApplication.Instance).getEnterpriseUIHasChange(BaseApplication.Instance, ModuleApiManager.getAuthApi().getLoginInfo().getUserId()))) {
                    // The preference is cleared first so the restart is not repeated on the next
                    // call.
                    SharedPrefManager.getInstance(BaseApplication.Instance).setEnterpriseUIHasChange(BaseApplication.Instance, false, ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
                    Toast.makeText(BaseApplication.Instance, UITools.getLocaleTextResource(R.string.update_ui_config), Toast.LENGTH_LONG).show();
                    // getDocument reparses here if RELOAD_CONFIG is still set, and initConfigNode
                    // then hands the result to ATCompileUtil.
                    final Document doc = XmlConfig.getDocument();
                    ATCompileUtil.initConfigNode(doc);

                    if (ModuleApiManager.getAuthApi().isLogin()) {
                        // Every tracked activity is finished and the tracker is cleared before the
                        // main activity is launched with scale_none transitions. After the loop,
                        // the name activity again refers to the method's argument.
                        for (Activity activity : ActivityManager.getActivities()) {
                            activity.finish();
                        }
                        ActivityManager.clear();
                        Intent intent = ModuleApiManager.getLauncherApi().makeMainActivityIntent(activity);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.scale_none, R.anim.scale_none);
                    } else {
                        ModuleApiManager.getAuthApi().goLoginActivity(activity);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                LogPrint.debug("");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public static Document getAppSettingDocument4j() {
        try {
            // Cached only after a successful parse; a parse error returns null and the next call
            // tries again.
            if (appSettingDocument == null) {
                Resources res = BaseApplication.Instance.getResources();
                InputStream is = res.openRawResource(R.raw._appsetting);
                SAXReader reader = new SAXReader();
                appSettingDocument = reader.read(is);
            }
            return appSettingDocument;
        } catch (DocumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void tryLoadConfig() {
        try {
            // Prefers the enterprise config and falls back to the bundled default; any error is
            // printed and leaves ATCompileUtil uninitialised by this call.
            Document document = XmlConfig.tryLoadIndiviConfig();
            if (document == null) {
                document = XmlConfig.getAppSettingDocument4j();
            }
            ATCompileUtil.initConfigNode(document);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static Element getMenuNode(String Module)
    {
        // The key argument is empty and is not used when isChild is false.
        return getMenuNode(Module,false,"");
    }
    public static Element getMenuNode(String Module,String key)
    {
        return getMenuNode(Module,true,key);
    }

    public static Element getMenuNode(String module,boolean isChild,String key)
    {
        Element result;
        if (!isChild)
        {
            // The path is relative to the Config element, so module "Contact" selects
            // Config/Contact/Menu[@type='main']; no match returns null.
            result= (Element) getConfig().selectSingleNode(module + "/Menu[@type='main']");
        }
        else
        {
            // The key is placed inside the quotes as given: module "Contact" with key "Group"
            // queries Contact/Menu[@type='child' and @key='Group'].
            result= (Element) getConfig().selectSingleNode(module + "/Menu[@type='child' and @key='" + key + "']");
        }
        return result;
    }

    public static void saveColor(String color)
    {
        // Stored in ACache under the key "commonBg".
        ACache.get(CMBaseApplication.Instance).put("commonBg", color);
    }

}
