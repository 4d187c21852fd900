/*
 * Hosts a RemoteUrlFragment for a given URL inside a NormalFragmentActivity, with an optional
 * floating logcat viewer. start packs the url, params and debug flag into the intent extras.
 * onAttach reads the flag and, when it is set, requests overlay permission before showing the
 * viewer; onViewCreated reads url and params and puts the child fragment into a FrameLayout
 * carrying the android.R.id.content id. onDetach closes the viewer.
 */
package com.quaviro.app.develop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.NormalFragmentActivity;
import com.quaviro.app.RemoteUrlFragment;
import com.quaviro.logcatviewer.utils.LogcatViewer;
import com.quaviro.utils.OverlayPermissionDetector;

import java.io.Serializable;
import java.util.Map;

public class DevelopRemoteUrlHostFragment extends Fragment {
    /**
     * Request code that start passes to startActivityForResult when it opens the host activity.
     */
    protected static final int REQUEST_CODE_ENTRY_INTERACTION = 4361;
    protected RemoteUrlFragment remoteUrlFragment;

    public static void start(Activity activity, String url, Map<String, Object> params, boolean isDebugEnable) {
        Intent intent = NormalFragmentActivity.makeIntent(activity, DevelopRemoteUrlHostFragment.class);
        intent.putExtra("url", url);
        // The map is cast so it can travel as a Serializable extra; its implementation must be
        // serializable, while null passes through and is read back as null.
        intent.putExtra("params", (Serializable) params);
        intent.putExtra("isDebugEnable", isDebugEnable);
        activity.startActivityForResult(intent, REQUEST_CODE_ENTRY_INTERACTION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(getContext());
        // The frame takes android.R.id.content so the child transaction below can target it by
        // that id.
        content.setId(android.R.id.content);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Intent intent = getActivity().getIntent();
        String url = intent.getStringExtra("url");
        Map<String, Object> params = (Map<String, Object>) intent.getSerializableExtra("params");
        remoteUrlFragment = new RemoteUrlFragment();
        remoteUrlFragment.init(url, params);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(android.R.id.content, remoteUrlFragment);
        // Commits at once and tolerates state loss, so the child fragment exists as soon as
        // onViewCreated returns.
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The flag is read from the activity's intent during attach, before this fragment's views
        // exist.
        boolean isDebugEnable = ((Activity) context).getIntent().getBooleanExtra("isDebugEnable", false);
        if (isDebugEnable) {
            showLogcatLoggerView();
        }
    }

    @Override
    public void onDetach() {
        // The viewer is closed on every detach, whether or not it was shown.
        LogcatViewer.closeLogcatLoggerView(getContext());
        super.onDetach();
    }

    protected void showLogcatLoggerView() {
        new OverlayPermissionDetector(getContext())
            .setSuccessCallback(() -> {
                LogcatViewer.showLogcatLoggerView(getContext(), "NativePluginConsole");
                // Registers a reset hook on the viewer that refreshes the hosted
                // RemoteUrlFragment.
                LogcatViewer.resetAction = () -> remoteUrlFragment.refresh();
            })
            .request();
    }
}
