package com.quaviro.sled.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import bingo.lightapp.ICallback;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.UITools;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HandleLinkShortcutActionActivity extends CMBaseActivity {
    /**
     * Intent extra keys read in handle(); CHAT_NAME is the action_name value that selects the chat
     * branch.
     */
    public static final String ACTION_PARAMS_FLAG = "action_params";
    public static final String ACTION_NAME_FLAG = "action_name";
    public static final String TALK_WITH_TYPE_FLAG = "talk_with_type";
    public static final String NAME_FLAG = "_name";
    public static final String ID_FLAG = "_id";

    public static final String CHAT_NAME = "_chat";

    protected IAuthApi authApi = ModuleApiManager.getAuthApi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_handle_shortcut_activity_layout);
        handle();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Finishes only when another activity has become the app's current one, so this screen
        // does not stay behind the one it launched.
        if(!this.equals(CMBaseApplication.currentActivity)) {
            finish();
        }
    }

    private void handle() {
        // Login is checked before the intent is read, so a shortcut used while logged out only
        // leads to the login screen.
        if (!authApi.isLogin()) {
            Toast.makeText(HandleLinkShortcutActionActivity.this, UITools.getLocaleTextResource(R.string.please_login_app), Toast.LENGTH_LONG).show();
            ModuleApiManager.getAuthApi().goLoginActivity(this);
            finish();
            return;
        }

        Intent intent = this.getIntent();
        if (intent == null) {
            finish();
            return;
        }
        String actionParams = intent.getStringExtra(ACTION_PARAMS_FLAG);
        String actionName = intent.getStringExtra(ACTION_NAME_FLAG);
        Map<String, String> extData = new HashMap<>(); //Json对象以外的扩充字段
        // Extra field sent beside the action params, with takeScreenShot set to "0".
        extData.put("takeScreenShot", "0");

        LogPrint.debug("HandleLinkShortcutActionActivity", "actionParams:" + actionParams);

        if (!TextUtils.isEmpty(actionParams)) {
            // Recognized by prefix only; the appCode query value is looked up with
            // AppModel.getByCode and passed to the app API.
            if (actionParams.startsWith("local://MyOpenApp4Shortcut?appCode=")) {
                String appCode = Uri.parse(actionParams).getQueryParameter("appCode");
                String appUrl = Uri.parse(actionParams).getQueryParameter("appUrl");
                AppModel appModel = AppModel.getByCode(appCode);
                ModuleApiManager.getAppApi().startApp(this, appModel);
            } else {
                try {
                    LogPrint.debug("HandleLinkShortcutActionActivity", "ActivityManager.getActivities:" + ActivityManager.getActivities());
                    // The callback sets the result: success() gives RESULT_OK, success(val) gives
                    // RESULT_OK with val under "result", and error(val) gives RESULT_CANCELED with
                    // val. Each then finishes, and val is cast to Serializable.
                    ModuleApiManager.getDiscoveryApi().invoke(this, actionParams, extData, new ICallback() {

                        @Override
                        public void success() {
                            HandleLinkShortcutActionActivity.this.setResult(RESULT_OK);
                            HandleLinkShortcutActionActivity.this.finish();
                        }

                        @Override
                        public void success(Object val) {
                            Intent data = new Intent();
                            data.putExtra("result", (Serializable) val);
                            HandleLinkShortcutActionActivity.this.setResult(RESULT_OK, data);
                            HandleLinkShortcutActionActivity.this.finish();
                        }

                        @Override
                        public void error(Object val) {
                            Intent data = new Intent();
                            data.putExtra("result", (Serializable) val);
                            HandleLinkShortcutActionActivity.this.setResult(RESULT_CANCELED, data);
                            HandleLinkShortcutActionActivity.this.finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (CHAT_NAME.equals(actionName)) {
            try {
                // The talk type arrives as a string extra; a missing or non-numeric value makes
                // parseInt throw, and the finally below still finishes the activity before the
                // exception propagates.
                int talkWithType = Integer.parseInt(intent.getStringExtra(TALK_WITH_TYPE_FLAG));
                String name = intent.getStringExtra(NAME_FLAG);
                String id = intent.getStringExtra(ID_FLAG);
                // 类型5为账号会话，取账号的最新名称
                if (!TextUtils.isEmpty(id) && talkWithType == BaseMessageModel.TALK_WITH_TYPE_ACCOUNT) {
                    final DAccountModel accountModel = DAccountModel.getById(id);
                    if (accountModel != null && !TextUtils.isEmpty(accountModel.getName())) {
                        name = accountModel.getName();
                    }
                }
                ModuleApiManager.getMsgCenterApi().goToActivityChat(this, null, id, name, talkWithType);
            } finally {
                // Runs whether or not the chat could be opened, so this activity never stays on
                // screen after the chat branch.
                finish();
            }
        } else {
            finish();
        }
    }

}
