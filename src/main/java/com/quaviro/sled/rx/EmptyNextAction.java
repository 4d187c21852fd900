/*
 * Generic Rx consumer whose accept ignores every item it receives.
 */
package com.quaviro.sled.rx;

import io.reactivex.functions.Consumer;

public class EmptyNextAction<T> implements Consumer<T> {
    @Override
    public void accept(T t) throws Exception {

    }
}
