// Stand-in for Weex's WXSDKEngine (com.taobao.weex): initialization and the registry of native modules and components
// that pages use. The JavaScript renderer itself is not part of this host.
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.Invoker;
import com.taobao.weex.bridge.MethodInvoker;
import com.taobao.weex.bridge.ModuleFactory;
import com.taobao.weex.common.Destroyable;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXLogUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {
    private static final String TAG = "WXSDKEngine";
    static Application application;
    static InitConfig initConfig;
    private static final Map<String, ModuleFactory<? extends WXModule>> moduleFactories = new ConcurrentHashMap<>();
    private static final Map<String, WXModule> globalModules = new ConcurrentHashMap<>();
    private static final Map<String, Class<? extends WXComponent>> components = new ConcurrentHashMap<>();

    public static void initialize(Application application, InitConfig config) {
        WXSDKEngine.application = application;
        WXSDKEngine.initConfig = config;
    }

    /** Drops what pages built up in the engine (global modules); the next page starts afresh. */
    public static void reload() {
        globalModules.clear();
        WXLogUtils.d(TAG, "reload");
    }

    /** Registers a module class; its objects are made with its public no-argument constructor. */
    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        if (moduleClass == null || !WXModule.class.isAssignableFrom(moduleClass) || Modifier.isAbstract(moduleClass.getModifiers())) {
            throw new WXException("Not a module class: " + moduleClass);
        }
        return registerModule(moduleName, new TypeModuleFactory<>(moduleClass), false);
    }

    /** Registers a module by its factory; a global module has one object for all instances. */
    public static boolean registerModule(String moduleName, ModuleFactory factory, boolean global) throws WXException {
        if (moduleName == null || factory == null) {
            throw new WXException("Invalid module registration: " + moduleName);
        }
        moduleFactories.put(moduleName, factory);
        if (global) {
            try {
                globalModules.put(moduleName, factory.buildInstance());
            } catch (IllegalAccessException | InstantiationException e) {
                moduleFactories.remove(moduleName);
                throw new WXException("Can't make global module " + moduleName + ": " + e);
            }
        } else {
            globalModules.remove(moduleName);
        }
        return true;
    }

    /** Registers a component class; its objects are made with its (WXSDKInstance, WXVContainer, BasicComponentData) constructor. */
    public static boolean registerComponent(String type, Class<? extends WXComponent> componentClass) throws WXException {
        if (type == null || componentClass == null || Modifier.isAbstract(componentClass.getModifiers())) {
            throw new WXException("Invalid component registration: " + type + " -> " + componentClass);
        }
        components.put(type, componentClass);
        return true;
    }

    public static ModuleFactory<? extends WXModule> getModuleFactory(String moduleName) {
        return moduleFactories.get(moduleName);
    }

    public static boolean isGlobalModule(String moduleName) {
        return globalModules.containsKey(moduleName);
    }

    public static WXModule globalModule(String moduleName) {
        return globalModules.get(moduleName);
    }

    /** Makes a component of a registered type for a page; null for an unknown type. */
    public static WXComponent createComponent(String type, WXSDKInstance instance, WXVContainer parent, BasicComponentData data) throws Exception {
        Class<? extends WXComponent> cls = components.get(type);
        if (cls == null) {
            return null;
        }
        Constructor<? extends WXComponent> c = cls.getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class);
        return c.newInstance(instance, parent, data);
    }

    /** A module that is told when its page instance is destroyed. */
    public static abstract class DestroyableModule extends WXModule implements Destroyable {
    }

    /** The factory of a module class: its methods marked @JSMethod (or @WXModuleAnno) are callable. */
    private static class TypeModuleFactory<T extends WXModule> implements ModuleFactory<T> {
        private final Class<T> cls;
        private Map<String, Invoker> methods;

        TypeModuleFactory(Class<T> cls) {
            this.cls = cls;
        }

        @Override
        public T buildInstance() throws IllegalAccessException, InstantiationException {
            return cls.newInstance();
        }

        private synchronized Map<String, Invoker> methods() {
            if (methods == null) {
                Map<String, Invoker> map = new HashMap<>();
                for (Method m : cls.getMethods()) {
                    for (Annotation a : m.getAnnotations()) {
                        if (a instanceof JSMethod) {
                            String alias = ((JSMethod) a).alias();
                            map.put("_".equals(alias) ? m.getName() : alias, new MethodInvoker(m, ((JSMethod) a).uiThread()));
                            break;
                        } else if (a instanceof WXModuleAnno) {
                            map.put(m.getName(), new MethodInvoker(m, ((WXModuleAnno) a).runOnUIThread()));
                            break;
                        }
                    }
                }
                methods = map;
            }
            return methods;
        }

        @Override
        public String[] getMethods() {
            return methods().keySet().toArray(new String[0]);
        }

        @Override
        public Invoker getMethodInvoker(String name) {
            return methods().get(name);
        }
    }
}
