/*
 * Lists share channel identifiers as string constants, so callers compare channel names against
 * one fixed set of values.
 */
package com.quaviro.sdk.share.util;

/**
 * 分享渠道
 */
public class ShareChannel {


	public static final String QQ = "QQ";
	public static final String WX = "WXSceneSession";
	public static final String WXTL = "WXSceneTimeline";
	public static final String QZONE = "QZone";
	public static final String SMS = "SMS";
	public static final String WEIBO = "weibo";
	public static final String LINK = "Link";

}
