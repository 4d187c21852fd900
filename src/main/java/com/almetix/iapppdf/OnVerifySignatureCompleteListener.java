/*
 * Reports the outcome of a signature check along with the signer name and an integer validCode.
 */
package com.almetix.iapppdf;

public interface OnVerifySignatureCompleteListener {
	/**
	 * @param success 返回结果，true - 成功， false - 失败
	 * @param userName 签名人姓名
	 */
	void onVerifySignature(boolean success, String userName, int validCode);
}
