/*
 * Builds a fully wired SSOClient. It copies the endpoint, servlet path, client id and secret onto
 * a new client. It then creates the login handler, token refresher, logout handler and both ticket
 * issuers, passing that client to each constructor. The servlet path defaults to /v2.
 */
package bingo.sso.client.android;

import bingo.sso.client.android.login.LoginHandler;
import bingo.sso.client.android.logout.LogoutHandler;
import bingo.sso.client.android.token.LoginTicketIssuer;
import bingo.sso.client.android.token.ServiceTicketIssuer;
import bingo.sso.client.android.token.TokenRefresher;

public class SSOClientBuilder
{
    protected String ssoBaseEndpoint;
    protected String clientId;
    protected String clientSecret;
    /**
     * Default used unless setSsoServletPath is called before build.
     */
    protected String ssoServletPath = "/v2";

    public SSOClientBuilder setSsoBaseEndpoint(String ssoBaseEndpoint)
    {
        this.ssoBaseEndpoint = ssoBaseEndpoint;
        return this;
    }

    public SSOClientBuilder setClientId(String clientId)
    {
        this.clientId = clientId;
        return this;
    }

    public SSOClientBuilder setClientSecret(String clientSecret)
    {
        this.clientSecret = clientSecret;
        return this;
    }

    public SSOClient build()
    {
        SSOClient ssoClient = new SSOClient();
        ssoClient.setSsoBaseEndpoint(this.ssoBaseEndpoint);
        ssoClient.setSsoServletPath(this.ssoServletPath);
        ssoClient.setClientId(this.clientId);
        ssoClient.setClientSecret(this.clientSecret);
        // Settings are copied before the handlers are built, so any handler constructor that reads
        // the client already sees them. createLoginHandler is an overridable hook, so a subclass
        // can supply its own LoginHandler.
        ssoClient.setLoginHandler(createLoginHandler(ssoClient));
        ssoClient.setTokenRefresher(new TokenRefresher(ssoClient));
        ssoClient.setLogoutHandler(new LogoutHandler(ssoClient));
        ssoClient.setLoginTicketIssuer(new LoginTicketIssuer(ssoClient));
        ssoClient.setServiceTicketIssuer(new ServiceTicketIssuer(ssoClient));
        return ssoClient;
    }

    protected LoginHandler createLoginHandler(SSOClient ssoClient)
    {
        return new LoginHandler(ssoClient);
    }

    /**
     * Call before build, since build copies the value once; returns void, so it cannot be chained.
     */
    public void setSsoServletPath(String ssoServletPath)
    {
        this.ssoServletPath = ssoServletPath;
    }
}
