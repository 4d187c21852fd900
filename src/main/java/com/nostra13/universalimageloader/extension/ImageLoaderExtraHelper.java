/*
 * Builds display options that carry a downloader extra and cache both in memory and on disk.
 */
package com.nostra13.universalimageloader.extension;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoaderExtraHelper {

	public static DisplayImageOptions createDisplayImageOption(Object extra) {
		
		return new DisplayImageOptions.Builder()
				.extraForDownloader(extra)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
	}
	
}
