package bingo.sso.client.android;

/**
 * A failed SSO call; the message is what the server or the client gave as the reason.
 */
public class AuthenticationException extends Exception
{
    public AuthenticationException(String message)
    {
        super(message);
    }

    public AuthenticationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Returns the exception itself or its cause when either is one already; wraps anything else.
     */
    public static AuthenticationException causeByException(Exception exception)
    {
        if (exception instanceof AuthenticationException)
            return (AuthenticationException) exception;
        else if (exception.getCause() instanceof AuthenticationException)
            return (AuthenticationException) exception.getCause();
        else
            return new AuthenticationException(exception.getMessage(), exception);
    }
}
