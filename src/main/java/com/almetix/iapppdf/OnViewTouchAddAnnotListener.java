package com.almetix.iapppdf;

/**
 * 点击时是否添加注释
 * 
 * 
 */
public interface OnViewTouchAddAnnotListener {
	/**
	 * 
	 * @param x
	 *            添加注释横坐标
	 * @param y
	 *            添加注释纵坐标
	 */
	void onTouch(float x, float y);
}
