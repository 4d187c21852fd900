/*
 * Unchecked exception with no fields, recognised only by its type.
 */
package com.quaviro.sled.exception;

public class EmptyAvatarException extends RuntimeException{

}
