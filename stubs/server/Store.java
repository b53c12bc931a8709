// Replacement server for tests and the start (not the real server): the in-memory state shared by
// servers A-G and the IM socket, seeded from stubs/server/seed.json.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/** All state lives here; every method that reads or writes it runs under the Store's lock. */
public final class Store {

    // ------------------------------------------------------------------ records

    static final class User {
        long id;
        String account;
        String pwdMd5;
        String name;
        int type;
        String tel;
        int isPublic;
        final List<Long> classIds = new ArrayList<Long>();
        final List<Child> children = new ArrayList<Child>();
    }

    static final class Child {
        long id;
        String name;
        long classId;
        String relation;
        int orderStatus;
        String orderDes;
    }

    static final class SmsGroup {
        long id;
        long owner;
        int type;
        String name;
        final List<Long> members = new ArrayList<Long>();
    }

    static final class ChatGroup {
        long id;
        String name;
        String desc;
        int type;
        long classId;
        long creator;
        final Map<Long, Integer> roles = new LinkedHashMap<Long, Integer>();
        final Set<Long> invited = new LinkedHashSet<Long>();
        final Set<Long> applicants = new LinkedHashSet<Long>();
    }

    static final class Sms {
        long id;
        long owner;
        String box;
        int queryType;
        long senderId;
        String senderName;
        String content;
        long studentId;
        String timestamp;
        String receiver;
        boolean read;
    }

    static final class Discuss {
        long id;
        long classId;
        long userId;
        String userName;
        String createdAt;
        String content;
        String imageUrl;
        String source;
        int forwardCount;
        int commentCount;
        long forwardId;
    }

    static final class Comment {
        long id;
        long target;
        long userId;
        String userName;
        String content;
        String time;
    }

    static final class Album {
        long aid;
        long classId;
        String name;
        String description;
        String createTime;
        long ownerId;
    }

    static final class Photo {
        long pid;
        long aid;
        String caption;
        String urlTiny;
        String urlHead;
    }

    static final class News {
        long id;
        long classId;
        String name;
        String time;
        String content;
        String imageUrl;
        String author;
    }

    static final class Course {
        long classId;
        int week;
        int tag;
        int section;
        String name;
        String time;
    }

    static final class FamNumber {
        long user;
        int number;
        String relation;
        String dn;
    }

    static final class Topic {
        String id;
        String title;
        String desc;
    }

    static final class Article {
        String id;
        int topic;
        String title;
        String time;
        int city;
        String content;
        final List<String> attached = new ArrayList<String>();
    }

    static final class Mms {
        String id;
        String title;
        String time;
        int city;
        String month;
        final List<MmsInfo> details = new ArrayList<MmsInfo>();
    }

    static final class MmsInfo {
        String id;
        long owner;
        String title;
        String subtitle;
        String time;
        String url;
        String content;
    }

    static final class Auditorium {
        String id;
        String parent;
        String title;
        String time;
        String orator;
        String oratorIntro;
        String videoIntro;
        String videoUrl;
    }

    static final class Book {
        int id;
        String clazz;
        String name;
        String author;
        String publishing;
        String path;
        int isReadable;
    }

    static final class Resource {
        long id;
        int typeId;
        String name;
        String ext;
        String subject;
        String grade;
        String version;
        String info;
        long uploader;
        String time;
        int viewCount;
        int downCount;
        String url;
        int size;
    }

    static final class Video {
        String title;
        String url;
        String image;
        String description;
        String from;
        String time;
    }

    static final class Favorite {
        long id;
        long favoriter;
        String content;
        String contentUserId;
        String contentUserName;
        String time;
    }

    static final class Attachment {
        long id;
        String type;
        String url;
    }

    static final class ShuoShuo {
        long id;
        long userId;
        String time;
        String message;
    }

    static final class DiskFile {
        long id;
        long userId;
        long folder;
        String name;
        String url;
        int size;
        String time;
    }

    // ------------------------------------------------------------------ state

    final Map<Long, User> users = new LinkedHashMap<Long, User>();
    final Map<Long, String> classes = new LinkedHashMap<Long, String>();
    final List<SmsGroup> smsGroups = new ArrayList<SmsGroup>();
    final Map<Long, ChatGroup> chatGroups = new LinkedHashMap<Long, ChatGroup>();
    final List<Sms> sms = new ArrayList<Sms>();
    final Map<Long, Discuss> discusses = new LinkedHashMap<Long, Discuss>();
    final List<Comment> discussComments = new ArrayList<Comment>();
    final Map<Long, Album> albums = new LinkedHashMap<Long, Album>();
    final List<Photo> photos = new ArrayList<Photo>();
    final List<Comment> photoComments = new ArrayList<Comment>();
    final List<News> news = new ArrayList<News>();
    final List<Course> courses = new ArrayList<Course>();
    final List<FamNumber> famNumbers = new ArrayList<FamNumber>();
    final List<Topic> topics = new ArrayList<Topic>();
    final List<Article> articles = new ArrayList<Article>();
    final List<Mms> grow = new ArrayList<Mms>();
    final List<MmsInfo> growFavs = new ArrayList<MmsInfo>();
    final List<Auditorium> auditoriums = new ArrayList<Auditorium>();
    final List<Book> books = new ArrayList<Book>();
    final List<Resource> resources = new ArrayList<Resource>();
    final List<Video> videos = new ArrayList<Video>();
    final List<Favorite> favorites = new ArrayList<Favorite>();
    final List<ShuoShuo> shuoshuo = new ArrayList<ShuoShuo>();
    final List<Comment> shuoshuoComments = new ArrayList<Comment>();
    final List<DiskFile> disk = new ArrayList<DiskFile>();
    final Map<String, String> verifyCodes = new HashMap<String, String>();
    final Map<String, Long> tokens = new HashMap<String, Long>();
    final Map<Long, Integer> lastTeacherDial = new HashMap<Long, Integer>();

    /** Files served by the upload server (F) by path below its root, e.g. "/classSpace/upload/header/small/1001_small.jpg". */
    final Map<String, byte[]> uploadFiles = new HashMap<String, byte[]>();
    /** Files served by E by path ("/justtwonfs/manage/mms/upload/x.jpg", "/res/11.doc", ...). */
    final Map<String, byte[]> shequFiles = new HashMap<String, byte[]>();
    /** Files served by D by path below its root ("/xyt/mp4/math1.mp4"). */
    final Map<String, byte[]> videoFiles = new HashMap<String, byte[]>();
    /** Files served by G by path ("/upload/article/101.jpg"). */
    final Map<String, byte[]> portalFiles = new HashMap<String, byte[]>();
    /** Attachments uploaded through C by path ("/attachment/file/1/x.jpg"). */
    final Map<String, byte[]> attachmentFiles = new HashMap<String, byte[]>();
    final Map<Long, Attachment> attachments = new LinkedHashMap<Long, Attachment>();

    int versionCode;
    String versionName;
    String versionDescription;
    int versionForce;
    String versionUrl;

    /** Base addresses, set by ReplacementServers before the seed is loaded. */
    String uploadBase;   // F root + "/classSpace/upload"
    String shequBase;    // E root
    String videoBase;    // D root + "/xyt"
    String clazzworkBase;
    String portalBase;

    private final AtomicLong ids = new AtomicLong(100000);
    private final SecureRandom random = new SecureRandom();

    long nextId() {
        return ids.incrementAndGet();
    }

    String newToken(long userId) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        String token = sb.toString();
        tokens.put(token, userId);
        return token;
    }

    User userByToken(String token) {
        if (token == null || token.length() == 0) {
            return null;
        }
        Long id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** Finds the user of `extend` = encrypt(token + "," + time + "," + rand); null for an unknown token. */
    User userByExtend(String extend) {
        String plain = Util.decrypt(extend);
        if (plain == null) {
            return null;
        }
        int comma = plain.indexOf(',');
        return userByToken(comma < 0 ? plain : plain.substring(0, comma));
    }

    User userByAccount(String account) {
        if (account == null) {
            return null;
        }
        for (User u : users.values()) {
            if (account.equals(u.account)) {
                return u;
            }
        }
        return null;
    }

    /** A user, or a child (a student is no user; its name is returned through the parent). */
    String nameOf(long id) {
        User u = users.get(id);
        if (u != null) {
            return u.name;
        }
        Child c = child(id);
        return c == null ? "" : c.name;
    }

    Child child(long id) {
        for (User u : users.values()) {
            for (Child c : u.children) {
                if (c.id == id) {
                    return c;
                }
            }
        }
        return null;
    }

    User parentOfChild(long childId) {
        for (User u : users.values()) {
            for (Child c : u.children) {
                if (c.id == childId) {
                    return u;
                }
            }
        }
        return null;
    }

    /** Classes the user belongs to: a teacher's classes, a parent's children's classes. */
    List<Long> classesOf(User u) {
        List<Long> list = new ArrayList<Long>(u.classIds);
        for (Child c : u.children) {
            if (!list.contains(c.classId)) {
                list.add(c.classId);
            }
        }
        return list;
    }

    /** A resource's file fetched counts as one download of it (getresinfo's down_count). */
    void served(String path) {
        for (Resource r : resources) {
            if (r.url.endsWith(path)) {
                r.downCount++;
            }
        }
    }

    String avatarUrl(long userId, String size) {
        return uploadBase + "/header/" + size + "/" + userId + "_" + size + ".jpg";
    }

    void putAvatar(long userId, byte[] data) {
        for (String size : new String[]{"small", "mid", "big"}) {
            uploadFiles.put("/classSpace/upload/header/" + size + "/" + userId + "_" + size + ".jpg", data);
        }
    }

    /** Stores an uploaded image under F and returns its absolute URL. */
    String putUpload(String kind, String name, byte[] data) {
        String path = "/classSpace/upload/" + kind + "/" + name;
        uploadFiles.put(path, data);
        return uploadBase + "/" + kind + "/" + name;
    }

    // ------------------------------------------------------------------ seed

    static InputStream openSeed() throws IOException {
        String path = System.getProperty("ah.seed");
        if (path != null && path.length() > 0) {
            return new FileInputStream(path);
        }
        for (String p : new String[]{"stubs/server/seed.json", "../stubs/server/seed.json"}) {
            File f = new File(p);
            if (f.isFile()) {
                return new FileInputStream(f);
            }
        }
        InputStream in = Store.class.getResourceAsStream("/server/seed.json");
        if (in == null) {
            throw new IOException("seed.json not found (set -Dah.seed=<path>)");
        }
        return in;
    }

    void load(JSONObject seed) throws Exception {
        JSONObject v = seed.getJSONObject("version");
        versionCode = v.getInt("code");
        versionName = v.optString("name");
        versionDescription = v.optString("description");
        versionForce = v.optInt("force");
        versionUrl = v.optString("url");
        if (versionUrl.startsWith("/")) {
            versionUrl = shequBase + versionUrl;
            shequFiles.put(v.optString("url"), new byte[]{'P', 'K', 3, 4});
        }

        JSONArray arr = seed.getJSONArray("classes");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            classes.put(o.getLong("id"), o.getString("name"));
        }
        arr = seed.getJSONArray("users");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            User u = new User();
            u.id = o.getLong("id");
            u.account = o.getString("account");
            u.pwdMd5 = Util.md5(o.getString("password"));
            u.name = o.getString("name");
            u.type = o.getInt("type");
            u.tel = o.optString("tel");
            u.isPublic = o.optInt("is_public");
            JSONArray cl = o.optJSONArray("classes");
            for (int j = 0; cl != null && j < cl.length(); j++) {
                u.classIds.add(cl.getLong(j));
            }
            JSONArray ch = o.optJSONArray("children");
            for (int j = 0; ch != null && j < ch.length(); j++) {
                JSONObject co = ch.getJSONObject(j);
                Child c = new Child();
                c.id = co.getLong("id");
                c.name = co.getString("name");
                c.classId = co.getLong("class");
                c.relation = co.getString("relation");
                c.orderStatus = co.getInt("order_status");
                c.orderDes = co.getString("order_des");
                u.children.add(c);
            }
            users.put(u.id, u);
            putAvatar(u.id, Util.jpeg());
        }
        arr = seed.getJSONArray("contact_groups");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            SmsGroup g = new SmsGroup();
            g.id = o.getLong("id");
            g.owner = o.getLong("owner");
            g.type = o.getInt("type");
            g.name = o.getString("name");
            JSONArray m = o.getJSONArray("members");
            for (int j = 0; j < m.length(); j++) {
                g.members.add(m.getLong(j));
            }
            smsGroups.add(g);
        }
        arr = seed.getJSONArray("chat_groups");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            ChatGroup g = new ChatGroup();
            g.id = o.getLong("id");
            g.name = o.getString("name");
            g.desc = o.optString("desc");
            g.type = o.getInt("type");
            g.classId = o.optLong("classid");
            g.creator = o.getLong("creator");
            JSONObject m = o.getJSONObject("members");
            Iterator<String> keys = m.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                g.roles.put(Long.parseLong(k), m.getInt(k));
            }
            chatGroups.put(g.id, g);
        }
        arr = seed.getJSONArray("sms");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            User from = users.get(o.getLong("from"));
            List<Long> to = new ArrayList<Long>();
            to.add(o.getLong("to"));
            deliverSms(from, o.getInt("type"), to, o.getString("content"), o.getString("time"), o.optLong("student"));
        }
        arr = seed.getJSONArray("discussions");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            User u = users.get(o.getLong("user"));
            String image = o.optString("image");
            String url = "";
            if (image.length() > 0) {
                url = putUpload("discuss", image, Util.jpeg());
            }
            addDiscuss(o.getLong("id"), u, o.getLong("class"), o.getString("content"), url, o.optLong("forward"), o.getString("time"));
        }
        arr = seed.getJSONArray("discuss_comments");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            addDiscussComment(users.get(o.getLong("user")), o.getLong("discuss"), o.getString("content"), o.getString("time"));
        }
        arr = seed.getJSONArray("albums");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Album a = new Album();
            a.aid = o.getLong("aid");
            a.classId = o.getLong("class");
            a.name = o.getString("name");
            a.description = o.optString("description");
            a.createTime = o.optString("time");
            albums.put(a.aid, a);
            JSONArray ps = o.getJSONArray("photos");
            for (int j = 0; j < ps.length(); j++) {
                JSONObject po = ps.getJSONObject(j);
                addPhoto(a.aid, po.getLong("pid"), po.optString("caption"), Util.jpeg());
            }
        }
        arr = seed.getJSONArray("photo_comments");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            User u = users.get(o.getLong("user"));
            addComment(photoComments, o.getLong("photo"), u, o.getString("content"), o.getString("time"));
        }
        arr = seed.getJSONArray("school_news");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            News n = new News();
            n.id = o.getLong("id");
            n.classId = o.getLong("class");
            n.name = o.getString("name");
            n.time = o.getString("time");
            n.content = o.getString("content");
            n.author = o.getString("author");
            String image = o.optString("image");
            n.imageUrl = image.length() == 0 ? "" : putUpload("news", image, Util.jpeg());
            news.add(n);
        }
        arr = seed.getJSONArray("timetable");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Course c = new Course();
            c.classId = o.getLong("class");
            c.week = o.getInt("week");
            c.tag = o.getInt("tag");
            c.section = o.getInt("section");
            c.name = o.getString("name");
            c.time = o.getString("time");
            courses.add(c);
        }
        arr = seed.getJSONArray("familiarity_numbers");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            FamNumber f = new FamNumber();
            f.user = o.getLong("user");
            f.number = o.getInt("number");
            f.relation = o.getString("relation");
            f.dn = o.getString("dn");
            famNumbers.add(f);
        }
        arr = seed.getJSONArray("topics");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Topic t = new Topic();
            t.id = o.getString("id");
            t.title = o.getString("title");
            t.desc = o.getString("desc");
            topics.add(t);
        }
        arr = seed.getJSONArray("articles");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Article a = new Article();
            a.id = o.getString("id");
            a.topic = o.getInt("topic");
            a.title = o.getString("title");
            a.time = o.getString("time");
            a.city = o.getInt("city");
            a.content = o.getString("content");
            JSONArray at = o.getJSONArray("attached");
            for (int j = 0; j < at.length(); j++) {
                a.attached.add(at.getString(j));
                portalFiles.put(at.getString(j), Util.jpeg());
            }
            articles.add(a);
        }
        arr = seed.getJSONArray("grow");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Mms m = new Mms();
            m.id = o.getString("id");
            m.title = o.getString("title");
            m.time = o.getString("time");
            m.city = o.getInt("city");
            m.month = o.getString("month");
            JSONArray ds = o.getJSONArray("details");
            for (int j = 0; j < ds.length(); j++) {
                JSONObject d = ds.getJSONObject(j);
                MmsInfo info = new MmsInfo();
                info.id = d.getString("id");
                info.title = d.getString("title");
                info.subtitle = d.getString("subtitle");
                info.time = d.getString("time");
                info.url = d.getString("url");
                info.content = d.getString("content");
                shequFiles.put("/justtwonfs/manage/mms/upload/" + info.url, Util.jpeg());
                m.details.add(info);
            }
            grow.add(m);
        }
        arr = seed.getJSONArray("auditoriums");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Auditorium a = new Auditorium();
            a.id = o.getString("id");
            a.parent = o.optString("parent");
            a.title = o.getString("title");
            a.time = o.getString("time");
            a.orator = o.getString("orator");
            a.oratorIntro = o.getString("orator_intro");
            a.videoIntro = o.getString("video_intro");
            a.videoUrl = videoBase + "/auditorium/" + o.getString("video");
            videoFiles.put("/xyt/auditorium/" + o.getString("video"), Util.mp4());
            auditoriums.add(a);
        }
        arr = seed.getJSONArray("free_books");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Book b = new Book();
            b.id = o.getInt("id");
            b.clazz = o.getString("class");
            b.name = o.getString("bname");
            b.author = o.getString("bauthor");
            b.publishing = o.getString("bpublishing");
            b.isReadable = o.optInt("isreadable");
            b.path = shequBase + "/books/" + b.id + ".txt";
            shequFiles.put("/books/" + b.id + ".txt", (b.name + "\n").getBytes(Util.UTF8));
            books.add(b);
        }
        arr = seed.getJSONArray("resources");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Resource r = new Resource();
            r.id = o.getLong("id");
            r.typeId = o.getInt("type_id");
            r.name = o.getString("name");
            r.ext = o.getString("ext");
            r.subject = o.getString("subject");
            r.grade = o.getString("grade");
            r.version = o.getString("version");
            r.info = o.getString("info");
            r.uploader = o.getLong("uploader");
            r.time = o.getString("time");
            r.downCount = o.optInt("down_count");
            byte[] data = (r.name + "\n").getBytes(Util.UTF8);
            r.size = data.length;
            r.url = shequBase + "/res/" + r.id + r.ext;
            shequFiles.put("/res/" + r.id + r.ext, data);
            resources.add(r);
        }
        arr = seed.getJSONArray("videos");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Video vd = new Video();
            vd.title = o.getString("title");
            vd.url = o.getString("url");
            vd.description = o.getString("description");
            vd.from = o.getString("from");
            vd.time = o.getString("time");
            vd.image = videoBase + "/images/" + i + ".jpg";
            videoFiles.put("/xyt/images/" + i + ".jpg", Util.jpeg());
            // VideoPlayActivity replaces "video" and "flv" by "mp4" in the url before fetching it
            videoFiles.put("/xyt" + vd.url.replace("video", "mp4").replace("flv", "mp4"), Util.mp4());
            videoFiles.put("/xyt" + vd.url, Util.mp4());
            videos.add(vd);
        }
        arr = seed.getJSONArray("shuoshuo");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            ShuoShuo s = new ShuoShuo();
            s.id = o.getLong("id");
            s.userId = o.getLong("user");
            s.time = o.getString("time");
            s.message = o.getString("message");
            shuoshuo.add(s);
        }
        arr = seed.getJSONArray("apps");
        for (int i = 0; i < arr.length(); i++) {
            // an app package of the app list (R.array.appinfo_url), served by E under its name
            String name = arr.getString(i);
            byte[] data = new byte[32 * 1024];
            byte[] head = ("PK\u0003\u0004" + name).getBytes(Util.UTF8);
            System.arraycopy(head, 0, data, 0, head.length);
            shequFiles.put("/" + name, data);
            // and its icon (R.array.appinfo_img), a plain placeholder
            shequFiles.put("/" + name.replace(".apk", ".png"), Util.png());
        }
        arr = seed.getJSONArray("disk");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            byte[] data = (o.getString("name") + "\n").getBytes(Util.UTF8);
            addDiskFile(o.getLong("user"), o.getLong("folder"), o.getString("name"), data);
        }
    }

    // ------------------------------------------------------------------ shared operations

    /** Stores a message in the sender's send_box and each recipient's receive_box. */
    void deliverSms(User from, int queryType, List<Long> recipients, String content, String time, long student) {
        StringBuilder names = new StringBuilder();
        for (Long r : recipients) {
            User to = users.get(r);
            long studentId = student;
            if (to == null) {
                // a student id: the message goes to the student's parent
                to = parentOfChild(r);
                studentId = r;
            }
            if (to == null) {
                continue;
            }
            if (studentId == 0 && !to.children.isEmpty()) {
                studentId = to.children.get(0).id;
            }
            if (names.length() > 0) {
                names.append(',');
            }
            names.append(to.name);
            Sms in = new Sms();
            in.id = nextId();
            in.owner = to.id;
            in.box = "in";
            in.queryType = queryType;
            in.senderId = from.id;
            in.senderName = from.name;
            in.content = content;
            in.studentId = studentId;
            in.timestamp = time;
            in.receiver = to.name;
            sms.add(in);
        }
        Sms out = new Sms();
        out.id = nextId();
        out.owner = from.id;
        out.box = "out";
        out.queryType = queryType;
        out.senderId = from.id;
        out.senderName = from.name;
        out.content = content;
        out.studentId = student;
        out.timestamp = time;
        out.receiver = names.toString();
        out.read = true;
        sms.add(out);
    }

    Discuss addDiscuss(long id, User u, long classId, String content, String imageUrl, long forwardId, String time) {
        Discuss d = new Discuss();
        d.id = id == 0 ? nextId() : id;
        d.classId = classId;
        d.userId = u.id;
        d.userName = u.name;
        d.createdAt = time;
        d.content = content;
        d.imageUrl = imageUrl == null ? "" : imageUrl;
        d.source = "android";
        d.forwardId = forwardId;
        Discuss original = discusses.get(forwardId);
        if (original != null) {
            original.forwardCount++;
        } else {
            d.forwardId = 0;
        }
        discusses.put(d.id, d);
        return d;
    }

    Comment addDiscussComment(User u, long discussId, String content, String time) {
        Discuss d = discusses.get(discussId);
        if (d == null) {
            return null;
        }
        d.commentCount++;
        return addComment(discussComments, discussId, u, content, time);
    }

    Comment addComment(List<Comment> list, long target, User u, String content, String time) {
        Comment c = new Comment();
        c.id = nextId();
        c.target = target;
        c.userId = u.id;
        c.userName = u.name;
        c.content = content;
        c.time = time;
        list.add(c);
        return c;
    }

    Photo addPhoto(long aid, long pid, String caption, byte[] data) {
        Photo p = new Photo();
        p.pid = pid;
        p.aid = aid;
        p.caption = caption;
        p.urlTiny = putUpload("album", pid + "_tiny.jpg", data);
        p.urlHead = putUpload("album", pid + "_head.jpg", data);
        photos.add(p);
        return p;
    }

    String albumCover(long aid) {
        String url = "";
        for (Photo p : photos) {
            if (p.aid == aid) {
                url = p.urlTiny;
            }
        }
        return url;
    }

    DiskFile addDiskFile(long userId, long folder, String name, byte[] data) {
        DiskFile f = new DiskFile();
        f.id = nextId();
        f.userId = userId;
        f.folder = folder;
        f.name = name;
        f.size = data.length;
        f.time = Util.now();
        String path = "/disk/" + f.id + "/" + name;
        shequFiles.put(path, data);
        try {
            f.url = shequBase + "/disk/" + f.id + "/" + java.net.URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        disk.add(f);
        return f;
    }

    /** Viewer's relation to a chat group: member role, 0 invited, -1 waiting for approval, -2 none. */
    int roleOf(ChatGroup g, long userId) {
        Integer r = g.roles.get(userId);
        if (r != null) {
            return r;
        }
        if (g.invited.contains(userId)) {
            return 0;
        }
        if (g.applicants.contains(userId)) {
            return -1;
        }
        return -2;
    }

    /** Ids of the members of a chat group (the IM server delivers group messages to them). */
    List<Long> groupMembers(long groupId) {
        ChatGroup g = chatGroups.get(groupId);
        return g == null ? new ArrayList<Long>() : new ArrayList<Long>(g.roles.keySet());
    }
}
