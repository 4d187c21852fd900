// Stand-in for Weex's WXInput (com.taobao.weex.ui.component): the input component, an EditText.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.widget.EditText;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

public class WXInput extends WXComponent<EditText> {

    public WXInput(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData data) {
        super(instance, parent, instanceId, isLazy, data);
    }

    public WXInput(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData data) {
        super(instance, parent, isLazy, data);
    }

    @Override
    protected EditText initComponentHostView(Context context) {
        return new EditText(context);
    }

    @WXComponentProp(name = "value")
    public void setValue(String value) {
        getHostView().setText(value);
    }
}
