/*
 * Holds process-wide static values. initGlobal fills in the package name, the version and the data
 * and storage directory paths from the Application's package info. isPad works out from the screen
 * size whether the device counts as a pad and caches the answer. The SimpleDateFormat and
 * DecimalFormat fields are shared formatters.
 */
package com.quaviro.sled;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Environment;

import com.quaviro.sled.atcompile.ATCompileUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AppGlobal {
	public static String packageName;
	public static String versionName;
	public static int versionCode;
	public static String dataDir;
	public static String sdcardDir;
	public static Boolean isDebug = false;
	public static SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	public static SimpleDateFormat sdfGMT = new SimpleDateFormat("EEE MMM dd hh:mm:ss z yyyy", Locale.ENGLISH);

	/**
	 * Pads numbers to at least two digits; for example, 7 formats as "07".
	 */
	public static DecimalFormat df_time = new DecimalFormat("00");

	private static Boolean isPad;

	public static void initGlobal(Application app) {
		try {
			PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			packageName = pi.packageName;
			versionName = pi.versionName;
			versionCode = pi.versionCode;

			// The path is built from the data directory and packageName, so it relies on
			// packageName being set earlier in this block. If any step throws, the catch below
			// prints the error and leaves the later fields unset.
			dataDir = Environment.getDataDirectory().getPath() + "/data/" + packageName + "/";
            sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + ATCompileUtil.ATGlobal.FILE_ROOT_DIRECTORY  + "/GLOBAL/";
            File restCacheFile = new File(sdcardDir);
            if(!restCacheFile.exists())
                restCacheFile.mkdir();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	public static boolean isPad(){
    	// The Boolean is null until the first call, which computes and caches the result. Screens
    	// in the large size class or above count as a pad. BaseApplication.Instance must be set
    	// before the first call.
    	if(isPad == null)
    		isPad = (BaseApplication.Instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		return isPad;
    }
}
