/*
 * Implements the contact permission control API used to accept a friend request. accessFriend
 * shows an AlertDialog whose custom view has accept and cancel buttons and a temporary-friend
 * switch. Accept closes the dialog and posts the approval through ContactHelper.approveFriend on
 * the io scheduler, with a progress dialog updated on the main thread. When the switch is on, it
 * also notifies the server of the temporary friend on a separate thread. The two requests run
 * independently, with no ordering between them.
 */
package com.quaviro.sled.action;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Switch;

import com.quaviro.sled.contact.ContactHelper;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.home.R;
import com.quaviro.sled.model.ApplyFriendUserModel;
import com.quaviro.sled.module.IContactPermissionControlApi;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ContactPermissionControlApi implements IContactPermissionControlApi {

    /**
     * Holds the most recently created dialog; both button handlers dismiss whatever this field
     * holds when they are clicked.
     */
    private AlertDialog dialog = null;

    @Override
    public void accessFriend(final Context context, final ApplyFriendUserModel model, final AccessFriendCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View customeView = View.inflate(context, R.layout.contact_friend_access_alert, null);
        customeView.findViewById(R.id.contact_friend_access_alert_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
                accessFriend2(context, model, callback);
                // The switch is read at click time, so its state at the moment of acceptance
                // decides the extra request.
                Switch tempSwitch = (Switch) customeView.findViewById(R.id.contact_friend_access_alert_temp);
                if (tempSwitch.isChecked()) {
                    // Runs on a plain thread because accessTempFriend blocks on the network; its
                    // outcome does not reach the caller.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //通知服务端设为临时好友
                            ContactPermissionAction action = ContactPermissionAction.getInstance();
                            action.accessTempFriend(context,model.getTargetUserId());
                        }
                    }).start();
                }
            }
        });
        customeView.findViewById(R.id.contact_friend_access_alert_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        // The whole custom view, buttons included, is set as the dialog's title view.
        builder.setCustomTitle(customeView);
        dialog = builder.create();
        dialog.show();
    }

    private void accessFriend2(final Context context, final ApplyFriendUserModel applyFriendUserModel,
                               final AccessFriendCallback callback){
        // Shown before subscribing and non-cancelable. It is closed by the success or error call
        // in the observer below.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.data_posting));
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {
            ContactHelper.approveFriend(applyFriendUserModel).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Object o) {
                    progressDialog.success(UITools.getLocaleTextResource(R.string.submit_success), null);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Falls back to the localized submit-fail text followed by "!" when
                    // formatMessage has nothing better.
                    progressDialog.error(CustomException.formatMessage(e,
                            UITools.getLocaleTextResource(R.string.submit_fail) + "!"),
                            null);
                }

                @Override
                public void onComplete() {
                }
            });
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
