/*
 * Wraps a native font handle and forwards the name, type, charset and missing-font queries to
 * native code with that handle; the missing flag is returned as the native int.
 */
package com.almetix.ireader.core;

public class KgOfdFont {

	private long mNativeFont;

	public KgOfdFont(long native_font){
		mNativeFont = native_font;
	}

	public String getFontName(){
		return getName(mNativeFont);
	}

	public String getFontType(){
		return getType(mNativeFont);
	}

	public String getFontCharset(){
		return getCharset(mNativeFont);
	}

	public int fontIsMissing(){
		return isMissing(mNativeFont);
	}



	public native String getName(long nativeFont);

	public native String getType(long nativeFont);

	public native String getCharset(long nativeFont);

	public native int isMissing(long nativeFont);

}
