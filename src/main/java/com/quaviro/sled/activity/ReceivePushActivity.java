/*
 * Handles a tap on a push notification. It reads sender and recipient fields from the launching
 * intent, packs them into ReceivePushParams, gives them to PushSdk.listener if one is set, and
 * then finishes at once.
 */
package com.quaviro.sled.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quaviro.push.PushSdk;
import com.quaviro.push.ReceivePushParams;
import com.quaviro.utils.LogPrint;
import com.quaviro.push.SystemInfo;

/**
 * 处理用户点击消息动作的界面
 */
public class ReceivePushActivity extends Activity {
    protected String systemInfo;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogPrint.debug("handle ReceivePushActivity");
        // Must be set before any getParam call, because getParam branches on it.
        this.systemInfo = SystemInfo.getSystem();
        //接受传递的参数
        ReceivePushParams params = null;
        try{
            Intent intent = getIntent();
            String msgId = getParam(intent, "msgId");
            String fromCompany = getParam(intent, "fromCompany");
            String fromId = getParam(intent, "fromId");
            String fromName = getParam(intent, "fromName");
            String fromType = getParam(intent, "fromType");
            String toCompany = getParam(intent, "toCompany");
            String toId = getParam(intent, "toId");
            String toName = getParam(intent, "toName");
            String toType = getParam(intent, "toType");

            // params is created before the two integer fields are parsed, so a missing or
            // non-numeric type still leaves a partly filled object. A failure before this line,
            // such as a null data URI, leaves params null, and the listener receives null.
            params = new ReceivePushParams();
            params.setMsgId(msgId);
            params.setFromCompany(fromCompany);
            params.setFromId(fromId);
            params.setFromName(fromName);
            params.setFromType(Integer.parseInt(fromType));
            params.setToCompany(toCompany);
            params.setToId(toId);
            params.setToName(toName);
            params.setToType(Integer.parseInt(toType));
        }catch(Throwable ex){
            ex.printStackTrace();
        }

        //获得消息接受监听器，将消息传递给业务定制
        if(PushSdk.listener != null)
            PushSdk.listener.onPushClick(params);

        // 销毁当前的Activity
        this.finish();
    }

    protected String getParam(Intent intent, String paramName){
        // Selects the source of each field: the query string of the intent's data URI in the
        // sys_emui branch, otherwise a string extra.
        if(this.systemInfo == "sys_emui"){
            return getParamFromHuawei(intent, paramName);
        }else{
            return intent.getStringExtra(paramName);
        }
    }

    protected String getParamFromHuawei(Intent intent, String paramName){
        return intent.getData().getQueryParameter(paramName);
    }
}
