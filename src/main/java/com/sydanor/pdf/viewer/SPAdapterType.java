package com.sydanor.pdf.viewer;

/**
 * 视图阅读模式类型
 * 
 *
 */
enum SPAdapterType {
	
	/**
	 * The order of these values defines their ordinal positions.
	 */
	SINGLE,    //单页阅读模式
	CONTINUE,  //连续阅读模式
	REFLOW     //流阅读模式
	
}
