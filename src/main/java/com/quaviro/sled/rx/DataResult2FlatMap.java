/*
 * Rx flatMap step that passes a DataResult2 on only when its code is 200, and otherwise emits a
 * DataResult2Exception carrying that result.
 */
package com.quaviro.sled.rx;

import com.quaviro.sled.httpclient.DataResult2;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class DataResult2FlatMap<T> implements Function<DataResult2<T>, Observable<DataResult2<T>>> {
    @Override
    public Observable<DataResult2<T>> apply(DataResult2<T> listDataResult) throws Exception {
        // Any other code, such as 404 or 500, ends the stream with an error.
        if(listDataResult.getCode() != 200){
            return Observable.error(new DataResult2Exception(listDataResult.getMessage(), listDataResult));
        }
        return Observable.just(listDataResult);
    }
}
