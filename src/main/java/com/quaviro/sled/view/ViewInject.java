/*
 * An annotation for fields that holds a view resource id and is kept at runtime, so reflection can
 * read it.
 */
package com.quaviro.sled.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int id();
}
