/*
 * Holds one row of at most four DiskFileModel entries, filled in order by add, which returns false
 * and stores nothing once the row is full.
 */
package com.quaviro.sled.model;

public class ImageRowModel {
	public static final int COL_COUNT = 4;
	protected DiskFileModel[] files = new DiskFileModel[COL_COUNT];
	protected int cnt = 0;

	public ImageRowModel() {
		super();
	}

	public DiskFileModel[] getFiles() {
		return files;
	}

	public boolean add(DiskFileModel f) {
		if (isFull())
			return false;

		files[cnt++] = f;
		return true;
	}

	public boolean isFull() {
		return cnt >= COL_COUNT;
	}
}
