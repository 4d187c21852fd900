/*
 * Runs an RxJava observable on the calling thread and returns the last value it emitted,
 * rethrowing an error signal as an Exception. runSync subscribes an observer that stores each
 * value and any error in holders, then reads those holders as soon as subscribe returns. Only
 * signals delivered during that call are seen.
 */
package rx.extension;

import com.quaviro.sled.util.OObject;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;

public class RxHelper {
    /**
     * take(1) stops the source after its first value, so runSync hands back that first value.
     */
    public static <T> T getNextFirstResult(Observable<T> observable) throws Exception {
        return runSync(observable.take(1), null);
    }

    public static <T> T runSync(Observable<T> observable, Consumer<T> onNext) throws Exception {
        OObject<Throwable> error = new OObject<>();
        OObject<T> result = new OObject<>();

        observable.subscribe(new DisposableObserver<T>() {
            @Override
            public void onNext(T t) {
                try {
                    result.set(t);
                    if(onNext != null)
                    {
                        onNext.accept(t);
                    }
                } catch (Throwable throwable) {
                    throw new RuntimeException(throwable);
                }
            }

            @Override
            public void onError(Throwable e) {
                error.set(e);
            }

            @Override
            public void onComplete() {

            }
        });

        if(error.get() != null)
        {
            // An Exception is rethrown unchanged, while any other Throwable, such as an Error, is
            // wrapped in a new Exception to fit the throws clause.
            Exception exp;
            if(error.get() instanceof Exception)
            {
                exp = (Exception) error.get();
            }
            else
            {
                exp = new Exception(error.get());
            }
            throw exp;
        }

        return result.get();
    }
}
