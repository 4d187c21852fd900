/*
 * Routes native-channel calls to payment implementations found with ServiceLoader, each keyed by
 * its payType string. The constructor builds the lookup map once. register and pay then pick an
 * implementation by the "paySdk" parameter, delegate to it, and answer the callback with success
 * or with an error map. Any throwable, including an unknown paySdk, is caught and converted by
 * wrapPayExceptionResult, so these methods report failures through the callback rather than by
 * throwing.
 */
package com.quaviro.pay;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.plugins.PluginHandlerAbstract;
import com.quaviro.utils.exception.ExceptionUtil;
import com.quaviro.utils.exception.PromptException;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

public class PayPlugin extends PluginHandlerAbstract {
    protected Map<String, IPay> payImpls;

    public PayPlugin(INativePluginChannel nativePluginChannel) {
        super(nativePluginChannel);
        this.initPayImpls();
    }

    protected void initPayImpls() {
        this.payImpls = new HashMap<String, IPay>();

        ServiceLoader<IPay> loader = ServiceLoader.load(IPay.class, IPay.class.getClassLoader());
        for (IPay pay : loader) {
            // When two implementations share a payType, the one loaded later replaces the earlier
            // one.
            this.payImpls.put(pay.payType(), pay);
        }
    }

    @NativeMethod
    public void register(Map<String, Object> params, ICallbackContext callbackContext) throws Throwable {
        try {
            IPay payImpl = this.getPayImpl(params);
            payImpl.register(this.getContext(), params);

            callbackContext.success();
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(wrapPayExceptionResult(e));
        }
    }

    @NativeMethod
    public void pay(Map<String, Object> params, ICallbackContext callbackContext) throws Throwable {
        try {
            IPay payImpl = this.getPayImpl(params);
            payImpl.pay(params);

            callbackContext.success();
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(wrapPayExceptionResult(e));
        }
    }

    protected IPay getPayImpl(Map<String, Object> params) throws PromptException {
        // A missing key yields null and the lookup fails. A non-String value throws
        // ClassCastException, which the callers' catch turns into errCode 99.
        String paySdk = (String)params.get("paySdk");

        IPay pay = this.payImpls.get(paySdk);
        if (pay == null) {
            throw new PromptException("unkonw paySdk!");
        }

        return pay;
    }

    /**
     * A PayException keeps its own code and message; for example, a WeChat cancel gives errCode
     * -2. Any other throwable gets errCode 99 with its stack text.
     */
    protected Map wrapPayExceptionResult(Throwable ex) {
        Map result = new HashMap();
        if (ex instanceof IPay.PayException) {
            IPay.PayException payException = (IPay.PayException)ex;
            result.put("errCode", payException.errCode);
            result.put("message", payException.message);
        } else {
            result.put("errCode", 99);
            result.put("message", ExceptionUtil.getStackMessage(ex));
        }

        return result;
    }
}
