/*
 * Logout failure that carries a short code alongside the message; toString returns only the code.
 */
package bingo.sso.client.android;

/**
 * 登出异常类,包含SSO SERVER返回信息
 *
 */
public class LogoutException extends Exception
{
    private static final long serialVersionUID = 6527241816388234901L;

    /**
     * A single instance created at class load and reused, so its stack trace points to class
     * loading rather than to where it is thrown.
     */
    public static LogoutException EMPTY_RESPONSE = new LogoutException("logout.empty_response", "服务器返回空！");
    protected String code;

    /**
     * Returns the exception itself if it is a LogoutException, otherwise its direct cause if that
     * is one. Anything else is wrapped with code unknow and a null message. Only one level of
     * cause is checked.
     */
    public static LogoutException causeByException(Exception exception)
    {
        if (exception instanceof LogoutException)
            return (LogoutException) exception;

        else if (exception.getCause() instanceof LogoutException)
            return (LogoutException) exception.getCause();
        else
            return new LogoutException("unknow", null, exception);
    }

    public LogoutException(String code, String message)
    {
        super(message);
        this.code = code;
    }

    public LogoutException(String code, String message, Throwable cause)
    {
        super(message, cause);
        this.code = code;
    }

    public final String getCode()
    {
        return code;
    }

    /**
     * 获取异常码
     */
    @Override
    public final String toString()
    {
        return getCode();
    }
}
