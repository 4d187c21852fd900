package com.quaviro.nativeplugin.plugins.mapping.weex.component.richinput;

import android.content.Context;
import android.widget.EditText;

/**
 * The edit view of the rich-input component; it knows the component that owns it.
 */
public class RichEditView extends EditText {

    protected RichEditComponent component;

    public RichEditView(Context context) {
        super(context);
    }

    public void holdComponent(RichEditComponent component) {
        this.component = component;
    }

    public RichEditComponent getComponent() {
        return component;
    }
}
