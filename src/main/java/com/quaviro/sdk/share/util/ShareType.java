/*
 * Lists the kinds of content that can be shared as string constants, from plain text and web pages
 * to music, video, files and voice.
 */
package com.quaviro.sdk.share.util;

/**
 * 分享类型
 */
public class ShareType {


	public static final String MUSIC = "Music";
	public static final String TEXT = "Text";
	public static final String APP = "App";
	public static final String VIDEO = "Video";
	public static final String WEBPAGE = "Webpage";
	public static final String IMAGETEXT = "ImageText";
	public static final String FILE = "File";
	public static final String VOICE = "Voice";

}
