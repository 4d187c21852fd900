package retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/** The call adapter of the app's Retrofit services: calls as RxJava 2 observables, run where subscribed. */
public class BGRxJavaCallAdapterFactory extends CallAdapter.Factory {
    protected final CallAdapter.Factory delegate = RxJava2CallAdapterFactory.create();

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        return delegate.get(returnType, annotations, retrofit);
    }
}
