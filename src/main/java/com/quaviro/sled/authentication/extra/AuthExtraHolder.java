/*
 * Holds the one active IAuthExtra and answers each CustomLoginEvent by running its processLogin.
 * Setting an extra registers the holder on the BGEventBus, and clearing it unregisters, so events
 * are handled only while an extra is set. The instance is created lazily without locking.
 */
package com.quaviro.sled.authentication.extra;

import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.eventbus.event.CustomLoginEvent;
import com.google.common.eventbus.Subscribe;

public class AuthExtraHolder {

    private static AuthExtraHolder instance;

    public static AuthExtraHolder getInstance() {
        if (instance == null) {
            instance = new AuthExtraHolder();
        }
        return instance;
    }

    private AuthExtraHolder() {
    }

    protected IAuthExtra authExtra;

    public IAuthExtra getAuthExtra() {
        return authExtra;
    }

    public void setAuthExtra(IAuthExtra authExtra) {
        this.authExtra = authExtra;
        if (authExtra == null) {
            BGEventBus.getInstance().getEventBus().unregister(this);
        } else {
            BGEventBus.getInstance().getEventBus().register(this);
        }
    }

    @Subscribe
    public void customLogin(CustomLoginEvent customLoginEvent) throws Exception {
        // Any Throwable is caught and stored on the event, so a failure goes back to whoever
        // posted it instead of propagating into the bus.
        try {
            Object object = authExtra.processLogin(customLoginEvent.getLoginContext());
            customLoginEvent.setResult(object);
        } catch (Throwable e) {
            e.printStackTrace();
            customLoginEvent.setError(e);
        }
    }
}
