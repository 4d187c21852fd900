/*
 * Opens the team-work module's personal work screen, titled with the localized my-work string.
 * When the extra is a MessageModel, it passes the task ids of unread AffairTodo messages from the
 * same conversation.
 */
package com.quaviro.sled.service.action;

import android.content.Context;

import com.activeandroid.query.Select;
import com.quaviro.sled.discovery.R;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.IniReader;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

public class AffairTodoActionInvoker extends BaseActionInvoker {
    public AffairTodoActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Exception {
        ArrayList<String> unReadTaskIdList = null;
        // Without a MessageModel extra, the list stays null rather than empty. Each unread
        // message's taskId is read from its AffairTodo section, and a message without one adds
        // null to the list.
        if (extra instanceof MessageModel)
        {
            MessageModel msgModel = (MessageModel)extra;
            String talkId = msgModel.getTalkWithId();
            unReadTaskIdList = new ArrayList<String>();
            List<MessageModel> noReadList = new Select().from(MessageModel.class).where("talk_with_id=? and is_read=?", talkId, 0).execute();
            for (MessageModel messageModel : noReadList) {
                String actionParamString = messageModel.getActionParam();
                String taskId = new IniReader(actionParamString).getValue("AffairTodo", "taskId");
                unReadTaskIdList.add(taskId);
            }
        }
        ModuleApiManager.getTeamWorkApi().startMySelfWork(context, UITools.getLocaleTextResource(R.string.setting_menu_my_work)
                , unReadTaskIdList);
    }
}
