/*
 * Generic Rx consumer whose accept discards its argument with no effect.
 */
package com.quaviro.sled.rx;

import io.reactivex.functions.Consumer;

public class EmptyThrowableAction<T> implements Consumer<T> {
    @Override
    public void accept(T t) throws Exception {
    }
}
