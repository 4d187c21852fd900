package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.email.activity.EditEmailActivity;
import com.quaviro.sled.email.activity.MainActivity;
import com.quaviro.sled.email.entity.Contact;
import com.quaviro.sled.email.environment.LoginEnvironment;
import com.quaviro.sled.email.service.LinkEmailService;
import com.quaviro.sled.model.EMailAddressModel;
import com.quaviro.sled.model.EmailCcModel;
import com.quaviro.sled.model.EmailToModel;
import com.quaviro.sled.module.empty.EmptyApi;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

/**
 * The mail module: the mailbox (email MainActivity), writing (EditEmailActivity) and the unread
 * count of the signed-in mail account.
 */
public class EMailApi extends EmptyApi implements IEMailApi {
    @Override
    public String getModuleName() {
        return UITools.getLocaleTextResource(R.string.mail);
    }

    @Override
    public boolean isEnable() {
        return true;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void startEMail(Context context) {
        start(context, new Intent(context, MainActivity.class));
    }

    @Override
    public void startEMail(Context context, String from) {
        startEMail(context);
    }

    @Override
    public void startGzEMail(Context context) {
        startEMail(context);
    }

    @Override
    public void startEMailSendActivity(Context context, String subject, String body, ArrayList<EmailToModel> emailToList, ArrayList<EmailCcModel> emailCcList) {
        Intent intent = new Intent(context, EditEmailActivity.class);
        intent.putExtra("subject", subject);
        intent.putExtra("body", body);
        intent.putParcelableArrayListExtra("ToContactList", contacts(emailToList));
        intent.putParcelableArrayListExtra("CcContactList", contacts(emailCcList));
        start(context, intent);
    }

    private static ArrayList<Contact> contacts(List<? extends EMailAddressModel> addresses) {
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        if (addresses == null)
            return contacts;
        for (EMailAddressModel address : addresses) {
            Contact contact = new Contact();
            contact.setName(address.getPersonal());
            contact.setEmail(address.getAddress());
            contacts.add(contact);
        }
        return contacts;
    }

    @Override
    public void sendEMail(Context context) {
        start(context, new Intent(context, EditEmailActivity.class));
    }

    @Override
    public int checkUnseenEMail() {
        return LoginEnvironment.getInstance().getEmailUnReadCount();
    }

    @Override
    public void checkUnseenEMail(Context context) {
        LinkEmailService.startService(context);
    }

    @Override
    public void checkAndTryNoticeNewEmail(Context context) {
        LinkEmailService.startService(context);
    }

    @Override
    public void stopEmailService() {
        LinkEmailService.stopService(BaseApplication.Instance);
    }

    @Override
    public void stopLinkService(Context context) {
        LinkEmailService.stopService(context);
    }

    @Override
    public int getUnreadMessageCount() {
        return LoginEnvironment.getInstance().getEmailUnReadCount();
    }
}
