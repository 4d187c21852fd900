package com.quaviro.sled.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.quaviro.sled.AppStart;
import com.quaviro.sled.email.activity.EditEmailActivity;
import com.quaviro.sled.email.activity.EmailAccountSettingActivity;
import com.quaviro.sled.email.activity.EmailContactActivity;
import com.quaviro.sled.email.activity.EmailDatailActivity;
import com.quaviro.sled.email.activity.EmailFolderSelectedActivity;
import com.quaviro.sled.email.activity.EmailServerConfigActivity;
import com.quaviro.sled.email.activity.LoginActivity;
import com.quaviro.sled.email.activity.MainActivity;
import com.quaviro.sled.email.wedget.EmailContactCtrl;
import com.quaviro.sled.email.wedget.RefreshListView;
import com.quaviro.sled.model.EmailAccount;
import com.quaviro.sled.model.EmailMessageModel;
import com.quaviro.sled.module.ModuleApiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.internet.MimeMessage;

/**
 * The mail jobs from the program's start: alice signs in to the app, opens the mailbox by Discover → Mail
 * and works on the stand-in mail server (GreenMail) with the server's own data.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailJobsTest {
    static final String ALICE = "alice@acme.example";
    AppStart start;

    @Before
    public void setUp() throws Throwable {
        start = new AppStart();
        start.launch();
        start.loginAs("alice", "alice123");
    }

    @After
    public void tearDown() {
        // alice signs out: the next test finds no mail session in this process either.
        ModuleApiManager.getAuthApi().logout();
        start.stop();
    }

    @Test
    public void addAccountWithServerSettingsAndWrongPasswordReported() {
        start.tap("Discover");
        start.tap("Mail");
        start.waitFor(() -> start.front() instanceof LoginActivity);
        Activity login = start.front();
        assertEquals(ALICE, text(login, R.id.email_edt_account));
        // The server settings page fills itself from the enterprise's mail server settings.
        login.findViewById(R.id.title_loginsetting_view).performClick();
        start.waitFor(() -> start.front() instanceof EmailServerConfigActivity
                && String.valueOf(start.backend.mail.imapPort()).equals(text(start.front(), R.id.imap_port)));
        Activity config = start.front();
        assertEquals("localhost", text(config, R.id.smtp_address));
        config.findViewById(R.id.postactionview).performClick();
        assertEquals("配置已保存", ShadowToast.getTextOfLatestToast());
        config.findViewById(R.id.back_view).performClick();
        start.waitFor(() -> start.front() == login);

        login.findViewById(R.id.email_login).performClick();
        assertEquals("请输入邮箱密码", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.email_edt_password)).setText("alice124");
        login.findViewById(R.id.email_login).performClick();
        start.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing()
                && "登录失败！！！".equals(String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage())));
        assertTrue(start.front() == login);
        assertNull(EmailAccount.getLoginAccount());

        ((EditText) login.findViewById(R.id.email_edt_password)).setText("alice123");
        login.findViewById(R.id.email_login).performClick();
        start.waitFor(() -> start.front() instanceof MainActivity && subjects().size() == 2);
        assertEquals(ALICE, EmailAccount.getLoginAccount().userName);
    }

    @Test
    public void inboxShowsUnreadStateAndRefreshFetchesNewMail() throws Exception {
        openMailbox();
        ListView list = list();
        assertEquals(View.VISIBLE, row(list, "Weekly report").findViewById(R.id.email_item_unread).getVisibility());
        assertEquals(View.INVISIBLE, row(list, "Lunch on Friday").findViewById(R.id.email_item_unread).getVisibility());
        assertEquals("bob@acme.example", text(row(list, "Weekly report"), R.id.email_item_from));
        assertEquals(View.VISIBLE, row(list, "Weekly report").findViewById(R.id.email_item_attach).getVisibility());
        assertEquals(View.GONE, row(list, "Lunch on Friday").findViewById(R.id.email_item_attach).getVisibility());

        JsonObject mail = new JsonObject();
        mail.addProperty("from", "\"Carol Wang\" <carol@acme.example>");
        mail.addProperty("to", ALICE);
        mail.addProperty("subject", "Budget");
        mail.addProperty("text", "Numbers for next year.");
        start.backend.mail.deliver(mail);
        // Pulling the list down asks its fragment to refresh.
        ((RefreshListView.OnRefreshListener) ((FragmentActivity) start.front()).getSupportFragmentManager()
                .findFragmentById(R.id.email_list_container)).onRefreshing();
        start.waitFor(() -> subjects().contains("Budget"));
        assertEquals(3, subjects().size());
        assertEquals("Carol Wang", text(row(list(), "Budget"), R.id.email_item_from));
        assertEquals(View.VISIBLE, row(list(), "Budget").findViewById(R.id.email_item_unread).getVisibility());
    }

    @Test
    public void readMessageAndSaveItsAttachment() throws Exception {
        openMailbox();
        Activity detail = openMessage("Weekly report");
        LinearLayout attachments = detail.findViewById(R.id.email_detail_attachments);
        start.waitFor(() -> attachments.getChildCount() == 1);
        assertTrue(text(detail, R.id.email_detail_content).contains("the weekly report is attached"));
        assertEquals("report.txt", text(attachments.getChildAt(0), R.id.email_attachment_name));
        assertTrue(message(ALICE, "INBOX", "Weekly report").isSet(Flags.Flag.SEEN));

        attachments.getChildAt(0).performClick();
        start.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("附件已保存到"));
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("附件已保存到".length()));
        assertEquals("Sales are up 5% this week.", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        detail.findViewById(R.id.back_view).performClick();
        start.waitFor(() -> start.front() instanceof MainActivity);
        assertEquals(View.INVISIBLE, row(list(), "Weekly report").findViewById(R.id.email_item_unread).getVisibility());

        // a 5,000-byte file, carried in base64 (6.7K of it), shows its own size
        JsonObject mail = new JsonObject(), file = new JsonObject();
        mail.addProperty("from", "bob@acme.example");
        mail.addProperty("to", ALICE);
        mail.addProperty("subject", "Accents");
        mail.addProperty("text", "Attached.");
        file.addProperty("name", "accents.txt");
        file.addProperty("text", "\u00e9".repeat(2500));
        mail.add("attachment", file);
        start.backend.mail.deliver(mail);
        ((RefreshListView.OnRefreshListener) ((FragmentActivity) start.front()).getSupportFragmentManager()
                .findFragmentById(R.id.email_list_container)).onRefreshing();
        start.waitFor(() -> subjects().contains("Accents"));
        LinearLayout files = openMessage("Accents").findViewById(R.id.email_detail_attachments);
        start.waitFor(() -> files.getChildCount() == 1);
        assertEquals("4.9K", text(files.getChildAt(0), R.id.email_attachment_size));
    }

    @Test
    public void sendWithCopyAndAttachmentArrivesInTheRecipientsBox() throws Exception {
        openMailbox();
        start.front().findViewById(R.id.email_write_view).performClick();
        start.waitFor(() -> start.front() instanceof EditEmailActivity);
        Activity edit = start.front();
        ((EditText) edit.findViewById(R.id.email_edit_to)).setText("bob@acme.example");
        ((EditText) edit.findViewById(R.id.email_edit_cc)).setText("carol@");
        ((EditText) edit.findViewById(R.id.email_edit_subject)).setText("Plan");
        ((EditText) edit.findViewById(R.id.email_edit_content)).setText("The plan is attached.");
        edit.findViewById(R.id.email_send_view).performClick();
        assertEquals("邮箱地址格式不正确", ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.email_edit_cc)).setText("carol@acme.example");
        File file = new File(start.app.getCacheDir(), "plan.txt");
        Files.write(file.toPath(), "Step 1: start.".getBytes(StandardCharsets.UTF_8));
        edit.findViewById(R.id.email_edit_attach).performClick();
        // The file picker hands back the chosen file.
        start.waitFor(() -> start.front() != edit);
        start.front().setResult(Activity.RESULT_OK, new android.content.Intent().putExtra("path", file.getPath()));
        start.front().finish();
        start.waitFor(() -> start.front() == edit && ((ViewGroup) edit.findViewById(R.id.email_edit_attachments)).getChildCount() == 1);
        edit.findViewById(R.id.email_send_view).performClick();
        start.waitFor(() -> start.front() instanceof MainActivity);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        MimeMessage received = message("bob@acme.example", "INBOX", "Plan");
        assertEquals("carol@acme.example", received.getRecipients(Message.RecipientType.CC)[0].toString());
        Multipart parts = (Multipart) received.getContent();
        assertEquals("plan.txt", parts.getBodyPart(1).getFileName());
        assertEquals("Step 1: start.", new String(parts.getBodyPart(1).getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        message("carol@acme.example", "INBOX", "Plan");
        message(ALICE, "Sent Messages", "Plan");
    }

    @Test
    public void switchFolderMoveAndDeleteMessages() throws Exception {
        openMailbox();
        // The folder sheet's unread folder holds the unread messages only.
        start.front().findViewById(R.id.email_folder_view).performClick();
        tap(find(ShadowDialog.getLatestDialog(), "未读邮件"));
        start.waitFor(() -> subjects().equals(List.of("Weekly report")));
        assertEquals("未读邮件", text(start.front(), R.id.email_title));
        start.front().findViewById(R.id.email_folder_view).performClick();
        tap(find(ShadowDialog.getLatestDialog(), "收件箱"));
        start.waitFor(() -> subjects().size() == 2);

        Activity detail = openMessage("Lunch on Friday");
        // the message is read before it is moved, so its reading fails on no message already gone
        start.waitFor(() -> text(start.front(), R.id.email_detail_content).contains("noon"));
        detail.findViewById(R.id.email_detail_move).performClick();
        start.waitFor(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog(), "垃圾箱") != null);
        tap(find(ShadowDialog.getLatestDialog(), "垃圾箱"));
        start.waitFor(() -> start.front() instanceof MainActivity && !subjects().contains("Lunch on Friday"));
        assertEquals("已移动到垃圾箱", ShadowToast.getTextOfLatestToast());
        message(ALICE, "Junk", "Lunch on Friday");
        // The junk folder is chosen for the folder sheet on the folder page, then opened from it.
        start.front().findViewById(R.id.email_folder_view).performClick();
        tap(find(ShadowDialog.getLatestDialog(), "管理文件夹"));
        start.waitFor(() -> start.front() instanceof EmailFolderSelectedActivity && find(start.front().getWindow().getDecorView(), "垃圾箱") != null);
        ((ViewGroup) find(start.front().getWindow().getDecorView(), "垃圾箱").getParent()).findViewById(R.id.folder_check).performClick();
        start.front().findViewById(R.id.back_view).performClick();
        start.waitFor(() -> start.front() instanceof MainActivity && find(ShadowDialog.getLatestDialog(), "垃圾箱") != null);
        tap(find(ShadowDialog.getLatestDialog(), "垃圾箱"));
        start.waitFor(() -> subjects().equals(List.of("Lunch on Friday")));
        start.front().findViewById(R.id.email_folder_view).performClick();
        tap(find(ShadowDialog.getLatestDialog(), "收件箱"));
        start.waitFor(() -> subjects().size() == 1);

        detail = openMessage("Weekly report");
        detail.findViewById(R.id.email_detail_delete).performClick();
        start.waitFor(() -> start.front() instanceof MainActivity && subjects().isEmpty());
        message(ALICE, "Deleted Messages", "Weekly report");
        assertTrue(start.backend.mail.messages(ALICE, "INBOX").isEmpty());

        // The more-functions page switches the mailbox to the deleted folder.
        start.front().findViewById(R.id.email_more_view).performClick();
        start.waitFor(() -> start.front().findViewById(R.id.deleteview) != null);
        start.front().findViewById(R.id.deleteview).performClick();
        start.waitFor(() -> start.front() instanceof MainActivity && subjects().contains("Weekly report"));
        assertEquals("已删除", text(start.front(), R.id.email_title));
    }

    @Test
    public void emailContactsAndAccountSettings() throws Exception {
        openMailbox();
        Activity mailbox = start.front();
        mailbox.findViewById(R.id.email_more_view).performClick();
        start.waitFor(() -> start.front().findViewById(R.id.contentview) != null);
        start.front().findViewById(R.id.contentview).performClick();
        start.waitFor(() -> start.front() instanceof EmailContactActivity && contacts().contains("Dave Zhao"));
        start.front().findViewById(R.id.email_toolbar_mulitcheck).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.tbcontactname)).setText("Erin Xu");
        ((EditText) add.findViewById(R.id.tbcontactemail)).setText("erin@sole.example");
        add.findViewById(R.id.btnaction).performClick();
        start.waitFor(() -> contacts().contains("Erin Xu"));
        // The address book the server keeps now holds the new contact.
        ((EmailContactCtrl) ((ViewGroup) start.front().findViewById(android.R.id.content)).getChildAt(0)).onRefreshing();
        start.waitFor(() -> contacts().size() == 2);
        // an address with an underscore is taken too
        start.front().findViewById(R.id.email_toolbar_mulitcheck).performClick();
        Dialog addFay = ShadowDialog.getLatestDialog();
        ((EditText) addFay.findViewById(R.id.tbcontactname)).setText("Fay Li");
        ((EditText) addFay.findViewById(R.id.tbcontactemail)).setText("fay_li@sole.example");
        addFay.findViewById(R.id.btnaction).performClick();
        start.waitFor(() -> contacts().contains("Fay Li"));
        // deleted at once, she leaves the server's address book too
        ListView book = start.front().findViewById(R.id.country_lvcountry);
        book.performItemClick(null, contacts().indexOf("Fay Li") + book.getHeaderViewsCount(), 0);
        tap(find(ShadowDialog.getLatestDialog(), "删除"));
        start.waitFor(() -> "已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(com.quaviro.sled.contact.ContactJobsTest.asUser(start.backend, "alice", "alice123", "uamapi/v1/email/addressbook/getAddressbook", "belongto=" + ALICE).contains("Fay Li"));
        start.front().finish();
        start.waitFor(() -> start.front().findViewById(R.id.back_view) != null && start.front().findViewById(R.id.contentview) != null);
        start.front().finish();
        start.waitFor(() -> start.front() == mailbox);

        mailbox.findViewById(R.id.email_setting_view).performClick();
        start.waitFor(() -> start.front() instanceof EmailAccountSettingActivity);
        Activity settings = start.front();
        assertEquals(ALICE, text(settings, R.id.edit_text_emailaccout));
        ((EditText) settings.findViewById(R.id.edit_text_nickname)).setText("Alice C.");
        ((EditText) ((ViewGroup) settings.findViewById(R.id.edit_signed_input)).findViewById(R.id.et_input_text_label_input_view)).setText("Best, Alice");
        settings.findViewById(R.id.email_config_save).performClick();
        assertEquals("信息保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Alice C.", EmailAccount.getLoginAccount().senderName);
        settings.findViewById(R.id.back_view).performClick();
        start.waitFor(() -> start.front() == mailbox);
        mailbox.findViewById(R.id.email_write_view).performClick();
        start.waitFor(() -> start.front() instanceof EditEmailActivity);
        assertTrue(text(start.front(), R.id.email_edit_content).endsWith("\n\nBest, Alice"));
    }

    @Test
    public void messagesGoneFromTheServerAndAServerDownAreReported() throws Exception {
        openMailbox();
        // Another mail client deletes both messages on the server.
        Properties props = new Properties();
        props.setProperty("mail.imaps.ssl.trust", "*");
        Store other = Session.getInstance(props).getStore("imaps");
        other.connect("localhost", start.backend.mail.imapPort(), ALICE, "alice123");
        Folder inbox = other.getFolder("INBOX");
        inbox.open(Folder.READ_WRITE);
        inbox.setFlags(inbox.getMessages(), new Flags(Flags.Flag.DELETED), true);
        inbox.close(true);
        other.close();

        Activity detail = openMessage("Weekly report");
        start.waitFor(() -> "读取邮件失败".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.back_view).performClick();
        start.waitFor(() -> start.front() instanceof MainActivity);
        ((RefreshListView.OnRefreshListener) ((FragmentActivity) start.front()).getSupportFragmentManager()
                .findFragmentById(R.id.email_list_container)).onRefreshing();
        start.waitFor(() -> subjects().isEmpty());
        assertEquals(View.VISIBLE, start.front().findViewById(R.id.email_list_empty).getVisibility());

        // With the mail server down, a message is not sent and stays in the editor.
        start.front().findViewById(R.id.email_write_view).performClick();
        start.waitFor(() -> start.front() instanceof EditEmailActivity);
        Activity edit = start.front();
        ((EditText) edit.findViewById(R.id.email_edit_to)).setText("bob@acme.example");
        ((EditText) edit.findViewById(R.id.email_edit_subject)).setText("Plan");
        start.backend.mail.stop();
        edit.findViewById(R.id.email_send_view).performClick();
        start.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        assertEquals("Plan", text(edit, R.id.email_edit_subject));
    }

    /** Opens the mailbox from the main screen, signs in the mail account and waits for the inbox. */
    void openMailbox() {
        start.tap("Discover");
        start.tap("Mail");
        start.waitFor(() -> start.front() instanceof LoginActivity);
        ((EditText) start.front().findViewById(R.id.email_edt_password)).setText("alice123");
        start.front().findViewById(R.id.email_login).performClick();
        start.waitFor(() -> start.front() instanceof MainActivity && subjects().size() == 2);
    }

    Activity openMessage(String subject) {
        ListView list = list();
        int position = position(list, subject);
        list.performItemClick(null, position, position);
        start.waitFor(() -> start.front() instanceof EmailDatailActivity);
        return start.front();
    }

    MimeMessage message(String mailbox, String folder, String subject) throws Exception {
        for (MimeMessage message : start.backend.mail.messages(mailbox, folder))
            if (subject.equals(message.getSubject())) return message;
        throw new AssertionError(subject + " not in " + folder + " of " + mailbox);
    }

    ListView list() {
        return start.front().findViewById(R.id.email_list);
    }

    List<String> subjects() {
        List<String> subjects = new ArrayList<>();
        ListView list = list();
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof EmailMessageModel)
                subjects.add(((EmailMessageModel) list.getAdapter().getItem(i)).getSubject());
        return subjects;
    }

    List<String> contacts() {
        List<String> names = new ArrayList<>();
        ListView list = start.front().findViewById(R.id.country_lvcountry);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof com.quaviro.sled.email.entity.Contact)
                names.add(((com.quaviro.sled.email.entity.Contact) list.getAdapter().getItem(i)).getName());
        return names;
    }

    static int position(ListView list, String subject) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof EmailMessageModel
                    && subject.equals(((EmailMessageModel) list.getAdapter().getItem(i)).getSubject())) return i;
        throw new AssertionError(subject + " not listed");
    }

    static View row(ListView list, String subject) {
        return list.getAdapter().getView(position(list, subject), null, list);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static View find(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the row that holds the view. */
    static void tap(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }
}
