/*
 * Unchecked exception whose message is meant for display, built from text or from a resource id
 * through UITools. formatMessage turns any throwable into such a message by searching its cause
 * chain for a CustomException.
 */
package com.quaviro.sled.exception;

import com.quaviro.sled.util.UITools;

import java.io.IOException;

public class CustomException extends RuntimeException{
    private static final long serialVersionUID = 6580137351746349419L;

    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public CustomException(String detailMessage) {
        super(detailMessage);
    }

    public CustomException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
    
    public CustomException(int resId) {
        this(UITools.getString(resId));
    }
    
    public static String formatMessage(Throwable e, String defaultMessage) {
		if(e == null)
			return defaultMessage;
		
		Throwable realException = e;
		Throwable cause = null;
		// Walks the cause chain. For a RuntimeException wrapping a CustomException, the loop stops
		// at the inner one. If none is found, it stops at the deepest cause.
		while(!(realException instanceof CustomException)) {
			cause = realException.getCause();
			if(cause == null)
				break;
			
			realException = cause;
		}

		String message = defaultMessage;
		if(realException instanceof CustomException) {
			message = realException.getMessage();
		} else if(realException instanceof IOException) {
			IOException ioException = ((IOException)realException);
			// An IOException's own message is used only when it contains "failed to connect to".
			// Any other IOException yields defaultMessage.
			if(ioException.getMessage()!=null&&ioException.getMessage().contains("failed to connect to")) {
                message = ioException.getMessage();
            }
		}
		
		if(message == null) {
			message = defaultMessage;
		}
		
		return message;
	} 
}
