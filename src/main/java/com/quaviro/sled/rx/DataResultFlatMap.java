/*
 * Rx flatMap step that passes a DataResult on when isS is true, and otherwise emits a
 * DataResultException built from getM and the result.
 */
package com.quaviro.sled.rx;

import com.quaviro.sled.httpclient.DataResult;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * 对返回值是 DataResult的进行过滤
 * @param <T>
 */
public class DataResultFlatMap<T> implements Function<DataResult<T>, Observable<DataResult<T>>> {
    @Override
    public Observable<DataResult<T>> apply(DataResult<T> listDataResult) throws Exception {
        // A false isS ends the stream with an error instead of a value.
        if(!listDataResult.isS()){
            return Observable.error(new DataResultException(listDataResult.getM(), listDataResult));
        }
        return Observable.just(listDataResult);
    }
}
