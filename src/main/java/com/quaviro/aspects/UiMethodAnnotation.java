/*
 * Makes annotated methods run on the main thread: the nested aspect proceeds directly when already
 * on the main looper and otherwise posts the call to a main-thread Handler.
 */
package com.quaviro.aspects;

import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * UI线程方法注解
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UiMethodAnnotation {

    /**
     * 注解处理切面
     */
    @Aspect
    class UiAspect {

        /**
         * One main-looper Handler shared by every intercepted call.
         */
        static Handler sHandler = new Handler(Looper.getMainLooper());

        @Pointcut("@annotation(uiMethod)")
        public void pointcutOnUiMethod(UiMethodAnnotation uiMethod) {
        }

        @Around("pointcutOnUiMethod(uiMethod)")
        public void adviceOnUiMethod(final ProceedingJoinPoint joinPoint, final UiMethodAnnotation uiMethod) throws Throwable {
            // Without a bound annotation the call goes straight through on the current thread.
            if (uiMethod == null) {
                joinPoint.proceed();
                return;
            }

            // Equal loopers mean the current thread is the main thread; a thread with no looper
            // returns null and takes the posting path.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                joinPoint.proceed();
            } else {
                // A posted call runs later, after the caller has returned, so the caller gets no
                // result, and exceptions are printed instead of reaching it.
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            joinPoint.proceed();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                });
            }
        }
    }

}
