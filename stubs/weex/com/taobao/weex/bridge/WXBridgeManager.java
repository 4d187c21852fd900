// Stand-in for Weex's WXBridgeManager (com.taobao.weex.bridge): calls a registered module's method for a page instance.
// Each instance gets its own module objects, made through the module's factory on first call. There is no JavaScript
// runtime here: what modules send back to the page (callbacks, events) is logged.
package com.taobao.weex.bridge;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.Destroyable;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXBridgeManager {
    private static final String TAG = "WXBridgeManager";
    private static final WXBridgeManager INSTANCE = new WXBridgeManager();

    private final Map<String, WXSDKInstance> instances = new ConcurrentHashMap<>();
    /** Instance id -> module name -> module. */
    private final Map<String, Map<String, WXModule>> modules = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static WXBridgeManager getInstance() {
        return INSTANCE;
    }

    public void registerInstance(WXSDKInstance instance) {
        instances.put(instance.getInstanceId(), instance);
    }

    /** The modules made for an instance so far. */
    public Collection<WXModule> getModules(String instanceId) {
        Map<String, WXModule> m = modules.get(instanceId);
        return m == null ? new ArrayList<WXModule>() : new ArrayList<>(m.values());
    }

    /** Forgets an instance; its Destroyable modules are destroyed. */
    public void destroyInstance(String instanceId) {
        instances.remove(instanceId);
        Map<String, WXModule> m = modules.remove(instanceId);
        if (m != null) {
            for (WXModule module : m.values()) {
                if (module instanceof Destroyable) {
                    ((Destroyable) module).destroy();
                }
            }
        }
    }

    /**
     * Calls a method of a module registered with WXSDKEngine, for a page instance. The arguments are converted to the
     * method's parameter types; a String where a JSCallback is expected is a callback id of the page, and a JSCallback
     * may also be passed as is. Methods marked for the UI thread are posted there when called from another thread (the
     * result is then null). Returns the method's result, or null when the instance, module or method is unknown.
     */
    public Object callModuleMethod(String instanceId, String moduleName, String methodName, JSONArray arguments) {
        WXSDKInstance instance = instances.get(instanceId);
        if (instance == null) {
            WXLogUtils.e(TAG, "callModuleMethod: no instance " + instanceId);
            return null;
        }
        ModuleFactory<? extends WXModule> factory = WXSDKEngine.getModuleFactory(moduleName);
        if (factory == null) {
            WXLogUtils.e(TAG, "callModuleMethod: module not registered: " + moduleName);
            return null;
        }
        final Invoker invoker = factory.getMethodInvoker(methodName);
        if (invoker == null) {
            WXLogUtils.e(TAG, "callModuleMethod: module " + moduleName + " has no method " + methodName);
            return null;
        }
        final WXModule module;
        try {
            module = moduleOf(instance, moduleName, factory);
        } catch (Exception e) {
            WXLogUtils.e(TAG, e);
            return null;
        }
        final Object[] params = convertArguments(instanceId, arguments, invoker.getParameterTypes());
        if (invoker.isRunOnUIThread() && Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> invoke(invoker, module, params, moduleName, methodName));
            return null;
        }
        return invoke(invoker, module, params, moduleName, methodName);
    }

    private Object invoke(Invoker invoker, WXModule module, Object[] params, String moduleName, String methodName) {
        try {
            return invoker.invoke(module, params);
        } catch (InvocationTargetException e) {
            WXLogUtils.e(TAG + " " + moduleName + "." + methodName, e.getCause());
        } catch (Exception e) {
            WXLogUtils.e(TAG + " " + moduleName + "." + methodName, e);
        }
        return null;
    }

    private synchronized WXModule moduleOf(WXSDKInstance instance, String moduleName, ModuleFactory<? extends WXModule> factory)
            throws IllegalAccessException, InstantiationException {
        Map<String, WXModule> m = modules.get(instance.getInstanceId());
        if (m == null) {
            m = new ConcurrentHashMap<>();
            modules.put(instance.getInstanceId(), m);
        }
        WXModule module = m.get(moduleName);
        if (module == null) {
            module = WXSDKEngine.isGlobalModule(moduleName) ? WXSDKEngine.globalModule(moduleName) : factory.buildInstance();
            module.mWXSDKInstance = instance;
            m.put(moduleName, module);
        }
        return module;
    }

    private Object[] convertArguments(String instanceId, JSONArray arguments, Type[] types) {
        Object[] params = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = arguments != null && i < arguments.size() ? arguments.get(i) : null;
            Type type = types[i];
            Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
            if (raw == JSCallback.class) {
                params[i] = arg instanceof JSCallback ? arg : arg == null ? null : new PageCallback(instanceId, arg.toString());
            } else if (raw == Object[].class) {
                params[i] = arg instanceof List ? ((List<?>) arg).toArray() : arg == null ? new Object[0] : new Object[]{arg};
            } else if (arg == null) {
                params[i] = raw.isPrimitive() ? TypeUtils.cast(0, raw, ParserConfig.getGlobalInstance()) : null;
            } else {
                params[i] = TypeUtils.cast(arg, type, ParserConfig.getGlobalInstance());
            }
        }
        return params;
    }

    /** A callback of the page, by its id. */
    static class PageCallback implements JSCallback {
        private final String instanceId;
        private final String callbackId;

        PageCallback(String instanceId, String callbackId) {
            this.instanceId = instanceId;
            this.callbackId = callbackId;
        }

        @Override
        public void invoke(Object data) {
            WXLogUtils.d(TAG, "callback " + callbackId + " of instance " + instanceId + " (no JS runtime): " + data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    }
}
