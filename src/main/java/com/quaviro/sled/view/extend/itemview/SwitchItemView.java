/*
 * Adds a switch control to the row, so that BaseItemView behaves as an on/off item. The switch
 * state is stored as a string under the item's tag. bindData and afterInvoker read that stored
 * value back into the switch. While the row is attached to a window, it listens for local
 * broadcasts, so every attached row with the same tag follows a value sent through
 * sendValueChangedBroadcast.
 */
package com.quaviro.sled.view.extend.itemview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.util.ACache;
import com.quaviro.sled.view.SwitchView1;

import java.util.HashMap;

public class SwitchItemView extends BaseItemView {

    public SwitchView1 switchView;

    public SwitchItemView(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        super.initView();

        switchView = new SwitchView1(getContext());

        LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(switchView, alp);
    }

    @Override
    public void bindData(HashMap<String, String> params, Object object) {
        super.bindData(params, object);

        String history = ACache.get(getContext()).getAsString(tag);
        // Only the exact string "1" counts as checked, so a stored "0" or "true" leaves the switch
        // off. With no stored value, the fallback reads the literal key "default", not a key built
        // from the tag.
        if(history != null)
            switchView.setChecked(history.equals("1"));
        else {
            switchView.setChecked("1".equals(ACache.get(getContext()).getAsString("default")));
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener is set on the switch, not on the row, so taps elsewhere on the row do not
        // reach it.
        switchView.setOnClickListener(l);
    }

    @Override
    public void onViewClick() {

    }

    @Override
    public void afterInvoker() {
        // The cache is read inside the posted Runnable, so the switch shows whatever value is
        // stored when the handler runs it.
        BaseApplication.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                switchView.setChecked("1".equals(ACache.get(getContext()).getAsString(tag)));
            }
        });
    }

    private static final String VALUE_CHANGED_ACTION = "SwitchItemView_valueChanged";

    protected BroadcastReceiver valueChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                String tag = intent.getStringExtra("tag");
                boolean value = intent.getBooleanExtra("value", false);
                // A row without a tag ignores every broadcast, even one sent with an empty tag.
                if (TextUtils.isEmpty(SwitchItemView.this.tag))
                    return;
                if (SwitchItemView.this.tag.equals(tag)) {
                    // This only moves the switch; nothing in the receiver writes the cache.
                    switchView.setChecked(value);
                }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        IntentFilter intentFilter = new IntentFilter(VALUE_CHANGED_ACTION);
        // Each attach registers the receiver and each detach unregisters it, so a row receives
        // broadcasts only while it is attached.
        LocalBroadcastManager.getInstance(BaseApplication.Instance).registerReceiver(valueChangedReceiver, intentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Any failure while unregistering is only printed, so detaching carries on.
        try {
            LocalBroadcastManager.getInstance(BaseApplication.Instance).unregisterReceiver(valueChangedReceiver);
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The broadcast stays inside the app process and is queued, not delivered during this call. It
     * reaches every attached row whose tag matches, including the sender's own row.
     */
    public static void sendValueChangedBroadcast(String tag, boolean value) {
        Intent intent = new Intent(VALUE_CHANGED_ACTION);
        intent.putExtra("tag", tag);
        intent.putExtra("value", value);
        LocalBroadcastManager.getInstance(BaseApplication.Instance).sendBroadcast(intent);
    }

}
