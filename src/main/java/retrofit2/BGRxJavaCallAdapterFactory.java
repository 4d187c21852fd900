package retrofit2;

import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.rx.DataResult2FlatMap;
import com.quaviro.sled.rx.DataResultFlatMap;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The call adapter of the app's Retrofit services: calls as RxJava 2 observables, run where subscribed.
 * An observable of a result envelope fails with DataResultException (DataResult2Exception) when the
 * server says the call failed ("s" not 1, "code" not 200), so onNext sees successes only.
 */
public class BGRxJavaCallAdapterFactory extends CallAdapter.Factory {
    protected final CallAdapter.Factory delegate = RxJava2CallAdapterFactory.create();

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        final CallAdapter<Object, Object> adapter = (CallAdapter<Object, Object>) delegate.get(returnType, annotations, retrofit);
        if (adapter == null || getRawType(returnType) != Observable.class || !(returnType instanceof ParameterizedType))
            return adapter;
        final Class<?> envelope = getRawType(getParameterUpperBound(0, (ParameterizedType) returnType));
        if (envelope != DataResult.class && envelope != DataResult2.class)
            return adapter;
        return new CallAdapter<Object, Object>() {
            @Override
            public Type responseType() {
                return adapter.responseType();
            }

            @Override
            public Object adapt(Call<Object> call) {
                Observable observable = (Observable) adapter.adapt(call);
                return envelope == DataResult.class ? observable.flatMap(new DataResultFlatMap()) : observable.flatMap(new DataResult2FlatMap());
            }
        };
    }
}
