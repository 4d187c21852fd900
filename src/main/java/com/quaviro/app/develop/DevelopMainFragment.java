/*
 * Builds the developer menu screen and sends each row to its own tool. onCreateView looks up the
 * weex and flutter engines from AppContainer before inflating, so initViews can hide the row of
 * any engine that is absent. initListeners then wires the rows: remote URL history opens
 * DevelopRemoteUrlHistoryMainFragment inside a NormalFragmentActivity, installed apps and plugins
 * open their own activities, the weex row enters that engine's debug mode, and the flutter row
 * starts a flutter entry. initViews must run before initListeners, because the listeners are set
 * on the views that initViews finds.
 */
package com.quaviro.app.develop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quaviro.AppContainer;
import com.quaviro.NormalFragmentActivity;
import com.quaviro.app.develop.installed.apps.DevelopInstalledAppsActivity;
import com.quaviro.app.develop.installed.plugins.DevelopInstalledPluginsActivity;
import com.quaviro.appcontainer.R;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.IEngine;
import com.quaviro.nativeplugin.activity.StartMainEntryActivityMethod;
import com.quaviro.utils.LogPrint;
import com.quaviro.utils.activity.IActivityResultActionManager;

public class DevelopMainFragment extends Fragment {
    protected View rootView;
    protected View openRemoteUrlLayout;
    protected View openWeexDevelopLayout;
    protected View openFlutterTestLayout;
    protected View installedAppsLayout;
    protected View installedPluginsLayout;
    protected IEngine weexEngine;
    protected IEngine flutterEngine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both engines are resolved first because initViews reads these fields to decide row
        // visibility; a null result marks that engine as unavailable.
        weexEngine = AppContainer.instance.getEngineImpl(EntryInfo.Engine.weex);
        flutterEngine = AppContainer.instance.getEngineImpl(EntryInfo.Engine.flutter);
        rootView = inflater.inflate(R.layout.develop_main_activity, null);
        initViews();
        initListeners();
        return rootView;
    }

    protected void initViews() {
        openRemoteUrlLayout = rootView.findViewById(R.id.open_remote_url_layout);
        installedAppsLayout = rootView.findViewById(R.id.installed_apps_layout);
        installedPluginsLayout = rootView.findViewById(R.id.installed_plugins_layout);
        openWeexDevelopLayout = rootView.findViewById(R.id.open_weex_develop_layout);
        openFlutterTestLayout = rootView.findViewById(R.id.open_flutter_test_layout);
        // A row whose engine is null is GONE, so it cannot be tapped; the weex listener below
        // dereferences weexEngine without a null check.
        openWeexDevelopLayout.setVisibility(weexEngine == null ? View.GONE : View.VISIBLE);
        openFlutterTestLayout.setVisibility(flutterEngine == null ? View.GONE : View.VISIBLE);
    }

    protected void initListeners() {
        openRemoteUrlLayout.setOnClickListener(v -> {
            Intent intent = NormalFragmentActivity.makeIntent(getContext(), DevelopRemoteUrlHistoryMainFragment.class);
            startActivity(intent);
        });
        installedAppsLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), DevelopInstalledAppsActivity.class);
            startActivity(intent);
        });
        installedPluginsLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), DevelopInstalledPluginsActivity.class);
            startActivity(intent);
        });
        openWeexDevelopLayout.setOnClickListener(v -> {
            // The hosting activity is cast to IActivityResultActionManager, so this row works only
            // inside an activity that implements it; any other host throws ClassCastException on
            // tap.
            weexEngine.openDebugMode(getActivity(), (IActivityResultActionManager) getActivity());
        });
        openFlutterTestLayout.setOnClickListener(v -> {
            try {
                // Describes a flutter entry aimed at the "/conversation" route, which the creator
                // method turns into an Intent for the main entry activity.
                EntryInfo entryInfo = new EntryInfo();
                entryInfo.setEngine(EntryInfo.Engine.flutter);
                entryInfo.setEntryPoint("/conversation");
                Intent intent = StartMainEntryActivityMethod.getStartMainEntryIntentCreatorMethod()
                        .invoke(getActivity(), entryInfo);

                // Started from the activity rather than the fragment, with request code 1, so the
                // result is delivered to the activity.
                getActivity().startActivityForResult(intent, 1);
            } catch (Throwable e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "打开失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the returned Intent; requestCode and resultCode are not examined.
        LogPrint.debug(data);
    }
}
