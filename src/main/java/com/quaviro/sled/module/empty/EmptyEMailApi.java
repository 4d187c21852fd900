/*
 * Provides IEMailApi without a mail client of its own. Most entry points have empty bodies or
 * return fixed counts. The one working path, startEMailSendActivity, hands subject, body and
 * recipients to whichever installed app accepts a send intent, picked by the user through a system
 * chooser. No state is held between calls.
 */
package com.quaviro.sled.module.empty;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.model.EmailCcModel;
import com.quaviro.sled.model.EmailToModel;
import com.quaviro.sled.module.IEMailApi;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;

public class EmptyEMailApi extends EmptyApi implements IEMailApi {
    @Override
    public String getModuleName() {
        return UITools.getLocaleTextResource(R.string.mail);
    }

    @Override
    public void startEMail(Context context) {

    }

    @Override
    public void startGzEMail(Context context){

    }

    @Override
    public int checkUnseenEMail() {
        // Returns 0 for every state.
        return 0;
    }

    @Override
    public void startEMailSendActivity(Context context, String subject, String body, ArrayList<EmailToModel> tos, ArrayList<EmailCcModel> ccs) {
        // Recipient lists are optional: a null tos or ccs leaves that extra off the intent, while
        // an empty list adds an empty array. Each model contributes its getAddress() value in list
        // order, so two tos give a two-element EXTRA_EMAIL array.
        try {
            Intent email = new Intent(Intent.ACTION_SEND);
            if (tos != null) {
                String[] tos_str = new String[tos.size()];
                for (int i = 0, len = tos.size(); i < len; i++) {
                    tos_str[i] = tos.get(i).getAddress();
                }
                email.putExtra(Intent.EXTRA_EMAIL, tos_str);
            }
            if (ccs != null) {
                String[] ccs_str = new String[ccs.size()];
                for (int i = 0, len = ccs.size(); i < len; i++) {
                    ccs_str[i] = ccs.get(i).getAddress();
                }
                email.putExtra(Intent.EXTRA_CC, ccs_str);
            }
            email.putExtra(Intent.EXTRA_SUBJECT, subject);
            email.putExtra(Intent.EXTRA_TEXT, body);
            // The message/rfc822 type narrows the chooser to apps that accept mail messages.
            email.setType("message/rfc822");
            Intent Sender = Intent.createChooser(email, UITools.getLocaleTextResource(R.string.select_email_client));
            context.startActivity(Sender);
        } catch (Throwable e) {
            e.printStackTrace();
            BaseApplication.Instance.postToast(R.string.app_open_fail, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void startEMail(Context context, String messageId) {

    }

    @Override
    public void sendEMail(Context context) {

    }

    @Override
    public void checkUnseenEMail(Context context) {

    }

    @Override
    public void checkAndTryNoticeNewEmail(Context context) {

    }

    @Override
    public void stopLinkService(Context context) {

    }

    @Override
    public void stopEmailService() {

    }

    @Override
    public int getUnreadMessageCount() {
        // Reports -1, not 0, as the unread count.
        return -1;
    }
}
