package com.quaviro.sled.email.utils;

import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.email.environment.LoginEnvironment;
import com.quaviro.sled.model.EmailAccount;
import com.quaviro.sled.model.EmailAttachmentFileModel;
import com.quaviro.sled.model.EmailMessageModel;
import com.quaviro.sled.model.EmailServerConfig;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.util.MailSSLSocketFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * Mail work on the account's server: sending, moving and deleting messages, and fetching and
 * keeping attachments (saved under Email/Attachment in the app's folder).
 */
public class EmailUtil {
	/** Domains offered after the "@" of an address being typed. */
	public static String[] emailSuffix = new String[]{"@qq.com", "@163.com", "@126.com", "@139.com", "@sina.com",
			"@sohu.com", "@gmail.com", "@foxmail.com", "@yeah.net"};

	/** Display names of the standard folders and the names servers give them. */
	private static final String[][] FOLDER_NAMES = {{"已发送", "Sent Messages"}, {"草稿箱", "Drafts"},
			{"已删除", "Deleted Messages"}, {"垃圾箱", "Junk"}};

	/**
	 * The server folder of a folder shown as name ("已发送" is "Sent Messages"); inbox and unread
	 * both read INBOX, and the account's own folders keep their names.
	 */
	public static String getFolderName(String user, String name) {
		if ("收件箱".equals(name) || "未读邮件".equals(name))
			return "INBOX";
		for (String[] names : FOLDER_NAMES) {
			if (names[0].equals(name))
				return names[1];
		}
		return name;
	}

	/**
	 * The name a server folder is shown under ("Sent Messages" is "已发送", INBOX "收件箱").
	 */
	public static String getFolderDisplayName(String serverName) {
		if ("INBOX".equalsIgnoreCase(serverName))
			return "收件箱";
		for (String[] names : FOLDER_NAMES) {
			if (names[1].equalsIgnoreCase(serverName))
				return names[0];
		}
		return serverName;
	}

	public static File getAttachmentDir() {
		return new File(AppGlobal.sdcardDir + "Email/Attachment");
	}

	public static boolean attchmentFileExists(String saveFileName) {
		return !TextUtils.isEmpty(saveFileName) && new File(getAttachmentDir(), saveFileName).exists();
	}

	/**
	 * Deletes the saved copy of the attachment; its entry stays.
	 */
	public static void deleteAttment(EmailAttachmentFileModel attachment) {
		if (attchmentFileExists(attachment.getSaveFileName()))
			new File(getAttachmentDir(), attachment.getSaveFileName()).delete();
	}

	/**
	 * Opens the attachment's content on the server, from the message it came with.
	 */
	public static InputStream getEmailAttachmentInputStream(EmailAttachmentFileModel attachment) throws Exception {
		// Each folder numbers its messages itself, so every stored message from the sender with this
		// UID is tried.
		List<EmailMessageModel> emails = new Select().from(EmailMessageModel.class)
				.where("UID=? and emailAccount=? and fromWho=?", attachment.getEmailUID(), attachment.getEmailAccount(),
						attachment.getFromWhoAccount()).execute();
		for (EmailMessageModel email : emails) {
			IMAPFolder folder = LoginEnvironment.getInstance().getIMAPFolder(LoginEnvironment.getInstance().getStore(),
					getFolderName(email.getEmailAccount(), email.getEmailBox()), Folder.READ_ONLY);
			Message message = folder == null ? null : folder.getMessageByUID(email.getUID());
			Part part = message == null ? null : MailReceiver.findAttachment(message, attachment.getShowFileName());
			if (part != null)
				return part.getInputStream();
		}
		throw new Exception("attachment not found: " + attachment.getShowFileName());
	}

	/**
	 * Fetches the attachment into its file, unless it is already there, and returns the file.
	 */
	public static File saveAttachment(EmailAttachmentFileModel attachment) throws Exception {
		File file = new File(getAttachmentDir(), attachment.getSaveFileName());
		if (file.exists())
			return file;
		getAttachmentDir().mkdirs();
		File part = new File(file.getPath() + ".part");
		InputStream in = getEmailAttachmentInputStream(attachment);
		OutputStream out = new FileOutputStream(part);
		try {
			byte[] buffer = new byte[8192];
			int r;
			while ((r = in.read(buffer)) != -1)
				out.write(buffer, 0, r);
		} finally {
			out.close();
			in.close();
		}
		part.renameTo(file);
		return file;
	}

	/**
	 * Sends the message through the account's SMTP server from the signed-in account, with the
	 * given files attached, and keeps a copy in its sent folder. Addresses are separated by ";"
	 * or ",". Port 25 is plain SMTP, any other port SSL.
	 */
	public static void sendEmail(String to, String cc, String subject, String content, List<String> attachmentPaths) throws Exception {
		LoginEnvironment environment = LoginEnvironment.getInstance();
		String user = environment.getCurrentLoginUser();
		String password = environment.getCurrentLoginPassword();
		String host = ConnUtil.getSMTPHost(user);
		EmailServerConfig config = EmailServerConfig.getConfig();
		String port = config != null && !TextUtils.isEmpty(config.sendPort) ? config.sendPort : "25";

		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.smtp.host", host);
		props.setProperty("mail.smtp.port", port);
		props.setProperty("mail.smtp.auth", "true");
		if (!"25".equals(port)) {
			props.put("mail.smtp.ssl.socketFactory", new MailSSLSocketFactory());
			props.setProperty("mail.smtp.ssl.enable", "true");
			props.setProperty("mail.smtp.ssl.checkserveridentity", "true");
		}
		Session session = Session.getInstance(props);
		MimeMessage message = new MimeMessage(session);
		EmailAccount account = EmailAccount.getAccountByEmail(user);
		message.setFrom(new InternetAddress(user, account == null ? null : account.senderName, "UTF-8"));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to.replace(';', ',')));
		if (!TextUtils.isEmpty(cc))
			message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc.replace(';', ',')));
		message.setSubject(subject, "UTF-8");
		MimeMultipart multipart = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(content, "UTF-8");
		multipart.addBodyPart(text);
		if (attachmentPaths != null) {
			for (String path : attachmentPaths) {
				MimeBodyPart file = new MimeBodyPart();
				file.attachFile(new File(path));
				file.setFileName(MimeUtility.encodeText(new File(path).getName(), "UTF-8", null));
				multipart.addBodyPart(file);
			}
		}
		message.setContent(multipart);
		message.setSentDate(new Date());
		message.saveChanges();

		Transport transport = session.getTransport("smtp");
		transport.connect(host, Integer.parseInt(port), user, password);
		try {
			transport.sendMessage(message, message.getAllRecipients());
		} finally {
			transport.close();
		}

		IMAPFolder sent = environment.getIMAPFolder(environment.getStore(), getFolderName(user, "已发送"), Folder.READ_WRITE);
		if (sent != null && sent.exists()) {
			message.setFlag(Flags.Flag.SEEN, true);
			sent.appendMessages(new Message[]{message});
			sent.close(false);
		}
	}

	/**
	 * Moves the message into the folder shown as toFolder, and drops its local copy.
	 */
	public static void moveEmail(EmailMessageModel email, String toFolder) throws Exception {
		LoginEnvironment environment = LoginEnvironment.getInstance();
		IMAPFolder from = environment.getIMAPFolder(environment.getStore(),
				getFolderName(email.getEmailAccount(), email.getEmailBox()), Folder.READ_WRITE);
		Message message = from.getMessageByUID(email.getUID());
		if (message == null)
			throw new Exception("message not found: " + email.getUID());
		IMAPFolder to = (IMAPFolder) environment.getStore().getFolder(getFolderName(email.getEmailAccount(), toFolder));
		from.copyMessages(new Message[]{message}, to);
		message.setFlag(Flags.Flag.DELETED, true);
		from.close(true);
		email.delete(false);
	}

	/**
	 * Moves the message into the deleted folder; from that folder it is deleted for good.
	 */
	public static void deleteEmail(EmailMessageModel email) throws Exception {
		String deleted = getFolderName(email.getEmailAccount(), "已删除");
		if (!deleted.equals(getFolderName(email.getEmailAccount(), email.getEmailBox()))) {
			moveEmail(email, "已删除");
			return;
		}
		IMAPFolder folder = LoginEnvironment.getInstance().getIMAPFolder(LoginEnvironment.getInstance().getStore(), deleted, Folder.READ_WRITE);
		Message message = folder.getMessageByUID(email.getUID());
		if (message != null)
			message.setFlag(Flags.Flag.DELETED, true);
		folder.close(true);
		email.delete(false);
	}
}
