/*
 * Runs a paged request whose source each subclass supplies through createObservable, and reports
 * progress back through the abstract hooks. loadFirstPage and loadNextPage each stamp the current
 * time into mLastRequestTime, dispose the previous subscription, call their hook and then run load
 * with that stamp. load turns every emitted item into a DataResult2 on an io thread and calls the
 * hooks on the main thread, but only while its stamp still equals mLastRequestTime, so a reply
 * from a replaced request is dropped. mStartNum is shared state that only loadFirstPage (reset to
 * 0) and setStartNum change.
 */
package com.quaviro.sled.util;

import com.quaviro.sled.httpclient.DataResult2;
import com.google.gson.extension.GsonFactory;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

import org.json.JSONObject;

/**分页加载器*/
public abstract class TopPagingLoader {
    /**
     * Stamp of the newest load; each pending load compares its own copy with it before calling any
     * hook.
     */
    protected long mLastRequestTime = 0;
    protected int mPageSize = 10;
    /**
     * Offset handed to onNext; loadNextPage leaves it untouched, so moving to a further page
     * requires setStartNum before the call.
     */
    protected int mStartNum = 0;

    protected abstract void onLoadNextPage();
    protected abstract void onLoadFirstPage();
    protected abstract Observable createObservable();
    protected abstract void onNext(DataResult2<Object> dataResult2, int nextStartNum);
    protected abstract void onStart();
    protected abstract void onError(Throwable e);
    protected abstract void onCompleted();
    /**
     * Set from onSubscribe of the latest load, so the next loadFirstPage or loadNextPage can
     * dispose it before starting.
     */
    protected Disposable subscription;

    public Disposable getSubscription() {
        return subscription;
    }

    public void setSubscription(Disposable subscription) {
        this.subscription = subscription;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }

    public void loadFirstPage() {
        mLastRequestTime = new Date().getTime();
        mStartNum = 0;

        // Cancels the previous request so it does not keep running alongside the new one; the new
        // stamp above also filters any callback it still delivers.
        if(subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        onLoadFirstPage();
        load(mLastRequestTime);
    }

    public void loadNextPage() {
        mLastRequestTime = new Date().getTime();

        if(subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        onLoadNextPage();
        load(mLastRequestTime);
    }

    public int getStartNum() {
        return mStartNum;
    }

    public void setStartNum(int startNum) {
        this.mStartNum = startNum;
    }

    /**
     * Serialises the emitted object with Gson and parses it back as a DataResult2, so the source
     * may emit any shape Gson can map onto it; any failure is printed and null is returned.
     */
    protected DataResult2<Object> flatMapDataResult(Object data){
        DataResult2<Object> listDataResultWithD = null;

        try {
            JSONObject jsonObj = new JSONObject(GsonFactory.getGson().toJson(data));
            listDataResultWithD = GsonFactory.getGson().fromJson(jsonObj.toString(), DataResult2.class); //创建JSON格式实例对象
        }catch (Exception e) {
            e.printStackTrace();
        }

        return listDataResultWithD;
    }


    protected void load(final long lastRequestTime) {
        createObservable()
        .flatMap(new Function<Object,Observable<DataResult2<Object>>>() {
            @Override
            public Observable<DataResult2<Object>> apply(Object objectDataResult) throws Exception {
                return Observable.just(flatMapDataResult(objectDataResult));
            }
        })
        .subscribeOn(Schedulers.io())
        .doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                // onStart fires only if no newer load has replaced this one's stamp in the
                // meantime.
                if(lastRequestTime == mLastRequestTime) {
                    onStart();
                }
            }
        })
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<DataResult2<Object>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Storing the handle here is what lets the next load cancel this one.
                subscription = d;
            }
            @Override
            public void onNext(DataResult2<Object> dataResult2) {
                // Passes the current mStartNum, read when the result arrives, not the value it had
                // when the request began.
                if(lastRequestTime == mLastRequestTime) {
                    TopPagingLoader.this.onNext(dataResult2, mStartNum);
                }
            }
            @Override
            public void onError(Throwable e) {
                if(lastRequestTime == mLastRequestTime) {
                    TopPagingLoader.this.onError(e);
                }
            }
            @Override
            public void onComplete() {
                if(lastRequestTime == mLastRequestTime) {
                    TopPagingLoader.this.onCompleted();
                }
            }
        });
    }
}
