package com.quaviro.utils;

/**
 * Callbacks of the utils and plug-in layer: ActionN takes N arguments and returns nothing, FuncN takes N
 * arguments and returns its last type parameter. Each may throw; the caller handles it.
 */
public class Method {
    public interface Action {
        void invoke() throws Throwable;
    }

    public interface Action1<T> {
        void invoke(T t) throws Throwable;
    }

    public interface Func1<T, R> {
        R invoke(T t) throws Throwable;
    }

    public interface Func2<T1, T2, R> {
        R invoke(T1 t1, T2 t2) throws Throwable;
    }
}
