package bingo.sso.client.android;

/**
 * A failed token call (refresh, login or service ticket).
 */
public class TokenException extends AuthenticationException
{
    public TokenException(String message)
    {
        super(message);
    }

    public TokenException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
