// Stand-in for the enterprise mail server and the mail address book service: GreenMail (IMAPS and SMTPS on free local ports) with a mailbox for every user of backend.json, the address book kept in memory.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.icegreen.greenmail.Managers;
import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.imap.ImapHandler;
import com.icegreen.greenmail.server.AbstractServer;
import com.icegreen.greenmail.server.ProtocolHandler;
import com.icegreen.greenmail.smtp.SmtpServer;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import jakarta.activation.CommandMap;
import jakarta.activation.MailcapCommandMap;
import jakarta.mail.Flags;
import jakarta.mail.Message;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stubs.server.Backend.Reply;

/**
 * The mail server of the enterprise: GreenMail serving IMAP and SMTP over SSL on free ports of
 * localhost, with a mailbox (INBOX, Sent Messages, Drafts, Deleted Messages, Junk) for each user of
 * backend.json that has an email, its login being the address and its password the user's, and
 * the data file's "mails" delivered. The SSL certificate is made for localhost when the server
 * first starts, and this JVM trusts it.
 * It also serves GET /uamapi/v1/email/server (the enterprise's mail server settings) and the mail
 * address book under /uamapi/v1/email/addressbook (getAddressbook, addOrUpdateAddressbook,
 * delAddressbook; form parameter belongto is the mailbox).
 */
public class Mail {
    static final String HOST = "localhost";
    static final String[] FOLDERS = {"Sent Messages", "Drafts", "Deleted Messages", "Junk"};
    static final String PASSWORD = "changeit";
    static File keyStore;

    final Backend backend;
    GreenMail greenMail;
    /** GreenMail's servers, on SSL sockets of their own (GreenMail's add cipher suites not every SSL provider has). */
    AbstractServer smtp, imap;
    /** Mailbox → its address book. */
    final Map<String, List<JsonObject>> books = new ConcurrentHashMap<>();
    final AtomicInteger contactIds = new AtomicInteger();

    Mail(Backend backend) {
        this.backend = backend;
    }

    void routes() {
        backend.on("GET", "/uamapi/v1/email/server", call -> {
            backend.sso.userId(call);
            JsonObject config = new JsonObject();
            config.addProperty("emailName", HOST);
            config.addProperty("receiveHost", HOST);
            config.addProperty("receivePort", String.valueOf(imapPort()));
            config.addProperty("sendHost", HOST);
            config.addProperty("sendPort", String.valueOf(smtpPort()));
            return Reply.json(Backend.dataResult2(config));
        });
        backend.on("POST", "/uamapi/v1/email/addressbook/getAddressbook", call -> {
            JsonArray contacts = new JsonArray();
            book(call.param("belongto")).forEach(contacts::add);
            return Reply.json(contacts);
        });
        backend.on("POST", "/uamapi/v1/email/addressbook/addOrUpdateAddressbook", call -> {
            List<JsonObject> book = book(call.param("belongto"));
            JsonObject contact = find(book, call.param("contactId"));
            if (contact == null) {
                contact = new JsonObject();
                contact.addProperty("contactid", "c" + contactIds.incrementAndGet());
                contact.addProperty("status", "1");
                book.add(contact);
            }
            contact.addProperty("name", call.param("name"));
            contact.addProperty("email", call.param("email"));
            contact.addProperty("updatetime", String.valueOf(System.currentTimeMillis()));
            return Reply.json(contact);
        });
        backend.on("POST", "/uamapi/v1/email/addressbook/delAddressbook", call -> {
            List<JsonObject> book = book(call.param("belongto"));
            JsonObject contact = find(book, call.param("contactId"));
            if (contact != null) book.remove(contact);
            JsonObject result = new JsonObject();
            result.addProperty("result", contact != null);
            return Reply.json(result);
        });
    }

    List<JsonObject> book(String mailbox) {
        return books.computeIfAbsent(String.valueOf(mailbox).toLowerCase(), k -> new ArrayList<>());
    }

    static JsonObject find(List<JsonObject> book, String contactId) {
        for (JsonObject contact : book)
            if (contact.get("contactid").getAsString().equals(contactId)) return contact;
        return null;
    }

    void start() throws IOException {
        try {
            open();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("mail server: " + e, e);
        }
    }

    void open() throws Exception {
        // The app's mail library (javax.mail) names its own content handlers in the classpath's
        // mailcap files too; this side (jakarta.mail) uses its own.
        MailcapCommandMap handlers = new MailcapCommandMap();
        for (String type : new String[]{"text/plain", "text/html", "text/xml", "message/rfc822"})
            handlers.addMailcap(type + ";; x-java-content-handler=org.eclipse.angus.mail.handlers." + type.replace("/", "_"));
        handlers.addMailcap("multipart/*;; x-java-content-handler=org.eclipse.angus.mail.handlers.multipart_mixed");
        CommandMap.setDefaultCommandMap(handlers);
        SSLContext ssl = sslContext();
        greenMail = new GreenMail(new ServerSetup[]{
                new ServerSetup(0, HOST, ServerSetup.PROTOCOL_SMTPS).dynamicPort(),
                new ServerSetup(0, HOST, ServerSetup.PROTOCOL_IMAPS).dynamicPort()}) {
            @Override
            protected Map<String, AbstractServer> createServices(ServerSetup[] setups, Managers managers) {
                Map<String, AbstractServer> services = new HashMap<>();
                services.put(ServerSetup.PROTOCOL_SMTPS, smtp = new SmtpServer(setups[0], managers) {
                    @Override
                    protected ProtocolHandler createProtocolHandler(Socket socket) {
                        return quiet(super.createProtocolHandler(socket));
                    }

                    @Override
                    protected ServerSocket openServerSocket() throws IOException {
                        ServerSocket socket = bind(ssl, bindTo);
                        setup = setup.port(socket.getLocalPort());
                        return socket;
                    }
                });
                services.put(ServerSetup.PROTOCOL_IMAPS, imap = new AbstractServer(setups[1], managers) {
                    @Override
                    protected ProtocolHandler createProtocolHandler(Socket socket) {
                        return quiet(new ImapHandler(managers.getUserManager(), managers.getImapHostManager(), socket));
                    }

                    @Override
                    protected ServerSocket openServerSocket() throws IOException {
                        ServerSocket socket = bind(ssl, bindTo);
                        setup = setup.port(socket.getLocalPort());
                        return socket;
                    }
                });
                return services;
            }
        };
        greenMail.start();
        ImapHostManager folders = greenMail.getManagers().getImapHostManager();
        for (JsonElement e : backend.list("users")) {
            JsonObject user = e.getAsJsonObject();
            if (!user.has("email")) continue;
            String email = user.get("email").getAsString();
            GreenMailUser mailbox = greenMail.setUser(email, email, user.get("password").getAsString());
            for (String folder : FOLDERS) {
                folders.createMailbox(mailbox, folder);
                folders.subscribe(mailbox, folder);
            }
        }
        JsonArray mails = backend.data.getAsJsonArray("mails");
        if (mails != null) for (JsonElement mail : mails) deliver(mail.getAsJsonObject());
        JsonArray contacts = backend.data.getAsJsonArray("emailContacts");
        if (contacts != null) for (JsonElement e : contacts) {
            JsonObject contact = e.getAsJsonObject().deepCopy();
            contact.addProperty("contactid", "c" + contactIds.incrementAndGet());
            contact.addProperty("status", "1");
            contact.addProperty("updatetime", String.valueOf(System.currentTimeMillis()));
            book(contact.remove("belongto").getAsString()).add(contact);
        }
    }

    /** Puts a mail (as the data file gives one) into the inbox of each recipient (to and cc), read when "seen"; a test may deliver one too. */
    public void deliver(JsonObject mail) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new java.util.Properties()));
        message.setFrom(new InternetAddress(mail.get("from").getAsString()));
        message.setRecipients(Message.RecipientType.TO, mail.get("to").getAsString());
        if (mail.has("cc")) message.setRecipients(Message.RecipientType.CC, mail.get("cc").getAsString());
        message.setSubject(mail.get("subject").getAsString(), "UTF-8");
        message.setSentDate(new Date());
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText(mail.get("text").getAsString(), "UTF-8");
        multipart.addBodyPart(text);
        if (mail.has("attachment")) {
            JsonObject attachment = mail.getAsJsonObject("attachment");
            MimeBodyPart file = new MimeBodyPart();
            file.setText(attachment.get("text").getAsString(), "UTF-8");
            file.setFileName(attachment.get("name").getAsString());
            file.setDisposition(Part.ATTACHMENT);
            multipart.addBodyPart(file);
        }
        message.setContent(multipart);
        message.saveChanges();
        Flags flags = new Flags();
        if (mail.has("seen") && mail.get("seen").getAsBoolean()) flags.add(Flags.Flag.SEEN);
        for (jakarta.mail.Address recipient : message.getAllRecipients()) {
            GreenMailUser user = greenMail.getUserManager().getUserByEmail(((InternetAddress) recipient).getAddress());
            if (user != null)
                greenMail.getManagers().getImapHostManager().getInbox(user).appendMessage(message, flags, message.getSentDate());
        }
    }

    /**
     * A connection's handler that ends quietly when its socket is closed under it (the server
     * stopping, or the client leaving mid-handshake), instead of throwing into the app's own
     * uncaught-exception handler, which ends the process.
     */
    static ProtocolHandler quiet(ProtocolHandler handler) {
        return new ProtocolHandler() {
            @Override
            public void run() {
                try {
                    handler.run();
                } catch (IllegalStateException e) {
                    handler.close();
                }
            }

            @Override
            public void close() {
                handler.close();
            }
        };
    }

    /** An SSL server socket on a free port, with the SSL provider's own cipher suites. */
    static ServerSocket bind(SSLContext ssl, InetAddress address) throws IOException {
        ServerSocket socket = ssl.getServerSocketFactory().createServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(address, 0));
        return socket;
    }

    /**
     * SSL with a certificate for localhost, made once for this JVM with the JDK's keytool; the JVM
     * trusts it from then on (as a device trusts its company's mail server).
     */
    static synchronized SSLContext sslContext() throws Exception {
        if (keyStore == null) {
            File file = File.createTempFile("mail-server", ".p12");
            file.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "mail", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
            file.deleteOnExit();
            keyStore = file;
        }
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        return ssl;
    }

    public void stop() {
        if (greenMail != null) greenMail.stop();
    }

    /** The mail server's host name for the app's server settings. */
    public String host() {
        return HOST;
    }

    public int imapPort() {
        return imap.getPort();
    }

    public int smtpPort() {
        return smtp.getPort();
    }

    /** The messages (not deleted) in a folder of a mailbox ("INBOX", "Sent Messages", ...), for a test to look at. */
    public List<MimeMessage> messages(String email, String folder) {
        GreenMailUser user = greenMail.getUserManager().getUserByEmail(email);
        List<MimeMessage> messages = new ArrayList<>();
        for (StoredMessage message : greenMail.getManagers().getImapHostManager().getFolder(user, folder).getNonDeletedMessages())
            messages.add(message.getMimeMessage());
        return messages;
    }
}
