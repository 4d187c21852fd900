// Stand-in for ActiveAndroid 3.1's ReflectionUtils: the class checks of the library.
package com.activeandroid.util;

public final class ReflectionUtils {
    /**
     * True when type extends superClass, directly or further up; a class is not a subclass of itself.
     */
    public static boolean isSubclassOf(Class<?> type, Class<?> superClass) {
        for (Class<?> parent = type.getSuperclass(); parent != null; parent = parent.getSuperclass()) {
            if (parent.equals(superClass)) {
                return true;
            }
        }
        return false;
    }
}
