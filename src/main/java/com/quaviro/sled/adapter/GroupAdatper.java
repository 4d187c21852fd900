/*
 * Adds abstract hooks that map a row position to a group key and a key to its header view.
 */
package com.quaviro.sled.adapter;

import android.view.View;

public abstract class GroupAdatper extends BGAdapter {

	public abstract View getGroupView(String key);
	public abstract String getGroupKey(int position);
}
