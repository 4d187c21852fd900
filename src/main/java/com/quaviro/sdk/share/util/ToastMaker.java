/*
 * Shows short toast messages. toastByBoolean adds " is success" or " is fail" to the given item,
 * depending on the flag, and passes the text to makeToast.
 */
package com.quaviro.sdk.share.util;

import android.content.Context;
import android.widget.Toast;

public class ToastMaker {

	public static void makeToast(Context activity,String msg){
		Toast.makeText(activity, msg , Toast.LENGTH_SHORT).show();
	}

	/**
	 * 通过创建者给定的boolean参数让toast动态显示到屏幕上
	 * @param item 要显示的toast的主体
	 */
	public static void toastByBoolean(Context activity,String item,boolean flag){
		if (flag){
			makeToast(activity, item+" is success");
		}else
			makeToast(activity, item+" is fail");
	}
}
