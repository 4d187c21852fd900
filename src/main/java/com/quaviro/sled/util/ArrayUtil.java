package com.quaviro.sled.util;

import java.util.Arrays;
import java.util.Collection;

public class ArrayUtil {
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Index of the first element equal to value (null matches null), or -1. */
    public static int indexOf(String[] array, String value) {
        if (array == null)
            return -1;
        for (int i = 0; i < array.length; i++) {
            if (value == null ? array[i] == null : value.equals(array[i]))
                return i;
        }
        return -1;
    }

    /** The elements' text with separator between them; null or empty gives "". */
    public static String join(Collection<?> collection, String separator) {
        StringBuilder sb = new StringBuilder();
        if (collection != null) {
            boolean first = true;
            for (Object item : collection) {
                if (!first)
                    sb.append(separator);
                sb.append(item);
                first = false;
            }
        }
        return sb.toString();
    }

    public static String join(Object[] array, String separator) {
        return array == null ? "" : join(Arrays.asList(array), separator);
    }
}
