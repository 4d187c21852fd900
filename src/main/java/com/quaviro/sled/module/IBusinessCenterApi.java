/*
 * Opens the business center as a screen or supplies it as a BaseFragment for embedding;
 * getHasAtOrApproval is deprecated.
 */
package com.quaviro.sled.module;

import android.content.Context;

import com.quaviro.sled.fragment.BaseFragment;
import com.quaviro.sled.model.DMessageModel;

public interface IBusinessCenterApi {
    void startBusinessCenter(Context context);
    BaseFragment getBusinessCenterFragment();

    @Deprecated
    void getHasAtOrApproval(DMessageModel messageModel);
}
