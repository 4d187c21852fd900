/*
 * Supplies a Weex module factory that exposes two kinds of methods under one module. The first
 * kind is the public methods of the module class annotated with JSMethod or WXModuleAnno. The
 * second is the NativeMethod-annotated methods of the plugin handler class registered under
 * nativePluginName. The name-to-Invoker map is built on the first getMethods or getMethodInvoker
 * call and reused afterwards. Plugin methods are not called directly: their Invoker reflectively
 * calls executeChannel on the module instance, passing the plugin name, method name, first JS
 * argument and two callbacks.
 */
package com.quaviro.weex.nativeplugin.mapping;

import android.text.TextUtils;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.plugins.IPluginHandler;
import com.quaviro.nativeplugin.plugins.NativePluginManager;
import com.quaviro.utils.reflect.Reflector;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.Invoker;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.MethodInvoker;
import com.taobao.weex.bridge.ModuleFactory;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;
import com.taobao.weex.utils.WXLogUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MappingTypeModuleFactory<T extends WXModule> implements ModuleFactory<T> {

    public static final String TAG = "MappingTypeModuleFactory";
    Class<T> mClazz;
    String nativePluginName;
    /**
     * Null until the first lookup, then filled by generateMethodMap. Keys are the names JS uses to
     * call each method.
     */
    Map<String, Invoker> mMethodMap;


    public MappingTypeModuleFactory(Class<T> clazz, String nativePluginName) {
        this.mClazz = clazz;
        this.nativePluginName = nativePluginName;
    }


    /**
     * Module-class entries are added first, so a plugin method whose name is already present is
     * skipped. A failure while scanning the module class is logged, and the map keeps whatever
     * entries were added before it.
     */
    private void generateMethodMap(){
        if (WXEnvironment.isApkDebugable()) {
            WXLogUtils.d(TAG, "extractMethodNames:" + mClazz.getSimpleName());
        }

        Method[] methods;
        HashMap<String, Invoker> methodMap = new HashMap<>();
        try {
            methods = mClazz.getMethods();
            for (Method method : methods) {
                for (final Annotation anno : method.getDeclaredAnnotations()) {
                    if (anno != null) {
                        if (anno instanceof JSMethod) {
                            JSMethod methodAnnotation = (JSMethod) anno;
                            String methodName;
                            // When the alias is "_", the Java method name is used. Otherwise a
                            // method annotated with alias "open" is registered as "open".
                            if ("_".equals(methodAnnotation.alias())) {
                                methodName = method.getName();
                            } else {
                                methodName = methodAnnotation.alias();
                            }
                            methodMap.put(methodName, new MethodInvoker(method, methodAnnotation.uiThread()));
                            // Stop at the first recognized annotation so each method yields at
                            // most one entry.
                            break;
                        } else if (anno instanceof WXModuleAnno) {
                            WXModuleAnno methodAnnotation = (WXModuleAnno) anno;
                            methodMap.put(method.getName(), new MethodInvoker(method, methodAnnotation.runOnUIThread()));
                            break;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            WXLogUtils.e("[WXModuleManager] extractMethodNames:", e);
        }


        // With an empty or null plugin name, only the module class's own methods are exposed.
        if (!TextUtils.isEmpty(nativePluginName)) {
            Class<? extends IPluginHandler> pluginCls = NativePluginManager.getRegistPluginHandlerCls(nativePluginName);

            Method[] pluginMethods = pluginCls.getMethods();

            for (Method method : pluginMethods) {
                final String methodName = method.getName();
                // Names already taken by module-class methods win. Overloads in the handler
                // collapse to whichever NativeMethod-annotated one getMethods lists first, because
                // later ones find the key present.
                if (!methodMap.containsKey(methodName)) {
                    final NativeMethod annotation = method.getAnnotation(NativeMethod.class);

                    if (annotation == null) {
                        continue;
                    }
                    // Adapts a handler method that has no direct Java counterpart on the module.
                    // The bridge sees an ordinary Invoker, but the call is routed through
                    // executeChannel.
                    Invoker invoker = new Invoker() {
                        @Override
                        public Object invoke(Object o, Object... objects) throws InvocationTargetException, IllegalAccessException {

                            Object params = null;

                            try {
                                // objects: [args array, success callback, error callback]
                                if (objects[0] instanceof Object[]) {
                                    // Only the first JS argument becomes params. For example, args
                                    // [{"a":1}, 2] sends just {"a":1}, while an empty array or a
                                    // non-array first slot leaves params null.
                                    Object[] args = (Object[]) objects[0];
                                    if (args.length > 0) {
                                        params = args[0];
                                    }
                                }
                                JSCallback successCallback = (JSCallback) objects[1];
                                JSCallback errorCallback = (JSCallback) objects[2];

                                // Calls executeChannel on the module instance o with the plugin
                                // name, the method name, params and both callbacks. This invoker
                                // then returns null, so results reach JS only through the
                                // callbacks.
                                Reflector.tryGet(o, "executeChannel({0},{1},{2},{3},{4})", new Object[]{nativePluginName, methodName, params, successCallback, errorCallback}, new Class[]{String.class, String.class, Object.class, JSCallback.class, JSCallback.class});
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                                // Any failure is printed and rethrown as
                                // InvocationTargetException, matching what the Invoker signature
                                // declares.
                                throw new InvocationTargetException(throwable);
                            }

                            return null;
                        }

                        @Override
                        public Type[] getParameterTypes() {
                            // The reported types come from the signature of testParams: Object[],
                            // JSCallback, JSCallback. These line up with the three slots that
                            // invoke reads from objects.
                            Method method = null;
                            for (Method m : getClass().getMethods()) {
                                if (m.getName().equals("testParams")) {
                                    method = m;
                                }


                            }

                            return method.getGenericParameterTypes();
                        }

                        // Only used to describe the parameter types via reflection
                        public void testParams(Object[] params, JSCallback successCallback, JSCallback errorCallback) {


                        }

                        @Override
                        public boolean isRunOnUIThread() {
                            // Threading follows the uiThread flag of the handler method's
                            // NativeMethod annotation.
                            return annotation.uiThread();
                        }
                    };
                    methodMap.put(method.getName(), invoker);
                }
            }
        }


        this.mMethodMap = methodMap;
    }

    @Override
    public T buildInstance() throws IllegalAccessException, InstantiationException {
        // Requires an accessible no-argument constructor on the module class.
        return mClazz.newInstance();
    }

    @Override
    public String[] getMethods() {
        // The first call builds the map, and later calls reuse it.
        if (mMethodMap == null) {
            generateMethodMap();
        }
        Set<String> keys = mMethodMap.keySet();
        // Names come from a HashMap, so their order is unspecified.
        return keys.toArray(new String[keys.size()]);
    }

    @Override
    public Invoker getMethodInvoker(String methodName) {
        if (mMethodMap == null) {
            generateMethodMap();
        }
        return mMethodMap.get(methodName);
    }
}
