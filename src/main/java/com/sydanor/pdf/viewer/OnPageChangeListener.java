/*
 * Callback notified of a page change, with the page given as a String.
 */
package com.sydanor.pdf.viewer;

public interface OnPageChangeListener {

	public void onPageChange(String page);
	
}
