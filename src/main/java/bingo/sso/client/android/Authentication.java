/*
 * Plain holder for what a login returns: the principal, three tokens, a service ticket, an
 * app-specified secret, and string fields for mode, OAuth code, eCode and cipher token. It has no
 * logic and no checks. Every field starts null and is filled through its setter or by code in the
 * same package or a subclass, so a caller must expect null for anything a given login did not
 * return.
 */
package bingo.sso.client.android;

public class Authentication
{
    protected Principal principal;
    protected Token token;
    protected ServiceTicket serviceTicket;
    /**
     * Kept apart from token; no setter links the access, refresh and plain tokens, so each one
     * must be set on its own.
     */
    protected Token accessToken;
    protected Token refreshToken;
    /**
     * Free-form string; nothing here checks it against the MODE_ values in Constants.
     */
    protected String mode;
    protected String oauthAuthCode;
    protected AppSpecifiedSecret appSpecifiedSecret;
    protected String eCode;
    protected String cipherToken;

    public Principal getPrincipal()
    {
        return principal;
    }

    public void setPrincipal(Principal principal)
    {
        this.principal = principal;
    }

    public Token getToken()
    {
        return token;
    }

    public void setToken(Token token)
    {
        this.token = token;
    }

    public Token getAccessToken()
    {
        return accessToken;
    }

    public void setAccessToken(Token accessToken)
    {
        this.accessToken = accessToken;
    }

    public Token getRefreshToken()
    {
        return refreshToken;
    }

    public void setRefreshToken(Token refreshToken)
    {
        this.refreshToken = refreshToken;
    }

    public String getOauthAuthCode()
    {
        return oauthAuthCode;
    }

    public void setOauthAuthCode(String oauthAuthCode)
    {
        this.oauthAuthCode = oauthAuthCode;
    }

    public AppSpecifiedSecret getAppSpecifiedSecret()
    {
        return appSpecifiedSecret;
    }

    public void setAppSpecifiedSecret(AppSpecifiedSecret appSpecifiedSecret)
    {
        this.appSpecifiedSecret = appSpecifiedSecret;
    }

    public ServiceTicket getServiceTicket()
    {
        return serviceTicket;
    }

    public void setServiceTicket(ServiceTicket serviceTicket)
    {
        this.serviceTicket = serviceTicket;
    }

    public String getMode()
    {
        return mode;
    }

    public void setMode(String mode)
    {
        this.mode = mode;
    }

    public String geteCode()
    {
        return eCode;
    }

    public void seteCode(String eCode)
    {
        this.eCode = eCode;
    }

    public String getCipherToken()
    {
        return cipherToken;
    }

    public void setCipherToken(String cipherToken)
    {
        this.cipherToken = cipherToken;
    }
}
