/*
 * Defines the contract menu rows implement: exposing their view, binding parsed element data, and
 * click and invoke hooks.
 */
package com.quaviro.sled.view.extend.itemview;

import android.view.View;

import java.util.HashMap;

public interface IItemView {
	public View getView();
	public void bindData(HashMap<String, String> dataMap, Object extend);
	public void onViewClick();
	public boolean beforeInvoker();
	public void afterInvoker();
}
