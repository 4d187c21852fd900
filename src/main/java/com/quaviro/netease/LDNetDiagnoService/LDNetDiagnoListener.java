/*
 * Callback that receives the network diagnosis log when diagnosis finishes.
 */
package com.quaviro.netease.LDNetDiagnoService;

/**
 * Description:  网络诊断结果监听接口
 *
 */
public interface LDNetDiagnoListener {
    void OnNetDiagnoFinished(String log);
}
