/*
 * Returns the first throwable in e's cause chain, starting with e itself, that is an instance of
 * claz, or null if there is none.
 */
package com.quaviro.sled.exception;

public class ExceptionUtil {
	public static Throwable getCause(Throwable e, Class claz){
		Throwable throwable = null;
 		Throwable cause = e;
		while(cause != null){
			if(claz.isInstance(cause)){
				throwable = cause;
				break;
			}
			
			cause = cause.getCause();
		}
		
		return throwable;
	}
}
