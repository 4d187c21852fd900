/*
 * Builds click and long-click listeners that turn text, phone numbers and email addresses on a
 * view into small action menus. Each listener either copies at once or opens a CommonPopupWindow
 * anchored at the view. The chosen entry is routed to saveToClipboardCore, a CALL_PHONE permission
 * request followed by a call intent, a contacts insert, or the email compose screen. Menu choices
 * are matched by their localized label text, so the label used to build a menu and the one used to
 * handle its click must resolve to the same string.
 */
package com.quaviro.sled.util;
import com.quaviro.utils.permissions.PermissionDetector;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.EmailToModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.view.CommonPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class ClipboardManagerUtil {
    //保存到剪贴板的长按事件监听器
    public static View.OnLongClickListener createSaveToClipboardLongClickListener(final Context context, final String text, final boolean showPopup){
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(showPopup)
                    showPopupWindowCore(v,context,text);
                else
                    saveToClipboardCore(context,text);
                return false;
            }
        };
    }
    //保存到剪贴板的点击事件监听器
    public static View.OnClickListener createSaveToClipboardClickListener(final Context context,final String text){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindowCore(v,context,text);
            }
        };
    }

    /**
     * The menu has a single entry, so index 0 is the only choice, and it copies.
     */
    private static void showPopupWindowCore(View v,final Context context,final String text){
        CommonPopupWindow popupWindow = new CommonPopupWindow(context);
        String items[] = new String[]{UITools.getLocaleTextResource(R.string.copy)};
        popupWindow.showPopupWindow(v, null, items, new CommonPopupWindow.PopupWindowItemClickListener() {
            @Override
            public void itemClick(int index) {
                if(index == 0){
                    saveToClipboardCore(context, text);
                }
            }
        });
    }

    /**
     * Null or empty text returns before touching the clipboard, so no "copied" toast is shown in
     * that case.
     */
    public static void saveToClipboardCore(Context context,final String text){
        if (TextUtils.isEmpty(text)) return;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
        Toast.makeText(context,UITools.getLocaleTextResource(R.string.copied_to_the_clipboard), Toast.LENGTH_SHORT).show();
    }


    //电话长按监听器
    public static View.OnLongClickListener createPhoneLongClicklistener(final String telNum, final FragmentActivity context){
        // Passing no user model means the menu never offers the save-to-phone entry.
        return createPhoneLongClicklistener(telNum, null,  context);
    }
    public static View.OnLongClickListener createPhoneLongClicklistener(final String telNum,final DUserModel userModel, final FragmentActivity context){
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // An empty number shows nothing and leaves the press unconsumed; otherwise the
                // event is consumed, so no click fires on release.
                if (TextUtils.isEmpty(telNum)) return false;
                phoneClickEventCore(v, context, telNum, userModel);
                return true;
            }
        };
    }

    //电话点击监听器
    public static View.OnClickListener createPhoneClicklistener(final String telNum, final FragmentActivity context) {
        return createPhoneClicklistener(telNum, null,  context);
    }
    public static View.OnClickListener createPhoneClicklistener(final String telNum, final DUserModel userModel,final FragmentActivity context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(telNum)) return;
                phoneClickEventCore(v, context, telNum, userModel);

            }
        };
    }

    public static void phoneClickEventCore(View v, final FragmentActivity context, final String telNum, final DUserModel userModel){
        final CommonPopupWindow popupWindow = new CommonPopupWindow(context);
        // The entry list is built at runtime: dial and copy always, plus save-to-phone only when
        // the user model has a non-empty mobile. Positions are therefore not fixed, which is why
        // the click handler compares labels instead of indexes.
        final List<String> items = new ArrayList<String>();
        items.add(UITools.getLocaleTextResource(R.string.dial));
        items.add(UITools.getLocaleTextResource(R.string.copy));
        if(userModel != null && !TextUtils.isEmpty(userModel.getMobile()) ){
            items.add(UITools.getLocaleTextResource(R.string.save_to_phone));
        }
        String[] itemsStr = new String[items.size()];
        items.toArray(itemsStr);
        popupWindow.showPopupWindow(v, null, itemsStr, new CommonPopupWindow.PopupWindowItemClickListener() {
            @Override
            public void itemClick(int index) {
                if(UITools.getLocaleTextResource(R.string.dial).equals(items.get(index))){
                    // Dialing rejects an empty number, the literal "-1" and any value containing
                    // "*" before any permission request. Copy has no such check, so "-1" can still
                    // be copied.
                    if (TextUtils.isEmpty(telNum) || "-1".equals(telNum) || telNum.contains("*")) {
                        return;
                    }
                    try {
                        // The call intent is built inside the success callback, so the call starts
                        // only after the permission detector reports success. ACTION_CALL places
                        // the call directly rather than opening the dialer.
                        new PermissionDetector(context).setSuccessCallback(new Method.Action() {
                            @Override
                            public void invoke() {
                                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNum));
                                context.startActivity(callIntent);
                            }
                        }).requestEach(Manifest.permission.CALL_PHONE);
                    }catch (SecurityException ex){
                        // This catch covers only a SecurityException thrown while requestEach
                        // runs, and reports it with a long toast.
                        ex.printStackTrace();
                        Toast.makeText(context, UITools.getLocaleTextResource(R.string.get_execute_permission_fail), Toast.LENGTH_LONG).show();
                    }
                }else if(UITools.getLocaleTextResource(R.string.copy).equals(items.get(index))){
                    saveToClipboardCore(context, telNum);
                }else if(UITools.getLocaleTextResource(R.string.save_to_phone).equals(items.get(index))){
                    // The contact data comes from the user model given to the listener, not from
                    // telNum.
                    BingoUtil.openContactsInsert(context, userModel);
                }
            }
        });
    }

    //邮箱点击监听器
    public static View.OnClickListener createEmailClicklistener(final String email,final Context context){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(email)) return;
                emailClickEventCore(v, context, email);
            }
        };
    }
    //邮箱长按监听器
    public static View.OnLongClickListener createEmailLongClicklistener(final String email,final Context context){
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Same contract as the phone long-click: an empty address shows nothing and leaves
                // the press unconsumed.
                if (TextUtils.isEmpty(email)) return false;
                emailClickEventCore(v, context, email);
                return true;
            }
        };
    }

    private static void emailClickEventCore(View v, final Context context, final String email){
        final CommonPopupWindow popupWindow = new CommonPopupWindow(context);
        final String[] items = {UITools.getLocaleTextResource(R.string.send_email),UITools.getLocaleTextResource(R.string.copy)};
        popupWindow.showPopupWindow(v, null, items, new CommonPopupWindow.PopupWindowItemClickListener() {
            @Override
            public void itemClick(int index) {
                if(UITools.getLocaleTextResource(R.string.send_email).equals(items[index])){
                    final EmailToModel emailToModel = new EmailToModel();
                    // The sender's display name is taken from the logged-in user when both the
                    // login info and its user model exist; otherwise it stays unset.
                    LoginInfo loginInfo =  ModuleApiManager.getAuthApi().getLoginInfo();
                    if (loginInfo != null && loginInfo.getUserModel() != null) {
                        DUserModel userModel = loginInfo.getUserModel();
                        emailToModel.setPersonal(userModel.getName());
                    }

                    emailToModel.setAddress(email);
                    // Same rejection rule as dialing: an empty address, "-1" or any address
                    // containing "*" opens nothing.
                    if (TextUtils.isEmpty(emailToModel.getAddress()) || "-1".equals(emailToModel.getAddress()) || emailToModel.getAddress().contains("*")) {
                        return;
                    }
                    ArrayList<EmailToModel> toModels = new ArrayList();
                    toModels.add(emailToModel);
                    // The single recipient is passed as a one-element list, and every other
                    // argument is null.
                    ModuleApiManager.getEmailApi().startEMailSendActivity(context, null, null, toModels, null);
                }else if(UITools.getLocaleTextResource(R.string.copy).equals(items[index])){
                    saveToClipboardCore(context, email);
                }
            }
        });
    }
}
