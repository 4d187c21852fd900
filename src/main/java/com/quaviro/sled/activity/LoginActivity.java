package com.quaviro.sled.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bingo.sso.client.android.Credentials;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.authentication.LoginThread;
import com.quaviro.sled.authentication.R;
import com.quaviro.sled.fragment.LoginRecordListFragment;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The login screen: login name and password, the login button, and links to the forgotten
 * password, the earlier logins, the server address, registration and the trial account. LoginThread logs in; LoginActivityImpl then
 * opens the main screen, or SyncDataActivity first when the user's contacts aren't stored yet.
 * Subclasses (authentication/extra) replace the layout or the way handleLogin logs in.
 */
public class LoginActivity extends CMBaseActivity {
    protected static final int REQUEST_SYNC_DATA = 11;

    /** True from the start of a login until it ended or the next screen took over. */
    public static boolean isLoading = false;
    /** Set when the server ended the session because the account logged in on another device. */
    public static ForceLogoutInfo forceLogoutInfo;
    /** A dialog that an ended session left for the login screen to show. */
    public static Method.Func1<Context, AlertDialog> alertBuilderCreator;

    public static class ForceLogoutInfo {
        public String device;
        public Date time;
    }

    protected ILoginActivity loginActivityImpl = new LoginActivityImpl();

    protected EditText userNameView;
    protected EditText passWordView;
    protected View delView;
    protected View loginEditTextBgLayout;
    protected View loginView;
    protected TextView loginTextView;
    protected View forgetPwdView;
    protected View loginRecordView;
    protected View serverConfigView;
    protected View registerView;
    protected View simulateExperienceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        String username = getIntent().getStringExtra("username");
        if (TextUtils.isEmpty(username))
            username = SharedPrefManager.getInstance(this).getRememberName();
        if (!TextUtils.isEmpty(username))
            userNameView.setText(username);
        resetViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        loginEditTextBgLayout = findViewById(R.id.login_edit_text_bg_layout);
        userNameView = findViewById(R.id.user_name_view);
        passWordView = findViewById(R.id.pass_word_view);
        delView = findViewById(R.id.del_view);
        loginView = findViewById(R.id.login_view);
        loginTextView = findViewById(R.id.login_text_view);
        forgetPwdView = findViewById(R.id.forget_pwd_view);
        loginRecordView = findViewById(R.id.login_record_view);
        serverConfigView = findViewById(R.id.server_config_view);
        registerView = findViewById(R.id.register_view);
        simulateExperienceView = findViewById(R.id.simulate_experience_view);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleLogin();
            }
        });
        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userNameView.setText("");
            }
        });
        userNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                delView.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        if (forgetPwdView != null) {
            forgetPwdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModuleApiManager.getAuthApi().forgetPwd(LoginActivity.this);
                }
            });
        }
        if (loginRecordView != null) {
            loginRecordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NormalFragmentActivity.startActivity(LoginActivity.this, LoginRecordListFragment.class);
                }
            });
        }
        if (serverConfigView != null) {
            serverConfigView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Named by class name: the screen is Kotlin (fragment/ServerConfigSettingFragment.kt).
                    Intent intent = new Intent(LoginActivity.this, NormalFragmentActivity.class);
                    intent.putExtra("classString", "com.quaviro.sled.fragment.ServerConfigSettingFragment");
                    startActivity(intent);
                }
            });
        }
        if (registerView != null) {
            registerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModuleApiManager.getAuthApi().startRegisteUserActivity(LoginActivity.this);
                }
            });
        }
        if (simulateExperienceView != null) {
            simulateExperienceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModuleApiManager.getAuthApi().startSimulateExperienceActivity(LoginActivity.this);
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String username = intent.getStringExtra("username");
        if (!TextUtils.isEmpty(username)) {
            userNameView.setText(username);
            passWordView.setText("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showPendingAlert();
    }

    /**
     * Tells why the last session ended, once: another device took the account, or a dialog that
     * the logout left.
     */
    protected void showPendingAlert() {
        if (forceLogoutInfo != null) {
            ForceLogoutInfo info = forceLogoutInfo;
            forceLogoutInfo = null;
            String time = info.time == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(info.time);
            new AlertDialog.Builder(this)
                    .setTitle(UITools.getLocaleTextResource(R.string.reminder))
                    .setMessage(UITools.getString(R.string.start_login_force_logout, info.device == null ? "" : info.device, time))
                    .setPositiveButton(UITools.getLocaleTextResource(R.string.ok), null)
                    .show();
        }
        if (alertBuilderCreator != null) {
            Method.Func1<Context, AlertDialog> creator = alertBuilderCreator;
            alertBuilderCreator = null;
            AlertDialog dialog = creator.invoke(this);
            if (dialog != null)
                dialog.show();
        }
    }

    protected void handleLogin() {
        String loginName = userNameView.getText().toString().trim();
        String password = passWordView.getText().toString();
        if (TextUtils.isEmpty(loginName)) {
            Toast.makeText(this, UITools.getLocaleTextResource(R.string.username_not_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, UITools.getLocaleTextResource(R.string.pwd_empty_please_input_again), Toast.LENGTH_SHORT).show();
            return;
        }
        loading();
        new LoginThread(this, loginName, password, true, Credentials.LoginMode.manual) {
            @Override
            protected void onSuccess(int loginNum, final DUserModel userModel) {
                super.onSuccess(loginNum, userModel);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoginSuccess(userModel);
                    }
                });
            }

            @Override
            protected void onError(Throwable e, final String errorMsg) {
                super.onError(e, errorMsg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoginError(errorMsg);
                    }
                });
            }

            @Override
            protected void onCancel(final Throwable e) {
                super.onCancel(e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoginCancel(e);
                    }
                });
            }
        }.start(this);
    }

    protected void loading() {
        isLoading = true;
        loginView.setEnabled(false);
        userNameView.setEnabled(false);
        passWordView.setEnabled(false);
        loginTextView.setText(UITools.getLocaleTextResource(R.string.in_the_login));
    }

    protected void resetViews() {
        isLoading = false;
        loginView.setEnabled(true);
        userNameView.setEnabled(true);
        passWordView.setEnabled(true);
        loginTextView.setText(R.string.start_login_button);
        delView.setVisibility(userNameView.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    protected void onLoginSuccess(DUserModel userModel) {
        loginActivityImpl.onLoginSuccess(this, userModel);
        // Screens that waited for a login (AuthorizeLoginActivity) go on, each once.
        IAuthApi authApi = ModuleApiManager.getAuthApi();
        for (Method.Action1<Activity> listener : new ArrayList<>(authApi.getLoggedListenerList())) {
            authApi.removeLoggedListener(listener);
            listener.invoke(this);
        }
    }

    protected void onLoginError(String errorMsg) {
        resetViews();
        CMBaseApplication.Instance.postTopToast(TextUtils.isEmpty(errorMsg) ? UITools.getLocaleTextResource(R.string.login_fail) : errorMsg, Toast.LENGTH_LONG);
    }

    protected void onLoginCancel(Throwable e) {
        resetViews();
    }

    /**
     * SyncDataActivity opens the main screen itself when the sync finished; a sync the user
     * cancelled or that failed ends the half-made session.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SYNC_DATA)
            return;
        if (resultCode == RESULT_OK) {
            finish();
        } else {
            ModuleApiManager.getAuthApi().logout();
            resetViews();
        }
    }

    @Override
    public void onBackPressed() {
        if (isLoading) {
            LoginThread.cancel();
            resetViews();
            return;
        }
        super.onBackPressed();
    }
}
