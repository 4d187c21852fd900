/*
 * Starts MenuAcivity with the whole params Properties object as the "params" extra; the context
 * must be an Activity because of the cast.
 */
package com.quaviro.sled.service.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.MenuAcivity;

public class SubMenuActionInvoker extends BaseActionInvoker {
    public SubMenuActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() {
        Intent intent = new Intent((Activity)context, MenuAcivity.class);
        intent.putExtra("params", params);
        context.startActivity(intent);
    }
}
