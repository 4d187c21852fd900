/*
 * An AIDL callback stub, passed to the safe client, that turns its connection events into dialogs
 * on an activity. Every UI-facing callback reposts its work to BaseApplication.uiHandler.
 * onStartConnect shows the progress dialog, onReady shows an error dialog when access is disabled,
 * and onResult resolves the progress dialog. All UI goes through the SafeClientManager singleton,
 * whose isShowing check stops dialogs from stacking. When built without an activity, it only logs.
 */
package com.quaviro.sled.SafeClient;

import android.app.Activity;
import android.os.RemoteException;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

public class SimpleSafeClientCheckListener extends ISafeClientCheckListener.Stub{
    private static final String TAG = "SimpleSafeClientCheckListener";
    /**
     * Null when the no-argument constructor is used; every dialog branch below is then skipped.
     */
    private Activity activity;

    public SimpleSafeClientCheckListener() {
    }

    public SimpleSafeClientCheckListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartConnect() throws RemoteException {
        BaseApplication.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped when any manager dialog is already up, so repeated connect events do not
                // open a second progress dialog.
                if(activity != null && !SafeClientManager.getSafeClientManager().isShowing())
                    SafeClientManager.getSafeClientManager().showProgressDialog(activity);
            }
        });
    }

    @Override
    public void onProgressUpdate() throws RemoteException {
        LogPrint.debug(TAG, "onProgressUpdate");
    }

    @Override
    public void onReady(final boolean enable, final int errorCode, final String errorMsg) throws RemoteException {
        BaseApplication.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                LogPrint.debug(TAG, "onReady:" + enable + "\terrorCode:" + errorCode);
                // enable=true needs no UI; only a refusal produces a message dialog.
                if (!enable) {
                    if (activity != null && !SafeClientManager.getSafeClientManager().isShowing()) {
                        String msg = getMsg(errorCode, errorMsg);
                        SafeClientManager.getSafeClientManager().showCommonDialogSingle(activity, msg);
                    }
                }
            }
        });
    }

    /**
     * Maps an error code to a user message. For example, -10 with "x" gives "x"; -10 with an empty
     * text gives null; 98 or 100 give the install-safe-client prompt; 10086 gives the
     * install-unified-certification prompt; 10087 gives null; any other code, such as 5, gives the
     * generic retry message. A null result makes showCommonDialogSingle show nothing.
     */
    public static String getMsg(int errorCode, String errorMsg){
        String msg = null;
        if (errorCode == -10 && !TextUtils.isEmpty(errorMsg)) {
            msg = errorMsg;
        } else if (errorCode == 98 || errorCode == 100) {
            msg = UITools.getLocaleTextResource(R.string.instll_safe_client_to_open_app);
        } else if (errorCode == 10086) {
            msg = UITools.getLocaleTextResource(R.string.instll_unified_certification_to_open_app);
        } else if (errorCode != 10087 && errorCode != -10) {
            msg = UITools.getLocaleTextResource(R.string.connection_failed_please_try_again);
        }

        return msg;
    }

    @Override
    public void onResult(final boolean enable, final int errorCode, final String errorMsg) throws RemoteException {
        BaseApplication.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                LogPrint.debug(TAG, "onResult:" + enable +"\terrorCode:" + errorCode);
                // Acts only while a manager dialog is showing, which is normally the progress
                // dialog opened by onStartConnect.
                if(activity != null && SafeClientManager.getSafeClientManager().isShowing()){
                    // The error code text fills the success-message argument; the action only logs
                    // an empty line.
                    SafeClientManager.getSafeClientManager().onProgressDialogResult(enable, "errorCode:" + errorCode, new Method.Action() {
                        @Override
                        public void invoke() {
                            LogPrint.debug("");
                        }
                    });
                }
            }
        });
    }
}
