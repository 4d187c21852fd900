/*
 * Returns the first provider that ServiceLoader finds for a service type, searching with that
 * type's own class loader, and throws RuntimeException instead of returning null.
 */
package com.quaviro.utils;

import java.util.Iterator;
import java.util.ServiceLoader;

public class ServiceLoaderHelper {
    public static <S> S load(Class<S> service) {
        S result = null;

        ServiceLoader<S> loader = ServiceLoader.load(service, service.getClassLoader());
        try {
            Iterator<S> iterator = loader.iterator();
            if (iterator.hasNext()) {
                S serviceApi = iterator.next();
                result = serviceApi;
            }
        } catch (Throwable e) {
            // 抛出原先的异常以便定位问题
            e.printStackTrace();
            // A loading failure that has a cause is rethrown wrapping that cause; one without a
            // cause is only printed and ends in the not-found error below.
            if (e.getCause() != null) {
                throw new RuntimeException(e.getCause());
            }
        }

        if (result == null) {
            throw new RuntimeException(String.format("%s not found!", service.getName()));
        }

        return result;
    }
}
