package com.quaviro.sled.service.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.unitytodo.UnityTodoMainFragment;

/**
 * [UnityTodo]: opens the unified to-do screen (to-do, to-read and handled lists).
 */
public class UnityTodoActionInvoker extends BaseActionInvoker {
    public UnityTodoActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Exception {
        Intent intent = NormalFragmentActivity.makeIntent(context, UnityTodoMainFragment.class);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
