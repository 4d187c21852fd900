/*
 * Base for login credentials: each subclass turns itself into a string map, and an optional login
 * mode can be set by chaining.
 */
package bingo.sso.client.android;

import java.util.Map;

public abstract class Credentials
{
    protected LoginMode loginMode;

    public static enum LoginMode
    {
        auto, // 默认能登陆则登录
        manual // 手工确认登陆
    }

    public Credentials markLoginMode(LoginMode loginMode)
    {
        this.loginMode = loginMode;
        return this;
    }

    /**
     * 把凭据信息转换成Map，方便序列化，传递到远端
     */
    public abstract Map<String, String> credentialsToMap();
}
