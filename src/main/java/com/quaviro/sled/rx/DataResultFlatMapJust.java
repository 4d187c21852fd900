/*
 * Rx flatMap step that drops the DataResult wrapper and emits only the getR value, without
 * checking isS first.
 */
package com.quaviro.sled.rx;

import com.quaviro.sled.httpclient.DataResult;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * 对返回值是 DataResult的,只返回 DataResult.getR()的返回值
 * @param <T>
 */
public class DataResultFlatMapJust<T> implements Function<DataResult<T>, Observable<T>> {
    @Override
    public Observable<T> apply(DataResult<T> listDataResult) throws Exception {
        // If getR returns null, Observable.just throws a NullPointerException.
        return Observable.just(listDataResult.getR());
    }
}
