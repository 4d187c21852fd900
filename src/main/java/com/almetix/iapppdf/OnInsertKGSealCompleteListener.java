/*
 * Single callback giving the insert outcome plus a failure code.
 */
package com.almetix.iapppdf;

public interface OnInsertKGSealCompleteListener {
	/**
	 * @param success 返回结果，true - 成功， false - 失败
	 * @param errorCode 失败时的错误码
	 */
	void onResult(boolean success, int errorCode);
}
