/*
 * Error codes for the auth SDK, each pairing a number with a Chinese message. The numbers fall
 * into three bands: 1–13 for request, data and user-cancel problems, 1000–1006 for SDK, client and
 * network state, and 2001–2005 for communication, authentication and authorization results.
 */
package com.zenmerel.police.auth.sdk;

/**
 * 错误码
 */
public enum AuthErrorCode {
    /**
     * 接口参数错误
     */
    INVALID_PARAM(1, "非法参数"),
    /**
     * 缺少必须参数
     */
    LACK_REQUIRED(2, "缺少必选参数"),
    /**
     * 编码错误
     */
    CODE_ERR(3, "编码错误"),
    /**
     * 时间戳参数非法
     */
    INVALID_TIMESTAMP(4, "非法的时间戳参数"),
    /**
     * 无效的格式
     */
    INVALID_FORMAT(5, "无效数据格式"),
    /**
     * 非法IP地址
     */
    INVALIDE_IP(6, "非法IP地址"),
    /**
     * 服务器不可用
     */
    SERVER_DISABLED(7, "服务不可用"),
    /**
     * 不存在所请求的资源
     */
    RESOURCE_UNEXIST(8, "不存在所请求的资源"),
    RESOURCE_CONFLICT(9, "请求的资源有冲突"),
    /**
     * Codes 10 and 13 both describe a user cancellation but remain distinct values.
     */
    INITIATIVE_TO_ABOLISH(10, "用户取消验证"),
    DATA_PARSING_ERROR(11, "网络数据解析错误"),
    FAILED_TO_GET_TOKEN(12, "获取token失败，请重新登录"),
    USER_CANCELED(13, "用户主动取消"),
    /**
     * SDK未初始化
     */
    NOT_INIT(1000, "SDK未初始化"),
    /**
     * 未安装客户端
     */
    NOT_INSTALL(1001, "客户端未安装"),
    /**
     * 客户端版本信息不匹配
     */
    VERSION_ERROR(1002, "客户端版本不匹配"),
    /**
     * sdk版本过低
     */
    VERSION_IS_TOO_LOW(1003, "SDK版本过低"),
    /**
     * 认证方式不支持
     */
    NOT_SUPPORTED(1004, "认证方式不支持"),
    /**
     * 网络超时
     */
    TIMEOUT(1005, "网络请求超时"),
    /**
     * 无网络连接
     */
    NO_NETWORK(1006, "无网络连接"),
    /**
     * 通信失败
     */
    COMMUNICATION_FAILURE(2001, "通信失败"),
    /**
     * 认证失败
     */
    AUTHENTICATION_FAILED(2002, "认证失败"),
    /**
     * 授权失败
     */
    AUTHORIZATION_FAILURE(2003, "授权失败"),
    /**
     * 未认证
     */
    NOT_CERTIFIED(2004, "未认证"),

    /**
     * 用户不存在
     */
    USER_DOES_NOT_EXIST(2005, "用户不存在"),;

    private int code;
    private String msg;

    AuthErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    /**
     * Enum constants are single shared instances, so this setter, like setMsg, changes the value
     * for every user of that constant for the rest of the process.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
