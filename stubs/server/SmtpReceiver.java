// Replacement server for tests and the start (not the real server): a small SMTP receiver for the mail
// screen. Accepts any login (AUTH LOGIN/PLAIN), keeps each received mail (subject + text) in the Store.
package server;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

final class SmtpReceiver implements Runnable {

    private final Store store;
    private final ServerSocket server;
    private volatile boolean running = true;

    SmtpReceiver(Store store) throws IOException {
        this.store = store;
        this.server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this, "smtp-receiver");
        t.setDaemon(true);
        t.start();
    }

    int getPort() {
        return server.getLocalPort();
    }

    void shutdown() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    @Override
    public void run() {
        while (running) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        session(s);
                    }
                }, "smtp-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private static void reply(OutputStream out, String line) throws IOException {
        out.write((line + "\r\n").getBytes(Util.UTF8));
        out.flush();
    }

    private void session(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
            OutputStream out = s.getOutputStream();
            reply(out, "220 127.0.0.1 replacement SMTP receiver");
            String from = "";
            List<String> to = new ArrayList<String>();
            String line;
            while ((line = in.readLine()) != null) {
                String upper = line.toUpperCase(Locale.US);
                if (upper.startsWith("EHLO")) {
                    out.write("250-127.0.0.1\r\n250-AUTH LOGIN PLAIN\r\n250-AUTH=LOGIN PLAIN\r\n250 8BITMIME\r\n"
                            .getBytes(Util.UTF8));
                    out.flush();
                } else if (upper.startsWith("HELO")) {
                    reply(out, "250 127.0.0.1");
                } else if (upper.startsWith("AUTH LOGIN")) {
                    String[] parts = line.trim().split(" ");
                    if (parts.length < 3) {
                        reply(out, "334 VXNlcm5hbWU6");
                        in.readLine();
                    }
                    reply(out, "334 UGFzc3dvcmQ6");
                    in.readLine();
                    reply(out, "235 2.7.0 Authentication successful");
                } else if (upper.startsWith("AUTH PLAIN")) {
                    if (line.trim().split(" ").length < 3) {
                        reply(out, "334 ");
                        in.readLine();
                    }
                    reply(out, "235 2.7.0 Authentication successful");
                } else if (upper.startsWith("MAIL FROM:")) {
                    from = address(line.substring(10));
                    to = new ArrayList<String>();
                    reply(out, "250 OK");
                } else if (upper.startsWith("RCPT TO:")) {
                    to.add(address(line.substring(8)));
                    reply(out, "250 OK");
                } else if (upper.startsWith("DATA")) {
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder data = new StringBuilder();
                    String d;
                    while ((d = in.readLine()) != null && !d.equals(".")) {
                        data.append(d.startsWith("..") ? d.substring(1) : d).append("\r\n");
                    }
                    store(from, to, data.toString());
                    reply(out, "250 OK queued");
                } else if (upper.startsWith("RSET")) {
                    from = "";
                    to = new ArrayList<String>();
                    reply(out, "250 OK");
                } else if (upper.startsWith("QUIT")) {
                    reply(out, "221 Bye");
                    break;
                } else {
                    reply(out, "250 OK");
                }
            }
        } catch (Exception ignored) {
            // client went away
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    private static String address(String s) {
        String a = s.trim();
        int lt = a.indexOf('<');
        int gt = a.indexOf('>');
        if (lt >= 0 && gt > lt) {
            a = a.substring(lt + 1, gt);
        }
        return a;
    }

    private void store(String from, List<String> to, String raw) {
        String subject = "";
        String text = "";
        try {
            MimeMessage m = new MimeMessage(Session.getInstance(new Properties()),
                    new ByteArrayInputStream(raw.getBytes("ISO-8859-1")));
            subject = m.getSubject() == null ? "" : m.getSubject();
            text = textOf(m.getContent());
        } catch (Exception e) {
            text = raw;
        }
        synchronized (store) {
            store.mails.add(new Store.Mail(from, to, subject, text));
        }
    }

    private static String textOf(Object content) throws Exception {
        if (content instanceof String) {
            return (String) content;
        }
        if (content instanceof Multipart) {
            Multipart mp = (Multipart) content;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mp.getCount(); i++) {
                BodyPart part = mp.getBodyPart(i);
                if (part.isMimeType("text/*") || part.isMimeType("multipart/*")) {
                    sb.append(textOf(part.getContent()));
                }
            }
            return sb.toString();
        }
        return String.valueOf(content);
    }
}
