/*
 * Answers ISignInApi calls without any sign-in logic. Each start... method only calls the
 * inherited doNothing() and ignores its arguments. Each make...Intent method returns an intent for
 * TestFragment in NormalFragmentActivity, so no factory here returns null.
 */
package com.quaviro.sled.module.empty;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.TestFragment;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ISignInApi;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;

public class EmptySignInApi extends EmptyApi implements ISignInApi {
    @Override
    public String getModuleName() {
        // The module name is looked up from R.string.sign_in through UITools on each call.
        return UITools.getLocaleTextResource(R.string.sign_in);
    }

    @Override
    public Intent makeSignInIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void startSignIn(Context context) {
        doNothing();
    }

    @Override
    public void startAttendence(Context context) {
        doNothing();
    }

    @Override
    public void startSignIn(Context context, String signId, boolean signIn, ArrayList<DUserModel> users, ArrayList<String> groups) {
        doNothing();
    }

    @Override
    public void startSignIn(Context context, String signId, boolean signIn, ArrayList<DUserModel> users, ArrayList<String> groups, int signType) {
        doNothing();
    }

    @Override
    public Intent makeSignInStartIntent(Context context, String signId, boolean signIn, ArrayList<DUserModel> users, ArrayList<String> groups, int signType) {
        doNothing();
        // The returned intent carries none of the passed sign-in arguments, so a receiver will not
        // find them among its extras.
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void startSignInList(Context context) {
        doNothing();
    }

    @Override
    public void startSignInList(Context context, String groupId) {
        doNothing();
    }

    @Override
    public Intent makeSignInListIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void startSignInDetail(Context contex, String signId) {
        doNothing();
    }

    @Override
    public Intent makeSelectLocationIntent(Context context) {
        // This factory skips the doNothing() call that the other intent factories make.
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }
}
