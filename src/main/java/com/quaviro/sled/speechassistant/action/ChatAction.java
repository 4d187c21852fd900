/*
 * Implements the voice action that opens a chat with a recognized colleague. Matching needs the
 * chat keyword plus at least one recognized user. With exactly one user, a tip is printed and the
 * chat opens after the base class delay. With several users, a titled list of user cards is
 * printed, each opening its own chat when tapped.
 */
package com.quaviro.sled.speechassistant.action;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.speechassistant.SpeechAssistantActionBridge;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import java.util.List;

public class ChatAction extends SpeechAssistantBaseAction{
    protected String[] keywords = new String[]{"聊天"};

    public ChatAction(Context context, SpeechAssistantActionBridge speechAssistantActionBridge, String recognizerString, SpeechAssistantActionBridge.RecognizerParamsContext recognizerParamsContext){
        super(context, speechAssistantActionBridge, recognizerString, recognizerParamsContext);
    }

    @Override
    public boolean isMatch() {
        // Requires a recognized person; the keyword alone is not enough to match.
        return super.isMatch() && !recognizerParamsContext.getUsers().isEmpty();
    }

    @Override
    public String[] getKeywords() {
        return keywords;
    }

    @Override
    public void invoke(){
        final List<DUserModel> users = recognizerParamsContext.getUsers();
        // Only the single-user case acts without a tap, because there is no ambiguity about whom
        // to chat with.
        if(users.size() == 1){
            final DUserModel userModel = users.get(0);
            quickInvokeWithPrepareTip(
                    String.format(UITools.getLocaleTextResource(R.string.opening_chat_with_who_for_you), userModel.getName()),
                    new Method.ActionE() {
                @Override
                public void invoke() {
                    goToActivityChat(userModel);
                }
            });
        }
        else{
            // Several users: each card is printed separately under one group title, and the choice
            // is left to the user.
            speechAssistantFragment.printGroupTitleView("聊天");
            for (DUserModel user : users) {
                View itemView = createUserItemView(user);
                speechAssistantFragment.printResultView(itemView);
            }
        }
    }

    /**
     * Casts the context to Activity, so this action must be built with an Activity context or the
     * cast throws. The enterprise code, user id and name identify the chat target.
     */
    protected void goToActivityChat(DUserModel userModel) {
        ModuleApiManager.getMsgCenterApi().goToActivityChat((Activity)context, userModel.getECode(), userModel.getUserId(), userModel.getName(), 1);
    }

    /**
     * Builds a card with avatar, name and organisation line; tapping anywhere on it opens the
     * chat.
     */
    protected View createUserItemView(final DUserModel userModel) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.speech_assistant_result_user, null);
        ImageView photoView = (ImageView)itemView.findViewById(R.id.photo_view);
        TextView nameView = (TextView)itemView.findViewById(R.id.name_view);
        TextView orgView = (TextView)itemView.findViewById(R.id.org_view);
        nameView.setText(userModel.getName());
        ModuleApiManager.getAuthApi().getLoginInfo();
        String orgName = "";
        // Users in the signed-in user's company show their department, and others show their
        // enterprise name.
        if(LoginInfo.isSameCompany(userModel.getECode()))
            orgName = userModel.getOrgName();
        else
            orgName = userModel.getEName();
        orgView.setText(orgName);
        ModuleApiManager.getContactApi().setAvatar(photoView, 1, userModel.getUserId(), userModel.getName());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToActivityChat(userModel);
            }
        });
        return itemView;
    }
}
