/*
 * Routes channel requests to plugin handlers: actionPluginObj dispatches on opt to require, exec,
 * snapshot or method-object invocation. Each manager caches the handlers it resolves in
 * pluginHandlerMap. On a miss it tries the static, process-wide builder registry first and then
 * the optional static pluginInterceptor. Registering a class does not replace a handler that is
 * already cached, so registration has to happen before a code is first resolved. destroy forwards
 * to every cached handler.
 */
package com.quaviro.nativeplugin.plugins;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.methodobj.IMethodObj;
import com.quaviro.nativeplugin.methodobj.MethodObjManager;
import com.google.common.base.Function;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class NativePluginManager implements INativePluginManager{
    static{
        // Static initializers run in textual order, so this call runs before the two registry maps
        // below are created; registTestPlugins cannot use them while it sits here.
        registTestPlugins();
    }
    /**
     * Builders receive the manager so they can pass its channel to the handler they create;
     * entries are shared by all managers.
     */
    static Map<String,Function<NativePluginManager,? extends IPluginHandler>> registPluginHandlerBuilderMap = new HashMap<>();
    /**
     * Records which class was registered per code; registPluginHandlerClsIfNotExists and
     * getRegistPluginHandlerCls read it.
     */
    static Map<String, Class<? extends IPluginHandler>> registPluginHandlerClsMap = new HashMap<>();
    protected Map<String,IPluginHandler> pluginHandlerMap = new HashMap<>();
    protected INativePluginChannel nativePluginChannel;
    /**
     * Shared by every manager; while it is null, snapshot does nothing and the resolution
     * fallbacks are skipped.
     */
    public static IPluginInterceptor pluginInterceptor;
    public NativePluginManager(INativePluginChannel nativeFlowControl){
        this.nativePluginChannel = nativeFlowControl;
    }
    @Override
    public void actionPluginObj(String opt,Map<String,Object> pluginObj, ICallbackContext callbackContext) throws Throwable {
        String pluginCode = (String)pluginObj.get("code");
        switch(opt){
            case "require":
                String versionCode = (String) pluginObj.get("versionCode");
                requirePlugin(pluginCode,versionCode,callbackContext);
                break;
            case "exec":
                String action = (String) pluginObj.get("action");
                Object params = pluginObj.get("params");
                execPlugin(pluginCode,action,params, callbackContext);
                break;
            case "snapshot":
                String engineString = (String)pluginObj.get("engine");
                // valueOf throws IllegalArgumentException for a name that is not an Engine
                // constant.
                EntryInfo.Engine engine = EntryInfo.Engine.valueOf(engineString);
                String snapshotUrl = (String) pluginObj.get("snapshotUrl");

                if(pluginInterceptor != null){
                    // Dropping the cached handler makes the next require or exec resolve the code
                    // again, so the snapshot's handler can take its place.
                    pluginHandlerMap.remove(pluginCode);
                    pluginInterceptor.snapshotPlugin(nativePluginChannel,pluginCode,engine,snapshotUrl,callbackContext);
                }
                break;
            case "invokeMethodObj":
                String methodId = (String) pluginObj.get("methodId");
                Object methodParams = pluginObj.get("methodParams");
                IMethodObj methodObj = MethodObjManager.getInstance().get(methodId);
                // An unknown methodId is ignored, and this branch never completes the callback.
                if(methodObj != null){
                    methodObj.invokeMethod(methodParams);
                }
                break;
            default:
                callbackContext.error("unknow plugin action,require or exec?");
                break;
        }
    }
    @Override
    public IPluginHandler requirePlugin(String pluginCode,String versionCode,ICallbackContext callbackContext) throws Throwable{
        // Resolution order on a miss: registry builder, then interceptor.getPluginHandler (both
        // inside tryRequirePluginByRegistMap), then interceptor.requirePlugin with the version
        // code.
        IPluginHandler pluginManager = pluginHandlerMap.get(pluginCode);

        if(pluginManager == null){
            pluginManager = tryRequirePluginByRegistMap(pluginCode);

            if(pluginManager == null && this.pluginInterceptor != null){
                pluginManager = pluginInterceptor.requirePlugin(nativePluginChannel,pluginCode,versionCode);
            }

            if(pluginManager != null){
                pluginHandlerMap.put(pluginCode,pluginManager);
            }
        }

        // The caller is told the outcome through the callback and also gets the handler back (null
        // on failure).
        if(pluginManager != null){
            callbackContext.success();
        }else{
            callbackContext.error("plugin not regist!");
        }

        return pluginManager;
    }

    /**
     * Only resolves and never caches; both callers store the result themselves.
     */
    public IPluginHandler tryRequirePluginByRegistMap(String pluginCode) throws Throwable{
        IPluginHandler pluginHandler = null;
        Function<NativePluginManager, ? extends IPluginHandler> builder = registPluginHandlerBuilderMap.get(pluginCode);

        if(builder != null){
            pluginHandler = builder.apply(this);
        }

        if(pluginHandler == null && this.pluginInterceptor != null){
            pluginHandler = pluginInterceptor.getPluginHandler(this.nativePluginChannel,pluginCode);
        }

        return pluginHandler;
    }

    @Override
    public void execPlugin(String pluginCode,String action,Object params,ICallbackContext callbackContext) throws Throwable {
        // A handler that was never required is resolved here too, but without the interceptor's
        // versioned requirePlugin step.
        IPluginHandler pluginManager = pluginHandlerMap.get(pluginCode);
        if(pluginManager == null){
            pluginManager = tryRequirePluginByRegistMap(pluginCode);
            if(pluginManager != null){
                pluginHandlerMap.put(pluginCode,pluginManager);
            }
        }
        if(pluginManager == null){
            // Unlike requirePlugin, a failure here throws instead of calling
            // callbackContext.error.
            throw new RuntimeException(String.format("plugin (%s) not be require!",pluginCode));
        }
        pluginManager.exec(action,params,callbackContext);
    }

    public static void registPluginHandlerCls(String pluginCode,Class<? extends IPluginHandler> cls){
        registPluginHandlerClsMap.put(pluginCode,cls);

        // The builder looks up a constructor taking INativePluginChannel when the handler is
        // built, not at registration, so a class without one fails on first use with a
        // RuntimeException; registering a code again replaces both entries.
        registPluginHandlerBuilderMap.put(pluginCode,nativePluginManager -> {
            try{
                Constructor<? extends IPluginHandler> constructor = cls
                        .getConstructor(INativePluginChannel.class);
                return constructor.newInstance(nativePluginManager.nativePluginChannel);
            }catch(Throwable e){
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Keeps the first class registered for a code; later calls are no-ops.
     */
    public static void registPluginHandlerClsIfNotExists(String pluginCode,Class<? extends IPluginHandler> cls){
        if(registPluginHandlerClsMap.containsKey(pluginCode)){
            return;
        }
        registPluginHandlerCls(pluginCode,cls);
    }

    /**
     * Handlers that managers have already cached stay in use after unregistration.
     */
    public static void unregistPluginHandlerCls(String pluginCode){
        registPluginHandlerClsMap.remove(pluginCode);
        registPluginHandlerBuilderMap.remove(pluginCode);
    }

    public static Class<? extends IPluginHandler> getRegistPluginHandlerCls(String pluginCode){
        return registPluginHandlerClsMap.get(pluginCode);
    }
    public static void registTestPlugins(){
    }

    public void destroy() {
        // Handlers stay in pluginHandlerMap after destroy.
        for(IPluginHandler pluginHandler:pluginHandlerMap.values()){
            pluginHandler.destroy();
        }
    }
}
