package com.quaviro.sled.email.utils;

import android.text.TextUtils;

import com.quaviro.sled.model.EmailMessageModel;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;

/**
 * Reads one message of the mail server: its addresses, dates and read state for the list, and on
 * demand its text (HTML preferred over plain) and the names and sizes of its attachments.
 */
public class MailReceiver {
	private final Message message;
	/** When the message arrived (or was sent), as "yyyy-MM-dd HH:mm:ss"; empty when unknown. */
	public String receivedDate;
	private String text;
	private boolean html;
	private final ArrayList<String[]> attachments = new ArrayList<String[]>();
	private final ArrayList<Integer> attachmentSizes = new ArrayList<Integer>();

	public MailReceiver(Message message) throws MessagingException {
		this.message = message;
		Date date = message.getReceivedDate() != null ? message.getReceivedDate() : message.getSentDate();
		receivedDate = date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/**
	 * The list entry of the message: envelope and read state, without the body.
	 */
	public EmailMessageModel toModel(long uid, String emailAccount, String emailBox) throws MessagingException {
		EmailMessageModel model = new EmailMessageModel();
		model.setUID(uid);
		model.setEmailAccount(emailAccount);
		model.setEmailBox(emailBox);
		if (message instanceof MimeMessage)
			model.setMessageID(((MimeMessage) message).getMessageID());
		model.setFrom(addresses(message.getFrom()));
		model.setTo(addresses(message.getRecipients(Message.RecipientType.TO)));
		model.setCc(addresses(message.getRecipients(Message.RecipientType.CC)));
		model.setSubject(message.getSubject());
		model.setSentdata(message.getSentDate() != null ? message.getSentDate() : message.getReceivedDate());
		model.setReceivedDate(message.getReceivedDate());
		model.setMsgNumber(message.getMessageNumber());
		model.setNews(!message.isSet(Flags.Flag.SEEN));
		model.setHasAttchment(hasAttachment(message));
		return model;
	}

	/**
	 * Whether a part holds a named or attached file (read from the message's structure, not its
	 * body: a text-only message may be multipart too).
	 */
	private static boolean hasAttachment(Part part) throws MessagingException {
		if (part.getFileName() != null || Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()))
			return true;
		if (!part.isMimeType("multipart/*"))
			return false;
		try {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				if (hasAttachment(multipart.getBodyPart(i)))
					return true;
			}
		} catch (IOException e) {
			throw new MessagingException("structure of the message", e);
		}
		return false;
	}

	/**
	 * Reads the body into the model: its text, and (withAttachments) the attachments' names and
	 * sizes. The attachments are only named here; they are fetched when opened or saved.
	 */
	public void readContent(EmailMessageModel model, boolean withAttachments) throws Exception {
		parse(message);
		model.setContent(text == null ? "" : text);
		model.setHtml(html);
		model.setHasAttchment(!attachments.isEmpty());
		if (withAttachments) {
			model.setAttachmentSize(attachmentSizes);
			model.setAttachments(attachments);
		}
	}

	private void parse(Part part) throws Exception {
		String fileName = part.getFileName();
		if (fileName != null || Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
			attachments.add(new String[]{decode(fileName)});
			attachmentSizes.add(decodedSize(part));
		} else if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++)
				parse(multipart.getBodyPart(i));
		} else if (part.isMimeType("message/rfc822")) {
			parse((Part) part.getContent());
		} else if (part.isMimeType("text/html")) {
			text = String.valueOf(part.getContent());
			html = true;
		} else if (part.isMimeType("text/plain") && text == null) {
			text = String.valueOf(part.getContent());
		}
	}

	/**
	 * The size of the part's file: the server gives its encoded size, and base64 takes four
	 * characters, in lines of 76 and a line break, for three bytes (read without fetching the part).
	 */
	private static int decodedSize(Part part) throws MessagingException {
		int size = Math.max(part.getSize(), 0);
		if (part instanceof MimePart && "base64".equalsIgnoreCase(((MimePart) part).getEncoding()))
			size = Math.max(size - size / 78 * 2, 0) * 3 / 4;
		return size;
	}

	/**
	 * The part holding the attachment shown as fileName, or null.
	 */
	public static Part findAttachment(Part part, String fileName) throws Exception {
		if (part.getFileName() != null && decode(part.getFileName()).equals(fileName))
			return part;
		if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				Part found = findAttachment(multipart.getBodyPart(i), fileName);
				if (found != null)
					return found;
			}
		} else if (part.isMimeType("message/rfc822")) {
			return findAttachment((Part) part.getContent(), fileName);
		}
		return null;
	}

	private static String decode(String fileName) throws Exception {
		return TextUtils.isEmpty(fileName) ? "" : MimeUtility.decodeText(fileName);
	}

	/**
	 * "Name <address>" of each address, separated by ";".
	 */
	private static String addresses(Address[] addresses) {
		if (addresses == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (Address address : addresses) {
			if (sb.length() > 0)
				sb.append(";");
			sb.append(address instanceof InternetAddress ? ((InternetAddress) address).toUnicodeString() : address.toString());
		}
		return sb.toString();
	}
}
