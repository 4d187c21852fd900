package com.almetix.iapppdf;

import android.graphics.PointF;

/**
 * 点击事件回调函数
 */
public interface OnFieldTouchListener {
	/**
	 * 点击回调
	 * @param field 当前操作的表单域对象
	 * @param ptPdf 点击坐标
	 */
	void onFieldTouch(Field field, PointF ptPdf);
}
