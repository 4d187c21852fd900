// Stand-in for Weex's JSMethod annotation (com.taobao.weex.annotation): marks a module or component method the page may call.
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    /** Run on the main thread (else on the caller's). */
    boolean uiThread() default true;

    /** The name the page calls it by; "_": the method's own name. */
    String alias() default "_";
}
