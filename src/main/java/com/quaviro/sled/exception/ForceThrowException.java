/*
 * Checked wrapper that copies the cause's message; a null cause throws NullPointerException.
 */
package com.quaviro.sled.exception;

public class ForceThrowException extends Exception {

	public ForceThrowException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
	
}
