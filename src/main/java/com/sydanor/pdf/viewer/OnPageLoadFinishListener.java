/*
 * Callback interface whose single no-argument method signals page load completion.
 */
package com.sydanor.pdf.viewer;

public interface OnPageLoadFinishListener {

	/**
	 * 页面加载完成时触发该事件
	 */
	public void onPageLoadFinish();
	
}
