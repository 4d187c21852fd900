/*
 * Starts voice calls in the same three ways as the video variant and owns the session preparation
 * both variants share. Each start method requests only microphone access before running.
 * prepareSession is the common step: it gives up when the phone line is busy or a call is already
 * active, shows a progress dialog, runs the session init on an IO thread, and back on the main
 * thread either runs the caller's action or shows the error in the dialog. A flag shared by the
 * success consumer and the dialog's dismiss listener decides whether closing the dialog releases
 * the prepared session.
 */
package com.quaviro.sled.msgctr;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.plugin.ChatRtcPlugin;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.utils.permissions.PermissionDetector;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;
import com.google.gson.extension.GsonFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.Context.TELEPHONY_SERVICE;

/**
 * The five fields describe the call target; the callbacks of the start methods read them when they
 * run.
 */
public class StartVoiceCall {
    protected BaseActivity baseActivity;
    protected int talkWithType;
    protected String talkWithId;
    protected String talkWithName;
    protected String talkWithCompany;

    public StartVoiceCall(BaseActivity baseActivity,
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
     * A contact from another company is refused with a toast before any permission is requested.
     */
    public void startPrivate() {
        if(!LoginInfo.isSameCompany(talkWithCompany)) {
            BaseApplication.Instance.postToast(R.string.not_support_voice_conferencing_across_the_enterprise, Toast.LENGTH_SHORT);
            return;
        }
        // Only RECORD_AUDIO is requested here, whereas the video variant also asks for the camera.
        new PermissionDetector(baseActivity)
                .setSuccessCallback(new Method.Action() {
                    @Override
                    public void invoke() {
                        // The one-element list stands in the same place as a selector's result, so
                        // prepareSession handles private and group calls alike.
                        List<SelectorModel> toUsers = new ArrayList<SelectorModel>();
                        toUsers.add(new SelectorModel(StartVoiceCall.this.talkWithId,
                                StartVoiceCall.this.talkWithName,
                                StartVoiceCall.this.talkWithType));
                        // The action runs only if preparation succeeds, and only then is the
                        // private voice call screen started from baseActivity.
                        prepareSession(StartVoiceCall.this.baseActivity,
                        new Method.Action() {
                            @Override
                            public void invoke() {
                                Intent intent = ChatRtcPlugin.createPrivateVoiceCallIntent();
                                ChatRtcPlugin.startChatRtcActivity(StartVoiceCall.this.baseActivity, intent);
                            }
                        }, StartVoiceCall.this.talkWithCompany,
                        StartVoiceCall.this.talkWithType,
                                StartVoiceCall.this.talkWithId,
                                StartVoiceCall.this.talkWithName,
                        toUsers);
                    }
                })
                .requestEach(RECORD_AUDIO);
    }

    /**
     * No company check here; setOnlySelfEnterpriseUser below restricts the candidates instead.
     */
    public void startGroup() {
        new PermissionDetector(baseActivity)
                .setSuccessCallback(new Method.Action() {
                    @Override
                    public void invoke() {
                        BaseActivity activity = StartVoiceCall.this.baseActivity;
                        IContactApi contactApi = ModuleApiManager.getContactApi();
                        IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
                        paramContext.setTitle(UITools.getLocaleTextResource(R.string.please_select));
                        ArrayList<String> userIgnoreList = new ArrayList<String>();
                        // Excludes the logged-in user so they cannot select themselves as a
                        // participant.
                        userIgnoreList.add(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
                        paramContext.setUserIgnoreList(userIgnoreList);
                        paramContext.setOnlySelfEnterpriseUser(true);
                        Intent intent = contactApi.makeContactGroupUserMulitSelectorIntent(activity, StartVoiceCall.this.talkWithId,
                                paramContext, new IContactApi.OnMulitSelectedListener() {
                                    @Override
                                    public boolean onSelected(final Activity selectorActivity, IContactApi.MulitSelectedResultContext resultContext) {
                                        // The picked users become the recipients, and the dialog
                                        // is hosted by the selector activity, which is still in
                                        // front.
                                        List<SelectorModel> toUsers = resultContext.getUserList();
                                        prepareSession(selectorActivity,
                                                new Method.Action() {
                                                    @Override
                                                    public void invoke() {
                                                        Intent intent = ChatRtcPlugin.createGroupVoiceCallIntent();
                                                        ChatRtcPlugin.startChatRtcActivity(StartVoiceCall.this.baseActivity, intent);
                                                        // Finishing the selector after launching the call
                                                        // screen returns the user to the call, not to the
                                                        // selector; on failure the selector stays open for
                                                        // another try.
                                                        selectorActivity.finish();
                                                    }
                                                }, StartVoiceCall.this.talkWithCompany,
                                                StartVoiceCall.this.talkWithType,
                                                StartVoiceCall.this.talkWithId,
                                                StartVoiceCall.this.talkWithName,
                                                toUsers);
                                        return true;
                                    }
                                });
                        activity.startActivity(intent);
                    }
                })
                .requestEach(RECORD_AUDIO);
    }

    /**
     * Organisation variant: the selector opens at talkWithId via setJumpToOrgId and is not limited
     * to the own enterprise.
     */
    public void startOrg() {
        new PermissionDetector(baseActivity)
                .setSuccessCallback(new Method.Action() {
                    @Override
                    public void invoke() {
                        BaseActivity activity = StartVoiceCall.this.baseActivity;
                        IContactApi contactApi = ModuleApiManager.getContactApi();
                        IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
                        paramContext.setTitle(UITools.getLocaleTextResource(R.string.please_select));
                        paramContext.setJumpToOrgId(StartVoiceCall.this.talkWithId);
                        ArrayList<String> userIgnoreList = new ArrayList<String>();
                        userIgnoreList.add(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
                        paramContext.setUserIgnoreList(userIgnoreList);
                        Intent intent = contactApi.makeContactOrganUserMulitSelectorIntent(activity, StartVoiceCall.this.talkWithId,
                                paramContext, new IContactApi.OnMulitSelectedListener() {
                                    @Override
                                    public boolean onSelected(final Activity selectorActivity, IContactApi.MulitSelectedResultContext resultContext) {
                                        List<SelectorModel> toUsers = resultContext.getUserList();
                                        // Same preparation as the group path; only the selector
                                        // that produced toUsers differs.
                                        prepareSession(selectorActivity,
                                                new Method.Action() {
                                                    @Override
                                                    public void invoke() {
                                                        Intent intent = ChatRtcPlugin.createGroupVoiceCallIntent();
                                                        ChatRtcPlugin.startChatRtcActivity(StartVoiceCall.this.baseActivity, intent);
                                                        selectorActivity.finish();
                                                    }
                                                }, StartVoiceCall.this.talkWithCompany,
                                                StartVoiceCall.this.talkWithType,
                                                StartVoiceCall.this.talkWithId,
                                                StartVoiceCall.this.talkWithName,
                                                toUsers);
                                        return true;
                                    }
                                });
                        activity.startActivity(intent);
                    }
                })
                .requestEach(RECORD_AUDIO);
    }

    /**
     * Callers must be on the main thread with a context that can host a dialog, since the dialog
     * is created and shown synchronously here; the result reaches the caller only through
     * successCallback.
     */
    public static void prepareSession(final Context context,
                                      final Method.Action successCallback,
                                      final String talkWithCompany,
                                      final int talkWithType,
                                      final String talkWithId,
                                      final String talkWithName,
                                      final List<SelectorModel> toUsers) {
        try {
            // checkIsTelephonyCalling posts its own toast, so this return needs no further
            // message.
            if (checkIsTelephonyCalling())
                return;
            // An active in-app call also aborts, with no message from this method.
            if (ChatRtcPlugin.checkIsTalking()) {
                return;
            }
            // Set only in the success consumer, before the dialog is dismissed, so the dismiss
            // listener can tell a launched call (keep the session) from any other dismissal, such
            // as cancelling or closing after an error (release it).
            final OObject<Boolean> successFlag = new OObject<Boolean>(false);
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(UITools.getLocaleTextResource(R.string.being_operation));
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A failure during release is printed and swallowed so it cannot propagate out
                    // of the dialog callback.
                    try {
                        if (!successFlag.get()) {
                            ChatRtcPlugin.getChatRtcApi().prepareSessionRelease();
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // The dialog is shown before the init starts, so it is visible for the whole
            // background step.
            progressDialog.show();
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    try {
                        // toUsers is sent as Gson JSON; from startPrivate this is a one-element
                        // array describing the stored contact.
                        ChatRtcPlugin.getChatRtcApi().prepareSessionInit(
                                talkWithCompany,
                                talkWithType,
                                talkWithId,
                                talkWithName,
                                GsonFactory.getGson().toJson(toUsers));
                        // The emitted value is only a signal; the success consumer ignores it.
                        emitter.onNext(true);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                        // Routes the failure to the error consumer below instead of letting it
                        // escape the subscribe call.
                        emitter.onError(ex);
                    }
                }
            }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    // Order matters: the flag is set before dismiss so the listener skips the
                    // release, and the call screen is started before the dialog closes.
                    successFlag.set(true);
                    successCallback.invoke();
                    progressDialog.dismiss();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // The dialog is not dismissed here; the formatted message (operation_fail as
                    // the fallback text) is shown in it, and the session is released only when the
                    // dialog is later dismissed.
                    progressDialog.error(CustomException.formatMessage(throwable,
                                    UITools.getString(R.string.operation_fail)),
                            null);
                }
            });
        } catch (Throwable ex) {
            // Synchronous failures, such as creating the dialog, are printed and swallowed; the
            // caller gets no callback in that case.
            ex.printStackTrace();
        }
    }

    /**
     * Returns true, after posting a short toast, when the device's call state is off-hook or
     * ringing; returns false with no toast when the line is idle.
     */
    public static boolean checkIsTelephonyCalling() {
        boolean result = false;
        TelephonyManager tm = (TelephonyManager) BaseApplication.Instance.getSystemService(TELEPHONY_SERVICE);
        if (TelephonyManager.CALL_STATE_OFFHOOK == tm.getCallState() ||
                TelephonyManager.CALL_STATE_RINGING == tm.getCallState()) {
            BaseApplication.Instance.postToast("你正在通话，请通话结束后重试", Toast.LENGTH_SHORT);
            result = true;
        }
        return result;
    }
}
