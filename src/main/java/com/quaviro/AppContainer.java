/*
 * Bootstraps the library once per process. The static init stores the Application, initialises
 * UtilsSdk, then builds the single AppContainer and runs its init before publishing it in
 * instance. The instance init records the caller's ConfigBuilder and loads the XML config. It then
 * registers native plugin handlers and view builders by string key, discovers IEngine
 * implementations through ServiceLoader, sets up DBFlow with an upgrade hook, installs the mount
 * interceptor and starts a background cache pull. The instance init reads the static application
 * field, so that field is assigned first; instance stays null until init has returned.
 */
package com.quaviro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.raizlabs.android.dbflow.DatabaseHelperListener;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.quaviro.app.remote.PullAppCacheService;
import com.quaviro.auth.AuthPlugin;
import com.quaviro.install.apk.ApkPackageUtil;
import com.quaviro.nativeplugin.ConfigLoader;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.IEngine;
import com.quaviro.nativeplugin.activity.StartMainEntryActivityMethod;
import com.quaviro.nativeplugin.mainentry.MainEntryActivity;
import com.quaviro.nativeplugin.plugins.AppPlugin;
import com.quaviro.nativeplugin.plugins.AuthHttpRequestPlugin;
import com.quaviro.nativeplugin.plugins.HostLayoutPlugin;
import com.quaviro.nativeplugin.plugins.LoggerPlugin;
import com.quaviro.nativeplugin.plugins.MainEntryPlugin;
import com.quaviro.nativeplugin.plugins.NativePluginManager;
import com.quaviro.nativeplugin.plugins.ServicePlugin;
import com.quaviro.nativeplugin.plugins.mount.MountPluginInterceptor;
import com.quaviro.nativeplugin.view.NativeViewManager;
import com.quaviro.nativeplugin.views.AppNativeView;
import com.quaviro.nativeplugin.views.MainEntryNativeView;
import com.quaviro.utils.Method;
import com.quaviro.utils.UtilsSdk;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

public class AppContainer {
    public static Application application;

    public static AppContainer instance;

    /**
     * Must be called before anything reads application or instance; calling it again builds a new
     * container, reruns every registration step and replaces both statics.
     */
    public static void init(Application application, ConfigBuilder config){
        AppContainer.application = application;
        UtilsSdk.init(AppContainer.application);
        AppContainer appContainer = new AppContainer();
        appContainer.init(config);

        AppContainer.instance = appContainer;
    }

    private ConfigBuilder configBuilder;
    /**
     * Filled only by initEngines, keyed by each engine's reported type; a later engine reporting
     * the same type overwrites the earlier one.
     */
    private Map<EntryInfo.Engine, IEngine> engineMap = new HashMap<>();

    private AppContainer(){
    }

    /**
     * The XML config is loaded before plugins, views and engines are registered, and the
     * interceptor is set after them; the cache pull starts last, after FlowManager.init has run.
     */
    public void init(ConfigBuilder configBuilder){
        this.configBuilder = configBuilder;

        ConfigLoader.getInstance().loadConfigXml(application);

        initPlugins();
        initViews();
        initEngines();
        initDb();

        NativePluginManager.pluginInterceptor = new MountPluginInterceptor();

        initDelay();
    }

    public ConfigBuilder getConfigBuilder() {
        return configBuilder;
    }

    /**
     * Returns null for any engine type that no discovered IEngine reported.
     */
    public IEngine getEngineImpl(EntryInfo.Engine engine){
        return engineMap.get(engine);
    }

    protected void initEngines(){
        {
            // Finds implementations declared as services, using IEngine's own class loader; each
            // is initialized with the Application before being stored, so getEngineImpl only hands
            // out initialized engines.
            ServiceLoader<IEngine> load = ServiceLoader.load(IEngine.class, IEngine.class.getClassLoader());
            for (IEngine engine : load){
                engine.initialize(AppContainer.application);

                engineMap.put(engine.getEngineType(), engine);
            }
        }
    }

    protected void initPlugins() {
        //native plugins
        NativePluginManager.registPluginHandlerClsIfNotExists("app", AppPlugin.class);
        NativePluginManager.registPluginHandlerClsIfNotExists("mainEntry", MainEntryPlugin.class);
        NativePluginManager.registPluginHandlerClsIfNotExists("service", ServicePlugin.class);
        NativePluginManager.registPluginHandlerClsIfNotExists("hostLayout", HostLayoutPlugin.class);
        NativePluginManager.registPluginHandlerClsIfNotExists("logger", LoggerPlugin.class);
        NativePluginManager.registPluginHandlerClsIfNotExists("auth", AuthPlugin.class);
        NativePluginManager.registPluginHandlerClsIfNotExists("httpRequest", AuthHttpRequestPlugin.class);
    }

    protected void initViews() {
        NativeViewManager.registNativeViewBuilderType("mainEntry", MainEntryNativeView.class);
        NativeViewManager.registNativeViewBuilderType("app", AppNativeView.class);
    }

    /**
     * DBFlow is initialised before the plugins_db listener is attached; only onUpgrade does any
     * work.
     */
    protected void initDb(){
        FlowManager.init(AppContainer.application);
        FlowManager.setDatabaseListener("plugins_db", new DatabaseHelperListener() {
            @Override
            public void onOpen(DatabaseWrapper db) {

            }

            @Override
            public void onCreate(DatabaseWrapper db) {

            }

            public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
                // Version 2 step: reads the App table's columns through a query cursor and adds
                // startupParams only when it is absent, so running it on an already migrated table
                // changes nothing.
                if(oldVersion < 2) {
                    Cursor cr = db.query("App", null, null, null, null, null, null);
                    if(cr.getColumnIndex("startupParams") == -1) {
                        db.execSQL("alter table App add column startupParams text");
                    }
                    cr.close();
                }
                // Steps are cumulative, so an upgrade from 1 to 3 runs both. entryPoint is added
                // and filled from enterPoint only when entryPoint is missing and enterPoint
                // exists. For example, rows with enterPoint='x' end up with entryPoint='x', while
                // a table without enterPoint is left as is.
                if(oldVersion < 3) {
                    Cursor cr = db.query("App", null, null, null, null, null, null);
                    if(cr.getColumnIndex("entryPoint") == -1 && cr.getColumnIndex("enterPoint") != -1) {
                        db.execSQL("alter table App add column entryPoint text");
                        db.execSQL("update App set entryPoint=enterPoint");
                    }
                    cr.close();
                }
            }
        });
    }

    protected void initDelay() {
        {
            // pullOnStart runs on the computation scheduler so init does not block on it; the
            // emitter never emits, so only a thrown error reaches the subscriber, where it is
            // printed.
            Observable.create(emitter -> {
                PullAppCacheService.getInstance().pullOnStart();
            }).subscribeOn(Schedulers.computation())
                    .subscribe(value -> {

                    }, error -> {
                        error.printStackTrace();
                    });
        }
    }

    /**
     * Calls reset on the app data API, the data handler and the cache puller in that order;
     * registrations, engines and database setup made by init are left as they are.
     */
    public void reset() {
        com.quaviro.app.AppDataServiceApi.reset();
        com.quaviro.app.AppDataHandler.reset();
        com.quaviro.app.remote.PullAppCacheService.reset();
    }

    public static class ConfigBuilder{
        /**
         * Both setters write into static holders when they are called, not during init. So this
         * constructor installs the default right away: it opens MainEntryActivity with the
         * EntryInfo under the extra key entryInfo.
         */
        public ConfigBuilder(){
            setStartMainEntryIntentCreatorMethod((activity, entryInfo) -> {
                Intent intent = new Intent(activity, MainEntryActivity.class);
                intent.putExtra("entryInfo", entryInfo);
                return intent;
            });
        }

        public ConfigBuilder setStartMainEntryIntentCreatorMethod(Method.Func2<Activity, EntryInfo, Intent> startMainEntryIntentCreatorMethod){
            StartMainEntryActivityMethod.setStartMainEntryIntentCreatorMethod(startMainEntryIntentCreatorMethod);
            return this;
        }

        public ConfigBuilder setOnMakeApkIntentListener(ApkPackageUtil.OnMakeApkIntentListener onMakeApkIntentListener){
            ApkPackageUtil.setOnMakeApkIntentListener(onMakeApkIntentListener);
            return this;
        }

    }

}
