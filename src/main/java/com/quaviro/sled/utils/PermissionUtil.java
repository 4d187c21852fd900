/*
 * Checks a set of runtime permissions for a FragmentActivity and reports the result through
 * CheckPermissionCallback. From API 23, it calls onGranted at once when every permission is
 * already held. Otherwise it either requests permissions through RxPermissions or calls onDenied
 * and shows a dialog that can open the permission settings. Below API 23, the answer comes from
 * CalendarReminderUtils' calendar check. The RxPermissions object and the denial dialog live on
 * the instance, so repeated calls on one PermissionUtil share them.
 */
package com.quaviro.sled.utils;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.quaviro.sled.util.PermissionsDispatcherUtil;
import com.quaviro.sled.view.CommonDialog2;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtil {
    private static final String TAG = "PermissionUtil";

    /**
     * The denial dialog. While it is showing, checkPermission and deniedAlertShow return early,
     * and a later grant dismisses it.
     */
    private CommonDialog2 commonDialog2;

    /**
     * Created lazily on the first call that has something missing, then reused on later calls.
     */
    private RxPermissions rxPermissions;
    private boolean isPermissionGranted;

    public void checkPermission(final FragmentActivity activity, String[] permissions, CheckPermissionCallback callback, String deniedTips) {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> shuldAskPermissions = new ArrayList<String>();
            Map<String, Integer> isHasPermissions = new HashMap<>();
            boolean isHasAllPermissions = true;
            for (String in : permissions) {
                int permission = ContextCompat.checkSelfPermission(activity, in);
                Log.i(TAG, "#checkPermission 有 " + in + " 权限：" + (permission == PackageManager.PERMISSION_GRANTED));
                isHasPermissions.put(in, permission);
                isHasAllPermissions = isHasAllPermissions && permission == PackageManager.PERMISSION_GRANTED;
                // Only denied permissions for which no rationale should be shown are collected. If
                // that list stays empty while something is missing, the request is skipped and the
                // code goes straight to onDenied and the dialog.
                if (permission == PackageManager.PERMISSION_DENIED) {
                    boolean result = ActivityCompat.shouldShowRequestPermissionRationale(activity, in);
                    Log.i(TAG, "#checkPermission shouldShow " + in + " 权限：" + result);
                    if (!result)
                        shuldAskPermissions.add(in);
                }
            }
            Log.i(TAG, "#checkPermission isHasAllPermissions = " + isHasAllPermissions);
            if (isHasAllPermissions) {
                if (callback != null) {
                    callback.onGranted();
                }
            } else {
                // Returning here while the denial dialog is showing means neither callback is
                // invoked for this call.
                if(commonDialog2 != null && commonDialog2.isShowing()){
                    return;
                }else{
                    if(rxPermissions == null){
                        rxPermissions = new RxPermissions(activity);
                    }
                    if(!shuldAskPermissions.isEmpty()) {
                        // The request is for the two calendar permissions, whatever was passed in
                        // permissions. The results are combined, so the callback fires once.
                        rxPermissions.request(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean granted) throws Exception {
                                        if (commonDialog2 != null && commonDialog2.isShowing()) {
                                            commonDialog2.dismiss();
                                        }
                                        if (granted) {
                                            if (callback != null) {
                                                callback.onGranted();
                                            }
                                        } else {
                                            if (callback != null) {
                                                callback.onDenied();
                                            }
                                            deniedAlertShow(activity, deniedTips);
                                        }
                                    }
                                });
                    }else{
                        if(callback != null){
                            callback.onDenied();
                        }
                        deniedAlertShow(activity, deniedTips);
                    }
                }

            }
        } else {
            // Below API 23 nothing is requested. With a null callback this branch does nothing at
            // all.
            if (callback != null) {
                CalendarReminderUtils calendarReminderUtils = new CalendarReminderUtils(null, null);
                boolean isHasFullCalendarPermission = calendarReminderUtils.isHasCalendarPermission(activity);
                if (isHasFullCalendarPermission) {
                    callback.onGranted();
                } else {
                    callback.onDenied();
                }
            }
        }
    }

    /**
     * Shows a non-cancelable dialog with deniedTips. A dialog that is already showing is left
     * alone, so no two are stacked.
     */
    private void deniedAlertShow(final FragmentActivity activity, String deniedTips) {
        if(commonDialog2 != null && commonDialog2.isShowing()){
            return;
        }else{
            commonDialog2 = new CommonDialog2.Builder(activity)
                    .setMessage(deniedTips)
                    .setCancelable(false)
                    .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, View view, int which) {
                            // Only a click reported with which == -1 opens the permission
                            // settings; other values do nothing here.
                            if(which == -1){
                                PermissionsDispatcherUtil.openPermissionSetting(activity);
                            }
                        }
                    })
                    .create();
            commonDialog2.show();
        }
    }

    /**
     * A call that reaches a decision invokes exactly one of these two methods, and invokes it
     * once.
     */
    public interface CheckPermissionCallback {
        void onGranted();

        void onDenied();
    }

}
