package com.quaviro.sdk.share.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the share channels' keys from the application's manifest meta-data, and the app's name.
 */
public class ActivityUtil {

	/**
	 * The meta-data value of that name, or null when the manifest has none.
	 */
	public static String getMetaData(Activity activity, String name) {
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData == null || metaData.get(name) == null)
				return null;
			return String.valueOf(metaData.get(name));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getApplicationName(Activity activity) {
		PackageManager pm = activity.getPackageManager();
		return String.valueOf(pm.getApplicationLabel(activity.getApplicationInfo()));
	}
}
