/*
 * Unchecked exception whose message ExceptionUtil picks out of a cause chain as the text to show
 * the user.
 */
package com.quaviro.utils.exception;

public class PromptException extends RuntimeException {
    public PromptException(String message) {
        super(message);
    }

    public PromptException(String message, Throwable cause) {
        super(message, cause);
    }
}
