/*
 * Looks up resource IDs by type and name in the app's own package, and getIdentifier returns 0
 * when none matches.
 */
package com.almetix.iapppdf;

import android.content.Context;

public class SPResource {

	public static int getIdByName(Context context,String tagName,String name){
		return context.getResources().getIdentifier(name,
				tagName, context.getPackageName());
	}
}
