package com.zenmerel.police.auth.sdk;

/**
 * 描    述: 绑定/解绑结果回调监听
 */
public interface IAuthBindListener {

    /**
     * BIND or UnBIND result callback
     *
     * @param json Bind or UnBind result
     */
    void onResult(String json);

}
