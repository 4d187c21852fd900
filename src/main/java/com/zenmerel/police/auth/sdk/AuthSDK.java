/*
 * Launches a separate client app's screens for user verification, token retrieval, user-info
 * lookup and bind/unbind settings, then turns that app's reply into listener callbacks. The host
 * calls init first to store sysCode and the Context in static fields, sets a listener through one
 * of the public start or get methods, and forwards its own onActivityResult to the singleton. Each
 * launch goes through moveToClass, which checks setup, adds common extras, records the flow in
 * launchedType and starts the screen with REQUEST_CODE. onActivityResult then sends the reply to
 * the user, token or bind listener, based on the extras the client returned.
 */
package com.zenmerel.police.auth.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描    述: 身份验证SDK主类
 * 基本使用
 *      Step 1: AuthSDK.init(sysCode, mContext, AuthConfig);  sysCode 必填，AuthConfig 可选
 *      Step 2: AuthSDK.getDefault().startAuth(activity, IAuthListener);
 *      Step 3: activity中重写onActivityResult方法
 *      public void onActivityResult(int requestCode, int resultCode, Intent data) {
 *          super.onActivityResult(requestCode, resultCode, data);
 *          AuthSDK.getDefault().onActivityResult(requestCode, resultCode, data);
 *      }
 */

public class AuthSDK {

    /**
     * Verification mode sent as the AUTH_METHOD_TYPE extra by startAuth(Activity). It is static,
     * so every instance shares it, and both the constructor and init(sysCode, context, config)
     * overwrite it.
     */
    static int config_type;

    /**
     * Verification type codes sent as the AUTH_TYPE extra. It holds the same list object as the
     * config it was copied from, so later changes to that config's list show up here. The send
     * path casts it to ArrayList.
     */
    static List<Integer> mSendTypes = new ArrayList<>();

    /**
     * Theme color passed to the client screens; 0 means none, and then moveToClass leaves out the
     * AUTH_THEME_COLOR extra.
     */
    static int themeColor;

    private final static String TAG = AuthSDK.class.getCanonicalName();

    /**
     * Declared volatile so the unlocked null check in getDefault sees a fully built instance that
     * another thread has published.
     */
    static volatile AuthSDK defaultInstance = null;
    // 验证方式配置
    private static final AuthConfig AUTH_CONFIG = new AuthConfig();

    /**
     * Set by init and cleared by onTerminate; moveToClass throws while it is null, so no screen
     * can start before init or after onTerminate.
     */
    private static Context mContext = null;

    /**
     * Platform code sent with every launch; when it is null, moveToClass reports INVALID_PARAM to
     * the flow's listener and starts nothing.
     */
    private static String sysCode = null;

    /**
     * Request code of every client screen; onActivityResult ignores results with any other request
     * code.
     */
    public static final int REQUEST_CODE = 10208;

    public static final String SDK_VERSION = "v1.1";

    public static final int SDK_INT = 2;

    /**
     * Result code that marks a real reply from the client; any other code for REQUEST_CODE takes
     * the INVALID_PARAM path in onActivityResult.
     */
    public static final int RESULT_CODE = 30043;

    /**
     * Package of the client app. moveToClass checks that it is available, and each launch names
     * one of its activities by explicit ComponentName.
     */
    private static final String AUTH_CLIENT_PKG = "com.zenmerel.police.auth";
    public static final String AUTH_TOKEN = "token";

    public static final String AUTH_DATA = "data";

    public static final String AUTH_USER = "user";

    public static final String ALPHA = "alpha";

    public static final String AUTH_RESULT_TYPE = "resultType";

    public static final String AUTH_RESULT = "result";

    public static final String AUTH_THEME_COLOR = "auth_theme_color";

    public static final String AUTH_CANCEL = "cancel";

    public static final String AUTH_SUCCESS = "success";

    public static final String AUTH_SYS_CODE = "sysCode";

    public static final String AUTH_APPID = "appId";

    public static final String AUTH_SDK_VERSION = "authSdkVersion";

    public static final String AUTH_SDK_CODE = "authSdkCode";

    /**
     * When a reply carries this extra, its string goes unchanged to the bind listener, and no
     * other reply extra is examined.
     */
    public static final String AUTH_SDK_RESULT_DATA = "auth_sdk_result_data";

    public static final String RESULT_ERROR_CODE = "resultErrorCode";

    public static final String RESULT_ERROR_MSG = "resultErrorMsg";

    public static final String NOT_SUPPORT = "notSupport";


    public static final String AUTH_TYPE = "AuthType";

    // 验证方式类型
    public static final String AUTH_METHOD_TYPE = "AuthMethodType";

    public static final String BINDING = "binding";

    /**
     * Each listener field keeps whatever the last public call passed in, which may be null; with a
     * null listener, results for that flow are dropped or only logged.
     */
    private IAuthListener iAuthListener;

    private ITokenListener iTokenListener;

    private IAuthBindListener iAuthBindListener;

    // The flow whose client screen was started last; its listener gets a canceled result.
    private ListenerType launchedType;

    /**
     * Flow kinds used by moveToClass to pick the listener for setup errors, and stored in
     * launchedType to route non-RESULT_CODE replies; only the int code is compared.
     */
    public enum ListenerType {

        AUTH_USER(0, "验证用户信息"),
        AUTH_TOKEN(1, "获取Token"),
        AUTH_BIND(2, "绑定解绑");
        private int code;
        private String name;

        ListenerType(int code, String name) {
            this.code = code;
            this.name = name;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * 获取默认实例
     *
     * @return singleton instance
     */
    public static AuthSDK getDefault() {
        // Double-checked locking: the first check skips the lock once the instance exists, and the
        // second check inside the lock stops two threads from each building one.
        if (defaultInstance == null) {
            synchronized (AuthSDK.class) {
                if (AuthSDK.defaultInstance == null) {
                    defaultInstance = new AuthSDK();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Every instance built this way copies AUTH_CONFIG into the shared static settings. So if
     * init(sysCode, context, config) ran before the first getDefault call, that call replaces the
     * values init copied from config.
     */
    public AuthSDK() {
        this(AUTH_CONFIG);
    }


    /**
     * Writes the static fields, not instance fields, so the most recently built instance decides
     * the settings for all of them.
     */
    AuthSDK(AuthConfig config) {
        config_type = config.config_type;
        mSendTypes = config.mSendTypes;
        themeColor = config.themeColor;
    }

    /**
     * 首先调用此接口，设置系统 Code 为唯一标识
     *
     * @param mContext SDK即时化应用上下文
     * @param sysCode  平台 Code
     */
    public static void init(String sysCode, Context mContext) {
        // The builder call runs before sysCode and context are stored; only the Context and
        // sysCode are required by the later launch checks.
        AuthConfig.builder().installDefaultAuthSdk();
        AuthSDK.sysCode = sysCode;
        AuthSDK.mContext = mContext;

    }

    /**
     * Calls the two-argument init first, then copies config's mode, send list (by reference) and
     * theme color over the statics.
     */
    public static void init(String sysCode, Context mContext, AuthConfig config) {
        AuthSDK.init(sysCode, mContext);
        config_type = config.config_type;
        mSendTypes = config.mSendTypes;
        themeColor = config.themeColor;
    }

    /**
     * 注册 AuthListener
     *
     * @param iAuthListener IAuthListener
     */
    public void setAuthListener(IAuthListener iAuthListener) {
        this.iAuthListener = iAuthListener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e(TAG, "requestCode = " + requestCode + " resultCode = " + resultCode);
        // Only results carrying REQUEST_CODE are handled here, so the host's other activity
        // results pass through untouched. Inside, only RESULT_CODE is a real reply; any other
        // result code, including a plain back press that returns RESULT_CANCELED, reaches the
        // listener of the flow started last as INVALID_PARAM.
        if (requestCode == AuthSDK.REQUEST_CODE) {
            if (resultCode == AuthSDK.RESULT_CODE) {
                if (data != null) {
                    LogUtils.e("data = " + data.toString());
                    // Bind and unbind replies are recognised only by this extra; the bind listener
                    // receives the raw string and parses it itself.
                    if (data.hasExtra(AuthSDK.AUTH_SDK_RESULT_DATA)) {
                        if (iAuthBindListener != null) {
                            iAuthBindListener.onResult(data.getStringExtra(AuthSDK.AUTH_SDK_RESULT_DATA));
                        }
                    } else if (data.hasExtra(AuthSDK.AUTH_RESULT_TYPE)) {
                        // getStringExtra is only reached when AUTH_RESULT_TYPE is present. A
                        // result type that matches none of token, user, cancel or notSupport
                        // reaches no listener.
                        if (data.getStringExtra(AuthSDK.AUTH_RESULT_TYPE).equals(AuthSDK.AUTH_TOKEN)) {
                            if (iTokenListener == null) {
                                LogUtils.e(TAG, "The interface iTokenListener must be implemented before use.!");
                            } else {
                                // The success flag defaults to false here, so a token reply
                                // without it is handled as an error. A success with an empty or
                                // null token is reported as FAILED_TO_GET_TOKEN instead of
                                // onSuccess.
                                if (data.getBooleanExtra(AuthSDK.AUTH_SUCCESS, false)) {
                                    String token = data.getStringExtra(AuthSDK.AUTH_RESULT);
                                    if (!AuthUtils.isEmpty(token)) {
                                        iTokenListener.onSuccess(200, token);
                                    } else {
                                        iTokenListener.onError(AuthErrorCode.FAILED_TO_GET_TOKEN.getCode(),
                                                AuthErrorCode.FAILED_TO_GET_TOKEN.getMsg());
                                    }
                                } else {
                                    // 12 is the starting value when the reply has no error code,
                                    // and it is overwritten only when RESULT_ERROR_CODE is
                                    // present.
                                    int resultErrorCode = 12;
                                    String resultErrorMsg = null;
                                    if (data.hasExtra(AuthSDK.RESULT_ERROR_CODE)) {
                                        resultErrorCode = data.getIntExtra(AuthSDK.RESULT_ERROR_CODE, 0);
                                    }
                                    if (data.hasExtra(AuthSDK.RESULT_ERROR_MSG)) {
                                        resultErrorMsg = data.getStringExtra(AuthSDK.RESULT_ERROR_MSG);
                                    }
                                    // Example: no code and no message gives 12 and null, which
                                    // yields the FAILED_TO_GET_TOKEN code and message; code 5 with
                                    // no message gives onError(5, FAILED_TO_GET_TOKEN message);
                                    // code -1 with message "m" gives onError(TIMEOUT code, "m");
                                    // code 7 with "m" gives onError(7, "m").
                                    if (AuthUtils.isEmpty(resultErrorMsg) && (resultErrorCode == 12)) {
                                        iTokenListener.onError(AuthErrorCode.FAILED_TO_GET_TOKEN.getCode(),
                                                AuthErrorCode.FAILED_TO_GET_TOKEN.getMsg());
                                    } else if (AuthUtils.isEmpty(resultErrorMsg)) {
                                        iTokenListener.onError(resultErrorCode,
                                                AuthErrorCode.FAILED_TO_GET_TOKEN.getMsg());
                                    } else {
                                        if (resultErrorCode == -1) {
                                            iTokenListener.onError(AuthErrorCode.TIMEOUT.getCode(),
                                                    resultErrorMsg);
                                        } else {
                                            iTokenListener.onError(resultErrorCode,
                                                    resultErrorMsg);
                                        }
                                    }
                                }
                            }
                        } else if (data.getStringExtra(AuthSDK.AUTH_RESULT_TYPE).equals(AuthSDK.AUTH_USER)) {
                            if (iAuthListener != null) {
                                // Unlike the token branch, the flag defaults to true, so a user
                                // reply without AUTH_SUCCESS is parsed as a success.
                                boolean isSuccess = data.getBooleanExtra(AuthSDK.AUTH_SUCCESS, true);
                                if (isSuccess) {
                                    String json = data.getStringExtra(AuthSDK.AUTH_RESULT);
                                    try {
                                        // AUTH_RESULT is parsed as JSON into AuthUser; a null
                                        // result from the parser is reported as
                                        // USER_DOES_NOT_EXIST.
                                        AuthUser user = JsonParser.jsonToObj(new JSONObject(json), AuthUser.class);
                                        if (user == null) {
                                            iAuthListener.onAuthError(AuthErrorCode.USER_DOES_NOT_EXIST.getCode(),
                                                    AuthErrorCode.USER_DOES_NOT_EXIST.getMsg());
                                        } else {
                                            // Any exception thrown from the host's onSuccess is
                                            // caught and turned into a USER_DOES_NOT_EXIST error
                                            // on the same listener, so the listener may receive
                                            // both callbacks.
                                            try {
                                                iAuthListener.onSuccess(user.getToken(), user, null);
                                            } catch (Exception e) {
                                                iAuthListener.onAuthError(AuthErrorCode.USER_DOES_NOT_EXIST.getCode(),
                                                        AuthErrorCode.USER_DOES_NOT_EXIST.getMsg());
                                                e.printStackTrace();
                                            }

                                        }
                                    } catch (InstantiationException | ClassNotFoundException | IllegalAccessException | JSONException e) {
                                        // Parse and reflection failures become DATA_PARSING_ERROR,
                                        // carrying the exception message when it has one and the
                                        // standard message otherwise.
                                        iAuthListener.onAuthError(AuthErrorCode.DATA_PARSING_ERROR.getCode(),
                                                AuthUtils.isEmpty(e.getMessage()) ?
                                                        AuthErrorCode.DATA_PARSING_ERROR.getMsg() : e.getMessage());
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Unlike the token path, a missing error code reads as 0. Only
                                    // a non-empty message is passed on, turned into TIMEOUT when
                                    // the code is -1; with no message, AUTHENTICATION_FAILED is
                                    // used whatever the code.
                                    String resultErrorMsg = data.getStringExtra(AuthSDK.RESULT_ERROR_MSG);
                                    int resultErrorCode = data.getIntExtra(AuthSDK.RESULT_ERROR_CODE, 0);
                                    if (iAuthListener != null) {
                                        if (!AuthUtils.isEmpty(resultErrorMsg)) {
                                            if (resultErrorCode == -1) {
                                                iAuthListener.onAuthError(AuthErrorCode.TIMEOUT.getCode(),
                                                        resultErrorMsg);
                                            } else {
                                                iAuthListener.onAuthError(resultErrorCode, resultErrorMsg);
                                            }
                                        } else {
                                            iAuthListener.onAuthError(AuthErrorCode.AUTHENTICATION_FAILED.getCode(),
                                                    AuthErrorCode.AUTHENTICATION_FAILED.getMsg());
                                        }
                                    }
                                }
                            } else {
                                LogUtils.e(TAG, "The interface IAuthListener must be implemented before use.");
                            }
                        } else if (data.getStringExtra(AuthSDK.AUTH_RESULT_TYPE).equals(AuthSDK.AUTH_CANCEL)) {
                            // A cancel reply always goes to the auth listener, even when the token
                            // or bind flow was launched.
                            if (iAuthListener != null) {
                                iAuthListener.onAuthError(AuthErrorCode.INITIATIVE_TO_ABOLISH.getCode(),
                                        AuthErrorCode.INITIATIVE_TO_ABOLISH.getMsg());
                            }
                        } else if (data.getStringExtra(AuthSDK.AUTH_RESULT_TYPE).equals(NOT_SUPPORT)) {
                            // The client's authTypeCode picks a prefix for the message; an
                            // unmatched code, or DEFAULT, leaves the prefix empty.
                            int authTypeCode = data.getIntExtra("authTypeCode", AuthType.DEFAULT.getTypeCode());
                            int errorCode = AuthErrorCode.NOT_SUPPORTED.getCode();
                            String errorMsg = "";
                            if (iAuthListener != null) {
                                if (authTypeCode == AuthType.DEFAULT.getTypeCode()) {
                                    errorMsg = "";
                                } else if (authTypeCode == AuthType.DIGITAL_CERTIFICATE.getTypeCode()) {
                                    errorMsg = AuthType.DIGITAL_CERTIFICATE.getType();
                                } else if (authTypeCode == AuthType.FACE.getTypeCode()) {
                                    errorMsg = AuthType.FACE.getType();
                                } else if (authTypeCode == AuthType.VOICE.getTypeCode()) {
                                    errorMsg = AuthType.VOICE.getType();
                                }
                                // Example: authTypeCode equal to FACE's code produces
                                // NOT_SUPPORTED's code with the message FACE.getType() followed by
                                // NOT_SUPPORTED's message.
                                iAuthListener.onAuthError(errorCode, errorMsg + AuthErrorCode.NOT_SUPPORTED.getMsg());
                            }
                        }
                    }
                } else {
                    // A RESULT_CODE reply without an Intent is reported to the auth listener,
                    // whichever flow was launched.
                    if (iAuthListener != null) {
                        iAuthListener.onAuthError(AuthErrorCode.INVALID_PARAM.getCode(),
                                AuthErrorCode.INVALID_PARAM.getMsg());
                    }
                }
            } else if (launchedType == ListenerType.AUTH_TOKEN) {
                // launchedType is set only just before a screen starts, so it names the last flow
                // actually launched, not the last one requested.
                if (iTokenListener != null) {
                    iTokenListener.onError(AuthErrorCode.INVALID_PARAM.getCode(), AuthErrorCode.INVALID_PARAM.getMsg());
                }
            } else if (launchedType == ListenerType.AUTH_BIND) {
                // Bind listeners take JSON strings, so this failure is built with the same code,
                // content, data and success fields the other bind error messages use.
                if (iAuthBindListener != null) {
                    iAuthBindListener.onResult("{\"code\":1,\"content\":\"非法参数\",\"data\":\"\",\"success\":false}");
                }
            } else {
                if (iAuthListener != null) {
                    iAuthListener.onAuthError(AuthErrorCode.INVALID_PARAM.getCode(), AuthErrorCode.INVALID_PARAM
                            .getMsg());
                }
            }
        }
    }

    private void moveToClass(Activity activity, Intent intent, ListenerType type) {
        // Before throwing, the matching listener gets NOT_INIT (or a JSON with code 1000 for
        // bind), so a host that catches the exception has still been told.
        if (mContext == null) {
            if (type.code == ListenerType.AUTH_USER.code) {
                if (iAuthListener != null) {
                    iAuthListener.onAuthError(AuthErrorCode.NOT_INIT.getCode(), AuthErrorCode.NOT_INIT.getMsg());
                }
            } else if (type.code == ListenerType.AUTH_TOKEN.code) {
                if (iTokenListener != null) {
                    iTokenListener.onError(AuthErrorCode.NOT_INIT.getCode(), AuthErrorCode.NOT_INIT.getMsg());
                }
            } else if (type.code == ListenerType.AUTH_BIND.code) {
                if (iAuthBindListener != null) {
                    iAuthBindListener.onResult("{\"code\":1000,\"content\":\"SDK未初始化\",\"data\":\"\",\"success\":false}");
                }
            }
            LogUtils.e(TAG, "mContext is null.");
            // This exception leaves startActivityForResult uncalled and launchedType unchanged.
            throw new NullPointerException("u should init AuthSDK first");
        }
        // Checks run in a fixed order: context, client installed, sysCode. A missing client gives
        // NOT_INSTALL (JSON code 1001 for bind), and sysCode is only checked once the client is
        // present.
        if (AuthUtils.isAvailable(mContext, AUTH_CLIENT_PKG)) {
            if (sysCode == null) {
                if (type.code == ListenerType.AUTH_USER.code) {
                    if (iAuthListener != null) {
                        iAuthListener.onAuthError(AuthErrorCode.INVALID_PARAM.getCode(), String.format("%s(sysCode is null)",
                                AuthErrorCode.INVALID_PARAM.getMsg()));
                    }
                } else if (type.code == ListenerType.AUTH_TOKEN.code) {
                    if (iTokenListener != null) {
                        iTokenListener.onError(AuthErrorCode.INVALID_PARAM.getCode(), String.format("%s(sysCode is null)",
                                AuthErrorCode.INVALID_PARAM.getMsg()));
                    }
                } else if (type.code == ListenerType.AUTH_BIND.code) {
                    if (iAuthBindListener != null) {
                        iAuthBindListener.onResult("{\"code\":1,\"content\":\"非法参数(sysCode is null)\",\"data\":\"\",\"success\":false}");
                    }
                }
                return;
            }
            // Every launch carries the platform code, the host's package name and the SDK version
            // name and number, on top of the extras each public method already set.
            intent.putExtra(AuthSDK.AUTH_SYS_CODE, sysCode);
            intent.putExtra(AuthSDK.AUTH_APPID, AuthUtils.getPackageName(mContext));
            intent.putExtra(AuthSDK.AUTH_SDK_VERSION, SDK_VERSION);
            intent.putExtra(AuthSDK.AUTH_SDK_CODE, SDK_INT);
            if (themeColor != 0) {
                intent.putExtra(AuthSDK.AUTH_THEME_COLOR, themeColor);
            }
            // Recorded only after every check has passed, so a flow that failed its checks does
            // not change where later non-RESULT_CODE replies are routed.
            launchedType = type;
            activity.startActivityForResult(intent, AuthSDK.REQUEST_CODE);
        } else {
            if (type.code == ListenerType.AUTH_USER.code) {
                if (iAuthListener != null) {
                    iAuthListener.onAuthError(AuthErrorCode.NOT_INSTALL.getCode(), AuthErrorCode.NOT_INSTALL.getMsg());
                }
            } else if (type.code == ListenerType.AUTH_TOKEN.code) {
                if (iTokenListener != null) {
                    iTokenListener.onError(AuthErrorCode.NOT_INSTALL.getCode(), AuthErrorCode.NOT_INSTALL.getMsg());
                }
            } else if (type.code == ListenerType.AUTH_BIND.code) {
                if (iAuthBindListener != null) {
                    iAuthBindListener.onResult("{\"code\":1001,\"content\":\"客户端未安装\",\"data\":\"\",\"success\":false}");
                }
            }
        }
    }

    /**
     * 验证用户信息,使用默认验证方式
     *
     * @param activity Top Activity
     */
    private void startAuth(Activity activity) {
        Intent intent = new Intent();
        // Rejects a default config whose type list mixes DEFAULT with other types. This reads
        // AUTH_CONFIG's list, while the extras below use the static fields that init may have
        // replaced.
        if (AUTH_CONFIG != null) {
            if (AUTH_CONFIG.mAuthTypes.contains(AuthType.DEFAULT)) {
                if (AUTH_CONFIG.mAuthTypes.size() > 1) {
                    if (iAuthListener != null) {
                        iAuthListener.onAuthError(AuthErrorCode.INVALID_PARAM.getCode(), String.format("%s(验证方式中包含默认验证方式)",
                                AuthErrorCode.INVALID_PARAM.getMsg()));
                    }
                    return;
                }
            }
        }
        // Ordered mode needs at least two types; exactly one is refused with LACK_REQUIRED before
        // any Intent is sent.
        if (AuthSDK.config_type == AuthConfig.AuthMethodType.AUTH_METHOD_ORDER.type
                && AuthSDK.mSendTypes.size() == 1) {
            if (iAuthListener != null) {
                iAuthListener.onAuthError(AuthErrorCode.LACK_REQUIRED.getCode(), String.format("%s(强制顺序验证至少两种验证方式)",
                        AuthErrorCode.LACK_REQUIRED.getMsg()));
            }
            return;
        }
        intent.putExtra(AuthSDK.AUTH_DATA, "startAuth1");
        intent.putExtra(AuthSDK.AUTH_METHOD_TYPE, config_type);
        // The cast requires the list to be an ArrayList at runtime; any other List implementation
        // would throw ClassCastException here.
        intent.putIntegerArrayListExtra(AuthSDK.AUTH_TYPE, (ArrayList<Integer>) mSendTypes);
        ComponentName comp = new ComponentName(AUTH_CLIENT_PKG, "com.zenmerel.police.auth.activity" +
                ".AuthenticateActivity");
        intent.setComponent(comp);
        intent.setAction("com.auth.main");
        moveToClass(activity, intent, ListenerType.AUTH_USER);
    }

    /**
     * 验证用户信息，验证方式以 initialize 阶段配置为准，或者默认验证方式
     *
     * @param activity          Top Activity
     * @param iAuthListener IAuthListener
     */
    public void startAuth(Activity activity, IAuthListener iAuthListener) {
        this.iAuthListener = iAuthListener;
        startAuth(activity);
    }


    /**
     * 验证用户信息,使用指定的验证配置
     *
     * @param activity Top Activity
     * @param config   验证配置
     */
    private void startAuth(Activity activity, AuthConfig config) {
        // Only reachable through the public three-argument startAuth, which sets the listener
        // first, so these errors reach the listener passed in that same call.
        if (config == null) {
            if (iAuthListener != null) {
                iAuthListener.onAuthError(AuthErrorCode.INVALID_PARAM.getCode(),
                        String.format("%s(配置参数不能为空)", AuthErrorCode.INVALID_PARAM.getMsg()));
            }
            return;
        }
        // Validation uses config's mAuthTypes, while the Intent later carries config's mSendTypes.
        if (config.config_type == AuthConfig.AuthMethodType.AUTH_METHOD_ORDER.type && config.mAuthTypes.size() == 1) {
            if (iAuthListener != null) {
                iAuthListener.onAuthError(AuthErrorCode.LACK_REQUIRED.getCode(), String.format("%s(强制顺序验证至少两种验证方式)",
                        AuthErrorCode.LACK_REQUIRED.getMsg()));
            }
            return;
        }
        LogUtils.e(TAG, config.config_type + " --> " + config.mAuthTypes.size());
        // DEFAULT in the type list is accepted only when config_type is 1; any other mode is
        // rejected with INVALID_PARAM.
        if (config.mAuthTypes.contains(AuthType.DEFAULT)) {
            if (config.config_type != 1) {
                if (iAuthListener != null) {
                    iAuthListener.onAuthError(AuthErrorCode.INVALID_PARAM.getCode(), String.format("%s(验证方式中包含默认验证方式)",
                            AuthErrorCode.INVALID_PARAM.getMsg()));
                }
                return;
            }
        }
        Intent intent = new Intent();
        intent.putExtra(AuthSDK.AUTH_DATA, "startAuth2");
        intent.putExtra(AuthSDK.AUTH_METHOD_TYPE, config.config_type);
        // The "startAuth2" marker and this config's own mode and types override the static
        // settings for this one launch; the statics are left unchanged.
        intent.putIntegerArrayListExtra(AuthSDK.AUTH_TYPE, (ArrayList<Integer>) config.mSendTypes);
        ComponentName comp = new ComponentName(AUTH_CLIENT_PKG, "com.zenmerel.police.auth.activity" +
                ".AuthenticateActivity");
        intent.setComponent(comp);
        intent.setAction("com.auth.main");
        moveToClass(activity, intent, ListenerType.AUTH_USER);
    }


    /**
     * 验证用户信息，并使用指定的验证方式
     *
     * @param activity          Top Activity
     * @param iAuthListener IAuthListener
     */
    public void startAuth(Activity activity, AuthConfig config, IAuthListener iAuthListener) {
        this.iAuthListener = iAuthListener;
        startAuth(activity, config);
    }

    /**
     * get token
     *
     * @param activity Top Activity
     */
    private void getToken(Activity activity, Float alpha) {
        // The token flow sends no type list, only the alpha value and the getToken marker, and is
        // launched as AUTH_TOKEN so setup errors go to the token listener.
        Intent intent = new Intent();
        intent.putExtra(AuthSDK.AUTH_DATA, "getToken");
        intent.putExtra(AuthSDK.ALPHA, alpha);
        ComponentName comp = new ComponentName(AUTH_CLIENT_PKG, "com.zenmerel.police.auth.activity" +
                ".AuthTokenActivity");
        intent.setComponent(comp);
        intent.setAction("com.auth.getToken");
        moveToClass(activity, intent, ListenerType.AUTH_TOKEN);
    }


    /**
     * get token
     *
     * @param activity       Top Activity
     * @param iTokenListener ITokenListener
     */
    public void getToken(Activity activity, ITokenListener iTokenListener) {
        this.iTokenListener = iTokenListener;
        // Without an explicit alpha, the token screen gets 0.5f.
        getToken(activity, 0.5f);
    }

    /**
     * get token
     *
     * @param activity       Top Activity
     * @param iTokenListener ITokenListener
     */
    public void getToken(Activity activity, Float alpha, ITokenListener iTokenListener) {
        this.iTokenListener = iTokenListener;
        getToken(activity, alpha);
    }

    /**
     * 获取用户信息
     *
     * @param token 令牌
     * @param alpha 不传值默认为 0.5
     */
    private void getUserInfo(Activity activity, String token, Float alpha) {
        Intent intent = new Intent();
        intent.putExtra(AuthSDK.AUTH_DATA, "getUserInfo");
        // An empty or null token raises INVALID_PARAM on the auth listener, and the method then
        // continues to the launch.
        if (AuthUtils.isEmpty(token)) {
            if (iAuthListener != null) {
                iAuthListener.onAuthError(AuthErrorCode.INVALID_PARAM.getCode(),
                        String.format("%s(token is null)", AuthErrorCode.INVALID_PARAM.getMsg()));
            }
        }
        intent.putExtra(AuthSDK.AUTH_TOKEN, token);
        intent.putExtra(AuthSDK.ALPHA, alpha);
        ComponentName comp = new ComponentName(AUTH_CLIENT_PKG, "com.zenmerel.police.auth.activity" +
                ".AuthUserInfoActivity");
        intent.setComponent(comp);
        intent.setAction("com.auth.getUserInfo");
        // User-info lookup is launched as AUTH_USER, so its setup errors and replies use the auth
        // listener, just like startAuth.
        moveToClass(activity, intent, ListenerType.AUTH_USER);
    }

    /**
     * 验证用户信息
     *
     * @param token         string 必传
     * @param activity      Top Activity
     * @param iAuthListener IAuthListener
     */
    public void getUserInfo(Activity activity, String token, IAuthListener iAuthListener) {
        this.iAuthListener = iAuthListener;
        getUserInfo(activity, token, 0.5f);
    }

    /**
     * 验证用户信息
     *
     * @param token         string 必传
     * @param activity      Top Activity
     * @param iAuthListener IAuthListener
     * @param alpha         透明度
     */
    public void getUserInfo(Activity activity, String token, Float alpha, IAuthListener iAuthListener) {
        this.iAuthListener = iAuthListener;
        getUserInfo(activity, token, alpha);
    }

    /**
     * 启动绑定页
     *
     * @param token 令牌
     */
    public void startAuthSetting(Activity activity, String token, IAuthBindListener iAuthBindListener) {
        this.iAuthBindListener = iAuthBindListener;
        Intent intent = new Intent();
        intent.putExtra(AuthSDK.AUTH_DATA, "startAuthSetting");
        // Only null is checked here, while the bind and unbind methods use AuthUtils.isEmpty; the
        // early return happens only when a listener is set.
        if (token == null) {
            if (this.iAuthBindListener != null) {
                iAuthBindListener.onResult("{\"code\":1,\"content\":\"非法参数(token is null)\",\"data\":\"\",\"success\":false}");
                return;
            }
        }
        intent.putExtra(AuthSDK.AUTH_TOKEN, token);
        ComponentName comp = new ComponentName(AUTH_CLIENT_PKG, "com.zenmerel.police.auth.activity" +
                ".AuthPersonCenterActivity");
        intent.setComponent(comp);
        intent.setAction("com.auth.person.center");
        // The person-center page is launched as AUTH_BIND, so setup failures go to the bind
        // listener registered above.
        moveToClass(activity, intent, ListenerType.AUTH_BIND);
    }

    /**
     * 绑定
     *
     * @param activity          Top Activity
     * @param token             令牌
     * @param authType          绑定的验证方式
     * @param iAuthBindListener 绑定监听
     */
    public void startAuthBinding(Activity activity,
                                 String token,
                                 AuthType authType,
                                 IAuthBindListener iAuthBindListener) {
        this.iAuthBindListener = iAuthBindListener;
        Intent intent = new Intent();
        intent.putExtra(AuthSDK.AUTH_DATA, "authBinding");
        // An empty token sends a JSON with code 1 to the listener and stops. With a null listener,
        // the launch goes ahead.
        if (AuthUtils.isEmpty(token)) {
            if (iAuthBindListener != null) {
                iAuthBindListener.onResult("{\"code\":1,\"content\":\"非法参数(token is null)\",\"data\":\"\",\"success\":false}");
                return;
            }
        }
        intent.putExtra(AuthSDK.AUTH_TOKEN, token);
        // The chosen AuthType is sent as its int type code under BINDING; the client screen
        // decides between bind and unbind.
        intent.putExtra(AuthSDK.BINDING, authType.getTypeCode());
        ComponentName comp = new ComponentName(AUTH_CLIENT_PKG, "com.zenmerel.police.auth.activity" +
                ".AuthBindingActivity");
        intent.setComponent(comp);
        intent.setAction("com.auth.binding");
        moveToClass(activity, intent, ListenerType.AUTH_BIND);
    }

    /**
     * 解绑
     *
     * @param activity          Top Activity
     * @param token             令牌
     * @param authType          解绑的验证方式
     * @param iAuthBindListener 解绑监听
     */
    public void startUnAuthBinding(Activity activity,
                                   String token,
                                   AuthType authType,
                                   IAuthBindListener iAuthBindListener) {
        this.iAuthBindListener = iAuthBindListener;
        Intent intent = new Intent();
        // Unbind sends the same AUTH_DATA marker as bind; only the target activity and action
        // differ.
        intent.putExtra(AuthSDK.AUTH_DATA, "authBinding");
        if (AuthUtils.isEmpty(token)) {
            if (iAuthBindListener != null) {
                iAuthBindListener.onResult("{\"code\":1,\"content\":\"非法参数(token is null)\",\"data\":\"\",\"success\":false}");
                return;
            }
        }
        intent.putExtra(AuthSDK.AUTH_TOKEN, token);
        intent.putExtra(AuthSDK.BINDING, authType.getTypeCode());
        ComponentName comp = new ComponentName(AUTH_CLIENT_PKG, "com.zenmerel.police.auth.activity" +
                ".AuthUnBindingActivity");
        intent.setComponent(comp);
        intent.setAction("com.auth.device.unbind");
        moveToClass(activity, intent, ListenerType.AUTH_BIND);
    }


    /**
     * 释放上下文与 sysCode
     */

    public void onTerminate() {
        // Only the context and sysCode are cleared. Listeners, launchedType and the static
        // settings stay, and any launch throws in moveToClass until init is called again.
        mContext = null;
        sysCode = null;
    }


}
