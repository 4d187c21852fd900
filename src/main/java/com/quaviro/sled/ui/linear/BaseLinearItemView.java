/*
 * Runs the click action carried in a message's JSON and then, for received messages, sends the
 * read receipt.
 */
package com.quaviro.sled.ui.linear;

import android.content.Context;
import android.text.TextUtils;

import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.utils.ChatActionInvoker;

import org.json.JSONObject;

public class BaseLinearItemView {
    public static void invokeAction(Context context, DMessageModel msgModel, JSONObject data){
        try{
            // A missing action_type throws, and that or any later failure is printed and
            // swallowed; an empty action_param ends with no action and no receipt.
            int actionType = data.getInt("action_type");
            String actionParam = JsonUtil.getString(data, "action_param");
            if(TextUtils.isEmpty(actionParam))
                return;
            ChatActionInvoker.invoke(context, msgModel.toAAModel(), actionType, actionParam);
            if(msgModel.isReceived())
                MessageHelper.sendRecReceiptReadedInstruct(msgModel);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
