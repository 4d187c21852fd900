package rx.extension;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class RxCountDown {
    /**
     * Counts down: after initialDelay, one number each period, from count - 1 to 0, then completes
     * (countdown(0, 1, SECONDS, 60) gives 59 at once and 0 after 59 seconds).
     */
    public static Observable<Integer> countdown(int initialDelay, int period, TimeUnit unit, final int count) {
        return Observable.interval(initialDelay, period, unit)
                .take(count)
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long tick) {
                        return count - 1 - tick.intValue();
                    }
                });
    }
}
