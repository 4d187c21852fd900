/*
 * Starts a phone call to a fixed number when a view is clicked. CALL_PHONE is requested through
 * PermissionDetector, and the call intent is sent only from its success callback.
 */
package com.quaviro.sled.contact;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.quaviro.sled.util.Method;
import com.quaviro.utils.permissions.PermissionDetector;
import com.quaviro.sled.util.UITools;

public class OnCallClickListener implements View.OnClickListener {

    protected FragmentActivity context;
    protected String telNum;

    public OnCallClickListener(FragmentActivity context, String telNum) {
        this.context = context;
        this.telNum = telNum;
    }

    @Override
    public void onClick(View v) {
        // Empty numbers, "-1" and masked numbers containing "*" are not dialled, and the click
        // does nothing.
        if (TextUtils.isEmpty(telNum)
                || "-1".equals(telNum)
                ||  telNum.contains("*"))
            return;
        try {
            new PermissionDetector(context).setSuccessCallback(new Method.Action() {
                @Override
                public void invoke() {
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNum));
                    context.startActivity(callIntent);
                }
            }).requestEach(Manifest.permission.CALL_PHONE);
        } catch (SecurityException se) {
            se.printStackTrace();
            Toast.makeText(context,
                    UITools.getLocaleTextResource(R.string.get_execute_permission_fail),
                    Toast.LENGTH_LONG).show();
        }
    }

}
