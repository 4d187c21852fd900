// Stand-in for the vivo push SDK's UPSNotificationMessage: the parameters of a tapped notification.
package com.vivo.push.model;

import java.util.HashMap;
import java.util.Map;

public class UPSNotificationMessage {
    private final Map<String, String> params;

    public UPSNotificationMessage(Map<String, String> params) {
        this.params = params == null ? new HashMap<>() : params;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
