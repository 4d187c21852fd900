/*
 * Wraps a native signature handle together with its field handle, for naming, signing and saving,
 * and for verifying signatures in PDF files. Signing can take a key file path, key bytes, PKCS#1
 * key data or a PKCS#7 password, and each passes its result code straight back. getByteRange and
 * getByteFromRange together extract the signed bytes of a file, for example to hash them. free()
 * releases the native signature once.
 */
package com.sydanor.pdf.core;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class SPSignature {

	private long mNativeSig;
	private long mNativeField;

	private String mCommonName;

	/*
	 * Construct SPSignature;
	 */
	public SPSignature(long field, long Sig) {
		mNativeSig = Sig;
		mNativeField = field;
	}

	public void free() {
		// The handle is set to zero after freeing, so a second free() does not call native code
		// again.
		if (mNativeSig != 0) {
			this.nativeSigFree(mNativeSig);
		}
		mNativeSig = 0;
	}

	public String getVerifiedCertCN() {
		return mCommonName;
	}

	public long setName(String name) {
		return nativeSigSetName(mNativeSig, name);
	}

	public long signSave(String NewPath, String KeyFile, String KeyPwd) {
		return nativeSigSaveByFile(mNativeSig, NewPath, KeyFile, KeyPwd);

	}

	public long signSave(String NewPath, byte[] KeyFile, String KeyPwd) {
		return nativeSigSaveByMem(mNativeSig, NewPath, KeyFile, KeyPwd);
	}

	public long signVerify(String FilePath) {
		return nativeSigVerify(mNativeField, mNativeSig, FilePath);
	}

	public String getSubFilter() {
		return nativeSigGetSubFilter(mNativeSig);
	}

	public long signSavePKCS1(String NewPath, byte[] PubKey, String KeyPwd) {
		return nativeSigSavePKCS1(mNativeSig, NewPath, PubKey, KeyPwd);

	}

	public int[] getByteRange() {
		return nativeSigGetByteRange(mNativeSig);
	}

	public long signSavePKCS7(String saveAsPath, String pwd) {
		return nativeSigSavePKCS7(mNativeSig, saveAsPath, pwd);
	}
	
	public byte[] getSignatureContent() {
		return nativeSigGetSignatureContent(mNativeSig);
	}

	public byte[] getByteFromRange(int[] range, String FilePath) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream(1024 * 4);

		try {

			// The whole file is read into memory before the ranges are copied out, so memory use
			// grows with file size.
			FileInputStream fis = new FileInputStream(FilePath);

			ByteArrayOutputStream bbos = new ByteArrayOutputStream(1024 * 4);
			byte[] bbuf = new byte[1024 * 4];

			int i;
			while ((i = fis.read(bbuf)) != -1) {
				bbos.write(bbuf, 0, i);
			}
			fis.close();
			bbos.close();
			byte[] all = bbos.toByteArray();

			// range holds offset/length pairs for the two signed parts
			bout.write(all, range[0], range[1]);
			bout.write(all, range[2], range[3]);

			bout.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If the file is missing or a read fails, the exception is printed and the bytes written
		// so far are returned, which is an empty array if no range was copied yet.
		return bout.toByteArray();
	}

	public native long nativeSigFree(long nativeSig);

	public native long nativeSigSetName(long nativeSig, String name);

	public native long nativeSigSaveByFile(long nativeSig, String NewPath, String KeyFile, String KeyPwd);

	public native long nativeSigSaveByMem(long nativeSig, String NewPath, byte[] KeyData, String KeyPwd);

	public native long nativeSigVerify(long nativeField, long nativeSig, String FilePath);

	private native long nativeSigSavePKCS1(long nativeSig, String NewPath, byte[] PubKey, String KeyPwd);

	private native long nativeSigSavePKCS7(long nativeSig, String saveAsPath, String pwd);

	public native String nativeSigGetSubFilter(long nativeSig);

	private native int[] nativeSigGetByteRange(long nativeSig);
	
	private native byte[] nativeSigGetSignatureContent(long nativeSig);

}
