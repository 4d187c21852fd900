/*
 * Handles organization control messages; the only command acted on is 9, which removes bulletins.
 * onProcess follows the same order as AccountProcessor: processCommon may claim the message,
 * control messages go to processOrgCtr, and then the base processor runs.
 */
package com.quaviro.sled.apns.processor;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.TopMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.ChatConversationManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrgProcessor extends ProcessorBase {
    public OrgProcessor(Context context) {
        super(context);
    }

    @Override
    public boolean onProcess(DMessageModel msg)
    {
        if(processCommon(mContext, msg))
            return false;
        if(msg.getMsgType() == BaseMessageModel.MSG_TYPE_CTRL)
            processOrgCtr(mContext, msg);
        super.onProcess(msg);
        return false;
    }

    public static boolean processOrgCtr(Context context, DMessageModel msg)
    {
        // Visibility is captured before processing. This value is what the method returns and what
        // the check after saving compares against.
        boolean isVisible = msg.isVisible();
        try {
            JSONObject jsonObject = new JSONObject(msg.getContent());
            int cmd = jsonObject.getInt("cmd");
            switch (cmd) {
                case 9:     //公告删除
                {
                    // params is a JSON array given as a string, with one object per bulletin, e.g.
                    // [{"bulletinId":"b1"}]. For each id, the top-message rows are deleted and an
                    // ACTION_BULLETIN_DELETE local broadcast carries the id as "id".
                    JSONArray params = new JSONArray(jsonObject.getString("params"));
                    String bulletinId;
                    for (int i = 0, len = params.length(); i < len; ++i) {
                        jsonObject = params.getJSONObject(i);
                        bulletinId = jsonObject.getString("bulletinId");
                        TopMessageModel.deleteWithRefId(bulletinId);

                        Intent deleteIntent = new Intent(CommonStatic.ACTION_BULLETIN_DELETE);
                        deleteIntent.putExtra("id", bulletinId);
                        CMBaseApplication.Instance.sendLocalBroadcast(deleteIntent);
                    }
                    // The organization is looked up by the conversation id. Its stored bulletin
                    // count drops by one, e.g. from 3 to 2, and stays at 0 when it is already 0.
                    DOrganizationModel orgModel = DOrganizationModel.getById(msg.getTalkWithId());
                    if(orgModel != null){
                        int bulletinCount = orgModel.getBulletinCount();
                        if(bulletinCount > 0){
                            --bulletinCount;
                            orgModel.setBulletinCount(bulletinCount);
                            orgModel.save();
                        }
                    }
                    break;
                }
            }
            // Any command, handled or not, reaches this point and is marked read and saved. A
            // parsing error skips this step and is only printed.
            msg.setRead(true);
            msg.save();
            if (msg.isVisible() != isVisible) {
                ModuleApiManager.getMsgCenterApi().setMessageVisible(msg, isVisible);
                ChatConversationManager.getInstance().reloadUnreadCount(msg.getTalkWithId());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return isVisible;
    }
}
