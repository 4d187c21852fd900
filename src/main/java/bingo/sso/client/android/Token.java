package bingo.sso.client.android;

/**
 * A token the SSO server issued: its id and its expiry as the server sent it.
 */
public class Token
{
    protected String id;
    protected long expires;

    public Token(String id, long expires)
    {
        this.id = id;
        this.expires = expires;
    }

    public String getId()
    {
        return id;
    }

    public long getExpires()
    {
        return expires;
    }
}
