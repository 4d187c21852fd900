/*
 * Sign-in module implementation that opens the sign-in, attendance, list, detail and
 * location-selector screens, each hosted in NormalFragmentActivity. Most methods first write a
 * group id into static state on SignInMainFragment or AttendanceFragment, so each call overwrites
 * whatever the previous one left. makeSignInStartIntent packs the selected users and groups into
 * extras. startSignInDetail fetches the record off the UI thread behind a progress dialog before
 * opening the detail screen.
 */
package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.attendence.view.AttendanceFragment;
import com.quaviro.sled.business.SignInBusiness;
import com.quaviro.sled.fragment.BDLocationSelectorFragment;
import com.quaviro.sled.fragment.SignInDetailFragment;
import com.quaviro.sled.fragment.SignInListMainFragment;
import com.quaviro.sled.fragment.SignInMainFragment;
import com.quaviro.sled.model.DSignInModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.empty.EmptyApi;
import com.quaviro.sled.signin.R;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;

import java.util.ArrayList;

public class SignInApi extends EmptyApi implements ISignInApi {

    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public String getModuleName() {
        return "SignIn";
    }

    @Override
    public Intent makeSignInIntent(Context context) {
        // Clears any group id left by an earlier group-scoped call before the plain entry screen
        // opens.
        SignInMainFragment.setFromGroupId(null);
        return NormalFragmentActivity.makeIntent(context, SignInMainFragment.class);
    }

    @Override
    public void startSignIn(Context context) {
        SignInMainFragment.setFromGroupId(null);
        Intent intent = NormalFragmentActivity.makeIntent(context, SignInMainFragment.class);
        context.startActivity(intent);
    }

    @Override
    public void startAttendence(Context context) {
        AttendanceFragment.setFromGroupId(null);
        Intent intent = NormalFragmentActivity.makeIntent(context, AttendanceFragment.class);
        context.startActivity(intent);
    }

    @Override
    public void startSignIn(Context context, String srcGroupId, boolean gotoListAfterSendSuccess, ArrayList<DUserModel> userModelArrayList, ArrayList<String> toGroupIdList) {
        // This overload passes talkWithType 2 to the full overload.
        startSignIn(context, srcGroupId, gotoListAfterSendSuccess, userModelArrayList, toGroupIdList, 2);
    }

    @Override
    public void startSignIn(Context context, String srcGroupId, boolean gotoListAfterSendSuccess, ArrayList<DUserModel> userModelArrayList, ArrayList<String> toGroupIdList, int talkWithType) {
        // The group id is set here and again inside makeSignInStartIntent with the same value, so
        // the intent builder also works when it is called on its own.
        SignInMainFragment.setFromGroupId(srcGroupId);
        Intent intent = makeSignInStartIntent(context, srcGroupId, gotoListAfterSendSuccess, userModelArrayList, toGroupIdList, talkWithType);
        context.startActivity(intent);
    }

    @Override
    public Intent makeSignInStartIntent(Context context, String srcGroupId, boolean gotoListAfterSendSuccess, ArrayList<DUserModel> userModelArrayList, ArrayList<String> toGroupIdList, int talkWithType) {
        SignInMainFragment.setFromGroupId(srcGroupId);
        Intent intent = NormalFragmentActivity.makeIntent(context, SignInMainFragment.class);
        intent.putExtra("gotoListAfterSendSuccess", gotoListAfterSendSuccess);
        // Each user is wrapped in a SelectorModel, and the same list goes under both the checkin
        // and the message keys. A null list leaves both extras absent rather than empty.
        if (userModelArrayList != null) {
            ArrayList<SelectorModel> userArr = new ArrayList<SelectorModel>();
            for (DUserModel user : userModelArrayList) {
                userArr.add(new SelectorModel(user));
            }
            intent.putExtra("checkinUser", userArr);
            intent.putExtra("messageUser", userArr);
        }
        // The group id list is passed as is under both keys, and null leaves both extras out.
        if (toGroupIdList != null) {
            intent.putExtra("checkinGroup", toGroupIdList);
            intent.putExtra("messageGroup", toGroupIdList);
        }
        intent.putExtra("talkWithType", talkWithType);
        return intent;
    }

    @Override
    public Intent makeSignInListIntent(Context context) {
        // Unlike startSignInList(context, groupId), this builder always resets the group id to
        // null.
        SignInMainFragment.setFromGroupId(null);
        return NormalFragmentActivity.makeIntent(context, SignInListMainFragment.class);
    }

    @Override
    public void startSignInList(Context context) {
        startSignInList(context, null);
    }

    @Override
    public void startSignInList(Context context, String groupId) {
        // A null groupId, as passed by the one-argument overload, clears any id left from an
        // earlier call.
        SignInMainFragment.setFromGroupId(groupId);
        Intent intent = NormalFragmentActivity.makeIntent(context, SignInListMainFragment.class);
        context.startActivity(intent);
    }

    /**
     * context must be an Activity because the result is posted back through runOnUiThread after a
     * cast. The dialog cannot be cancelled, so the user waits until the fetch returns.
     */
    @Override
    public void startSignInDetail(final Context context, final String signId) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.being_get_signin_msg));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread() {

            @Override
            public void run() {
                // The detail fetch runs on this background thread. A null result is treated as
                // failure and shown as a toast.
                final DSignInModel signInModel = SignInBusiness.getSiginInDetail(signId);
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The dialog is dismissed before either branch, so it closes whether the
                        // fetch succeeded or not.
                        progressDialog.dismiss();
                        if (signInModel != null) {
                            Intent intent = NormalFragmentActivity.makeIntent(context, SignInDetailFragment.class);
                            intent.putExtra("model", signInModel);
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, R.string.get_signin_detail_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public Intent makeSelectLocationIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, BDLocationSelectorFragment.class);
    }
}
