/*
 * Base class for native plugins. exec finds the annotated method for an action name through
 * PluginActionsCache, picks the thread from its NativeMethod annotation, and invokes it by
 * reflection with the parameters and callback. Any error the target throws is sent back through
 * the callback and is not rethrown. Subclasses also get context access, activity-result
 * intercepts, and event hooks that registEventListener and unregistEventListener drive.
 */
package com.quaviro.nativeplugin.plugins;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.activity.result.IActivityResultIntercept;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.utils.MainThreadUtil;
import com.quaviro.utils.exception.ExceptionUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

/**
 * 插件处理器抽象类
 */
public abstract class PluginHandlerAbstract implements IPluginHandler {
	//插件通信client
	protected INativePluginChannel nativePluginChannel;
	
	//构造
	public PluginHandlerAbstract(INativePluginChannel nativePluginChannel){
		this.nativePluginChannel=nativePluginChannel;
	}
	
	/**
	 * 获取视图容器上下文
	 */
	public Context getContext(){
		return nativePluginChannel.getContext();
	}
	
	/**
	 * 获取Activity上下文
	 */
	public Activity getActivity(){
		// Assumes the channel's context is an Activity; any other context makes this cast throw
		// ClassCastException.
		return (Activity) nativePluginChannel.getContext();
	}
	
	/**
	 * 添加ActvityResult监听
	 */
	public void addActivityResultIntercept(IActivityResultIntercept activityResultIntercept){
		nativePluginChannel.addActivityResultIntercept(activityResultIntercept);
	}
	
	@Override
	public void exec(String action, Object parameters, ICallbackContext callbackContext) throws Throwable{
		// The lookup is keyed by the concrete subclass and the action name, and null means the
		// subclass has no such action.
		Method method=PluginActionsCache.getInstance().getActionMethod(getClass(),action);
		if(method == null){
			throw new RuntimeException(String.format("Plugin:%s , Method %s(dynamic,ICallbackContext) not found!", getClass().getSimpleName(),action));
		}
		//查看是否需要在主线程执行
		NativeMethod nativeMethod=method.getAnnotation(NativeMethod.class);
		// When uiThread is set and the caller is off the main looper, the call is posted to the
		// main thread and exec returns before the method runs, so its errors reach only the
		// callback.
		if(nativeMethod.uiThread() && Looper.myLooper() != Looper.getMainLooper()){
			//方法需要在主线程运行,但当前并不在主线程运行,切换到主线程运行
			MainThreadUtil.runOnMainThread(()->{
				execMethod(method,parameters,callbackContext);
			});
		}else{
			//不需要在UiThread执行或者就是UiThread执行
			execMethod(method,parameters,callbackContext);
		}
	}
	
	/**
	 * 执行目标方法
	 */
	protected void execMethod(Method method,Object parameters,ICallbackContext callbackContext){
		try{
			Object[] origArgs = new Object[]{parameters,callbackContext};
			// Trims or pads the two arguments to the method's arity: a one-parameter method gets
			// only parameters, and a three-parameter method gets a trailing null.
			Object[] args = Arrays.copyOf(origArgs,method.getParameterTypes().length);
			method.invoke(this , args);
		}catch(Throwable e){
			e.printStackTrace();
			// Reflection wraps errors from the target in InvocationTargetException; whatever is
			// caught becomes a prompt message for the caller.
			callbackContext.error(ExceptionUtil.getPromptExceptionMessage(e));
		}
	}
	
	@NativeMethod
	public void registEventListener(Map paramsMap,ICallbackContext callbackContext) throws Throwable{
		String eventName = (String) paramsMap.get("eventName");
		// The hook runs before success is reported, so an exception thrown from it turns into an
		// error callback instead.
		this.onEventRegist(eventName);
		callbackContext.success();
	}
	
	@NativeMethod
	public void unregistEventListener(Map paramsMap,ICallbackContext callbackContext) throws Throwable{
		String eventName = (String) paramsMap.get("eventName");
		this.onEventUnregist(eventName);
		callbackContext.success();
	}
	
	/**
	 * No-op hooks that subclasses override to start or stop producing the named event.
	 */
	protected void onEventRegist(String eventName){
		
	}
	
	protected void onEventUnregist(String eventName){
		
	}
	
	@Override
	public void destroy(){

	}
}
