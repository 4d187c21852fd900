/*
 * Implements the voice action for phoning a colleague that the recognizer found in the utterance.
 * It matches when the base keyword check succeeds and at least one user was recognized. invoke()
 * either acts directly after a short spoken-style tip or prints a selectable card per user into
 * the assistant fragment. Direct action means opening the contact card when there is one user
 * without numbers, or dialing when that user has exactly one number. Every dial path ends in
 * doCall(), which asks for confirmation before starting the system call.
 */
package com.quaviro.sled.speechassistant.action;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.EntityFieldModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.speechassistant.SpeechAssistantActionBridge;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog2;

import java.util.List;

public class CallAction extends SpeechAssistantBaseAction{

    /**
     * Single phone keyword checked by the inherited isMatch(); its position in the utterance sets
     * the priority.
     */
    protected String[] keywords = new String[]{"电话"};

    public CallAction(Context context, SpeechAssistantActionBridge speechAssistantActionBridge, String recognizerString, SpeechAssistantActionBridge.RecognizerParamsContext recognizerParamsContext){
        super(context, speechAssistantActionBridge, recognizerString, recognizerParamsContext);
    }

    /**
     * Adds a second condition to the keyword test, so a phone request with no recognized person
     * never matches.
     */
    @Override
    public boolean isMatch() {
        return super.isMatch() && !recognizerParamsContext.getUsers().isEmpty();
    }

    @Override
    public String[] getKeywords() {
        return keywords;
    }

    /**
     * Picks among three outcomes. One user with 0 numbers opens the card, and one user with 1
     * number dials it. Anything else, such as one user with 2 numbers or 3 users, falls through to
     * the list.
     */
    @Override
    public void invoke() throws Throwable{
        if(recognizerParamsContext.getUsers().size() == 1){
            final DUserModel userModel = recognizerParamsContext.getUsers().get(0);
            // The flag passed here is false, while createItemView passes true, so the count used
            // for this decision may differ from the list shown on the card.
            List<Pair<EntityFieldModel, String>> telList = userModel.getTelList(false);
            if(telList.size() == 0) {
                quickInvokeWithPrepareTip(
                        StringUtil.format(UITools.getLocaleTextResource(R.string.opening_the_page_of_who), userModel.getName()),
                        new Method.ActionE() {
                    @Override
                    public void invoke() {
                        startContactUserCardActivity(userModel);
                    }
                });
                // Returning stops the list from also being printed after the direct action has
                // been scheduled.
                return;
            }
            else if(telList.size() == 1) {
                final String mobile = telList.get(0).second;
                quickInvokeWithPrepareTip(
                        StringUtil.format(UITools.getLocaleTextResource(R.string.calling_who_for_you, userModel.getName())),
                        new Method.ActionE() {
                    @Override
                    public void invoke() {
                        doCall(mobile);
                    }
                });
                return;
            }
        }

        // Fallback list: a group title followed by one card per recognized user, each offering all
        // of that user's numbers.
        speechAssistantFragment.printGroupTitleView("打电话");
        for (final DUserModel userModel : recognizerParamsContext.getUsers()) {
            View view = createItemView(userModel);
            speechAssistantFragment.printResultView(view);
        }
    }

    /**
     * Builds one card whose header opens the contact page. Below the header comes one clickable
     * row per phone number.
     */
    public View createItemView(final DUserModel userModel) throws Throwable{
        LayoutInflater inflater = LayoutInflater.from(context);
        View callView = inflater.inflate(R.layout.speech_assistant_result_call, null);
        View userInfoLayout = callView.findViewById(R.id.user_info_layout);
        ImageView photoView = (ImageView)callView.findViewById(R.id.photo_view);
        TextView nameView = (TextView)callView.findViewById(R.id.name_view);
        TextView orgView = (TextView)callView.findViewById(R.id.org_view);
        ViewGroup telephoneListLayout = (ViewGroup)callView.findViewById(R.id.telephone_list_layout);
        nameView.setText(userModel.getName());
        ModuleApiManager.getAuthApi().getLoginInfo();
        String orgName = "";
        // Same-company users show their department name; others show their enterprise name. An
        // empty result hides the line via the visibility check below.
        if(LoginInfo.isSameCompany(userModel.getECode()))
            orgName = userModel.getOrgName();
        else
            orgName = userModel.getEName();
        orgView.setText(orgName);
        orgView.setVisibility(TextUtils.isEmpty(orgName) ? View.GONE : View.VISIBLE);
        ModuleApiManager.getContactApi().setAvatar(photoView, 1, userModel.getUserId(), userModel.getName());
        userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startContactUserCardActivity(userModel);
            }
        });
        List<Pair<EntityFieldModel, String>> telList = userModel.getTelList(true);
        for(final Pair<EntityFieldModel, String> telPair : telList) {
            // A 1-pixel grey divider is added before every number row, including the first,
            // separating the header from the list.
            View split = new View(context);
            split.setBackgroundColor(0xFFE5E5E5);
            telephoneListLayout.addView(split, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            EntityFieldModel fieldModel = telPair.first;
            final String mobile = telPair.second;
            View itemView = inflater.inflate(R.layout.speech_assistant_result_call_item, null);
            TextView fieldNameView = (TextView)itemView.findViewById(R.id.field_name_view);
            TextView fieldValueView = (TextView)itemView.findViewById(R.id.field_value_view);
            fieldNameView.setText(fieldModel.getDisplayName());
            fieldValueView.setText(mobile);
            telephoneListLayout.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // masked numbers cannot be dialed
            if(!mobile.contains("***")) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doCall(mobile);
                    }
                });
            }
        }
        return callView;
    }

    /**
     * Delegates to the contact module using only the user id.
     */
    protected void startContactUserCardActivity(DUserModel userModel) {
        ModuleApiManager.getContactApi().startContactUserCardActivity(context, userModel.getUserId());
    }

    /**
     * Shows a confirmation dialog quoting the number; only the positive button continues to
     * placing the call.
     */
    protected void doCall(final String mobile){
        CommonDialog2.Builder builder = new CommonDialog2.Builder(context);
        builder.setTitle(UITools.getLocaleTextResource(R.string.call_up))
                .setMessage(StringUtil.format(UITools.getLocaleTextResource(R.string.call_who), mobile))
                .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View view, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            //调用系统方法拨打电话, 注意拨打电话源码的为 tel 而不是 mobile,
                            try {
                                // ACTION_CALL dials immediately without the dialer screen. It
                                // requires the call-phone permission, which is why
                                // SecurityException is caught.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                                context.startActivity(intent);
                            } catch (SecurityException e1) {
                                e1.printStackTrace();
                                // Without the permission the user gets a long toast instead of a
                                // crash; nothing is retried.
                                Toast.makeText(context, UITools.getLocaleTextResource(R.string.get_execute_permission_fail), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }).create().show();
    }
}
