/*
 * A CancelException subtype with no state, told apart only by its type.
 */
package com.quaviro.sled.module;

import com.quaviro.sled.exception.CancelException;

public class CancelAndRetryLoginException extends CancelException {
    public CancelAndRetryLoginException(){}
}
