/*
 * Declares an empty abstract class with no fields, methods or behavior.
 */
package rx.extension;

public abstract class Func1E {
}
