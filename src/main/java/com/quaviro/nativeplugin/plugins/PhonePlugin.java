/*
 * Hands phone actions to other apps through Intents: sendMessage opens an SMS composer prefilled
 * with number and body, and call places a call directly. Both check their input first and report
 * an error instead of launching. Success means only that the Intent was started, not that a
 * message was sent or a call connected.
 */
package com.quaviro.nativeplugin.plugins;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quaviro.aspects.PermissionAnnotation;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;

import java.util.Map;

public class PhonePlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "phone";

    public PhonePlugin(INativePluginChannel nativePluginChannel){
        super(nativePluginChannel);
    }

    @NativeMethod
    public void sendMessage(Map<String,Object> obj, ICallbackContext callbackContext) {
        String phoneNum = (String)obj.get("phoneNum");
        String content = (String)obj.get("content");
        if (!TextUtils.isEmpty(phoneNum)&&!TextUtils.isEmpty(content)) {
            // The smsto: scheme with the sms_body extra opens a composer with the number and text
            // already filled in.
            Uri uri = Uri.parse("smsto:"+phoneNum);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", content);
            getActivity().startActivity(intent);
            callbackContext.success();
        } else {
            callbackContext.error("phoneNum and content require!");
            return;
        }
    }

    @PermissionAnnotation(permissions={Manifest.permission.CALL_PHONE})
    @NativeMethod
    public void call(Map<String,Object> obj, ICallbackContext callbackContext) {
        String phoneNum = (String)obj.get("phoneNum");
        if (TextUtils.isEmpty(phoneNum)) {
            callbackContext.error("phoneNum require!");
            return;
        }

        // ACTION_CALL places the call without a confirmation screen and requires the CALL_PHONE
        // permission to be granted.
        Intent phoneIntent = new Intent(
                Intent.ACTION_CALL, Uri.parse("tel:"+ phoneNum));
        getActivity().startActivity(phoneIntent);
        callbackContext.success();
    }
}
