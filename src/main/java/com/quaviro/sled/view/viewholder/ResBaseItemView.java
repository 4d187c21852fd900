/*
 * Lets an item view report the DiskModel it shows.
 */
package com.quaviro.sled.view.viewholder;

import com.quaviro.sled.model.DiskModel;

public interface ResBaseItemView {
	DiskModel getDiskModel();
}
