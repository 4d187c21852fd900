/*
 * Declares an empty public class with no fields or methods.
 */
package com.quaviro.sled.email.thread;

public class HandleEmailDataThread{
}
