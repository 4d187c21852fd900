package com.almetix.iapppdf;

/**
 * 用户点击预览图 确定按钮监听器
 * 
 * 
 */
public interface OnClickLocateViewOkBtnListener {
	/**
	 * 点击确定按钮
	 * 
	 * @param pageIndex
	 *            PDF文档页索引
	 */
	void clickOkBtn(int pageIndex, float leftRatio, float topRatio,
			float rightRatio, float bottomRatio);
}
