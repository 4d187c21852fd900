package com.sydanor.pdf.viewer;

/**
 * @classed PDF视图阅读模式适配器
 * @describe 根据不同的阅读模式(连续阅读模式,单页阅读模式,流阅读模式)区分的适配器
 */
public interface SPAdapter {

	/**
	 * Reports which reading mode this adapter serves.
	 */
	SPAdapterType getAdapterType();
	
}
