/*
 * Holds one named group of SideMenuItem entries and presents it as a flat list with the name
 * first: position 0 returns the name and positions 1..n return the items, so getItemCount is
 * always the item count plus one. The two-argument constructor keeps the list it is given, so
 * addItem also changes the caller's list.
 */
package com.quaviro.sled.email.utils;

import com.quaviro.sled.email.entity.SideMenuItem;

import java.util.ArrayList;
import java.util.List;

public class Category {

	private String mCategoryName;

	private List<SideMenuItem> mCategoryItem = new ArrayList<SideMenuItem>();

	public Category(String mCategroyName) {

		this.mCategoryName = mCategroyName;
	}

	public Category(String mCategoryName, List<SideMenuItem> mCategoryItem) {
		this.mCategoryName = mCategoryName;
		this.mCategoryItem = mCategoryItem;
	}

	public String getmCategoryName() {
		return mCategoryName;
	}

	public void addItem(SideMenuItem pItemName) {

		this.mCategoryItem.add(pItemName);
	}

	/**
	 * Example: with two items, getItemCount is 3, getItem(0) is the name and getItem(2) is the
	 * second item; any other position throws from List.get.
	 */
	public Object getItem(int pPosition) {

		if (pPosition == 0) {
			return mCategoryName;
		}
		return mCategoryItem.get(pPosition - 1);
	}

	public int getItemCount() {

		return mCategoryItem.size() + 1;
	}
}
