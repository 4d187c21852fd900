/*
 * Supplies a static init hook whose body does nothing.
 */
package com.quaviro.sled.authentication.extra;

public class AppInit {
    public static void init() {
    }
}
