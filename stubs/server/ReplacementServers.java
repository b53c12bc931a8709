// Replacement servers for tests and the start (not the real servers): starts A-G, the IM websocket and
// GreenMail's SMTP server in-process on free loopback ports, with state seeded from stubs/server/seed.json.
package server;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.mail.internet.MimeMessage;

public final class ReplacementServers {

    private static final String HOST = "127.0.0.1";

    private static ReplacementServers running;

    /** Server A: classSpace terminal commands. */
    public final String terminalUrl;
    /** Server B under its two base addresses. */
    public final String mpcmUrl;
    public final String mpcmApiUrl;
    /** Server C: clazzwork REST root. */
    public final String clazzworkUrl;
    /** Server D: video root (…/xyt). */
    public final String videoUrl;
    /** Server E: community root (+ /api/…, /justtwonfs/manage/mms/upload/…). */
    public final String shequUrl;
    /** IM websocket. */
    public final String imUrl;
    /** Server F: avatar root (…/classSpace/upload/header). */
    public final String avatarUrl;
    /** Server G: article images root. */
    public final String portalUrl;
    public final String mailHost;
    public final int mailPort;

    private final Store store;
    private final List<HttpServer> httpServers = new ArrayList<HttpServer>();
    private final ImServer im;
    private final GreenMail smtp;
    private final ExecutorService executor;

    private ReplacementServers() throws Exception {
        store = new Store();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "replacement-http");
                t.setDaemon(true);
                return t;
            }
        });
        HttpServer a = http();
        HttpServer b = http();
        HttpServer c = http();
        HttpServer d = http();
        HttpServer e = http();
        HttpServer f = http();
        HttpServer g = http();
        im = new ImServer(store, Long.getLong("ah.im.heartbeat", 30L));
        smtp = new GreenMail(new ServerSetup(0, HOST, ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        // The login SendMailActivity sends with, and the users' password.
        smtp.setUser("mailer@mail.example", "123456");

        terminalUrl = root(a) + "/classSpace/module/terminal/terminal";
        mpcmUrl = root(b) + "/mpcm/terminal/terminal.do";
        mpcmApiUrl = root(b) + "/mpcm-api/terminal/terminal.do";
        clazzworkUrl = root(c);
        videoUrl = root(d) + "/xyt";
        shequUrl = root(e);
        avatarUrl = root(f) + "/classSpace/upload/header";
        portalUrl = root(g);
        mailHost = HOST;
        mailPort = smtp.getSmtp().getPort();

        store.uploadBase = root(f) + "/classSpace/upload";
        store.shequBase = shequUrl;
        store.videoBase = videoUrl;
        store.clazzworkBase = clazzworkUrl;
        store.portalBase = portalUrl;
        InputStream in = Store.openSeed();
        try {
            store.load(new JSONObject(new String(Util.readAll(in), Util.UTF8)));
        } finally {
            in.close();
        }

        TerminalHandler terminal = new TerminalHandler(store);
        a.createContext("/classSpace/module/terminal/terminal", terminal);
        b.createContext("/mpcm/terminal/terminal.do", terminal);
        b.createContext("/mpcm-api/terminal/terminal.do", terminal);
        c.createContext("/", new ClazzWorkHandler(store));
        d.createContext("/", new ContentHandlers.Video(store));
        e.createContext("/", new ContentHandlers.Shequ(store));
        f.createContext("/", new ContentHandlers.Files(store, store.uploadFiles));
        g.createContext("/", new ContentHandlers.Files(store, store.portalFiles));
        for (HttpServer s : httpServers) {
            s.start();
        }
        im.startAndWait();
        imUrl = "ws://" + HOST + ":" + im.getPort() + "/im";
    }

    private HttpServer http() throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
        s.setExecutor(executor);
        httpServers.add(s);
        return s;
    }

    private static String root(HttpServer s) {
        return "http://" + HOST + ":" + s.getAddress().getPort();
    }

    /** Starts every server once per JVM (class loader); a second call returns the running instance. */
    public static synchronized ReplacementServers start() throws Exception {
        if (running == null) {
            running = new ReplacementServers();
        }
        return running;
    }

    /** Points the app's Consts settings at these servers (read once, when Consts is first loaded). */
    public ReplacementServers setSystemProperties() {
        System.setProperty("ah.terminal.url", terminalUrl);
        System.setProperty("ah.mpcm.url", mpcmUrl);
        System.setProperty("ah.mpcm.api.url", mpcmApiUrl);
        System.setProperty("ah.clazzwork.url", clazzworkUrl);
        System.setProperty("ah.video.url", videoUrl);
        System.setProperty("ah.shequ.url", shequUrl);
        System.setProperty("ah.im.url", imUrl);
        System.setProperty("ah.avatar.url", avatarUrl);
        System.setProperty("ah.portal.url", portalUrl);
        System.setProperty("ah.mail.host", mailHost);
        System.setProperty("ah.mail.port", String.valueOf(mailPort));
        return this;
    }

    /** Stops every server; the next start() builds fresh state from the seed. */
    public static synchronized void stop() {
        if (running == null) {
            return;
        }
        for (HttpServer s : running.httpServers) {
            s.stop(0);
        }
        running.im.shutdown();
        running.smtp.stop();
        running.executor.shutdownNow();
        running = null;
    }

    // ------------------------------------------------------------------ for checks

    /** Mails GreenMail received, oldest first (one per recipient). */
    public MimeMessage[] mails() {
        return smtp.getReceivedMessages();
    }

    /** A user's SMS box ("in", "out" or "fav"), oldest first, each as "type sender>receiver: content". */
    public List<String> smsBox(long userId, String box) {
        List<String> list = new ArrayList<String>();
        synchronized (store) {
            for (Store.Sms s : store.sms) {
                if (s.owner == userId && box.equals(s.box)) {
                    list.add(s.queryType + " " + s.senderName + ">" + s.receiver + ": " + s.content);
                }
            }
        }
        return list;
    }

    /** The code the last getdentify created for an account (null if none is pending). */
    public String verificationCode(String account) {
        synchronized (store) {
            return store.verifyCodes.get(account);
        }
    }

    /** Publishes a newer version of the app, as the operators of the real server would. */
    public void publishVersion(int code, String description, boolean force) {
        synchronized (store) {
            store.versionCode = code;
            store.versionDescription = description;
            store.versionForce = force ? 1 : 0;
        }
    }

    /** How many inbox messages of one query type a user has not read yet (what getnoticenum counts). */
    public int unreadSms(long userId, int queryType) {
        synchronized (store) {
            int n = 0;
            for (Store.Sms s : store.sms) {
                if (s.owner == userId && "in".equals(s.box) && !s.read && s.queryType == queryType) {
                    n++;
                }
            }
            return n;
        }
    }

    /** Makes an account's phone number public or private, as its owner's settings would. */
    public void setPhonePublic(String account, boolean isPublic) {
        synchronized (store) {
            store.userByAccount(account).isPublic = isPublic ? 1 : 0;
        }
    }

    /** A resource's view and download counts, to be given back with setCounts after a check. */
    public int[] counts(long resId) {
        synchronized (store) {
            for (Store.Resource r : store.resources) {
                if (r.id == resId) {
                    return new int[] {r.viewCount, r.downCount};
                }
            }
            return null;
        }
    }

    public void setCounts(long resId, int[] counts) {
        synchronized (store) {
            for (Store.Resource r : store.resources) {
                if (r.id == resId) {
                    r.viewCount = counts[0];
                    r.downCount = counts[1];
                }
            }
        }
    }

    /**
     * Adds count lectures (parent "") or experts of one lecture (parent its id), so that its list
     * runs to more pages; removeAddedAuditoriums takes them away again.
     */
    public void addAuditoriums(String parent, int count) {
        synchronized (store) {
            for (int i = 1; i <= count; i++) {
                Store.Auditorium a = new Store.Auditorium();
                a.id = "added" + store.nextId();
                a.parent = parent;
                a.title = "加讲" + i;
                a.time = "2026-12-01";
                a.orator = a.oratorIntro = a.videoIntro = "";
                a.videoUrl = store.videoBase + "/auditorium/aud1.mp4";
                store.auditoriums.add(a);
            }
        }
    }

    public void removeAddedAuditoriums() {
        synchronized (store) {
            for (int i = store.auditoriums.size() - 1; i >= 0; i--) {
                if (store.auditoriums.get(i).id.startsWith("added")) {
                    store.auditoriums.remove(i);
                }
            }
        }
    }

    /** Gives an account count growth favourites; removeAddedGrowFavs takes them away again. */
    public void addGrowFavs(String account, int count) {
        synchronized (store) {
            for (int i = 1; i <= count; i++) {
                Store.MmsInfo f = new Store.MmsInfo();
                f.id = String.valueOf(store.nextId());
                f.owner = store.userByAccount(account).id;
                f.title = f.subtitle = "收藏" + i;
                f.time = "2026-01-05";
                f.url = "grow_1.jpg";
                f.content = "added";
                store.growFavs.add(f);
            }
        }
    }

    public void removeAddedGrowFavs() {
        synchronized (store) {
            for (int i = store.growFavs.size() - 1; i >= 0; i--) {
                if ("added".equals(store.growFavs.get(i).content)) {
                    store.growFavs.remove(i);
                }
            }
        }
    }

    /**
     * Gives a class count posts older than any other (ids 1..count), written by an account, so
     * that its discussion area runs to more than one page. Calling it again changes nothing.
     */
    public void addOldDiscussions(long classId, String account, int count) {
        synchronized (store) {
            Store.User u = store.userByAccount(account);
            for (int i = 1; i <= count; i++) {
                store.addDiscuss(i, u, classId, "旧帖" + i, "", 0, "2026-01-01 08:00:00");
            }
        }
    }

    /**
     * Gives a class an album older than any other (aid 1) holding photos pids 1..photos, written
     * by an account; the newest photo has comments comments. Calling it again changes nothing.
     */
    public void addOldAlbum(long classId, String account, String name, int photos, int comments) {
        synchronized (store) {
            if (store.albums.containsKey(1L)) {
                return;
            }
            Store.Album a = new Store.Album();
            a.aid = 1;
            a.classId = classId;
            a.name = name;
            a.description = "";
            a.createTime = "2026-01-01 08:00:00";
            a.ownerId = store.userByAccount(account).id;
            store.albums.put(a.aid, a);
            for (int i = 1; i <= photos; i++) {
                store.addPhoto(a.aid, i, "照片" + i, Util.jpeg());
            }
            for (int i = 1; i <= comments; i++) {
                store.addComment(store.photoComments, photos, store.userByAccount(account), "评论" + i,
                        "2026-01-01 08:00:00");
            }
        }
    }

    /** Every "message" frame the IM server built (JSON text), oldest first. */
    public List<String> imMessages() {
        List<String> list = new ArrayList<String>();
        for (JSONObject o : im.deliveredMessages()) {
            list.add(o.toString());
        }
        return list;
    }

    /** Whether a user has an authenticated IM socket open. */
    public boolean imOnline(long userId) {
        return im.isOnline(userId);
    }

    /** How many IM login frames with this token arrived so far. */
    public int imLogins(String token) {
        return im.loginCount(token);
    }

    /** Sends a frame (a notice, an error) as it is to the user's open IM sockets. */
    public void imPush(long userId, String frame) {
        im.push(userId, frame);
    }

    /** Sends a text from one user to another over IM, as if the sender's client had sent it. */
    public void imSendText(long fromUserId, long toUserId, String text) throws Exception {
        List<Long> to = new ArrayList<Long>();
        to.add(toUserId);
        im.deliver(fromUserId, to, 0, "txt", text);
    }

    /** Sends a text from a member to the other members of a chat group over IM. */
    public void imSendGroupText(long fromUserId, long groupId, String text) throws Exception {
        List<Long> members;
        synchronized (store) {
            members = store.groupMembers(groupId);
        }
        im.deliver(fromUserId, members, groupId, "txt", text);
    }

    public static void main(String[] args) throws Exception {
        ReplacementServers s = start().setSystemProperties();
        System.out.println("ah.terminal.url=" + s.terminalUrl);
        System.out.println("ah.mpcm.url=" + s.mpcmUrl);
        System.out.println("ah.mpcm.api.url=" + s.mpcmApiUrl);
        System.out.println("ah.clazzwork.url=" + s.clazzworkUrl);
        System.out.println("ah.video.url=" + s.videoUrl);
        System.out.println("ah.shequ.url=" + s.shequUrl);
        System.out.println("ah.im.url=" + s.imUrl);
        System.out.println("ah.avatar.url=" + s.avatarUrl);
        System.out.println("ah.portal.url=" + s.portalUrl);
        System.out.println("ah.mail.host=" + s.mailHost);
        System.out.println("ah.mail.port=" + s.mailPort);
        System.out.flush();
        Object forever = new Object();
        synchronized (forever) {
            forever.wait();
        }
    }
}
