/*
 * Declares an abstract class that holds no fields, methods or state.
 */
package rx.extension;

public abstract class Func0E {
}
