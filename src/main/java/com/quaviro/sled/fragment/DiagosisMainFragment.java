/*
 * Hosts the network-diagnosis flow and swaps child screens inside content_layout. The check screen
 * is added first with no back-stack entry. Tapping its check button asks for phone-state
 * permission. If that is granted, a ping starts with a timed progress bar, or the failure screen
 * is pushed when no network is available. When the ping finishes, its log text is handed to the
 * finish screen, which is then pushed with a back-stack tag.
 */
package com.quaviro.sled.fragment;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.PermissionsDispatcherUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog2;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class DiagosisMainFragment extends CMBaseFragment {

    private ImageView backImg;
    private DiagnosisNetworkFragment networkFragment;
    private DiagosisFinshFragment finshFragment;
    private DiagosisFailFragment failFragment;


    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_settings_about_diagosis_main_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backImg = (ImageView) findViewById(R.id.back_img);

        initFragment();

    }

    /**
     * All three child screens are created up front so the listeners below can refer to them; only
     * the check screen is shown right away.
     */
    private void initFragment() {

        finshFragment = new DiagosisFinshFragment();
        failFragment = new DiagosisFailFragment();
        networkFragment = new DiagnosisNetworkFragment();
        networkFragment.setOnCheckedViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RxPermissions rxPermissions = new RxPermissions(getBaseActivity());
                // requestEach emits one Permission per requested permission, so with a single
                // permission the consumer runs once per tap.
                rxPermissions.requestEach(Manifest.permission.READ_PHONE_STATE)
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) throws Exception {
                                if (permission.granted == true) {
                                    doNetworkCheck();
                                    return;
                                } else {
                                    // When the permission is denied, a dialog explains the missing
                                    // access and offers a button that opens the system permission
                                    // settings for this app.
                                    String positive = UITools.getLocaleTextResource(R.string.setting_text);
                                    String chatPrompt = UITools.getLocaleTextResource(R.string.don_not_have_access_to_your_phone_information_common);
                                    CommonDialog2.showDialog(getActivity2(), true, true, chatPrompt, positive, new Method.Action() {
                                        @Override
                                        public void invoke() {
                                            PermissionsDispatcherUtil.openPermissionSetting(getActivity2());
                                        }
                                    }, null, null);
                                }
                            }
                        });
            }
        });
        networkFragment.setOnNetDiagnoFinishedListener(new Method.Action() {
            @Override
            public void invoke() {
                // The finish callback can arrive after this fragment has left its activity; in
                // that case no screen is pushed.
                if(getActivity() != null){
                    // The log text is copied before the finish screen is added, because that
                    // screen reads it only when its send button is tapped.
                    String info = networkFragment.getLogInfo();
                    finshFragment.setInfo(info);
                    setFragmentManager(finshFragment,"finsh");
                }
            }
        });
        setFragmentManager(networkFragment,null);
    }

    private void doNetworkCheck() {
        if (getActivity()!= null) {
            if (NetworkUtil.networkIsAvailable(getActivity())) {
                //这里继续执行耗时操作
                networkFragment.progressBarView.setVisibility(View.VISIBLE);
                // The check button is disabled so it can't be tapped again while this run is
                // going.
                networkFragment.checkedView.setEnabled(false);
                networkFragment.progressbar.setProgress(10);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is timed, not tied to the ping. It moves through five steps,
                        // 20, 40, 60, 80 and 100, one second apart, so 100 is set after about four
                        // seconds and the thread ends about a second later.
                        for (int i=20; i<=100; i+=20) {
                            networkFragment.progressbar.setProgress(i);
                            try {
                                Thread.sleep(1000);
                            }catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
                // The ping starts right after the timer thread, so both run together; its
                // completion comes back through the listener set in initFragment.
                networkFragment.executePing();
            } else {
                setFragmentManager(failFragment,"fail");
            }
        }
    }

    private void setFragmentManager(Fragment fragment, String tag) {

        // A fragment that is already added is skipped, so repeated results can't stack copies of
        // the same screen.
        if (!fragment.isAdded()){
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // An empty or null tag means no back-stack entry, which keeps the check screen as the
            // base layer.
            if (!TextUtils.isEmpty(tag)){
                ft.addToBackStack(tag);
            }
            ft.add(R.id.content_layout, fragment);
            ft.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // commitAllowingStateLoss lets the swap go through even after the activity has saved
            // its state, where commit would throw.
            ft.commitAllowingStateLoss();
        }

    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });

    }

}
