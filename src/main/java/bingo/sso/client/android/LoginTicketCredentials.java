/*
 * Credentials that carry a single login ticket, sent under credential type login_ticket.
 * credentialsToMap does not include loginMode, so markLoginMode does not change what is sent.
 */
package bingo.sso.client.android;

import java.util.HashMap;
import java.util.Map;

public class LoginTicketCredentials extends Credentials
{
    protected String loginTicket;

    public LoginTicketCredentials(String loginTicket)
    {
        this.loginTicket = loginTicket;
    }

    @Override
    public Map<String, String> credentialsToMap()
    {
        Map<String, String> result = new HashMap<String, String>();
        result.put("credential_type", "login_ticket");
        result.put("login_ticket", loginTicket);
        return result;
    }

    /**
     * Replaces the ticket and returns this, so calls can be chained.
     */
    public LoginTicketCredentials makeLoginTicket(String loginTicket)
    {
        this.loginTicket = loginTicket;
        return this;
    }
}
