/*
 * A single hook that an activity calls from its resume step.
 */
package com.quaviro.sled.module;

import android.content.Context;

/**
 * Description:统一检测网络和版本，登录和通卡
 */
public interface ICheckApi {
    void checkOnActivityResume(Context context);
}
