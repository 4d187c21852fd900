/*
 * Crash handler that passes the failure to whatever default handler existed when it was built,
 * then shuts the app down through BaseApplication. getStackMessage separately renders a
 * throwable's full stack trace as a string.
 */
package com.quaviro.sled.exception;

import android.content.Context;

import com.quaviro.sled.BaseApplication;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 默认全局处理器
 */
public class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	protected static final boolean SHOW_CUSTOM_DIALOG = false;
	
	protected Context context;
	
	protected Thread.UncaughtExceptionHandler originalExceptionHandler;
	
	public DefaultUncaughtExceptionHandler(Context context) {
		this.context = context;
		// This is captured at construction, so the instance must be created before it is installed
		// as the default handler, or it would capture itself.
		this.originalExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if(originalExceptionHandler != null){
			originalExceptionHandler.uncaughtException(thread, ex);
		}
		
		BaseApplication.Instance.exit();
	}
	
	public static String getStackMessage(Throwable ex){
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		return sw.toString();
	}
}
