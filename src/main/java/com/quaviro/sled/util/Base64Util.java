/*
 * Converts strings to and from Base64 text in which each byte is bit-inverted before encoding and
 * after decoding. The *swc variants add or strip the _cs prefix.
 */
package com.quaviro.sled.util;

import android.util.Base64;

public class Base64Util {

	public static final String _cs = "_bin_go_:";
	
	public static String estswc(String s) {
		if(s == null) {
			return null;
		}
		return _cs + Base64Util.ests(s);
	}
	
	public static String ests(String s) {
		if(s == null) {
			return null;
		}
		
		byte[] d = Base64Util.en(s.getBytes());
		return new String(d);
	}
	
	public static byte[] en(String s) {
		if(s == null) {
			return null;
		}
		return en(s.getBytes());
	}
	
	public static byte[] en(byte[] input) {
		if(input == null) {
			return null;
		}
		try {
			return Base64.encode(re(input), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String dstswc(String s) {
		if(s == null) {
			return null;
		}
		
		if(s.startsWith(_cs)) {
			return dests(s.substring(_cs.length()));
		} else {
			// Input without the prefix is taken as plain text and returned unchanged.
			return s; 
		}
	}
	
	public static String dests(String s) {
		if(s == null) {
			return null;
		}
		
		byte[] d = de(s.getBytes());
		return new String(d);
	}
	
	public static byte[] de(String s) {
		if(s == null) {
			return null;
		}
		return de(s.getBytes());
	}
	
	public static byte[] de(byte[] input) {
		try {
			return re(Base64.decode(input, Base64.NO_WRAP));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Bitwise NOT of each byte, e.g. 0x41 becomes 0xBE; applying it twice gives back the input, so
	 * en and de share it.
	 */
	protected static byte[] re(byte[] input) {
		if(input == null) {
			return null;
		}
		byte[] output = new byte[input.length];
		final int len = input.length;
		for(int i = 0; i < len; ++i) {
			Byte b = input[i];
			short s = b;
			output[i] = (byte) ~s;
		}
		return output;
	}
}
