package bingo.sso.client.android;

/**
 * An app specified secret issued with a login, and its expiry.
 */
public class AppSpecifiedSecret
{
    protected String id;
    protected long expires;

    public AppSpecifiedSecret(String id, long expires)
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
