package com.quaviro.sled.email.wedget;

/**
 * Rows of an action sheet: text in a colour, with optional icons on either side.
 */
public class ActionSheetDialog2 {

	public static class SheetItem {
		public String name;
		public ActionSheetDialog.SheetItemColor color;
		public int leftIcon;
		public int rightIcon;
		public ActionSheetDialog.OnSheetItemClickListener itemClickListener;

		public SheetItem(String name, ActionSheetDialog.SheetItemColor color,
				ActionSheetDialog.OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}
}
