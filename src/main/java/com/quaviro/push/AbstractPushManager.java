package com.quaviro.push;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * A phone maker's push channel. Once registered it has a push id, which the app sends to the
 * server with the link's verify packet, and the server then pushes offline messages through it.
 */
public abstract class AbstractPushManager {

    public interface PushManagerListener {
        void onInitSuccess();
        void onInitFail();
    }

    protected Application application;
    protected PushManagerListener listener;

    /**
     * Subclasses register with their SDK here and report the result through onInitSuccess or
     * onInitFail.
     */
    public void init(Application application, PushManagerListener listener) {
        this.application = application;
        this.listener = listener;
    }

    public void onInitSuccess() {
        if (listener != null)
            listener.onInitSuccess();
    }

    public void onInitFail() {
        if (listener != null)
            listener.onInitFail();
    }

    public abstract String getPushId();

    public abstract String getDeviceOs();

    public abstract String getDeviceOsVersion();

    /** Offline messages come as push notifications once the channel has an id. */
    public boolean isPushNotification() {
        return !TextUtils.isEmpty(getPushId());
    }

    /** Push notifications are shown under the app, so clearing the app's notifications clears them. */
    public void clearNotification() {
        if (application == null)
            return;
        NotificationManager nm = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null)
            nm.cancelAll();
    }
}
