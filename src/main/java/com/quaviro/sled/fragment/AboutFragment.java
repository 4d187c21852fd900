/*
 * Shows the About screen: the version label, an extra menu built from the XML config, optional
 * license and privacy links chosen by compile-time flags, and a hidden developer-mode unlock.
 * initViews fills the views and the link section, and initListeners wires the back button, the
 * logo tap counter and a three-second long press that opens DebugMainFragment. developEnabled and
 * developClickCount are shared between onViewCreated and the logo tap handler. The counter starts
 * at 10 and goes back to 10 when a second passes without a tap.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.activity.LinkWebviewActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UserSettingUtil;
import com.quaviro.sled.util.XmlConfig;
import com.quaviro.sled.view.ViewUtil;
import com.quaviro.sled.view.extend.EMenuView;
import com.gallato.logcatviewer.utils.LogcatViewer;

import org.dom4j.Element;

public class AboutFragment  extends CMBaseFragment implements View.OnClickListener{


    private ImageView backImg;
    private LinearLayout contentLlyt;
    private TextView versionTx;

    protected View logoView;
    /**
     * Loaded from user settings only for a logged-in user, or set by the tap sequence; once it is
     * true, logo taps do nothing.
     */
    protected boolean developEnabled = false;
    /**
     * The number of logo taps still needed; the delayed reset task puts it back to 10.
     */
    protected int developClickCount = 10;
    
    protected Handler uiHandler;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The logo tap handler posts its reset task here.
        uiHandler=new Handler();
        return inflater.inflate(R.layout.activity_settings_about_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (ModuleApiManager.getAuthApi().isLogin()) {
            // When no user is logged in, the flag stays false; logo taps also return early in that
            // case.
            developEnabled = UserSettingUtil.isDevelopMode();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        backImg = (ImageView) findViewById(R.id.back_img);
        contentLlyt = (LinearLayout) findViewById(R.id.content_lyt);
        versionTx = (TextView) findViewById(R.id.version_tx);
        // Displays, for example, "V" followed by the versionName.
        versionTx.setText("V" + AppGlobal.versionName);
        logoView = findViewById(R.id.logo_view);
        initExtendsView();
        LogcatViewer.attachViewForEggshell(versionTx);
        initLicensePrivacyGuideView();
    }

    /**
     * 关于页面：初始化软件许可服务协议（用户协议）和隐私指引（隐私权政策）
     */
    private void initLicensePrivacyGuideView() {
        View licensePrivacyGuidelinesView = findViewById(R.id.about_fragment_license_privacy_guidelines);

        // When both flags are false, the whole section is hidden.
        if (!ATCompileUtil.ATMySelf.hasAboutLicense && !ATCompileUtil.ATMySelf.hasAboutPrivacyGuidelines) {
            // 都隐藏
            licensePrivacyGuidelinesView.setVisibility(View.GONE);
        } else if (ATCompileUtil.ATMySelf.hasAboutLicense || ATCompileUtil.ATMySelf.hasAboutPrivacyGuidelines) {
            // At least one of the two links is enabled here.
            licensePrivacyGuidelinesView.setVisibility(View.VISIBLE);
            // 都展示
            if (ATCompileUtil.ATMySelf.hasAboutLicense && ATCompileUtil.ATMySelf.hasAboutPrivacyGuidelines) {
                // The connector between the two links shows only when both links are shown.
                findViewById(R.id.about_agreement_and).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.about_agreement_and).setVisibility(View.GONE);
            }

            // 用户协议与服务条款
            TextView softwareLicenseAndServiceAgreementView = (TextView) findViewById(R.id.about_fragment_software_license_and_service_agreement);
            if (ATCompileUtil.ATMySelf.hasAboutLicense) {
                softwareLicenseAndServiceAgreementView.setVisibility(View.VISIBLE);
            } else {
                softwareLicenseAndServiceAgreementView.setVisibility(View.GONE);
            }
            softwareLicenseAndServiceAgreementView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 用户协议与服务条款 ，默认指向的是原来UAM中的协议
                    String url = HttpRequest.packUrl(ATCompileUtil.UAM_URL, "themes/metronic/modules/install/agreement.html");
                    // The default agreement URL, built from the UAM base, is replaced by
                    // serviceProvisionUrl when that value is non-empty.
                    if (!TextUtils.isEmpty(ATCompileUtil.ATLogin.serviceProvisionUrl)) {
                        // 可以自己配置用户协议与服务条款
                        url = ATCompileUtil.ATLogin.serviceProvisionUrl;
                    }

                    LinkWebviewActivity.startActivity(getContext(), UITools.getLocaleTextResource(R.string.software_license_and_service_agreement), url, false);
                }
            });


            // 隐私权政策
            TextView privacyGuidelines = (TextView) findViewById(R.id.about_fragment_privacy_guidelines);

            if (ATCompileUtil.ATMySelf.hasAboutPrivacyGuidelines) {
                privacyGuidelines.setVisibility(View.VISIBLE);
            } else {
                privacyGuidelines.setVisibility(View.GONE);
            }
            privacyGuidelines.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping does nothing when no privacy URL is configured, even if the link is
                    // visible.
                    if (TextUtils.isEmpty(ATCompileUtil.ATMySelf.aboutPrivacyGuideUrl)){
                        return;
                    }
                    LinkWebviewActivity.startActivity(
                            getContext(),
                            UITools.getLocaleTextResource(R.string.privacy_guidelines),
                            ATCompileUtil.ATMySelf.aboutPrivacyGuideUrl,
                            false);
                }
            });
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backImg.setOnClickListener(this);

        logoView.setOnClickListener(new View.OnClickListener() {
            // The token lets removeCallbacksAndMessages cancel only this listener's reset task.
            // The single Toast is reused, so repeated taps update one message instead of stacking.
            String key = "developClick";
            Toast toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
            @Override
            public void onClick(View v) {
                if(developEnabled) return;
                
                if(!ModuleApiManager.getAuthApi().isLogin())
                    return;

                developClickCount--;
                
                // Each tap cancels the pending reset and schedules a new one 1000 ms later, so
                // taps must come less than a second apart or the count returns to 10.
                uiHandler.removeCallbacksAndMessages(key);
                uiHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        developClickCount = 10;
                    }
                }, key, SystemClock.uptimeMillis() + 1000);

                // Reaching zero turns the mode on and saves it; the check at the top then ignores
                // any later taps.
                if(developClickCount == 0) {
                    developEnabled = true;

                    UserSettingUtil.setDevelopMode(true);
                    toast.setText(UITools.getLocaleTextResource(R.string.developer_mode_opened));
                    toast.show();
                }
                // A hint appears only when 1 to 4 taps remain. For example, after the seventh tap
                // the count is 3 and the toast shows 3.
                if(developClickCount > 0 && developClickCount < 5) {
                    toast.setText(StringUtil.format(getString2(R.string.press_n_open_once_again_to_open_developer_mode), "" + developClickCount));
                    toast.show();
                }
            }
        });

        // The long press opens the debug screen whatever the login or developer-mode state.
        ViewUtil.setLongClick(logoView, 3000, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = NormalFragmentActivity.makeIntent(getActivity2(), DebugMainFragment.class);
                startActivity(intent);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back image is the only view that uses this fragment-level listener.
        if (v.getId() == R.id.back_img) {
            finish();
        }
    }

    public void initExtendsView() {
        // The "MySelf"/"about" node from the XML config decides which entries the extended menu
        // shows.
        Element node = XmlConfig.getMenuNode("MySelf","about");
        EMenuView eMenuView = (EMenuView) findViewById(R.id.ev_about_fragment);
        eMenuView.setMenuNode(node);
    }
}
