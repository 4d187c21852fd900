/*
 * Unchecked exception with no message or fields, told apart from other failures by its type alone.
 */
package com.quaviro.sled.exception;

public class CancelException extends RuntimeException{
	
}
