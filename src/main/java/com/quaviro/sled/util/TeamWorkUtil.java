package com.quaviro.sled.util;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.teamwork.R;

public class TeamWorkUtil {

    /**待处理**/
    public static final int STATUS_PROCESSING = 2;
    /**已结束**/
    public static final int STATUS_FINISH = 10;

    /**待处理**/
    public static final int TODO_TYPE_APPROVE = 1;
    /**待阅读**/
    public static final int TODO_TYPE_READ = 2;


    public static final String CREATE_ACTION = AppGlobal.packageName + ".action.TeamWorkUtil_CREATE_ACTION";
    public static final String SAVE_DRAFT_ACTION = AppGlobal.packageName + ".action.TeamWorkUtil_SAVE_ACTION";
    public static final String DELETE_DRAFT_ACTION = AppGlobal.packageName + ".action.TeamWorkUtil_DELETE_DRAVT_ACTION";
    public static final String SUBMIT_NEXT_ACTION = AppGlobal.packageName + ".action.TeamWorkUtil_SUBMIT_NEXT_ACTION";//已发事务 发送下级动作
    public static final String READED_ACTION = AppGlobal.packageName + ".action.TeamWorkUtil_READED_ACTION"; //待阅读 阅读动作

    public static void sendDataChangedBroadcast(String action, String id){
        Intent intent = new Intent(action);
        intent.putExtra("id",id);
        CMBaseApplication.Instance.sendLocalBroadcast(intent);
    }

    /**待办审批状态**/
    public static void setApproveStatusView(TextView statusView, int status) {
        if(status == STATUS_PROCESSING){
            statusView.setBackgroundResource(R.drawable.tw_self_sended_process_text_bg);
            statusView.setText(UITools.getLocaleTextResource(R.string.approvaling));
        }else if(status == STATUS_FINISH){
            statusView.setBackgroundResource(R.drawable.tw_self_sended_finish_text_bg);
            statusView.setText(UITools.getLocaleTextResource(R.string.is_over));
        }else{
            statusView.setBackgroundResource(R.drawable.tw_self_sended_process_text_bg);
            statusView.setText(UITools.getLocaleTextResource(R.string.unknown));
        }
    }

    public static void setApproveStatusViewWithoutBg(TextView statusView, int status) {
        if(status == STATUS_PROCESSING){
            statusView.setText(UITools.getLocaleTextResource(R.string.approvaling));
        }else if(status == STATUS_FINISH){
            statusView.setText(UITools.getLocaleTextResource(R.string.is_over));
        }else{
            statusView.setText(UITools.getLocaleTextResource(R.string.unknown));
        }
    }

    /**待办审批类型**/
    public static void setTodoTypeView(TextView todoTypeView, int todoType) {
        if(todoType == TODO_TYPE_READ){
            todoTypeView.setBackgroundResource(R.drawable.green_button_bg_n);
            todoTypeView.setTextColor(Color.WHITE);
            todoTypeView.setText(UITools.getLocaleTextResource(R.string.wait_read));
        }else{
            todoTypeView.setBackgroundResource(R.drawable.button_blue_ok_selector);
            todoTypeView.setTextColor(Color.WHITE);
            todoTypeView.setText(UITools.getLocaleTextResource(R.string.review));
        }

    }
}
