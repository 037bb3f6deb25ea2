/*
 * Sends one email per call through JavaMail, using server, sender and credential settings that the
 * constructor reads once from a TObject configuration. Both public methods delegate to doSend. It
 * builds Session properties from those settings, adds an authenticator only when a user name is
 * set, and writes either a plain-text body or a typed body with an optional file attachment.
 * Session debug output and error messages are appended to one StringBuilder that lives as long as
 * the instance and is returned by getLog, so text from successive sends piles up there.
 * Configuration keys and property strings come by index from a static table filled when the class
 * loads.
 */
package shop.func;

import app.AppLogger;
import app.Startup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Properties;
import java.util.logging.Level;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import shop.DateFormats;

import tobject.TObject;

public class MailSender {

    /**
     * Only ever appended to, never cleared; it holds the debug transcript of each successful send
     * and the exception message of each failed one.
     */
    private final StringBuilder log = new StringBuilder();
    private final String host;
    private final String user;
    private final String password;
    private final String fromAddress;
    private final boolean useTls;
    private final boolean useSsl;
    private boolean plainText = false;
    private static final String[] strings;

    // Decodes the string table: two parts of length-prefixed chunks, each character
    // XORed with the part's salt and a seven-step key.
    static {
        // The table has 31 slots; the constructor and doSend read entries by fixed position, so
        // the decode order must not change.
        String[] strs = new String[31];
        int strIndex = 0;
        String strData = "";
        int strLength = "".length();
        int strLen = 5;
        int strStart = -1;
        int strSalt = 98;
        boolean lastPart = false;

        while (true) {
            strStart++;
            // strStart begins at -1 and is bumped before each read, so the first chunk starts at 0
            // with the preset length; after that, strStart lands on the character that holds the
            // next chunk's length, and the bump skips past it.
            String strChunk = strData.substring(strStart, strStart + strLen);
            char[] strArr = strChunk.toCharArray();
            int strPosition = 0;
            do {
                int keyIndex;
                switch (strPosition % 7) {
                    case 0:
                        keyIndex = 52;
                        break;
                    case 1:
                        keyIndex = 15;
                        break;
                    case 2:
                        keyIndex = 79;
                        break;
                    case 3:
                        keyIndex = 93;
                        break;
                    case 4:
                        keyIndex = 95;
                        break;
                    case 5:
                        keyIndex = 83;
                        break;
                    default:
                        keyIndex = 124;
                        break;
                }
                // Each character is XORed with the salt combined with the step value for its
                // position, so positions 0 to 6 use different keys and position 7 reuses the key
                // of position 0.
                strArr[strPosition] = (char) (strArr[strPosition] ^ (strSalt ^ keyIndex));
                strPosition++;
            } while (strPosition < strArr.length);
            strs[strIndex++] = new String(strArr).intern();
            strStart += strLen;
            if (strStart < strLength) {
                strLen = strData.charAt(strStart);
                continue;
            }
            // The loop runs over exactly two parts; the second starts with fresh data, length and
            // salt, and the loop exits when that part runs out.
            if (lastPart) {
                break;
            }
            strData = "";
            strLength = "".length();
            strLen = 5;
            strStart = -1;
            strSalt = 18;
            lastPart = true;
        }
        strings = strs;
    }

    public MailSender(TObject config) {

        host = config.get(strings[18]);
        fromAddress = config.get(strings[16]);
        user = config.get(strings[5]);
        // Only the result of DateFormats.decode is kept, not the raw configured value.
        password = DateFormats.decode(config.get(strings[27]));
        useTls = config.getBool(strings[12]);
        useSsl = config.getBool(strings[30]);
        // plainText stays false unless the configuration has the checked key.
        if (config.hasKey(strings[13])) {
            plainText = config.getBool(strings[25]);
        }
    }

    /**
     * The same builder is returned on every call, so callers see later appends made by this
     * sender.
     */
    public StringBuilder getLog() {
        return log;
    }

    private boolean doSend(String toAddress, String from, String subject, StringBuilder message, String attach) {

        // Returns false with nothing logged when there is no server or no recipient.
        if (host.isEmpty() || toAddress.isEmpty()) {
            return false;
        }

        try {
            Session session;
            ByteArrayOutputStream debugStream = new ByteArrayOutputStream();
            Properties props = new Properties();
            props.put(strings[17], host);
            props.put(strings[15], Startup.resolveHostName());
            props.put(strings[8], strings[6]);
            props.put(strings[1], fromAddress);
            props.put(strings[3], strings[10]);
            props.put(strings[24], 10000);
            // Without a user name the session gets no authenticator and none of the user-dependent
            // properties below.
            if (!user.isEmpty()) {
                props.put(strings[9], strings[14]);
                props.put(strings[2], user);
                // The value stored under this key depends on useSsl.
                props.put(strings[11], useSsl ? strings[14] : strings[29]);
                // These extra properties are set only when useTls is on and a user name is
                // present.
                if (useTls) {
                    props.put(strings[21], strings[14]);
                    props.put(strings[26], fromAddress);
                    props.put(strings[4], strings[28]);
                    props.put(strings[19], strings[0]);
                    props.put(strings[23], strings[0]);
                }
                session = Session.getInstance(props, new LoginAuthenticator(user, password));
            } else {
                session = Session.getInstance(props);
            }
            // Debug output goes into debugStream rather than the console; it reaches the log only
            // after Transport.send succeeds.
            session.setDebug(true);
            session.setDebugOut(new PrintStream(debugStream));
            Message msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress(from));
            msg.addRecipient(Message.RecipientType.TO, new InternetAddress(toAddress));
            msg.setSubject(subject);

            // In plain-text mode any attachment path is ignored.
            if (plainText) {
                msg.setText(message.toString());
            } else {
                msg.setContent(message.toString(), strings[22]);
                // With an attachment, the single body set just above is replaced by a multipart
                // message: the same body as the first part and the file as the second.
                if (attach != null && !attach.isEmpty()) {
                    MimeBodyPart msgBodyPart = new MimeBodyPart();
                    msgBodyPart.setContent(message.toString(), strings[22]);
                    Multipart multipart = new MimeMultipart();
                    multipart.addBodyPart(msgBodyPart);
                    msgBodyPart = new MimeBodyPart();
                    File file = new File(attach);
                    msgBodyPart.setDataHandler(new DataHandler(new FileDataSource(attach)));
                    // Only the last path element is shown to the recipient, so "/tmp/report.pdf"
                    // is attached as "report.pdf".
                    msgBodyPart.setFileName(file.getName());
                    multipart.addBodyPart(msgBodyPart);
                    msg.setContent(multipart);
                }
            }

            Transport.send(msg);
            log.append(debugStream);
            return true;
        } catch (Exception ex) {
            // Any failure, such as a bad address or a failed transport, ends here; the whole log
            // so far, including earlier sends, is written out together with the recipient.
            log.append(ex.getMessage());
            AppLogger.LOGGER_MAIN.write(Level.SEVERE, strings[20] + log + strings[7] + toAddress);
            return false;
        }
    }

    public boolean send(String to, String from, String subject, StringBuilder message) {
        // Passes a null attachment, so the body is never multipart.
        return doSend(to, from, subject, message, null);
    }

    /**
     * A null or empty path sends the same message that send would.
     */
    public boolean sendWithAttachment(String to, String from, String subject, StringBuilder message, String attachFile) {
        return doSend(to, from, subject, message, attachFile);
    }
}
