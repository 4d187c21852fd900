// Stand-in for the ActiveAndroid 3.1 fork's @Column: a stored field, with the fork's "defalut" (the column's SQL default).
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name() default "";

    String defalut() default "";
}
