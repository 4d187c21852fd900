/*
 * Shows the user card for an incoming call. On each broadcast it reads the current call state, but
 * only while logged in. When ringing, a number that is not in the address book but belongs to a
 * locally stored user gets a UserCardView. The idle state removes the card, and any exception is
 * printed and dropped.
 */
package com.quaviro.sled.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.view.UserCardView;

/**
 * 监听拨打，接听来电
 */
public class ListenTelephoneReceiver extends BroadcastReceiver {

    public final static String TAG = "ListenTelephoneReceiver";

    protected TelephonyManager telManager;
    protected UserCardView userCardView;

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            if(!ModuleApiManager.getAuthApi().isLogin())
                return;

            // The manager is kept in a field because endCall() uses it.
            telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

            LogPrint.error(TAG, "callState:" + telManager.getCallState());
            int callState = telManager.getCallState();
            switch (callState) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if(userCardView != null)
                        userCardView.hide();
                    userCardView = null;

                    // "incoming_number" is the value of TelephonyManager.EXTRA_INCOMING_NUMBER.
                    String number = intent.getStringExtra("incoming_number");
                    LogPrint.error(TAG, "number:"+number);
                    // PhoneLookup matches by phone-number lookup rather than by exact string. Only
                    // _ID is fetched because only the row count is used.
                    Cursor phones = context.getContentResolver().query(
                            Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                            new String[]{ ContactsContract.PhoneLookup._ID },
                            null,
                            null, null);

                    int count = phones.getCount();
                    phones.close();

                    // A zero count means the caller is not a contact. Only then is the local user
                    // store checked.
                    if(count == 0){
                        DUserModel userModel = DUserModel.getByMobile(number);
                        if(userModel != null){
                            userCardView = new UserCardView(context.getApplicationContext());
                            userCardView.setUserModel(userModel);
                            userCardView.showWindow();
                        }
                    }
                    break;
                // Idle removes the card. Off-hook has no case here, so a card shown while ringing
                // stays up during the call.
                case TelephonyManager.CALL_STATE_IDLE:
                    if(userCardView != null)
                        userCardView.hide();
                    userCardView = null;
                    break;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses telManager, which is set only after onReceive has run.
     */
    protected void endCall() throws RemoteException{
        ITelephony iTelephony = (ITelephony) Reflector.get(telManager, "getITelephony()");
        // endCall() is gone from the platform's ITelephony (API 28+): it is reached by reflection.
        Reflector.get(iTelephony, "endCall()");
    }
}
