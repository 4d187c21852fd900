/*
 * Text helpers for throwables: full stack traces, the innermost cause, and a message to show the
 * user. That message comes from the first PromptException in the cause chain, or else from a
 * fallback.
 */
package com.quaviro.utils.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {
    public static String getStackMessage(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        return sw.toString();
    }

    public static Throwable getRealException(Throwable e) {
        Throwable realException;
        Throwable cause = e;
        // Follows getCause to the end of the chain. For example, A caused by B caused by C yields
        // C, and a throwable with no cause yields itself.
        do {
            realException = cause;
            cause = realException.getCause();
        } while (cause != null);
        return realException;
    }

    public static String getRealExceptionStack(Throwable e) {
        return getStackMessage(getRealException(e));
    }

    public static String getPromptExceptionMessage(Throwable e) {
        // The fallback, used when no PromptException supplies a message, is the stack trace of the
        // innermost cause.
        return getPromptExceptionMessage(e, getRealExceptionStack(e));
    }

    public static String getPromptExceptionMessage(Throwable e, String defaultMessage) {
        if (e == null) {
            return defaultMessage;
        }
        String message = defaultMessage;
        Throwable realException = e;
        // Walks from outer to inner and stops at the first PromptException. For example, a
        // RuntimeException wrapping PromptException("Network down") yields "Network down".
        while (!(realException instanceof PromptException)) {
            Throwable cause = realException.getCause();
            if (cause == null) {
                break;
            }
            realException = cause;
        }
        if (realException instanceof PromptException) {
            message = realException.getMessage();
        }
        // A PromptException with a null message also falls back to the default.
        return message != null ? message : defaultMessage;
    }
}
