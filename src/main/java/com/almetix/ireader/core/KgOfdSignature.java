/*
 * Wraps a native signature handle found on a page and reads its verification result, certificate
 * bytes and descriptive strings through native calls. Every method passes a caller-supplied
 * document handle first and the stored signature handle second. Methods whose parameter is named
 * handle pass it in the native documentHandle slot.
 */
package com.almetix.ireader.core;

public class KgOfdSignature {

	private long mNativeSig;

	public KgOfdSignature(long native_sig){
		mNativeSig = native_sig;
	}

	/**
	 * type goes to native verify unchanged, and the native long result is returned as is.
	 */
	public long sigVerify(long documentHandle, int type){
		return verify(documentHandle, mNativeSig, type);
	}

	public byte[] getSigCertData(long documentHandle){
		return getCertData(documentHandle, mNativeSig);
	}

	/**
	 * handle fills the native documentHandle parameter, for example the value from
	 * KgOfdDocument.getDocumentHandle(); the string getters below follow the same pattern.
	 */
	public String getSigName(long handle){
		return getName(handle,mNativeSig);
	}

	public String getSigLibVersion(long handle){
		return getLibversion(handle,mNativeSig);
	}

	public String getSigVersion(long handle){
		return getVersion(handle,mNativeSig);
	}

	public String getSigFlag(long handle){
		return getFlag(handle,mNativeSig);
	}

	public String getSigType(long handle){
		return getType(handle,mNativeSig);
	}

	public String getSigStartDate(long handle){
		return getStartDate(handle,mNativeSig);
	}

	public String getSigEndDate(long handle){
		return getEndDate(handle,mNativeSig);
	}

	public String getSigMethod(long handle){
		return getSignMethod(handle,mNativeSig);
	}

	public String getSigCompany(long handle){
		return getCompany(handle,mNativeSig);
	}

	public String getSigSignedDate(long handle){
		return getSignedDate(handle,mNativeSig);
	}

	public String getSigSigner(long handle){
		return getSigner(handle,mNativeSig);
	}



	public native long verify(long documentHandle, long nativeSig, int type);

	public native byte[] getCertData(long documentHandle, long nativeSig);

	public native String getName(long documentHandle, long nativeSig);

	public native String getLibversion(long documentHandle, long nativeSig);

	public native String getVersion(long documentHandle, long nativeSig);

	public native String getFlag(long documentHandle, long nativeSig);

	public native String getType(long documentHandle, long nativeSig);

	public native String getStartDate(long documentHandle, long nativeSig);

	public native String getEndDate(long documentHandle, long nativeSig);

	public native String getSignMethod(long documentHandle, long nativeSig);

	public native String getCompany(long documentHandle, long nativeSig);

	public native String getSignedDate(long documentHandle, long nativeSig);

	public native String getSigner(long documentHandle, long nativeSig);

}
