package bingo.sso.client.android;

/**
 * The SSO server answered mode "fail": it refused the credentials, with its error as the message.
 */
public class AuthenticationFailModeException extends AuthenticationException
{
    public AuthenticationFailModeException(String message)
    {
        super(message);
    }
}
