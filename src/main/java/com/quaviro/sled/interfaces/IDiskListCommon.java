/*
 * Contract for a list source that returns all its items and accepts a change notice.
 */
package com.quaviro.sled.interfaces;

import java.util.List;

public interface IDiskListCommon {
	
	List<Object> getAllData();
	void notifyDataChanged();
}
