package bingo.sso.client.android;

/**
 * A service ticket issued with a login.
 */
public class ServiceTicket
{
    protected String id;

    public ServiceTicket(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }
}
