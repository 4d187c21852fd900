/*
 * Credentials for logging in with an app-specified secret. credentialsToMap sends the secret's id
 * as the password under credential type spec_secret. markGetServiceTicket can also ask for a
 * service ticket.
 */
package bingo.sso.client.android;

import java.util.HashMap;
import java.util.Map;

public class AppSpecifiedSecretCredentials extends Credentials
{
    protected boolean getServiceTicket = false;
    protected AppSpecifiedSecret appSpecifiedSecret;

    public AppSpecifiedSecretCredentials(AppSpecifiedSecret appSpecifiedSecret)
    {
        this.appSpecifiedSecret = appSpecifiedSecret;
    }

    @Override
    public Map<String, String> credentialsToMap()
    {
        Map<String, String> result = new HashMap<String, String>();
        result.put("credential_type", "spec_secret");
        // Only the secret's id is sent, not the object itself; if appSpecifiedSecret is null, this
        // line throws NullPointerException.
        result.put("password", appSpecifiedSecret.getId());
        // The flag adds the key only when true; false leaves the key out rather than sending
        // another value.
        if (this.getServiceTicket)
            result.put(Constants.OPENID_EX_GET_SERVICE_TICKET, "y");
        return result;
    }

    public AppSpecifiedSecretCredentials markGetServiceTicket(boolean getServiceTicket)
    {
        this.getServiceTicket = getServiceTicket;
        return this;
    }

    public AppSpecifiedSecret getAppSpecifiedSecret()
    {
        return appSpecifiedSecret;
    }

    public void setAppSpecifiedSecret(AppSpecifiedSecret appSpecifiedSecret)
    {
        this.appSpecifiedSecret = appSpecifiedSecret;
    }
}
