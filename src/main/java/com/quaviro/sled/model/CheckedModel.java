/*
 * Extends BlogAccountModel with one boolean checked flag and its getter and setter.
 */
package com.quaviro.sled.model;

public class CheckedModel extends BlogAccountModel {
	
	protected boolean isChecked;

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
