/*
 * Checks and requests Android runtime permissions and reports the outcome through optional
 * success, fail and not-granted callbacks that are set with chained setters. With a host activity,
 * requestEachOnActivity runs on the main thread. It succeeds at once if everything is already
 * granted; otherwise it asks through RxPermissions, collects every denial, and then either reports
 * success or shows one dialog that explains the denied group. Without an activity, requestEach
 * queues this detector and launches ShadowPermissionActivity, which performs the request and
 * relays the result back. The dialog reference is static, so while one explanation dialog is
 * showing, no detector opens another.
 */
package com.quaviro.utils.permissions;
import com.quaviro.sled.util.PermissionsDispatcherUtil;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.utils.LanguageUtil;
import com.quaviro.utils.MainThreadUtil;
import com.quaviro.utils.Method;
import com.quaviro.utils.R;
import com.quaviro.utils.UtilsSdk;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限请求检测器。
 */
public class PermissionDetector {

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS,
            Manifest.permission.READ_SMS
    };
    /**
     * Shared by every detector instance and checked only through isShowing, so a dismissed dialog
     * no longer blocks new requests.
     */
    private static MaterialDialog lastDialog;

    /**
     * Leaves activity null, so requestEach goes through ShadowPermissionActivity.
     */
    public PermissionDetector() {
    }

    public PermissionDetector(Context context) {
        // The context must be a FragmentActivity; any other type fails the cast with a
        // ClassCastException.
        this((FragmentActivity) context);
    }

    public PermissionDetector(FragmentActivity activity) {
        this.activity = activity;
        this.rxPermissions = new RxPermissions(activity);
    }

    public PermissionDetector(Fragment fragment) {
        // If the fragment is not attached, getActivity gives null, and requestEach then routes
        // through ShadowPermissionActivity.
        this.activity = fragment.getActivity();
        this.rxPermissions = new RxPermissions(fragment);
    }

    /**
     * Activity在此检测器中。
     */
    protected FragmentActivity activity;
    /**
     * 用于权限申请的RxPermissions。
     */
    protected RxPermissions rxPermissions;
    protected Method.Action successCallback;
    protected Method.Action failCallback;
    protected Method.Action1<List<String>> notGrantedPermissionsCallback;

    /**
     * 设置成功确实执行的回调。
     */
    public PermissionDetector setSuccessCallback(Method.Action successCallback) {
        this.successCallback = successCallback;
        return this;
    }

    /**
     * 设置失败时的回调，将在关闭对话框时调用。
     */
    public PermissionDetector setFailCallback(Method.Action failCallback) {
        this.failCallback = failCallback;
        return this;
    }

    /**
     * 设置未具有权限显示时的回调。
     */
    public PermissionDetector setNotGrantedPermissionsCallback(Method.Action1<List<String>> notGrantedPermissionsCallback) {
        this.notGrantedPermissionsCallback = notGrantedPermissionsCallback;
        return this;
    }

    public void requestEach(String... permissions) {
        if (activity == null) {
            // The detector is queued before the activity starts so that the shadow activity can
            // poll it in onNewIntent. FLAG_ACTIVITY_NEW_TASK is required because the start comes
            // from the application context, not from an activity.
            ShadowPermissionActivity.addPermissionDetector(this);
            Intent intent = new Intent(UtilsSdk.application, ShadowPermissionActivity.class);
            intent.putExtra(ShadowPermissionActivity.EXTRA_PERMISSIONS, permissions);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UtilsSdk.application.startActivity(intent);
        } else {
            requestEachOnActivity(permissions);
        }
    }

    public void requestEachOnActivity(String... permissions) {
        MainThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                //是否都有权限
                boolean hasAllGranted = true;
                for (String permission : permissions) {
                    // Example: with CAMERA granted and RECORD_AUDIO denied, the flag turns false
                    // on the second item, and after that && skips further isGranted calls. An
                    // empty permissions array leaves the flag true and succeeds at once.
                    hasAllGranted = hasAllGranted && rxPermissions.isGranted(permission);
                }
                if (hasAllGranted) {
                    PermissionDetector.this.onSuccess();
                    return;
                }

                //如果已有权限对话框在显示，就直接返回，不再执行权限申请
                if (lastDialog != null && lastDialog.isShowing()) {
                    return;
                }

                //如果activity已经被销毁了，就直接返回
                if (activity == null || activity.isFinishing()) {
                    // Both early returns above end the request without invoking any callback.
                    return;
                }

                // requestEach emits one result per permission and then completes, so denials are
                // gathered here and the completion handler decides once.
                List<String> notGrantedPermissions = new ArrayList<>();
                rxPermissions.requestEach(permissions)
                        .subscribe(permission -> {
                            if (!permission.granted) {
                                //先收集没有权限的项，全部收集好，统一展示说没有哪些权限。而不是一个一个的展示
                                notGrantedPermissions.add(permission.name);
                            }
                        }, throwable -> {

                        }, () -> {
                            // An empty list at completion means each requested permission was
                            // granted during this request.
                            if (notGrantedPermissions.isEmpty()) {
                                PermissionDetector.this.onSuccess();
                            } else {
                                PermissionDetector.this.onNotGrantedPermissions(notGrantedPermissions);
                            }
                        });
            }
        });
    }

    /**
     * 权限申请成功时的实际执行代码。
     */
    public void onSuccess() {
        try {
            // Exceptions from the callback are printed and swallowed, so they do not propagate
            // into the Rx subscriber or the dialog button handler.
            if (successCallback != null) {
                successCallback.invoke();
            }
        } catch ( Throwable e ) {
            e.printStackTrace();
        }
    }

    /**
     * 权限申请失败时的回调。
     */
    public void onFail() {
        try {
            // Reached from the dialog's negative button; the positive button only opens settings
            // and calls neither callback.
            if (this.failCallback != null) {
                this.failCallback.invoke();
            }
        } catch ( Throwable e ) {
            e.printStackTrace();
        }
    }

    /**
     * 这些权限未得到授予。
     */
    protected void onNotGrantedPermissions(List<String> notGrantedPermissions) {
        try {
            if (this.notGrantedPermissionsCallback != null) {
                // The listener is told about the denials before the dialog check, so it still
                // fires when another dialog is already showing.
                this.notGrantedPermissionsCallback.invoke(notGrantedPermissions);
            }

            if (lastDialog != null && lastDialog.isShowing()) {
                return;
            }

            // Denials are grouped: storage and location count if either of their two permissions
            // is denied, and calendar counts if either read or write is denied.
            boolean notGrantedStorePermission = notGrantedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || notGrantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean notGrantedPhonePermission = notGrantedPermissions.contains(Manifest.permission.READ_PHONE_STATE);
            boolean notGrantedLocationPermission = notGrantedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) || notGrantedPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION);
            boolean notGrantedRecordAudioPermission = notGrantedPermissions.contains(Manifest.permission.RECORD_AUDIO);
            boolean notGrantedCameraPermission = notGrantedPermissions.contains(Manifest.permission.CAMERA);
            boolean notGrantedCalendarPermission = notGrantedPermissions.contains(Manifest.permission.READ_CALENDAR) || notGrantedPermissions.contains(Manifest.permission.WRITE_CALENDAR);
            boolean notGrantedContactPermission = notGrantedPermissions.contains(Manifest.permission.READ_CONTACTS);
            boolean notGrantedCallPhonePermission = notGrantedPermissions.contains(Manifest.permission.CALL_PHONE);

            String msg;
            // The branches run in priority order and choose one message even when several groups
            // are denied. Example: denied READ_PHONE_STATE and CAMERA give the phone message
            // because the phone check comes first, while denied CAMERA and WRITE_EXTERNAL_STORAGE
            // give the camera-and-storage message.
            if (notGrantedPhonePermission) {
                if (notGrantedStorePermission) {
                    msg = LanguageUtil.getString(activity
                            , R.string.storage_and_phone_state_permission_has_been_denied_can_not_user_app);
                } else {
                    // Phone alone uses the overridable hook, while phone together with storage
                    // uses a fixed string.
                    msg = notGrantedPhonePermissionMessage();
                }
            } else if (notGrantedRecordAudioPermission && notGrantedCameraPermission) {
                msg = LanguageUtil.getString(activity
                        , R.string.record_audio_and_camera_permissions_was_denied);
            } else if (notGrantedRecordAudioPermission) {
                if (notGrantedStorePermission) {
                    msg = LanguageUtil.getString(activity
                            , R.string.record_audio_and_storage_permissions_was_denied);
                } else {
                    msg = LanguageUtil.getString(activity
                            , R.string.record_audio_permissions_was_denied);
                }
            } else if (notGrantedCameraPermission) {
                if (notGrantedStorePermission) {
                    msg = LanguageUtil.getString(activity
                            , R.string.camera_and_storage_permissions_was_denied);
                } else {
                    msg = LanguageUtil.getString(activity
                            , R.string.camera_access_is_not_enabled);
                }
            } else if (notGrantedLocationPermission) {
                msg = LanguageUtil.getString(activity
                        , R.string.access_to_location_permissions_was_denied);
            } else if (notGrantedStorePermission) {
                msg = notGrantedStorePermissionMessage();
            } else if (notGrantedCalendarPermission) {
                msg = LanguageUtil.getString(activity
                        , R.string.calendar_permissions_was_denied);
            } else if (notGrantedContactPermission) {
                msg = LanguageUtil.getString(activity
                        , R.string.open_read_contacts_permission_to_use);
            } else if (notGrantedCallPhonePermission) {
                msg = LanguageUtil.getString(activity
                        , R.string.don_not_have_access_to_your_phone_information_common);
            } else {
                // Fallback for permissions outside the known groups, such as SEND_SMS or READ_SMS,
                // which lists their raw names joined by commas.
                msg = "没有权限：" + ArrayUtil.join(notGrantedPermissions, ",");
            }

            // Not cancelable, so back presses and outside taps do not dismiss it; the user must
            // choose one of the two buttons.
            MaterialDialog materialDialog = new MaterialDialog.Builder(activity)
                    .cancelable(false)
                    .content(msg)
                    .positiveText("确定")
                    .onPositive((dialog, which) -> {
                        PermissionsDispatcherUtil.openPermissionSetting(activity);
                    })
                    .negativeText("取消")
                    .onNegative((dialog, which) -> {
                        PermissionDetector.this.onFail();
                    })
                    .build();
            materialDialog.show();

            // Stored after show so that later requests and denial reports see a showing dialog and
            // return early.
            lastDialog = materialDialog;
        } catch ( Throwable e ) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses can override this hook and the storage one below to change the phone-only or
     * storage-only message.
     */
    protected String notGrantedPhonePermissionMessage() {
        return LanguageUtil.getString(activity
                , R.string.don_not_have_access_to_your_phone_information_common);
    }

    protected String notGrantedStorePermissionMessage() {
        return LanguageUtil.getString(activity
                , R.string.storage_permission_has_been_denied);
    }


}
