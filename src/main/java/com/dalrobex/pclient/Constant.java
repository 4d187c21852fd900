/*
 * Builds fixed directory paths for voice, image, video, general cache, log, download and database
 * files. Each is a subfolder of /cache under the external storage root, which is read once when
 * the class first loads.
 */
package com.dalrobex.pclient;

import android.os.Environment;

public class Constant {
	
	public static final String CACHE_DIR_VOICE = Environment.getExternalStorageDirectory().getPath() +"/cache/voice";
	public static final String CACHE_DIR_IMAGE = Environment.getExternalStorageDirectory().getPath() +"/cache/image";
	public static final String CACHE_DIR_VIDEO = Environment.getExternalStorageDirectory().getPath() +"/cache/video";
	public static final String CACHE_DIR_CACHE = Environment.getExternalStorageDirectory().getPath() +"/cache/cache";
	public static final String LOG_DIR = Environment.getExternalStorageDirectory().getPath() +"/cache/log";
	public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getPath() +"/cache/download";
	public static final String CACHE_DIR_DB = Environment.getExternalStorageDirectory().getPath() +"/cache/database";
	
}
