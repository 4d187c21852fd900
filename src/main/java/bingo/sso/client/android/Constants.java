/*
 * String keys and values shared by the Android SSO client for building and reading protocol
 * parameters. Many keys come in pairs: a bare name, and the same name with an openid. prefix; ex.
 * marks extension fields. The values for the mode parameter, error codes, and client and
 * login-view types sit beside the keys they belong to. The credentials classes put the
 * OPENID_EX_GET_ keys into their login maps with the value y.
 */
package bingo.sso.client.android;

/**
 * 常量类
 */
public class Constants
{
    /**
     * 身份
     */
    public static final String IDENTITY = "identity";

    /**
     * 服务列表
     */
    public static final String SERVICES = "services";

    /**
     * 返回URL地址
     */
    public static final String RETURN_TO = "return_to";
    /**
     * Prefixed form of RETURN_TO; the same openid. pairing repeats for service URL, signature,
     * nonce, handle, signed block, error, token and mode.
     */
    public static final String OPENID_RETURN_TO = "openid.return_to";

    /**
     * 服务URL地址
     */
    public static final String OPENID_SERVICE_URL = "openid.service_url";
    public static final String SERVICE_URL = "service_url";

    /**
     * 签名
     */
    public static final String SIGN = "sig";
    /**
     * SIGN names the signature value, while SIGNED below is a separate key for the signed block.
     */
    public static final String OPENID_SIGN = "openid.sig";

    /**
     * SSO服务端的一段随机数
     */
    public static final String RESP_NONCE = "response_nonce";
    public static final String OPENID_RESP_NONCE = "openid.response_nonce";

    /**
     * SSO服务端生成的签名密钥
     */
    public static final String SECRET_KEY = "secret_key";
    /**
     * SECRET_KEY and MAC_KEY are different strings, so sender and reader must agree on which one
     * is used.
     */
    public static final String MAC_KEY = "mac_key";
    public static final String ASSOC_HANDLE = "assoc_handle";
    /**
     * Of these key entries, only the handle has an openid. form.
     */
    public static final String OPENID_ASSOC_HANDLE = "openid.assoc_handle";

    /**
     * 使SSO服务端的签名密钥失效
     */
    public static final String INVLIDATE_HANDLE = "openid.invalidate_handle";

    /**
     * 签名块
     */
    public static final String SIGNED = "signed";
    public static final String OPENID_SIGNED = "openid.signed";

    /**
     * 签名算法
     */
    public static final String SECRET_ALG = "secret_alg";

    /**
     * 错误信息
     */
    public static final String ERROR = "error";
    public static final String ERROR_CODE = "error_code";
    public static final String ERROR_DESCRIPTION = "error_description";

    /**
     * Holds the same text, error, as ERROR and MODE_ERROR; which one is meant depends on where the
     * string is read.
     */
    public static final String OPENID_ERROR = "openid.error";

    /**
     * token
     */
    public static final String EX_TOKEN = "ex.token";

    public static final String OPENID_EX_TOKEN = "openid.ex.token";
    /**
     * token 过期时间
     */
    public static final String EX_TOKEN_EXPIRES = "ex.token_expires";
    /**
     * Each token key has an expiry companion, in both bare and prefixed form.
     */
    public static final String OPENID_EX_TOKEN_EXPIRES = "openid.ex.token_expires";
    /**
     * 无效的数据请求错误码
     */
    public static final String ERROR_INVALID_REQUEST = "bad_request";
    /**
     * These are values of an error code, not parameter names.
     */
    public static final String ERROR_ASSOC_EXPIRED = "assoc_expired";
    public static final String ERROR_SERVER_EXCEPTION = "server_error";

    /**
     * 无效的授权码/刷新令牌
     */
    public static final String INVALID_GRANT_ERROR = "invalid_grant";

    /**
     * 用户被锁定
     */
    public static final String USER_LOCKED_ERROR = "user_locked";

    /**
     * mode的取值
     */
    public static final String MODE = "mode";
    /**
     * MODE and OPENID_MODE are the keys; the MODE_ constants below are the values they take.
     */
    public static final String OPENID_MODE = "openid.mode";

    public static final String MODE_CHECKID_SETUP = "checkid_setup";
    public static final String MODE_CHECKID_IMMEDIATE = "checkid_immediate";
    public static final String MODE_LOGOUT = "logout";
    public static final String MODE_LOGOUT_RES = "logout_res";
    public static final String MODE_ERROR = "error";
    /**
     * The value id_res is spelled unlike the constant name, so compare against the constant, not
     * against the name.
     */
    public static final String MODE_CHECKID_RESP = "id_res";
    public static final String MODE_CHECK_AUTHENTICATION = "check_authentication";
    public static final String MODE_FAIL = "fail";
    public static final String MODE_OK = "ok";
    public static final String MODE_CHECKID_CANCEL = "cancel";
    public static final String MODE_TOKEN_REFRESH = "token_refresh";
    public static final String MODE_TOKEN_INVALID = "token_invalid";
    public static final String MODE_SETUP_NEED_RESP = "setup_needed";
    public static final String MODE_LOGIN_TICKET_SETUP = "login_ticket_setup";
    public static final String MODE_SERVICE_TICKET_SETUP = "service_ticket_setup";

    /**
     * Takes DIRECT_COMMUNICATE or INDIRECT_COMMUNICATE as its value.
     */
    public static final String OPENID_EX_COMMUNICATION = "openid.ex.communication";

    public static final String DIRECT_COMMUNICATE = "direct";
    public static final String INDIRECT_COMMUNICATE = "indirect";

    public static final String OPENID_EX_CLIENT_ID = "openid.ex.client_id";
    public static final String OPENID_EX_CLIENT_SECRET = "openid.ex.client_secret";
    /**
     * Takes DESKTOP_CLIENT or WEB_CLIENT as its value.
     */
    public static final String OPENID_EX_CLIENT_TYPE = "openid.ex.client_type";
    public static final String DESKTOP_CLIENT = "desktop";
    public static final String WEB_CLIENT = "web";

    /**
     * Open ID auth type
     */
    public static final String AUTH_TYPE = "ext.auth_type";
    public static final String OPENID_EX_AUTH_TYPE = "openid.ex.auth_type";

    /**
     * A prefix, not a whole key: appending an attribute name such as email gives
     * openid.ax.value.email.
     */
    public static final String OPEINID_AX_VALUE_RREFIX = "openid.ax.value.";

    public static final String LOGOUT_URL = "logout_url";
    public static final String OPENID_LOGOUT_URL = "openid.logout_url";

    /**
     * 前后OPENID的MODE
     */
    public static final String OPENID_EX_PRE_OPEINID_MODE = "openid.ex.pre_openid_mode";

    /**
     * Bare ex. key with no openid. form defined here.
     */
    public static final String EX_CIPHER_TOKEN = "ex.cipher_token";

    /**
     * 登录请求信息追加参数
     */
    public static final String EX_LOGIN_TICKET = "ex.login_ticket";

    /**
     * Extension keys; the access token and the app-specified secret each have an _expires key next
     * to them.
     */
    public static final String EX_OAUTH_ECODE = "ex.eCode";
    public static final String EX_OAUTH_REFRESH_TOKEN = "ex.oauth_refresh_token";
    public static final String EX_OAUTH_ACCESS_TOKEN = "ex.oauth_access_token";
    public static final String EX_OAUTH_ACCESS_TOKEN_EXPIRES = "ex.oauth_access_token_expires";
    public static final String EX_SERVICE_TICKET = "ex.service_ticket";
    public static final String EX_APP_SPECIFIED_SECRET = "ex.spec_secret";
    public static final String EX_APP_SPECIFIED_SECRET_EXPIRES = "ex.spec_secret_expires";


    /**
     * 登录请求参数
     */
    public static final String OPENID_EX_SERVICE_TICKET = "openid.ex.service_ticket";
    public static final String OPENID_EX_LOGIN_TICKET = "openid.ex.login_ticket";
    /**
     * The three GET_ flags are put into credential maps with value y only when the matching mark
     * method was given true.
     */
    public static final String OPENID_EX_GET_SPEC_SECRET = "openid.ex.get_spec_secret";
    public static final String OPENID_EX_GET_SERVICE_TICKET = "openid.ex.get_service_ticket";
    public static final String OPENID_EX_GET_OAUTH_ACCESS_TOKEN = "openid.ex.get_oauth_access_token";




    /**
     * Values for OPENID_EX_LOGIN_VIEW_TYPE; these use hyphens rather than underscores.
     */
    public static final String LOGIN_VIEW_TYPE_BUILT_IN = "built-in";
    public static final String LOGIN_VIEW_TYPE_CUSTOM_BUILT = "custom-built";
    public static final String OPENID_EX_LOGIN_VIEW_TYPE = "openid.ex.login_view_type";
    public static final String OPENID_EX_LOGIN_URL = "openid.ex.login_url";

}
