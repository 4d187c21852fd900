package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Key;
import com.activeandroid.annotation.Table;

/**
 * A failed request kept to be sent again: its url, method and body, when it was recorded, and the
 * broadcast action that tells of its replay.
 */
@Table(name = "HttpRetry")
public class HttpRetryModel extends Model {

    @Column(name = "retryId")
    @Key
    protected String retryId;

    @Column(name = "code")
    protected String code;

    @Column(name = "serverUrl")
    protected String serverUrl;

    @Column(name = "type")
    protected String type;

    @Column(name = "param")
    protected String param;

    @Column(name = "createTime", defalut = "0")
    protected long createTime;

    public void setRetryId(String retryId) {
        this.retryId = retryId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
