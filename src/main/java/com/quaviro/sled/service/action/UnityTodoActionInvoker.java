package com.quaviro.sled.service.action;

import android.content.Context;
import android.text.TextUtils;

import com.quaviro.sled.exception.ActionUnsupportedException;

import com.quaviro.sled.activity.LinkWebviewActivity;

/**
 * [UnityTodo] from a to-do message: opens the item's page (url, title) in the app's web view.
 */
public class UnityTodoActionInvoker extends BaseActionInvoker {

    public UnityTodoActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Exception {
        String url = params.getProperty("url");
        if (TextUtils.isEmpty(url)) {
            throw new ActionUnsupportedException("UnityTodo without url");
        }
        LinkWebviewActivity.startActivity(context, params.getProperty("title"), url);
    }
}
