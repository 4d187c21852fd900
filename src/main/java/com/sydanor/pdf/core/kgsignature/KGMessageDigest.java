/*
 * Computes a SHA-1 digest of the bytes passed to update, and also copies each chunk to
 * javaData1.dat in the system temp directory, which is recreated empty on each construction.
 */
package com.sydanor.pdf.core.kgsignature;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class KGMessageDigest {
	private MessageDigest messageDigest;
	private FileOutputStream fos = null;

	public KGMessageDigest() {
		try {
			messageDigest = MessageDigest
					.getInstance("SHA1");
			File file = new File(System.getProperty("java.io.tmpdir"), "javaData1.dat");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fos = new FileOutputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public byte[] digest() {
		return messageDigest.digest();
	}

	public void update(byte[] data) {
		try {
			if (fos != null) {
				fos.write(data);
			}
		} catch (IOException io) {
			io.printStackTrace();
		}
		// Runs even when the file write failed or the file never opened.
		messageDigest.update(data);
	}
}
