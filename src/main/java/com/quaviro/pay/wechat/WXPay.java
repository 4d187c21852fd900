/*
 * Drives WeChat payments through the Tencent open SDK and turns the asynchronous result into a
 * blocking call. register checks that WeChat is installed and new enough, registers the app key
 * and marks the instance ready. pay sends a PayReq, queues a one-shot waiter and parks the calling
 * thread. It stays parked until onResp, reached via WXPayCallbackActivity and handleIntent, takes
 * the oldest waiter and hands it the response. Because both queues are FIFO, responses are matched
 * to requests in the order the requests were sent.
 */
package com.quaviro.pay.wechat;

import android.content.Context;
import android.content.Intent;

import com.quaviro.pay.IPay;
import com.quaviro.utils.exception.PromptException;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

public class WXPay implements IPay, IWXAPIEventHandler {

    protected IWXAPI wxApi;
    /**
     * Holds waiters in send order. onResp polls the head, so each response goes to the oldest
     * pending payment.
     */
    protected Queue<WaitPayResult> waitPayResultQueue;

    protected boolean isReady;

    public WXPay() {
        this.waitPayResultQueue = new ConcurrentLinkedQueue<WaitPayResult>();
    }

    @Override
    public String payType() {
        return "wxPay";
    }

    @Override
    public void register(Context context, Map params) throws Throwable {
        this.wxApi = WXAPIFactory.createWXAPI(context, null);
        if (!this.wxApi.isWXAppInstalled()) {
            throw new PayException(-1, "微信未安装");
        }

        // minimum WeChat API level that supports payment
        if (this.wxApi.getWXAppSupportAPI() < 570425345) {
            throw new PayException(-2, "微信版本过低，不支持支付功能");
        }

        String key = (String)params.get("key");
        this.wxApi.registerApp(key);
        // Set only after both checks pass and the key is registered, and pay refuses to run before
        // this.
        this.isReady = true;
    }

    @Override
    public void unregister(Context context) throws Throwable {
        this.wxApi.unregisterApp();
    }

    @Override
    public void pay(Map params) throws Throwable {
        if (!this.isReady) {
            throw new PromptException("请先初始化");
        }

        final PayReq req = new PayReq();
        req.appId = (String)params.get("appId");
        req.partnerId = (String)params.get("partnerId");
        req.prepayId = (String)params.get("prepayId");
        req.packageValue = (String)params.get("packageValue");
        req.nonceStr = (String)params.get("nonceStr");
        req.timeStamp = (String)params.get("timeStamp");
        req.sign = (String)params.get("sign");

        // On a false return nothing has been queued yet, so no waiter or callback entry is left
        // behind.
        boolean reqResult = this.wxApi.sendReq(req);
        if (!reqResult) {
            throw new PromptException("sendReq fail!");
        }

        // One callback entry and one waiter are queued per sent request, which keeps the two
        // queues in step.
        WXPayCallbackActivity.addPay(this);
        WaitPayResult result = new WaitPayResult();
        this.waitPayResultQueue.add(result);

        // Blocks with no timeout until onResp counts down the latch. A waiter that is interrupted
        // takes its entries out, so the next payment's response wakes the next payment's waiter.
        try {
            result.waitFor();
        } catch (InterruptedException e) {
            this.waitPayResultQueue.remove(result);
            WXPayCallbackActivity.removePay(this);
            throw e;
        }
        try {
            BaseResp wxResp = result.wxResp;
            if (wxResp == null) {
                throw new PromptException("wxResp is null!");
            }

            int errCode = wxResp.errCode;
            // A code of 0 returns normally as success. A code of -2 is the user cancelling. Any
            // other code becomes a PayException carrying the code and the SDK's error text.
            switch (errCode) {
                case 0:
                    return;
                case -2:
                    throw new PayException(errCode, "cancel!");
                default:
                    throw new PayException(errCode, String
                            .format("支付失败，状态码：%s，错误描述：%s", errCode, wxResp.errStr));
            }
        } finally {
            result.wakeUp();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Non-payment responses return early so they never consume a payment's waiter.
        if (baseResp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }

        WaitPayResult result = this.waitPayResultQueue.poll();
        // The answer to a payment whose waiter was interrupted finds no entry left.
        if (result == null) {
            return;
        }
        result.wxResp = baseResp;
        result.wakeUp();
    }

    public void handleIntent(Intent intent) {
        // wxApi is set by register, so this needs register to have run first. The SDK calls back
        // onReq or onResp on this instance.
        this.wxApi.handleIntent(intent, this);
    }

    /**
     * One-shot handoff: onResp writes wxResp before counting the latch down, and the latch's
     * happens-before guarantee lets the released waiter read that value.
     */
    class WaitPayResult {
        BaseResp wxResp;

        CountDownLatch waitLock;

        public WaitPayResult() {
            this.waitLock = new CountDownLatch(1);
        }

        public void waitFor() throws InterruptedException {
            this.waitLock.await();
        }

        public void wakeUp() {
            this.waitLock.countDown();
        }
    }
}
