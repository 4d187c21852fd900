/*
 * Chooses the store for local app records and converts an app model into the entry description an
 * engine needs. The store is looked up once through ServiceLoader and cached in a static field;
 * reset clears it so the next call looks it up again.
 */
package com.quaviro.app;

import android.text.TextUtils;

import com.quaviro.app.installer.AppZipInstaller;
import com.quaviro.db.DefaultAppDataHandlerImpl;
import com.quaviro.nativeplugin.EntryInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * 应用数据操作
 */
public class AppDataHandler {

    /**
     * Cached store implementation; null before the first lookup and after reset.
     */
    static IAppDataHandler appDataHandler;

    /**
     * 获取应用模型操作实现类
     */
    public static IAppDataHandler getAppDataHandlerImpl() {
        if (appDataHandler == null) {
            // Only the first registered provider is used; with none registered,
            // DefaultAppDataHandlerImpl is used instead.
            ServiceLoader<IAppDataHandler> loader = ServiceLoader.load(IAppDataHandler.class, IAppDataHandler.class.getClassLoader());
            Iterator<IAppDataHandler> loaderIterator = loader.iterator();
            if (loaderIterator.hasNext()) {
                appDataHandler = loaderIterator.next();
            } else {
                appDataHandler = new DefaultAppDataHandlerImpl();
            }
        }

        return appDataHandler;
    }

    public static void reset() {
        appDataHandler = null;
    }

    /**
     * 将AppModel数据模型转换为引擎入口模型
     *
     * @param appModel  应用模式
     * @param params    附加的启动参数
     */
    public static EntryInfo toEntryInfo(IAppModel appModel, String enterPoint, Map<String, Object> params) {
        // A null or empty entry point falls back to the model's own, and null params become an
        // empty map, so the merge below never sees null.
        if (TextUtils.isEmpty(enterPoint)) {
            enterPoint = appModel.getEntryPoint();
        }
        if (params == null) {
            params = new HashMap<>();
        }
        AppEntryInfo entryInfo = new AppEntryInfo();

        // Only the three engine app types set an engine; any other type, such as apk, leaves the
        // engine unset.
        switch (IAppModel.AppType.fromType(appModel.getType())) {
            case cordova260:
                entryInfo.setEngine(EntryInfo.Engine.cordova260);
                break;
            case cordova:
                entryInfo.setEngine(EntryInfo.Engine.cordova);
                break;
            case weex:
                entryInfo.setEngine(EntryInfo.Engine.weex);
                break;
        }
        entryInfo.setAppModel(appModel);
        entryInfo.setEntryPoint(enterPoint);
        entryInfo.setBundlePath("file://" + new AppZipInstaller(appModel).getInstallDir().getAbsolutePath());
        // The model's startup parameters are merged first, then the caller's params.
        entryInfo.combineArguments(appModel.getStartupParamsMap());
        entryInfo.combineArguments(params);
        return entryInfo;
    }

    public interface IAppDataHandler {

        /**
         * 获取应用数据 -- 本地
         */
        List<IAppModel> getList();

        /**
         * 获取APP数据
         */
        IAppModel getByCode(String code);

        /**
         * 保存应用数据 -- 本地
         */
        void save(IAppModel appModel);

        /**
         * 删除应用数据 -- 本地
         */
        void delete(IAppModel appModel);

    }

}
