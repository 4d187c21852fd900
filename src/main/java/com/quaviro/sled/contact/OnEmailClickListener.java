/*
 * Opens the app's email compose screen with one fixed recipient when a view is clicked.
 */
package com.quaviro.sled.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.quaviro.sled.model.EmailToModel;
import com.quaviro.sled.module.ModuleApiManager;

import java.util.ArrayList;

public class OnEmailClickListener implements View.OnClickListener {

    protected Context context;
    protected EmailToModel toModel;

    public OnEmailClickListener(Context context, EmailToModel toModel) {
        this.context = context;
        this.toModel = toModel;
    }

    @Override
    public void onClick(View v) {
        // Applies the same guard as the call listener: an empty address, "-1" or a masked address
        // containing "*" opens nothing.
        if (TextUtils.isEmpty(toModel.getAddress())
                || "-1".equals(toModel.getAddress())
                || toModel.getAddress().contains("*"))
            return;
        ArrayList<EmailToModel> toModels = new ArrayList<EmailToModel>();
        toModels.add(toModel);
        // The recipient is wrapped in a one-item list and passed as the only non-null argument.
        ModuleApiManager.getEmailApi().startEMailSendActivity(context
                , null
                , null
                , toModels
                , null);
    }

}
