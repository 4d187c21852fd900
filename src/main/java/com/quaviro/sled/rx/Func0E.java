/*
 * Declares an abstract class with no members, so it adds no behaviour to subclasses.
 */
package com.quaviro.sled.rx;

public abstract class Func0E {
}
