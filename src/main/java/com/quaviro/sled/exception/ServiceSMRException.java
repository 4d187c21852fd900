/*
 * CustomException subtype taking only a text message, which formatMessage then returns.
 */
package com.quaviro.sled.exception;

public class ServiceSMRException extends CustomException {
	public ServiceSMRException(String detailMessage) {
		super(detailMessage);
	}
}
