/*
 * Shows the status screen for a PC session signed in as the same user, with buttons to close,
 * toggle phone notification muting, open file transfer and sign the PC out. Mute toggling saves
 * the flipped setting through UserSettingUtil. On success it broadcasts ACTION_PC_ONLINE_CHANGED
 * and sends a hidden control message carrying cmd 25 and the new is_mute value. Signing out, after
 * a confirmation dialog, sends a hidden cmd 24 message for device types "03", clears the local
 * PC-online flag, broadcasts the same action and closes. setMuteNotificationView redraws the mute
 * button, text and image from the stored setting.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.DataResultWithD;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UserSettingUtil;
import com.quaviro.sled.view.CommonDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public class PcOnlineFragment extends CMBaseFragment {

    protected View closeView;
    protected ImageView fileTransferView;
    protected ImageView muteNotificationView;
    protected View logoutView;
    protected TextView pcOnlineTextView;
    protected ImageView pcOnlineImageView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pc_online_fragment, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses muteNotificationView, pcOnlineTextView and pcOnlineImageView, so initViews must
        // have assigned them before this runs.
        setMuteNotificationView();
    }

    @Override
    protected void initViews() {
        super.initViews();

        closeView = findViewById(R.id.close_view);
        pcOnlineImageView = (ImageView) findViewById(R.id.pc_online_image_view);
        pcOnlineTextView = (TextView) findViewById(R.id.pc_online_text_view);
        muteNotificationView = (ImageView) findViewById(R.id.mute_notification_view);
        fileTransferView = (ImageView) findViewById(R.id.file_transfer_view);
        logoutView = findViewById(R.id.logout_view);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        muteNotificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the inverse of the stored one. It is final so the observer
                // below can put it into the message.
                final boolean isMute = !UserSettingUtil.isMuteWhenPcOnline();
                UserSettingUtil.setMuteWhenPcOnline(isMute,  new Observer<DataResultWithD<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataResultWithD<Object> listDataResultWithD) {

                        // Runs only when the settings request emits a result. The control message
                        // is built from the signed-in user's code, id and name.
                        DUserModel self = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
                        BaseApplication.Instance.sendLocalBroadcast(new Intent(CommonStatic.ACTION_PC_ONLINE_CHANGED));
                        try {
                            JSONObject content = new JSONObject();
                            content.put("cmd", 25);
                            content.put("is_mute", isMute);
                            DMessageModel messageModel = LinkMessageClient.createMsgModelStatic(self.getECode(), self.getUserId(), self.getName(), 1, 0, content.toString()).toDModel();
                            // Marked as not counted toward unread and not visible, so it acts as a
                            // silent signal rather than a chat message.
                            messageModel.setCountUnread(false);
                            messageModel.setVisible(false);
                            MessageService.getClient().sendDMessage(messageModel, null, null);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
                // Redraws from UserSettingUtil.isMuteWhenPcOnline() right after starting the
                // request, without waiting for onNext, so the icon reflects whatever that getter
                // returns at this moment.
                setMuteNotificationView();
            }
        });

        fileTransferView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Hands the "[FileTransfer]" key to the discovery module with the current
                    // activity; exceptions are only printed.
                    ModuleApiManager.getDiscoveryApi().invoke(getActivity(), "[FileTransfer]", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CommonDialog((Activity)getContext())
                        .showCommonDialog(getString2(R.string.reminder), false, getString2(R.string.confirm_logout_PC), getString2(R.string.cancel), getString2(R.string.ok), new Method.Action1<String>() {
                    @Override
                    public void invoke(String s) {
                        try {
                            DUserModel self = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
                            JSONObject content = new JSONObject();
                            content.put("cmd", 24);
                            DMessageModel messageModel = LinkMessageClient.createMsgModelStatic(self.getECode(), self.getUserId(), self.getName(), 1, 0, content.toString()).toDModel();
                            // Restricts delivery to device type "03", which the mute message does
                            // not do.
                            messageModel.setToDeviceTypes("03");
                            messageModel.setCountUnread(false);
                            messageModel.setVisible(false);
                            MessageService.getClient().sendDMessage(messageModel, null, null);
                            // The flag is cleared and the screen closed only after sendDMessage
                            // returns. If anything above throws, the error is printed and the
                            // screen stays open.
                            UserSettingUtil.setPcOnline(false);
                            BaseApplication.Instance.sendLocalBroadcast(new Intent(CommonStatic.ACTION_PC_ONLINE_CHANGED));
                            finish();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }, null, false);

            }
        });



    }

    /**
     * The button background is the circle shape tinted solid white. The icon is tinted with
     * COMMON_BG when muted and mid grey otherwise, and the text and large image switch to their
     * muted or plain variants.
     */
    protected void setMuteNotificationView(){
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.circle_dot_shape);
        backgroundDrawable.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        muteNotificationView.setBackgroundDrawable(backgroundDrawable);
        Drawable onlineDrawable = getResources().getDrawable(R.drawable.pc_online_notifications);
        muteNotificationView.setImageDrawable(null);
        if(UserSettingUtil.isMuteWhenPcOnline()){
            onlineDrawable.setColorFilter(ATCompileUtil.ATColor.COMMON_BG, PorterDuff.Mode.SRC_IN);
            muteNotificationView.setImageDrawable(onlineDrawable);
            pcOnlineTextView.setText(R.string.you_have_signed_onto_PC_and_mobile_phone_is_mute);
            pcOnlineImageView.setImageResource(R.drawable.pc_online_mute);
        }else{
            onlineDrawable.setColorFilter(Color.parseColor("#7F7F7F"), PorterDuff.Mode.SRC_IN);
            muteNotificationView.setImageDrawable(onlineDrawable);
            pcOnlineTextView.setText(R.string.you_have_signed_onto_PC);
            pcOnlineImageView.setImageResource(R.drawable.pc_online);
        }
    }
}
