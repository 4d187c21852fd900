/*
 * Unchecked exception with the four standard RuntimeException constructors, each passing its
 * message and cause straight to the superclass.
 */
package com.quaviro.sled.exception;

public class ActionUnsupportedException extends RuntimeException{

	public ActionUnsupportedException() {
		super();
	}

	public ActionUnsupportedException(String message) {
		super(message);
	}

	public ActionUnsupportedException(String message, Throwable cause) {
		super(message, cause);
	}

	public ActionUnsupportedException(Throwable cause) {
		super(cause);
	}
	
}
