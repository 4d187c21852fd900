package bingo.sso.client.android;

/**
 * The signed-in identity (the login name the SSO server answered with).
 */
public class Principal
{
    protected String name;

    public Principal(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
