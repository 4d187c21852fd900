/*
 * Starts video calls from an activity in three ways: one-to-one with the stored contact, with
 * users picked from a group selector, or with users picked from an organisation selector. Each
 * entry point first requests both microphone and camera access through PermissionDetector and does
 * its work only in the success callback. The private path builds a one-element recipient list at
 * once, while the group and org paths open a contact multi-select screen and build the list from
 * what the user picks. All three hand the list to StartVoiceCall.prepareSession, whose success
 * action creates the video call intent and opens the call screen.
 */
package com.quaviro.sled.msgctr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.plugin.ChatRtcPlugin;
import com.quaviro.sled.util.Method;
import com.quaviro.utils.permissions.PermissionDetector;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.RECORD_AUDIO;

/**
 * The five fields hold the call target given at construction; the start methods read them when
 * their callbacks run, not when the methods are called.
 */
public class StartVideoCall {
    protected BaseActivity baseActivity;
    /**
     * Passed unchanged to SelectorModel and prepareSession; no value is interpreted here.
     */
    protected int talkWithType;
    protected String talkWithId;
    protected String talkWithName;
    protected String talkWithCompany;

    public StartVideoCall(BaseActivity baseActivity,
                          int talkWithType,
                          String talkWithId,
                          String talkWithName,
                          String talkWithCompany) {
        this.baseActivity = baseActivity;
        this.talkWithType = talkWithType;
        this.talkWithId = talkWithId;
        this.talkWithName = talkWithName;
        this.talkWithCompany = talkWithCompany;
    }

    /**
     * Refuses with a short toast, before any permission request, when LoginInfo.isSameCompany
     * rejects the contact's company; otherwise the call proceeds only once permissions are
     * granted.
     */
    public void startPrivate() {
        if(!LoginInfo.isSameCompany(talkWithCompany)) {
            BaseApplication.Instance.postToast(R.string.not_support_video_conferencing_across_the_enterprise, Toast.LENGTH_SHORT);
            return;
        }
        // requestEach asks for both permissions; the success callback is the only path that
        // continues, so a denial ends the attempt here.
        new PermissionDetector(baseActivity)
                .setSuccessCallback(new Method.Action() {
                    @Override
                    public void invoke() {
                        // The recipient list is just the stored contact, wrapped as a
                        // SelectorModel so prepareSession receives the same list shape the
                        // selector paths produce.
                        List<SelectorModel> toUsers = new ArrayList<SelectorModel>();
                        toUsers.add(new SelectorModel(StartVideoCall.this.talkWithId,
                                StartVideoCall.this.talkWithName,
                                StartVideoCall.this.talkWithType));
                        // prepareSession may return without ever running this action, when the
                        // phone line is busy or a call is already active, and then no call screen
                        // opens.
                        StartVoiceCall.prepareSession(StartVideoCall.this.baseActivity,
                                new Method.Action() {
                                    @Override
                                    public void invoke() {
                                        Intent intent = ChatRtcPlugin.createPrivateVideoCallIntent();
                                        ChatRtcPlugin.startChatRtcActivity(StartVideoCall.this.baseActivity, intent);
                                    }
                                }, StartVideoCall.this.talkWithCompany,
                                StartVideoCall.this.talkWithType,
                                StartVideoCall.this.talkWithId,
                                StartVideoCall.this.talkWithName,
                                toUsers);
                    }
                })
                .requestEach(RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /**
     * Unlike startPrivate there is no company check; instead the selector below is limited to
     * users of the caller's own enterprise.
     */
    public void startGroup() {
        new PermissionDetector(baseActivity)
                .setSuccessCallback(new Method.Action() {
                    @Override
                    public void invoke() {
                        BaseActivity activity = StartVideoCall.this.baseActivity;
                        IContactApi contactApi = ModuleApiManager.getContactApi();
                        IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
                        paramContext.setTitle(UITools.getLocaleTextResource(R.string.please_select));
                        // The logged-in user's id is put on the ignore list so the current user is
                        // not offered as a participant.
                        ArrayList<String> userIgnoreList = new ArrayList<String>();
                        userIgnoreList.add(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
                        paramContext.setUserIgnoreList(userIgnoreList);
                        paramContext.setOnlySelfEnterpriseUser(true);
                        // The selector is built from talkWithId plus these parameters, and the
                        // listener runs once the user confirms a selection.
                        Intent intent = contactApi.makeContactGroupUserMulitSelectorIntent(activity, StartVideoCall.this.talkWithId,
                                paramContext, new IContactApi.OnMulitSelectedListener() {
                                    @Override
                                    public boolean onSelected(final Activity selectorActivity, IContactApi.MulitSelectedResultContext resultContext) {
                                        // prepareSession gets the selector activity as its
                                        // context, so its progress dialog appears over the
                                        // selector, while the call screen below is still started
                                        // from baseActivity.
                                        List<SelectorModel> toUsers = resultContext.getUserList();
                                        StartVoiceCall.prepareSession(selectorActivity,
                                                new Method.Action() {
                                                    @Override
                                                    public void invoke() {
                                                        Intent intent = ChatRtcPlugin.createGroupVideoCallIntent();
                                                        ChatRtcPlugin.startChatRtcActivity(StartVideoCall.this.baseActivity, intent);
                                                        // The selector is finished only after the call
                                                        // screen is launched; if preparation fails, the
                                                        // error shows in the dialog and the selector stays
                                                        // open.
                                                        selectorActivity.finish();
                                                    }
                                                }, StartVideoCall.this.talkWithCompany,
                                                StartVideoCall.this.talkWithType,
                                                StartVideoCall.this.talkWithId,
                                                StartVideoCall.this.talkWithName,
                                                toUsers);
                                        // prepareSession works asynchronously, so true is returned
                                        // to the selector before the session is ready.
                                        return true;
                                    }
                                });
                        activity.startActivity(intent);
                    }
                })
                .requestEach(RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /**
     * Same flow as startGroup but through the organisation selector, opened at talkWithId via
     * setJumpToOrgId, and without the own-enterprise restriction.
     */
    public void startOrg() {
        new PermissionDetector(baseActivity)
                .setSuccessCallback(new Method.Action() {
                    @Override
                    public void invoke() {
                        BaseActivity activity = StartVideoCall.this.baseActivity;
                        IContactApi contactApi = ModuleApiManager.getContactApi();
                        IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
                        paramContext.setTitle(UITools.getLocaleTextResource(R.string.please_select));
                        paramContext.setJumpToOrgId(StartVideoCall.this.talkWithId);
                        ArrayList<String> userIgnoreList = new ArrayList<String>();
                        userIgnoreList.add(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
                        paramContext.setUserIgnoreList(userIgnoreList);
                        Intent intent = contactApi.makeContactOrganUserMulitSelectorIntent(activity, StartVideoCall.this.talkWithId,
                                paramContext, new IContactApi.OnMulitSelectedListener() {
                                    @Override
                                    public boolean onSelected(final Activity selectorActivity, IContactApi.MulitSelectedResultContext resultContext) {
                                        List<SelectorModel> toUsers = resultContext.getUserList();
                                        StartVoiceCall.prepareSession(selectorActivity,
                                                new Method.Action() {
                                                    @Override
                                                    public void invoke() {
                                                        Intent intent = ChatRtcPlugin.createGroupVideoCallIntent();
                                                        ChatRtcPlugin.startChatRtcActivity(StartVideoCall.this.baseActivity, intent);
                                                        selectorActivity.finish();
                                                    }
                                                }, StartVideoCall.this.talkWithCompany,
                                                StartVideoCall.this.talkWithType,
                                                StartVideoCall.this.talkWithId,
                                                StartVideoCall.this.talkWithName,
                                                toUsers);

                                        return true;
                                    }
                                });
                        activity.startActivity(intent);
                    }
                })
                .requestEach(RECORD_AUDIO, Manifest.permission.CAMERA);
    }
}
