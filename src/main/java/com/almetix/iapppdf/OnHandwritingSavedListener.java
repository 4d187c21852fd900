package com.almetix.iapppdf;

import org.json.JSONArray;

/**
 * 当手写保存完成后，此监听器被调用。
 */
public interface OnHandwritingSavedListener {
	/**
	当手写保存完成后，此监听器被调用。
	@param result 手写保存的图片数组JSON对象
	*/
	void onHandwritingSaved(JSONArray result);
}
