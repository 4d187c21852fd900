// Stand-in for the OPPO push SDK's PushCallback.
package com.heytap.mcssdk.callback;

import com.heytap.mcssdk.mode.SubscribeResult;

import java.util.List;

public interface PushCallback {
    void onRegister(int code, String registerId);

    void onUnRegister(int code);

    void onSetPushTime(int code, String result);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onGetAliases(int code, List<SubscribeResult> results);

    void onSetAliases(int code, List<SubscribeResult> results);

    void onUnsetAliases(int code, List<SubscribeResult> results);

    void onSetUserAccounts(int code, List<SubscribeResult> results);

    void onUnsetUserAccounts(int code, List<SubscribeResult> results);

    void onGetUserAccounts(int code, List<SubscribeResult> results);

    void onSetTags(int code, List<SubscribeResult> results);

    void onUnsetTags(int code, List<SubscribeResult> results);

    void onGetTags(int code, List<SubscribeResult> results);
}
