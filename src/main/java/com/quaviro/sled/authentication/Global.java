/*
 * Holds one shared constant: the account type string.
 */
package com.quaviro.sled.authentication;

public class Global {
    public static final String ACCOUNT_TYPE = "com.quaviro.sled.ok";
}
