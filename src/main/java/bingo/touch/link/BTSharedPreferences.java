/*
 * Records per-user install flags for apps in shared preferences, keyed by the current login's user
 * id from ModuleApiManager. One store keys flags by user, app and version; the other keys them by
 * user and app only. The install methods write true, the uninstall methods write false, and the
 * checkExistApp overloads read the flags back with false as the default.
 */
package bingo.touch.link;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaviro.sled.module.ModuleApiManager;

import java.io.File;

public class BTSharedPreferences {
	public static SharedPreferences getAppInfoSharedPreferences(
			Context context, String appId) {
		// Each user and app pair gets its own preferences file; e.g. user u1 and app a give the
		// file name "u1_a".
		SharedPreferences sp = context.getSharedPreferences(
				ModuleApiManager.getAuthApi().getLoginInfo().getUserId() + "_" + appId, Context.MODE_PRIVATE);
		return sp;
	}
	
	/**
	 * key：userId_appId_appVersion
	 */
	public static SharedPreferences getAppInstalledSharedPreferences(
			Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"bt_apps_exists", Context.MODE_PRIVATE);
		return sp;
	}
	
	/**
	 * key：userId_appId
	 */
	public static SharedPreferences getAppInstalledIgnoreVersionSharedPreferences(
			Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"bt_apps_ignore_version", Context.MODE_PRIVATE);
		return sp;
	}
	
	public static void installedApp(Context context, String appId, String versionCode) {
		SharedPreferences sp = getAppInstalledSharedPreferences(context);
		// commit writes synchronously. Uninstalling stores false rather than removing the key,
		// which reads the same as never installed.
		sp.edit().putBoolean(ModuleApiManager.getAuthApi().getLoginInfo().getUserId() + "_" + appId + "_" + versionCode, true).commit();
	}
	
	public static void uninstalledApp(Context context, String appId, String versionCode) {
		SharedPreferences sp = getAppInstalledSharedPreferences(context);
		sp.edit().putBoolean(ModuleApiManager.getAuthApi().getLoginInfo().getUserId() + "_" + appId + "_" + versionCode, false).commit();
	}
	
	public static void installedAppIngoreVersionCode(Context context, String appId) {
		SharedPreferences sp = getAppInstalledIgnoreVersionSharedPreferences(context);
		sp.edit().putBoolean(ModuleApiManager.getAuthApi().getLoginInfo().getUserId() + "_" + appId, true).commit();
	}
	
	public static void uninstalledAppIngoreVersionCode(Context context, String appId) {
		SharedPreferences sp = getAppInstalledIgnoreVersionSharedPreferences(context);
		sp.edit().putBoolean(ModuleApiManager.getAuthApi().getLoginInfo().getUserId() + "_" + appId, false).commit();
	}
	
	public static boolean checkExistApp(Context context, String appId) {
		boolean result = getAppInstalledIgnoreVersionSharedPreferences(context)
				.getBoolean(ModuleApiManager.getAuthApi().getLoginInfo().getUserId() + "_" + appId, false);
		return result;
	}
	
	/**
	 * Returns true only when the cached app directory exists (e.g. apps/a/3 under the SD cache
	 * dir) and the flag under key "u1_a_3" is set for user u1.
	 */
	public static boolean checkExistApp(Context context, String appId, String appVersionCode) {
		boolean result = false;
		File outputDir = ExternalStorage.getSDCacheDir(context, "apps");
		File app = new File(outputDir.getPath() + File.separator + appId + File.separator + appVersionCode);
		if(app.exists()){
			result = getAppInstalledSharedPreferences(context)
					.getBoolean(ModuleApiManager.getAuthApi().getLoginInfo().getUserId() + "_" + appId + "_" + appVersionCode, false);
		}
		return result;
	}
}
