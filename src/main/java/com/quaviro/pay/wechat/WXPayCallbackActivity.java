package com.quaviro.pay.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A transient activity that hands the platform's result intent to the WXPay that most recently
 * sent a request, then closes.
 */
public class WXPayCallbackActivity extends Activity {

    /**
     * Filled by WXPay.addPay, one entry per sent request (removePay takes back one whose waiter was
     * interrupted). Each onCreate consumes one entry in FIFO order.
     */
    private static Queue<WXPay> wxPays;

    public static void addPay(WXPay pay) {
        wxPays.add(pay);
    }

    public static void removePay(WXPay pay) {
        wxPays.remove(pay);
    }

    private WXPay pay;

    static {
        wxPays = new ConcurrentLinkedQueue<WXPay>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Polled before super.onCreate. An empty queue leaves pay null, and the activity then
        // just closes.
        this.pay = wxPays.poll();

        super.onCreate(savedInstanceState);

        if (this.pay != null) {
            this.pay.handleIntent(this.getIntent());
        }

        this.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        this.setIntent(intent);

        this.pay.handleIntent(intent);
    }

}
