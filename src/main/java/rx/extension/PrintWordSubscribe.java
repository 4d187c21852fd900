/*
 * Feeds text to an RxJava observer a few characters at a time. putText cuts text into random
 * pieces of one to three characters and queues them. subscribe blocks the subscribing thread,
 * polling the queue every 150 ms and emitting each piece. onError or onCompleted only stores how
 * the stream should end; the loop empties the queue first and then runs that stored action.
 */
package rx.extension;

import android.os.SystemClock;

import com.quaviro.sled.util.Method;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Queue;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

public class PrintWordSubscribe implements ObservableOnSubscribe<String> {
    protected Method.Action finishAction;
    protected Queue<String> queue = new LinkedBlockingQueue<>();
    protected ObservableEmitter<? super String> subscriber;

    protected Random random = new Random();
    /**
     * 开始订阅
     */
    @Override
    public void subscribe(ObservableEmitter<String> subscriber) throws Exception {
        this.subscriber = subscriber;
        while(finishAction == null
                || !queue.isEmpty())
        {
            SystemClock.sleep(150);
            if(subscriber.isDisposed())
            {
                return;
            }
            if(queue.isEmpty())
            {
                continue;
            }
            String item = queue.poll();
            if(item != null)
            {
                subscriber.onNext(item);
            }
        }

        finishAction.invoke();
    }

    public void onError(Throwable e) {
        finishAction = () -> subscriber.onError(e);
    }

    public void onCompleted() {
        finishAction = () -> subscriber.onComplete();
    }

    public void putText(String text) {
        int len = text.length();
        for(int i = 0; i < len;) {
            int randomLen = random.nextInt(3) + 1;
            // The last piece is clamped to what is left: for "hello" with draws of 3 and 3, the
            // pieces are "hel" and then min(3, 2) = 2 characters, "lo".
            randomLen = Integer.min(randomLen, len - i);
            queue.add(text.substring(i, i + randomLen));
            i += randomLen;
        }
    }
}
