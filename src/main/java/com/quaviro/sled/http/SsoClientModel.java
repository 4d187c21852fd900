package com.quaviro.sled.http;

/**
 * A client registered at the SSO server, as clientinfo/{clientId} answers it.
 */
public class SsoClientModel {
    protected String clientId;
    protected String name;
    protected String logoUri;
    protected boolean enable;

    public String getClientId() {
        return clientId;
    }

    public String getName() {
        return name;
    }

    public String getLogoUri() {
        return logoUri;
    }

    public boolean isEnable() {
        return enable;
    }
}
