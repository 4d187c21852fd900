package com.quaviro.sled.util;

/**
 * Callback types: ActionN takes N arguments and returns nothing, FuncN takes N arguments and returns a result
 * (its last type parameter). The E variants may throw. Action, Action1, Func1 and Func2 are the non-throwing
 * forms of com.quaviro.utils.Method's, so they go wherever those are taken.
 */
public class Method {
    public interface Action extends com.quaviro.utils.Method.Action {
        @Override
        void invoke();
    }

    public interface Action1<T> extends com.quaviro.utils.Method.Action1<T> {
        @Override
        void invoke(T t);
    }

    public interface Action2<T1, T2> {
        void invoke(T1 t1, T2 t2);
    }

    public interface Action3<T1, T2, T3> {
        void invoke(T1 t1, T2 t2, T3 t3);
    }

    public interface Action4<T1, T2, T3, T4> {
        void invoke(T1 t1, T2 t2, T3 t3, T4 t4);
    }

    public interface ActionE {
        void invoke() throws Exception;
    }

    public interface Action1E<T> {
        void invoke(T t) throws Exception;
    }

    public interface Func<R> {
        R invoke();
    }

    public interface Func1<T, R> extends com.quaviro.utils.Method.Func1<T, R> {
        @Override
        R invoke(T t);
    }

    public interface Func2<T1, T2, R> extends com.quaviro.utils.Method.Func2<T1, T2, R> {
        @Override
        R invoke(T1 t1, T2 t2);
    }

    public interface FuncE<R> {
        R invoke() throws Exception;
    }

    public interface Func1E<T, R> {
        R invoke(T t) throws Exception;
    }

    public interface Func2E<T1, T2, R> {
        R invoke(T1 t1, T2 t2) throws Exception;
    }

    public interface Func4E<T1, T2, T3, T4, R> {
        R invoke(T1 t1, T2 t2, T3 t3, T4 t4) throws Exception;
    }
}
