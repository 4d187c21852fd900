/*
 * Declares the mail contract: opening the mail screen or its send screen with recipients and
 * copies, checking unseen and unread mail, sending, and stopping the mail and link services.
 */
package com.quaviro.sled.module;

import android.content.Context;

import com.quaviro.sled.model.EmailCcModel;
import com.quaviro.sled.model.EmailToModel;

import java.util.ArrayList;

public interface IEMailApi {
    void startEMail(Context context);

    void startEMail(Context context, String from);

    void startEMailSendActivity(Context context,
                                String uri, String body, ArrayList<EmailToModel> emailToList, ArrayList<EmailCcModel> emailCcList);

    void startGzEMail(Context context);

    int checkUnseenEMail();
    void checkUnseenEMail(Context context);
    void checkAndTryNoticeNewEmail(Context context);
    void stopEmailService();
    void sendEMail(Context context);
    void stopLinkService(Context context);
    int getUnreadMessageCount();
}
