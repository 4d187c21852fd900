/*
 * Holds one shared integer constant, the share version number.
 */
package com.quaviro.sdk.share.util;

public class Constants {

	/** 分享版本 */
	public static final int version = 1;

}
