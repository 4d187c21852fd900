/*
 * Lets many threads that ask for the same id share one piece of work. The first caller for an id
 * runs it, and later callers block until doFinished releases them. For each id, dataGernerated
 * holds a queue carrying release tokens and quesize counts the blocked callers, with -1 marking
 * the work as finished. Both calls lock on the interned id, so equal ids held in different String
 * objects share one monitor.
 */
package org.cyletra.islab.islabv13.inner;

import android.os.Build;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongUnaryOperator;

/**
 * 将多个请求对同一内容的共有序列阻塞方法使用异步通知进行解决的一种方法
 */
public class ReentrantT  extends Thread {

    public static ConcurrentHashMap<String,LinkedBlockingQueue<Boolean>> dataGernerated=new ConcurrentHashMap<>();
    /**
     * Per-id count of waiting callers; doFinished swaps it to -1 and uses the old value as the
     * number of tokens to hand out.
     */
    public static ConcurrentHashMap<String,AtomicLong>quesize=new ConcurrentHashMap<>();
    public String dataID;
    public static void getDataGeneratedListenLock(String dataID,AtomicBoolean iswait)
    {

        if(dataID==null||iswait==null)
            return ;
        iswait.set(false);
        LinkedBlockingQueue<Boolean> blq ;
        AtomicLong qsize;
        // lock on the canonical string so equal ids share one monitor
        synchronized (dataID.intern())
        {

            // An entry means another caller already owns the work; this caller registers as a
            // waiter unless the count is already -1.
            if(dataGernerated.containsKey(dataID))
            {
                blq=dataGernerated.get(dataID);
                qsize=quesize.get(dataID);

                if(-1!=qsize.get())
                {

                    iswait.set(true);
                    qsize.incrementAndGet();
                }

            }else {
                // No entry: this caller becomes the worker, leaves iswait false and starts the
                // count at 0.
                blq =new LinkedBlockingQueue<>();
                dataGernerated.put(dataID,blq);
                qsize=new AtomicLong(0);
                quesize.put(dataID,qsize);
            }

        }

        if(iswait.get())
        {
            try {
                // The wait happens outside the lock so doFinished can enter it; a token put before
                // take stays in the queue, so an early release is not lost.
                blq.take();
                System.out.println("notify....");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            qsize.decrementAndGet();
        }



    }
    public static void doFinished(String dataID){

        if(dataID==null)
            return;



        synchronized (dataID.intern())
        {
            if(dataGernerated.containsKey(dataID))
            {
                long size=-1;
                AtomicLong qsize=quesize.get(dataID);
                if(android.os.Build.VERSION.SDK_INT>=24) {
                    // Swapping in -1 marks the id as done, so a second doFinished for the same id
                    // reads -1 and returns; getAndUpdate needs API 24, and older releases use the
                    // equivalent getAndSet.
                    size = qsize.getAndUpdate(new LongUnaryOperator() { // avoid this operation being called multiple times
                        @Override
                        public long applyAsLong(long operand) {
                            return -1;
                        }
                    });
                } else {
                    size = qsize.getAndSet(-1);
                }
                System.out.println("release wait queue size:"+size);

                if (-1==size)
                {
                    return;//this operation has getting executed.
                }
                LinkedBlockingQueue<Boolean> qu=dataGernerated.get(dataID);

                // One token per waiter: with three threads on one id, the worker plus two waiters
                // leave the count at 2, so two tokens are put.
                for (int i=0;i<size;i++)
                {
                    try {
                        qu.put(true);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Removing both entries lets the next request for this id start a fresh round with
                // a new worker.
                dataGernerated.remove(dataID);
                quesize.remove(dataID);
            }

        }
    }
    public static void doExcuteService(String dataID){

        AtomicBoolean iswait=new AtomicBoolean(false);
        getDataGeneratedListenLock(dataID, iswait);
        if(!iswait.get()) {// this thread does the service
            try {
                System.out.println("do service....");
                // The worker's job here is a 3000 ms sleep, after which it releases the waiters.
                Thread.currentThread().sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            doFinished(dataID);
        }else{ //wait other thread 's notify

            try {

                System.out.println("do wait....");

            }catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void run() {
        System.out.println("do servicesss....");
        doExcuteService(dataID);
    }

    public ReentrantT(String dataID) {
        this.dataID=dataID;
    }

    /**
     * Starts three threads with the same id: one sleeps, two wait, and all end after the release.
     */
    public static void main(String[] args)
    {
        ReentrantT t1=new ReentrantT("t1");
        ReentrantT t2=new ReentrantT("t1");
        ReentrantT t3=new ReentrantT("t1");
        t1.start();
        t2.start();
        t3.start();



    }
}
