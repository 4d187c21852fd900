/*
 * Opens a system chooser, titled with the select_email_client text, listing apps that handle
 * ACTION_SEND with the message/rfc822 type; no recipient, subject or body is filled in.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.discovery.R;
import com.quaviro.sled.util.UITools;

public class StartEmailActionInvoker extends BaseActionInvoker {

    public StartEmailActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        Intent mailer = Intent.createChooser(emailIntent, UITools.getLocaleTextResource(R.string.select_email_client));
        context.startActivity(mailer);
    }
}
