/*
 * Implementations receive the deletion result only as a String, without the annotation itself.
 */
package com.almetix.iapppdf;

/*
 * 用户长按注释,删除注释时的回调函数
 */
public interface OnLongPressDeleteListener {
	void onDelete(String result);
}
