package com.ralsarex.mobile72.ah.utils;

import java.util.Date;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends mail over SMTP with JavaMail. Blocking: call it off the main thread.
 */
public class SimpleMailSender {

    /**
     * Sends the content as an HTML mail from fromAddress to toAddress through the server in
     * info, logging in with userName/password when validate is set. Returns false when the
     * mail could not be sent.
     */
    public static boolean sendHtmlMail(final MailSenderInfo info) {
        Authenticator authenticator = null;
        if (info.isValidate()) {
            authenticator = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(info.getUserName(), info.getPassword());
                }
            };
        }
        Session session = Session.getInstance(info.getProperties(), authenticator);
        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(info.getFromAddress()));
            message.setRecipient(Message.RecipientType.TO,
                    new InternetAddress(info.getToAddress()));
            message.setSubject(info.getSubject(), "UTF-8");
            message.setSentDate(new Date());
            message.setContent(info.getContent() == null ? "" : info.getContent(),
                    "text/html;charset=UTF-8");
            Transport.send(message);
            return true;
        } catch (MessagingException e) {
            L.e("SimpleMailSender", e);
            return false;
        }
    }
}
