package com.sydanor.pdf.viewer;

/**
 * PDF文件视图 - 拖动 观察者
 * 
 *
 */
public interface OnViewMovedListener 
{	
	/**
	 * 位移变更
	 * 
	 * @param x - 视图的x坐标
	 * @param y - 视图的y坐标
	 */
	public void onViewMoved(int x, int y);
	
	/**
	 * 缩放变更
	 * 
	 * @param zoom - 缩放比例
	 * @param sumOfScroll - 滚动量之和
	 */
	public void onViewZoomChanged(float zoom, float sumOfScroll);
}
