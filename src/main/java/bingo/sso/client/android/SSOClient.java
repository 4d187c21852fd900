/*
 * Front object of the Android SSO client. Login, token refresh, logout and ticket issuing are each
 * forwarded to a handler or issuer set on it, while the endpoint methods build URLs from
 * ssoBaseEndpoint. Settings and handlers are set through chained setters; SSOClientBuilder does
 * this and passes this client into each handler. Calling an operation before its handler is set
 * throws NullPointerException. Tokens are passed in and returned by the caller rather than kept
 * here.
 */
package bingo.sso.client.android;

import bingo.sso.client.android.login.LoginHandler;
import bingo.sso.client.android.logout.LogoutHandler;
import bingo.sso.client.android.token.LoginTicketIssuer;
import bingo.sso.client.android.token.ServiceTicketIssuer;
import bingo.sso.client.android.token.TokenRefresher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * SSO客户端
 *
 */
public class SSOClient
{
    private String ssoBaseEndpoint;
    private String clientId;
    private String clientSecret;
    private String ssoServletPath;
    private String ssoProviderPath;

    private LoginHandler loginHandler;
    private TokenRefresher tokenRefresher;
    private LogoutHandler logoutHandler;

    private LoginTicketIssuer loginTicketIssuer;
    private ServiceTicketIssuer serviceTicketIssuer;

    public Authentication login(Credentials credentials) throws AuthenticationException
    {
        return this.loginHandler.login(credentials);
    }

    public Token refreshTokenExpires(Token token) throws TokenException
    {
        return this.tokenRefresher.refreshTokenExpires(token);
    }

    public void logout(Token token) throws LogoutException
    {
        this.logoutHandler.logout(token);
    }

    public String getAuthorizationCodeAuthEndpoint(String authorizationCode)
    {
        try
        {
            // Example: with base B and code a/b, the result is B/authcode/auth?code=a%2Fb. A null
            // code throws from URLEncoder.encode; UTF-8 is always supported, so the catch is only
            // there to satisfy the checked exception.
            return this.ssoBaseEndpoint + "/authcode/auth?code=" + URLEncoder.encode(authorizationCode, "UTF-8");
        }
        catch (UnsupportedEncodingException exception)
        {
            throw new RuntimeException(exception);
        }
    }

    public String getAppSpecifiedSecretIssueEndpoint()
    {
        return this.ssoBaseEndpoint + "/appspecifiedsecret";
    }

    public String issueLoginTicket(Token token) throws TokenException
    {
        // A null token throws NullPointerException here before the issuer is reached.
        return issueLoginTicket(token.getId());
    }

    public String issueLoginTicket(String tokenId) throws TokenException
    {
        return this.loginTicketIssuer.issueLoginTicket(tokenId);
    }

    public String getLoginTicketLoginEndpoint(String loginTicket, String returnUrl)
    {
        try
        {
            // Both values are URL-encoded. Example: ticket t1 and return URL /home give base plus
            // /signon/login?login_ticket=t1&returnUrl=%2Fhome.
            return this.ssoBaseEndpoint + "/signon/login?login_ticket="
                    + URLEncoder.encode(loginTicket, "UTF-8") + "&returnUrl="
                    + URLEncoder.encode(returnUrl, "UTF-8");
        }
        catch (UnsupportedEncodingException exception)
        {
            throw new RuntimeException(exception);
        }
    }

    public String issueServiceTicket(Token token) throws TokenException
    {
        // Unlike issueLoginTicket, this passes the whole Token to the issuer, not just its id.
        return this.serviceTicketIssuer.issueServiceTicket(token);
    }

    public String getClientId()
    {
        return clientId;
    }

    public SSOClient setClientId(String clientId)
    {
        this.clientId = clientId;
        return this;
    }

    public String getClientSecret()
    {
        return clientSecret;
    }

    public SSOClient setClientSecret(String clientSecret)
    {
        this.clientSecret = clientSecret;
        return this;
    }

    public String getSsoBaseEndpoint()
    {
        return ssoBaseEndpoint;
    }

    public SSOClient setSsoBaseEndpoint(String ssoBaseEndpoint)
    {
        this.ssoBaseEndpoint = ssoBaseEndpoint;
        return this;
    }

    public SSOClient setLoginHandler(LoginHandler loginHandler)
    {
        this.loginHandler = loginHandler;
        return this;
    }

    public SSOClient setTokenRefresher(TokenRefresher tokenManager)
    {
        this.tokenRefresher = tokenManager;
        return this;
    }


    public SSOClient setLogoutHandler(LogoutHandler logoutHandler)
    {
        this.logoutHandler = logoutHandler;
        return this;
    }

    public SSOClient setLoginTicketIssuer(LoginTicketIssuer loginTicketIssuer)
    {
        this.loginTicketIssuer = loginTicketIssuer;
        return this;
    }

    public SSOClient setServiceTicketIssuer(ServiceTicketIssuer serviceTicketIssuer)
    {
        this.serviceTicketIssuer = serviceTicketIssuer;
        return this;
    }

    public String getSsoServletPath()
    {
        return ssoServletPath;
    }

    /**
     * Returns void, unlike the other setters, so it cannot be chained; it also leaves an already
     * cached ssoProviderPath unchanged.
     */
    public void setSsoServletPath(String ssoServletPath)
    {
        this.ssoServletPath = ssoServletPath;
    }

    /**
     * Joins base endpoint and servlet path on the first call and caches the result, so later
     * changes to either setting are not seen. Example: base B with the builder's default /v2 gives
     * B/v2. Called before setup, any null parts are concatenated as the text null, and that result
     * is cached.
     */
    public String getSsoProviderPath()
    {
        if (this.ssoProviderPath == null)
            this.ssoProviderPath = this.ssoBaseEndpoint + this.ssoServletPath;

        return this.ssoProviderPath;
    }
}
