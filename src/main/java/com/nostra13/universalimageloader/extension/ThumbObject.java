package com.nostra13.universalimageloader.extension;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 缩略图尺寸: the extra that asks the downloader for a file-storage thumbnail of at most this size
 * (0: that side is free), instead of the whole image.
 */
public class ThumbObject {

	protected int maxHeight;
	protected int maxWidth;

	public ThumbObject(int maxHeight, int maxWidth) {
		this.maxHeight = maxHeight;
		this.maxWidth = maxWidth;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	/**
	 * Options that load the thumbnail of this size, cached in memory and on disk.
	 */
	public static DisplayImageOptions makeDisplayImageOption(int maxHeight, int maxWidth) {
		return ImageLoaderExtraHelper.createDisplayImageOption(new ThumbObject(maxHeight, maxWidth));
	}
}
