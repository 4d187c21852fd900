/*
 * Base for to-do detail headers. Each constructor calls initialize, which takes the layout
 * inflater from the hosting Activity, and setModel stores the three models that subclasses read
 * when they build their text.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.quaviro.link.model.LastApproveModel;
import com.quaviro.link.model.TWFormExtraModel;
import com.quaviro.link.model.TWTodoTaskModel;

public class TWTodoHeadView extends FrameLayout {
    protected TWTodoTaskModel todoTaskModel;
    protected LastApproveModel lastApproveModel;
    protected TWFormExtraModel formExtraModel;
    protected LayoutInflater layoutInflater;


    public TWTodoHeadView(Context context) {
        super(context);
        initialize();
    }

    public TWTodoHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public TWTodoHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Runs from the superclass constructor, before subclass field initializers, so overrides must
     * call super first and subclass fields set here must not have initializers. The context must
     * be an Activity, or the cast throws ClassCastException.
     */
    protected void initialize() {
        layoutInflater = ((Activity)getContext()).getLayoutInflater();
    }

    /**
     * Only stores the models; subclasses call it before reading them.
     */
    public void setModel(TWTodoTaskModel todoTaskModel, LastApproveModel lastApproveModel, TWFormExtraModel formExtraModel) throws Exception {
        this.todoTaskModel = todoTaskModel;
        this.lastApproveModel = lastApproveModel;
        this.formExtraModel = formExtraModel;
    }
}
