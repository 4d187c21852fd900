/*
 * Placeholder for the business-center module that, unlike the other empty APIs, never calls
 * doNothing: it hands out a test fragment, ignores start requests and forwards message checks to a
 * shared handler.
 */
package com.quaviro.sled.module.empty;

import android.content.Context;

import com.quaviro.sled.fragment.BaseFragment;
import com.quaviro.sled.fragment.TestFragment;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.BusinessCenterApi;
import com.quaviro.sled.module.IBusinessCenterApi;

public class EmptyBusinessCenterApi extends EmptyApi implements IBusinessCenterApi{

    @Override
    public String getModuleName() {
        return "BusinessCenter";
    }

    @Override
    public BaseFragment getBusinessCenterFragment() {
        // A new TestFragment on every call, so callers always receive a non-null fragment.
        return new TestFragment();
    }

    @Override
    public void startBusinessCenter(Context context) {
    }

    @Override
    public void getHasAtOrApproval(DMessageModel messageModel){
        // Forwards to the handler instance from BusinessCenterApi, so this call does work even
        // without the real module.
        BusinessCenterApi.getAtOrApprovalHandler.getInstance().getHasAtOrApprovalHandler(messageModel);
    }
}
