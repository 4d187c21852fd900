package com.almetix.iapppdf;

/**
 * 
 * 长按删除之后的监听事件
 * 
 */
public interface OnDeleteSignatureListener {
	/**
	 * 删除签名
	 * @param result 删除是否成功
	 */
	void onDeleteSignature(int result) ;
}
