/*
 * Weex input component that shows its value as rich text: the "value" string is parsed by
 * RichTextNode into a Spannable and set on a RichEditView host, which is linked back to this
 * component when it is created. A nested creator builds non-lazy instances with the instance's own
 * id. A nested measurement class parses text the same way, so layout measures the spanned content
 * rather than the raw string. Both constructors call initialize() only after the WXInput
 * constructor has finished.
 */
package com.quaviro.nativeplugin.plugins.mapping.weex.component.richinput;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.widget.TextView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.layout.measurefunc.TextContentBoxMeasurement;
import com.taobao.weex.ui.ComponentCreator;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXInput;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.component.richtext.node.RichTextNode;

import java.lang.reflect.InvocationTargetException;

@Component(lazyload = false)
public class RichEditComponent extends WXInput {
    public RichEditComponent(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean lazy, BasicComponentData data) {
        super(instance, parent, instanceId, lazy, data);
        initialize();
    }

    public RichEditComponent(WXSDKInstance instance, WXVContainer parent, boolean lazy, BasicComponentData data) {
        super(instance, parent, lazy, data);
        initialize();
    }

    /**
     * Hook for subclasses, called at the end of each constructor.
     **/
    protected void initialize() {
    }

    @Override
    protected RichEditView initComponentHostView(Context context) {

        // setText is overridden only to delegate to super, so text set through setValue reaches
        // RichEditView unchanged.
        RichEditView editText = new RichEditView(context){
            @Override
            public void setText(CharSequence text, TextView.BufferType type) {
                super.setText(text, type);
            }
        };
        // The view is linked to this component before it is handed back to the framework.
        editText.holdComponent(this);
        return editText;
    }

    /**
     * The cast holds because initComponentHostView produces only RichEditView instances.
     */
    protected RichEditView getHostViewAs() {
        return (RichEditView) getHostView();
    }

    @WXComponentProp(name = "value")
    @Override
    public void setValue(String value) {
        // The value is parsed with the UI context, the instance id and this component's ref. The
        // resulting Spannable replaces the whole host text, and WXInput's own setValue is not
        // called.
        Spannable spannable = RichTextNode.parse(getInstance().getUIContext(), getInstanceId(), getRef(), value);
        getHostView().setText(spannable);
    }


    public static class Creator implements ComponentCreator {
        @Override
        public WXComponent createInstance(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) throws IllegalAccessException,
                InvocationTargetException, InstantiationException {
            // Always uses the five-argument constructor, passing the instance's own id and lazy =
            // false.
            return new RichEditComponent(instance, parent, instance.getInstanceId(), false, basicComponentData);
        }
    }

    static class RichInputContentBoxMeasurement extends TextContentBoxMeasurement {

        public RichInputContentBoxMeasurement(WXComponent component) {
            super(component);
        }

        @Override
        protected Spanned createSpanned(String text){
            // If the instance is null, its UI context is null, or the instance id is null or
            // empty, an empty SpannedString is returned. Measurement then works on zero-length
            // text and parse is never called.
            boolean available = mComponent.getInstance() != null &&
                    mComponent.getInstance().getUIContext() != null &&
                    !TextUtils.isEmpty(mComponent.getInstanceId());
            if (!available){
                return new SpannedString("");
            }
            Spannable spannable = RichTextNode.parse(mComponent.getInstance().getUIContext(), mComponent.getInstanceId(), mComponent.getRef(), text);
            // The parsed text gets updateSpannable with the flag from createSpanFlag(0) before it
            // is returned for measuring.
            updateSpannable(spannable, RichTextNode.createSpanFlag(0));
            return spannable;
        }
    }
}
