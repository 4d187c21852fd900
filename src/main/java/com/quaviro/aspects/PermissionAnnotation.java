/*
 * Marks methods that should run only after the listed runtime permissions are granted. The nested
 * aspect intercepts each annotated method, asks PermissionDetector for the permissions, and
 * proceeds with the original call from its success callback.
 */
package com.quaviro.aspects;

import com.quaviro.utils.Method;
import com.quaviro.utils.permissions.PermissionDetector;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * 注解：执行方法前请求指定的权限，授权成功后再执行
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface PermissionAnnotation {

    /**
     * 要授权的权限列表
     *
     * @return
     */
    String[] permissions() default {""};

    /**
     * 注解处理切面
     */
    @Aspect
    class PermissionAspect {

        /**
         * Binds the annotation on the matched method so the advice can read its permission list.
         */
        @Pointcut("@annotation(permissionAnnotation)")
        public void pointcutOnPermissionMethod(PermissionAnnotation permissionAnnotation) {
        }

        @Around("pointcutOnPermissionMethod(permissionAnnotation)")
        public void adviceOnPermissionMethod(final ProceedingJoinPoint joinPoint,
                                             final PermissionAnnotation permissionAnnotation) throws Throwable {

            // The original method runs only when the success callback fires; because the advice
            // returns void, any return value of the intercepted method is not passed back to its
            // caller.
            new PermissionDetector()
                    .setSuccessCallback(new Method.Action() {
                        @Override
                        public void invoke() throws Throwable {
                            joinPoint.proceed();
                        }
                    })
                    .requestEach(permissionAnnotation.permissions());
        }
    }

}
