/*
 * Sends an app-local broadcast whose intent action is the key parameter and whose extras are every
 * other parameter as strings. For example, key=a.b and x=1 send action a.b with extra x="1".
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.CMBaseApplication;

import java.util.Map;

public class BroadcastActionInvoker extends BaseActionInvoker {
    public BroadcastActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Exception {
        String key = params.getProperty("key");
        Intent intent = new Intent(key);
        for (Map.Entry<Object, Object> entry : params.entrySet()) {
            if (entry.getKey().equals("key")) {
                continue;
            }
            intent.putExtra(entry.getKey().toString(), entry.getValue().toString());
        }
        CMBaseApplication.Instance.sendLocalBroadcast(intent);
    }
}
