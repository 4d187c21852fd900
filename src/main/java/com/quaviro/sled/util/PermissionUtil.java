package com.quaviro.sled.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Asks for runtime permissions and tells the listeners which were granted. While a request is open
 * (isRequesting), callers add their listener to mListener instead of asking again.
 */
public class PermissionUtil {
    protected static final String FRAGMENT_TAG = "PermissionUtil";
    protected static final int REQUEST_CODE = 0x5E1;
    protected static final PermissionUtil instance = new PermissionUtil();

    public static volatile boolean isRequesting;
    public static AtomicReference<List<PermissionListener>> mListener;

    public static PermissionUtil getInstance() {
        return instance;
    }

    public void requestPermission(Activity activity, String[] permissions, PermissionListener listener) {
        List<PermissionListener> listeners = new ArrayList<>();
        listeners.add(listener);
        mListener = new AtomicReference<>(listeners);
        isRequesting = true;
        HashMap<String, Boolean> result = new HashMap<>();
        boolean allGranted = true;
        for (String permission : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            result.put(permission, granted);
            allGranted &= granted;
        }
        if (allGranted || !(activity instanceof FragmentActivity) || activity.isFinishing()) {
            if (allGranted)
                finish(result);
            else
                cancel();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    protected static List<PermissionListener> takeListeners() {
        isRequesting = false;
        AtomicReference<List<PermissionListener>> ref = mListener;
        List<PermissionListener> listeners = ref == null ? null : ref.getAndSet(new ArrayList<PermissionListener>());
        return listeners == null ? new ArrayList<PermissionListener>() : listeners;
    }

    protected static void finish(HashMap<String, Boolean> result) {
        for (PermissionListener listener : takeListeners())
            listener.onComplete(result);
    }

    protected static void cancel() {
        for (PermissionListener listener : takeListeners())
            listener.onCancel();
    }

    /** A fragment without a view that asks the system and hears its answer. */
    public static class RequestFragment extends Fragment {
        String[] permissions;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Recreated by the system without the request: it can't be answered any more.
                cancel();
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE)
                return;
            HashMap<String, Boolean> result = new HashMap<>();
            for (int i = 0; i < permissions.length; i++)
                result.put(permissions[i], i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED);
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (permissions.length == 0)
                cancel();
            else
                finish(result);
        }
    }
}
