/*
 * CustomException subtype built from text or a resource id, whose message formatMessage returns
 * like any CustomException's.
 */
package com.quaviro.sled.exception;

public class FileDeletedException extends CustomException {
	public FileDeletedException(String detailMessage) {
		super(detailMessage);
	}
	public FileDeletedException(int resId) {
		super(resId);
	}
}
