package com.almetix.iapppdf;

import com.sydanor.pdf.core.SPAnnotation;
import com.almetix.ireader.core.KgOfdSignature;

/**
 * 点击签名监听事件
 * 
 * 
 */
public interface OnClickSignatureListener {

	/**
	 * 点击签名
	 * 
	 * @param sp
	 *            Pdf签名
	 */
	void onClickSignature(SPAnnotation sp);

	/**
	 * 
	 * @param sp
	 *            ofd签名
	 */
	void onClickOFDSignature(KgOfdSignature sp);

}
