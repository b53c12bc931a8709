// Replacement server for tests and the start (not the real server): servers A (classSpace terminal) and
// B (mpcm terminal), form or multipart POST with "commandtype"; answers computed from the Store.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import static server.Util.result;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TerminalHandler implements HttpHandler {

    private static final int TOKEN_EXPIRES = -10000;

    /** Commands that need no token in `extend`. */
    private static final Set<String> NO_AUTH = new HashSet<String>(Arrays.asList(
            "login", "getdentify", "send_pwd", "uploadversion", "gettopiclist", "gettopicinfolist", "getinfodetail"));

    private final Store store;
    private final SecureRandom random = new SecureRandom();

    TerminalHandler(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange ex) {
        try {
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                Util.send(ex, 405, "text/plain", "POST only".getBytes(Util.UTF8));
                return;
            }
            Util.Request req = Util.parse(ex);
            JSONObject reply;
            synchronized (store) {
                reply = dispatch(req);
            }
            Util.sendJson(ex, reply.toString());
        } catch (Exception e) {
            Util.serverError(ex, e);
        } finally {
            ex.close();
        }
    }

    private static JSONObject ok() throws Exception {
        return result(1, "成功");
    }

    private static JSONObject fail(String desc) throws Exception {
        return result(0, desc);
    }

    JSONObject dispatch(Util.Request req) throws Exception {
        String command = req.get("commandtype");
        Store.User u = store.userByExtend(req.get("extend"));
        if (!NO_AUTH.contains(command) && u == null) {
            return result(TOKEN_EXPIRES, "登录已过期，请重新登录");
        }
        switch (command) {
            // ---------------------------------------------------------------- A: account
            case "login":
                return login(req);
            case "uploadversion":
                return version(req);
            case "getdentify":
                return verifyCode(req);
            case "send_pwd":
                return resetPassword(req);
            case "update_pwd":
                return updatePassword(u, req);
            case "settelpublic":
                u.isPublic = req.getInt("is_public", u.isPublic);
                return ok();
            case "uploadavatar":
                return uploadAvatar(u, req);
            // ---------------------------------------------------------------- A: SMS
            case "getgrouplist":
                return groupList(u, req);
            case "receive_box":
                return smsBox(u, req, "in");
            case "send_box":
                return smsBox(u, req, "out");
            case "fav_box":
                return smsBox(u, req, "fav");
            case "sendmsg":
                return sendSms(u, req);
            case "fav_msg":
                return favoriteSms(u, req);
            case "cancelfav_msg":
                return cancelFavoriteSms(u, req);
            case "getnoticenum":
                return noticeCount(u);
            // ---------------------------------------------------------------- A: class space
            case "getdiscusslist":
                return discussList(req);
            case "getdiscussdetail":
                return discussDetail(req);
            case "getdiscusscommentlist":
                return commentList(store.discussComments, req.getLong("id", 0), req);
            case "adddiscusscomment":
                return addDiscussComment(u, req);
            case "adddiscuss":
                return addDiscuss(u, req);
            case "uploaddiscussimage":
                return uploadDiscussImage(req);
            case "getalbums":
                return albums(req);
            case "getalbumsdetail":
                return albumPhotos(req);
            case "getalbumcomment":
                return commentList(store.photoComments, req.getLong("photo_id", 0), req);
            case "addalbumcomment":
                return addPhotoComment(u, req);
            case "addclazzalbum":
                return addAlbum(u, req);
            case "uploadalbumphoto":
                return uploadPhoto(req);
            case "getschoolnewslist":
                return newsList(req);
            case "getschoolnewsinfo":
                return newsInfo(req);
            case "getschedule":
                return schedule(req);
            // ---------------------------------------------------------------- A: study space
            case "getreslist":
                return resourceList(req);
            case "getresinfo":
                return resourceInfo(req);
            case "getAuditoriumLst":
                return auditoriums("", req);
            case "getAuditoriumProLst":
                return auditoriums(req.get("id"), req);
            case "getFreeBooksList":
                return freeBooks(req);
            // ---------------------------------------------------------------- A: familiarity numbers
            case "getstudentinfo":
                return studentInfo(u, req);
            case "query_familiarity_number":
                return familiarityNumbers(u);
            case "editteacherfamiliaritynumber":
                return editFamiliarityNumber(u, req);
            case "teacherp2pdial":
                return teacherDial(u, req);
            // ---------------------------------------------------------------- B: mpcm
            case "gettopiclist":
                return topicList(req);
            case "gettopicinfolist":
                return articleList(req);
            case "getinfodetail":
                return articleDetail(req);
            case "getGrowUpEasy":
                return growList(req);
            case "getGrowDetail":
                return growDetail(req);
            case "growFav":
                return growFav(u, req);
            case "getGrowFavLst":
                return growFavList(u, req);
            case "getGrowFav":
                return growFavDetail(u, req);
            case "delFav":
                return growFavDelete(u, req);
            default:
                return fail("unknown commandtype: " + command);
        }
    }

    // ==================================================================== account

    private JSONObject login(Util.Request req) throws Exception {
        Store.User u = store.userByAccount(req.get("username"));
        if (u == null || !u.pwdMd5.equalsIgnoreCase(req.get("password"))) {
            return fail("用户名或密码错误");
        }
        JSONObject o = result(1, "登录成功");
        o.put("user_id", u.id);
        o.put("user_name", u.name);
        o.put("user_type", u.type);
        o.put("access_token", store.newToken(u.id));
        long classId = u.classIds.isEmpty() ? 0 : u.classIds.get(0);
        o.put("classid", classId);
        o.put("clazzname", classId == 0 ? "" : store.classes.get(classId));
        o.put("is_public", u.isPublic);
        JSONArray parents = new JSONArray();
        for (Store.Child c : u.children) {
            JSONObject p = new JSONObject();
            p.put("parentid", c.id);
            p.put("parentname", c.name);
            p.put("classid", c.classId);
            p.put("clazzname", store.classes.get(c.classId));
            parents.put(p);
        }
        o.put("parentlist", parents);
        return o;
    }

    private static final Pattern CODE_KEY = Pattern.compile("(?i)version_?code\\D{0,4}(\\d+)");
    private static final Pattern NAME_KEY = Pattern.compile("(?i)version_?name\\W{0,4}(\\d+(?:\\.\\d+)*)");

    /** The client's versionCode (or, without one, its versionName) compared with the seed's. */
    static int compareClientVersion(String clientInfo, int latestCode, String latestName) {
        String info = clientInfo == null ? "" : clientInfo;
        Matcher m = CODE_KEY.matcher(info);
        if (m.find()) {
            return Integer.compare(Integer.parseInt(m.group(1)), latestCode);
        }
        m = NAME_KEY.matcher(info);
        String name = null;
        if (m.find()) {
            name = m.group(1);
        } else {
            Matcher any = Pattern.compile("\\d+(?:\\.\\d+)+").matcher(info);
            if (any.find()) {
                name = any.group();
            } else if (info.trim().matches("\\d+")) {
                return Integer.compare(Integer.parseInt(info.trim()), latestCode);
            }
        }
        if (name == null) {
            // nothing to compare: treat the client as current
            return 0;
        }
        String[] a = name.split("\\.");
        String[] b = latestName.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Util.toInt(a[i], 0) : 0;
            int y = i < b.length ? Util.toInt(b[i], 0) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private JSONObject version(Util.Request req) throws Exception {
        boolean update = compareClientVersion(req.get("clientinfo"), store.versionCode, store.versionName) < 0;
        JSONObject o = ok();
        o.put("isupdate", update ? 1 : 0);
        o.put("isforce", update ? store.versionForce : 0);
        o.put("description", update ? store.versionDescription : "当前已是最新版本");
        o.put("url", update ? store.versionUrl : "");
        o.put("versioncode", store.versionCode);
        o.put("versionname", store.versionName);
        return o;
    }

    private JSONObject verifyCode(Util.Request req) throws Exception {
        Store.User u = store.userByAccount(req.get("username"));
        if (u == null) {
            return fail("用户不存在");
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        store.verifyCodes.put(u.account, code);
        return result(1, "验证码已发送");
    }

    private JSONObject resetPassword(Util.Request req) throws Exception {
        Store.User u = store.userByAccount(req.get("username"));
        if (u == null) {
            return fail("用户不存在");
        }
        String code = store.verifyCodes.get(u.account);
        if (code == null || !code.equals(req.get("dentify").trim())) {
            return fail("验证码错误");
        }
        String plain = Util.decrypt(req.get("newpassword"));
        if (plain == null || plain.length() == 0) {
            return fail("新密码无效");
        }
        u.pwdMd5 = Util.md5(plain);
        store.verifyCodes.remove(u.account);
        return result(1, "密码已重置");
    }

    private JSONObject updatePassword(Store.User u, Util.Request req) throws Exception {
        String old = Util.decrypt(req.get("original_pwd"));
        String neu = Util.decrypt(req.get("new_pwd"));
        if (old == null || !Util.md5(old).equals(u.pwdMd5)) {
            return fail("原密码错误");
        }
        if (neu == null || neu.length() == 0) {
            return fail("新密码无效");
        }
        u.pwdMd5 = Util.md5(neu);
        return result(1, "密码修改成功");
    }

    private JSONObject uploadAvatar(Store.User u, Util.Request req) throws Exception {
        Util.Upload file = req.files.get("fileupload");
        if (file == null) {
            return fail("没有文件");
        }
        store.putAvatar(u.id, file.data);
        for (Store.Child c : u.children) {
            store.putAvatar(c.id, file.data);
        }
        return result(1, "头像上传成功");
    }

    // ==================================================================== SMS

    private JSONObject member(Store.User m) throws Exception {
        JSONObject o = new JSONObject();
        o.put("id", m.id);
        o.put("name", m.name);
        o.put("order_des", "已开通");
        o.put("order_status", 0);
        o.put("province_add", "安徽");
        o.put("tel", m.tel);
        o.put("is_public", m.isPublic);
        o.put("user_type", m.type);
        return o;
    }

    private JSONObject groupList(Store.User u, Util.Request req) throws Exception {
        JSONArray list = new JSONArray();
        if (req.getInt("grouptype", 0) == 1) {
            for (Long classId : store.classesOf(u)) {
                JSONObject g = new JSONObject();
                g.put("group_id", classId);
                g.put("group_name", store.classes.get(classId));
                list.put(g);
            }
        } else {
            int type = req.getInt("type", 2);
            long groupId = req.getLong("groupid", 0);
            for (Store.SmsGroup g : store.smsGroups) {
                if (g.owner != u.id || g.type != type || (groupId != 0 && g.id != groupId)) {
                    continue;
                }
                JSONObject o = new JSONObject();
                o.put("group_id", g.id);
                o.put("group_name", g.name);
                JSONArray members = new JSONArray();
                for (Long id : g.members) {
                    Store.User m = store.users.get(id);
                    if (m != null) {
                        members.put(member(m));
                    }
                }
                o.put("group_members_count", members.length());
                o.put("group_members", members);
                list.put(o);
            }
        }
        JSONObject o = ok();
        o.put("groupList", list);
        return o;
    }

    private static <T> List<T> page(List<T> sorted, int pageNum, int pageSize) {
        if (pageSize <= 0) {
            pageSize = 25;
        }
        if (pageNum < 1) {
            pageNum = 1;
        }
        int from = (pageNum - 1) * pageSize;
        if (from >= sorted.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(sorted.subList(from, Math.min(sorted.size(), from + pageSize)));
    }

    private JSONObject smsJson(Store.Sms s) throws Exception {
        JSONObject o = new JSONObject();
        o.put("msg_id", s.id);
        o.put("content", s.content);
        o.put("senderid", s.senderId);
        o.put("sendername", s.senderName);
        o.put("msg_type", s.queryType);
        o.put("student_id", s.studentId);
        o.put("timestamp", s.timestamp);
        o.put("receiver", s.receiver);
        return o;
    }

    private JSONObject smsBox(Store.User u, Util.Request req, String box) throws Exception {
        int queryType = req.getInt("query_type", 0);
        long cursor = req.getLong("msgid", 0);
        int pageSize = req.getInt("page_size", 25);
        String key = req.get("keystring").trim();
        String month = req.get("month").trim();
        List<Store.Sms> found = new ArrayList<Store.Sms>();
        for (Store.Sms s : store.sms) {
            if (s.owner != u.id || !box.equals(s.box) || s.queryType != queryType) {
                continue;
            }
            if (month.length() > 0 && !s.timestamp.startsWith(month)) {
                continue;
            }
            if (cursor > 0 && s.id >= cursor) {
                continue;
            }
            if (key.length() > 0 && !s.content.contains(key) && !s.senderName.contains(key)
                    && !(s.receiver != null && s.receiver.contains(key))) {
                continue;
            }
            found.add(s);
        }
        Collections.sort(found, new Comparator<Store.Sms>() {
            @Override
            public int compare(Store.Sms a, Store.Sms b) {
                return Long.compare(b.id, a.id);
            }
        });
        JSONArray list = new JSONArray();
        for (Store.Sms s : page(found, 1, pageSize)) {
            if ("in".equals(box)) {
                s.read = true;
            }
            list.put(smsJson(s));
        }
        JSONObject o = ok();
        o.put("msglist", list);
        return o;
    }

    private List<Long> ids(String csv) {
        List<Long> list = new ArrayList<Long>();
        for (String p : csv.split(",")) {
            long id = Util.toLong(p, 0);
            if (id != 0 && !list.contains(id)) {
                list.add(id);
            }
        }
        return list;
    }

    private JSONObject sendSms(Store.User u, Util.Request req) throws Exception {
        String content = req.get("messagecontent");
        if (content.trim().length() == 0) {
            return fail("短信内容不能为空");
        }
        List<Long> recipients = new ArrayList<Long>();
        if (req.getInt("sendmode", 0) == 1) {
            for (Long groupId : ids(req.get("recivclassid"))) {
                boolean isGroup = false;
                for (Store.SmsGroup g : store.smsGroups) {
                    if (g.id == groupId && g.owner == u.id) {
                        isGroup = true;
                        for (Long m : g.members) {
                            if (!recipients.contains(m)) {
                                recipients.add(m);
                            }
                        }
                    }
                }
                if (!isGroup) {
                    // a class id: every parent of a child in that class
                    for (Store.User p : store.users.values()) {
                        for (Store.Child c : p.children) {
                            if (c.classId == groupId && !recipients.contains(c.id)) {
                                recipients.add(c.id);
                            }
                        }
                    }
                }
            }
        } else {
            recipients.addAll(ids(req.get("recivid")));
        }
        recipients.remove(Long.valueOf(u.id));
        if (recipients.isEmpty()) {
            return fail("请选择接收人");
        }
        if (req.getInt("issign", 0) == 1) {
            // the signature: the sender's name after the text
            content = content + "【" + u.name + "】";
        }
        store.deliverSms(u, req.getInt("msgtype", 2), recipients, content, Util.now(), 0);
        return result(1, "发送成功");
    }

    private JSONObject favoriteSms(Store.User u, Util.Request req) throws Exception {
        Store.Sms s = new Store.Sms();
        s.id = store.nextId();
        s.owner = u.id;
        s.box = "fav";
        s.queryType = req.getInt("msg_type", 0);
        s.senderId = req.getLong("send_id", 0);
        s.senderName = req.get("send_name");
        s.content = req.get("send_content");
        s.timestamp = req.get("send_date");
        s.studentId = req.getLong("student_id", 0);
        s.receiver = u.name;
        s.read = true;
        store.sms.add(s);
        return result(1, "收藏成功");
    }

    private JSONObject cancelFavoriteSms(Store.User u, Util.Request req) throws Exception {
        long id = req.getLong("msg_id", 0);
        Iterator<Store.Sms> it = store.sms.iterator();
        while (it.hasNext()) {
            Store.Sms s = it.next();
            if (s.id == id && s.owner == u.id && "fav".equals(s.box)) {
                it.remove();
                return result(1, "已取消收藏");
            }
        }
        return fail("收藏不存在");
    }

    private JSONObject noticeCount(Store.User u) throws Exception {
        int[] unread = new int[8];
        for (Store.Sms s : store.sms) {
            if (s.owner == u.id && "in".equals(s.box) && !s.read && s.queryType >= 1 && s.queryType <= 7) {
                unread[s.queryType]++;
            }
        }
        JSONObject o = ok();
        o.put("homemsg_count", unread[2]);
        if (u.type == 1) {
            o.put("jobmsg_count", unread[1]);
        } else {
            o.put("safemsg_count", unread[7]);
            o.put("notice_count", unread[3]);
            o.put("homework_count", unread[6]);
            o.put("score_count", unread[5]);
            o.put("remark_count", unread[4]);
        }
        return o;
    }

    // ==================================================================== class space

    private JSONObject discussJson(Store.Discuss d) throws Exception {
        JSONObject o = new JSONObject();
        o.put("id", d.id);
        o.put("user_id", d.userId);
        o.put("user_name", d.userName);
        o.put("created_at", d.createdAt);
        o.put("content", d.content);
        o.put("image_url", d.imageUrl);
        o.put("source", d.source);
        o.put("forward_count", d.forwardCount);
        o.put("comment_count", d.commentCount);
        return o;
    }

    private JSONObject discussWithForward(Store.Discuss d) throws Exception {
        JSONObject o = discussJson(d);
        Store.Discuss f = store.discusses.get(d.forwardId);
        if (d.forwardId != 0 && f != null) {
            o.put("forward", discussJson(f));
        }
        return o;
    }

    private JSONObject discussList(Util.Request req) throws Exception {
        long classId = req.getLong("clazz_id", 0);
        long cursor = req.getLong("msgid", 0);
        List<Store.Discuss> found = new ArrayList<Store.Discuss>();
        for (Store.Discuss d : store.discusses.values()) {
            if (d.classId == classId && (cursor <= 0 || d.id < cursor)) {
                found.add(d);
            }
        }
        Collections.sort(found, new Comparator<Store.Discuss>() {
            @Override
            public int compare(Store.Discuss a, Store.Discuss b) {
                return Long.compare(b.id, a.id);
            }
        });
        JSONArray list = new JSONArray();
        for (Store.Discuss d : page(found, 1, req.getInt("page_size", 25))) {
            list.put(discussWithForward(d));
        }
        JSONObject o = ok();
        o.put("msglist", list);
        return o;
    }

    private JSONObject discussDetail(Util.Request req) throws Exception {
        Store.Discuss d = store.discusses.get(req.getLong("discuss_id", 0));
        if (d == null) {
            return fail("讨论不存在");
        }
        JSONObject o = discussWithForward(d);
        o.put("result", 1);
        o.put("desc", "成功");
        return o;
    }

    private JSONObject commentJson(Store.Comment c) throws Exception {
        JSONObject o = new JSONObject();
        o.put("id", c.id);
        o.put("user_id", c.userId);
        o.put("user_name", c.userName);
        o.put("content", c.content);
        o.put("time", c.time);
        return o;
    }

    private JSONObject commentList(List<Store.Comment> all, long target, Util.Request req) throws Exception {
        long cursor = req.getLong("msgid", 0);
        List<Store.Comment> found = new ArrayList<Store.Comment>();
        for (Store.Comment c : all) {
            if (c.target == target && (cursor <= 0 || c.id < cursor)) {
                found.add(c);
            }
        }
        Collections.sort(found, new Comparator<Store.Comment>() {
            @Override
            public int compare(Store.Comment a, Store.Comment b) {
                return Long.compare(b.id, a.id);
            }
        });
        JSONArray list = new JSONArray();
        for (Store.Comment c : page(found, 1, req.getInt("page_size", 25))) {
            list.put(commentJson(c));
        }
        JSONObject o = ok();
        o.put("msglist", list);
        return o;
    }

    private JSONObject addDiscussComment(Store.User u, Util.Request req) throws Exception {
        long id = req.getLong("id", 0);
        String content = req.get("content");
        if (store.addDiscussComment(u, id, content, Util.now()) == null) {
            return fail("讨论不存在");
        }
        if (req.getInt("forwardflag", 0) == 1) {
            Store.Discuss d = store.discusses.get(id);
            store.addDiscuss(0, u, req.getLong("clazz_id", d.classId), content, "", id, Util.now());
        }
        return result(1, "评论成功");
    }

    private JSONObject addDiscuss(Store.User u, Util.Request req) throws Exception {
        String content = req.get("content");
        String pic = req.get("picpath").trim();
        if (content.trim().length() == 0 && pic.length() == 0) {
            return fail("内容不能为空");
        }
        String url = "";
        if (pic.length() > 0) {
            url = pic.startsWith("http") ? pic : store.uploadBase + "/discuss/" + pic;
        }
        store.addDiscuss(0, u, req.getLong("clazz_id", 0), content, url, req.getLong("o_id", 0), Util.now());
        return result(1, "发表成功");
    }

    private JSONObject uploadDiscussImage(Util.Request req) throws Exception {
        Util.Upload file = req.files.get("fileupload");
        if (file == null) {
            return fail("没有文件");
        }
        String name = store.nextId() + ".jpg";
        store.putUpload("discuss", name, file.data);
        JSONObject o = result(1, "上传成功");
        o.put("picname", name);
        return o;
    }

    private JSONObject albums(Util.Request req) throws Exception {
        long classId = req.getLong("clazz_id", 0);
        long cursor = req.getLong("msgid", 0);
        List<Store.Album> found = new ArrayList<Store.Album>();
        for (Store.Album a : store.albums.values()) {
            if (a.classId == classId && (cursor <= 0 || a.aid < cursor)) {
                found.add(a);
            }
        }
        Collections.sort(found, new Comparator<Store.Album>() {
            @Override
            public int compare(Store.Album a, Store.Album b) {
                return Long.compare(b.aid, a.aid);
            }
        });
        JSONArray list = new JSONArray();
        for (Store.Album a : page(found, 1, req.getInt("page_size", 25))) {
            int size = 0;
            for (Store.Photo p : store.photos) {
                if (p.aid == a.aid) {
                    size++;
                }
            }
            JSONObject o = new JSONObject();
            o.put("aid", a.aid);
            o.put("name", a.name);
            o.put("url", store.albumCover(a.aid));
            o.put("description", a.description);
            o.put("size", size);
            o.put("create_time", a.createTime);
            list.put(o);
        }
        JSONObject o = ok();
        o.put("msglist", list);
        return o;
    }

    private JSONObject albumPhotos(Util.Request req) throws Exception {
        long aid = req.getLong("aid", 0);
        long cursor = req.getLong("msgid", 0);
        List<Store.Photo> found = new ArrayList<Store.Photo>();
        for (Store.Photo p : store.photos) {
            if (p.aid == aid && (cursor <= 0 || p.pid < cursor)) {
                found.add(p);
            }
        }
        Collections.sort(found, new Comparator<Store.Photo>() {
            @Override
            public int compare(Store.Photo a, Store.Photo b) {
                return Long.compare(b.pid, a.pid);
            }
        });
        JSONArray list = new JSONArray();
        for (Store.Photo p : page(found, 1, req.getInt("page_size", 25))) {
            JSONObject o = new JSONObject();
            o.put("pid", p.pid);
            o.put("aid", p.aid);
            o.put("url_tiny", p.urlTiny);
            o.put("url_head", p.urlHead);
            o.put("caption", p.caption);
            list.put(o);
        }
        JSONObject o = ok();
        o.put("msglist", list);
        return o;
    }

    private JSONObject addPhotoComment(Store.User u, Util.Request req) throws Exception {
        long photoId = req.getLong("photo_id", 0);
        boolean found = false;
        for (Store.Photo p : store.photos) {
            found |= p.pid == photoId;
        }
        if (!found) {
            return fail("照片不存在");
        }
        store.addComment(store.photoComments, photoId, u, req.get("content"), Util.now());
        return result(1, "评论成功");
    }

    private JSONObject addAlbum(Store.User u, Util.Request req) throws Exception {
        String name = req.get("album_name").trim();
        if (name.length() == 0) {
            return fail("相册名不能为空");
        }
        Store.Album a = new Store.Album();
        a.aid = store.nextId();
        a.classId = req.getLong("clazz_id", 0);
        a.name = name;
        a.description = "";
        a.createTime = Util.now();
        a.ownerId = u.id;
        store.albums.put(a.aid, a);
        return result(1, "相册创建成功");
    }

    private JSONObject uploadPhoto(Util.Request req) throws Exception {
        Util.Upload file = req.files.get("fileupload");
        if (file == null) {
            return fail("没有文件");
        }
        long aid = req.getLong("aid", 0);
        if (!store.albums.containsKey(aid)) {
            aid = req.getLong("album_id", 0);
        }
        if (!store.albums.containsKey(aid)) {
            return fail("相册不存在");
        }
        store.addPhoto(aid, store.nextId(), req.get("caption").trim(), file.data);
        return result(1, "上传成功");
    }

    private JSONObject newsList(Util.Request req) throws Exception {
        long classId = req.getLong("Clazz_id", 0);
        long cursor = req.getLong("news_id", 0);
        List<Store.News> found = new ArrayList<Store.News>();
        for (Store.News n : store.news) {
            if ((n.classId == 0 || n.classId == classId) && (cursor <= 0 || n.id < cursor)) {
                found.add(n);
            }
        }
        Collections.sort(found, new Comparator<Store.News>() {
            @Override
            public int compare(Store.News a, Store.News b) {
                return Long.compare(b.id, a.id);
            }
        });
        JSONArray list = new JSONArray();
        for (Store.News n : page(found, 1, req.getInt("page_size", 25))) {
            JSONObject o = new JSONObject();
            o.put("news_id", n.id);
            o.put("news_name", n.name);
            o.put("insert_time", n.time);
            list.put(o);
        }
        JSONObject o = ok();
        o.put("msglist", list);
        return o;
    }

    private JSONObject newsInfo(Util.Request req) throws Exception {
        long id = req.getLong("News_id", 0);
        for (Store.News n : store.news) {
            if (n.id == id) {
                JSONObject item = new JSONObject();
                item.put("news_id", n.id);
                item.put("news_name", n.name);
                item.put("insert_time", n.time);
                item.put("news_content", n.content);
                item.put("image_url", n.imageUrl);
                item.put("user_name", n.author);
                JSONObject o = ok();
                o.put("msglist", new JSONArray().put(item));
                return o;
            }
        }
        return fail("新闻不存在");
    }

    private JSONObject schedule(Util.Request req) throws Exception {
        long classId = req.getLong("clazz_id", 0);
        // the courses of the date's weekday, 1 = Monday ... 7 = Sunday
        java.util.Calendar day = java.util.Calendar.getInstance();
        try {
            day.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(req.get("date")));
        } catch (java.text.ParseException e) {
            return fail("日期格式不正确");
        }
        int week = (day.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        JSONArray list = new JSONArray();
        for (Store.Course c : store.courses) {
            if (c.classId == classId && c.week == week) {
                JSONObject o = new JSONObject();
                o.put("week", c.week);
                o.put("tag", c.tag);
                o.put("section", c.section);
                o.put("name", c.name);
                o.put("time", c.time);
                list.put(o);
            }
        }
        JSONObject o = ok();
        o.put("msglist", list);
        return o;
    }

    // ==================================================================== study space

    private static boolean matches(String filter, String value) {
        if (filter == null) {
            return true;
        }
        String f = filter.trim();
        return f.length() == 0 || "null".equals(f) || "全部".equals(f) || f.equals(value);
    }

    private JSONObject resourceList(Util.Request req) throws Exception {
        int typeId = req.getInt("type_id", 0);
        final int tag = req.getInt("tag", 2);
        String key = req.get("keystring").trim();
        List<Store.Resource> found = new ArrayList<Store.Resource>();
        for (Store.Resource r : store.resources) {
            if (r.typeId != typeId) {
                continue;
            }
            if (tag == 3 && key.length() > 0 && !r.name.contains(key) && !r.info.contains(key)) {
                continue;
            }
            if (!matches(req.params.get("subject_id"), r.subject) || !matches(req.params.get("grade_id"), r.grade)
                    || !matches(req.params.get("version"), r.version)) {
                continue;
            }
            found.add(r);
        }
        Collections.sort(found, new Comparator<Store.Resource>() {
            @Override
            public int compare(Store.Resource a, Store.Resource b) {
                // Tag 1: the newest uploads of all users first; tag 2: the most downloaded first.
                if (tag == 1) {
                    return b.time.compareTo(a.time);
                }
                if (tag == 2) {
                    return Integer.compare(b.downCount, a.downCount);
                }
                return Long.compare(b.id, a.id);
            }
        });
        JSONArray list = new JSONArray();
        for (Store.Resource r : page(found, req.getInt("page_num", 1), req.getInt("page_size", 25))) {
            JSONObject o = new JSONObject();
            o.put("res_id", r.id);
            o.put("res_name", r.name);
            o.put("res_type", r.ext);
            list.put(o);
        }
        JSONObject o = ok();
        o.put("reslist", list);
        return o;
    }

    private JSONObject resourceInfo(Util.Request req) throws Exception {
        long id = req.getLong("res_id", 0);
        for (Store.Resource r : store.resources) {
            if (r.id == id) {
                r.viewCount++;
                JSONObject o = ok();
                o.put("res_name", r.name);
                o.put("res_info", r.info);
                o.put("grade", r.grade);
                o.put("subject", r.subject);
                o.put("version", r.version);
                o.put("upload_time", r.time);
                o.put("view_count", r.viewCount);
                o.put("down_count", r.downCount);
                o.put("res_size", r.size + "B");
                o.put("res_url", r.url);
                return o;
            }
        }
        return fail("资源不存在");
    }

    private JSONObject auditoriums(String parent, Util.Request req) throws Exception {
        List<Store.Auditorium> found = new ArrayList<Store.Auditorium>();
        for (Store.Auditorium a : store.auditoriums) {
            if (parent.equals(a.parent)) {
                found.add(a);
            }
        }
        JSONArray list = new JSONArray();
        for (Store.Auditorium a : page(found, req.getInt("page_num", 1), req.getInt("page_size", 25))) {
            JSONObject o = new JSONObject();
            o.put("id", a.id);
            o.put("title", a.title);
            o.put("time", a.time);
            o.put("orator", a.orator);
            o.put("orator_intro", a.oratorIntro);
            o.put("video_intro", a.videoIntro);
            o.put("video_url", a.videoUrl);
            list.put(o);
        }
        JSONObject o = ok();
        o.put("msglist", list);
        return o;
    }

    private JSONObject freeBooks(Util.Request req) throws Exception {
        String clazz = req.get("class");
        List<Store.Book> found = new ArrayList<Store.Book>();
        for (Store.Book b : store.books) {
            if (clazz.length() == 0 || clazz.equals(b.clazz)) {
                found.add(b);
            }
        }
        JSONArray list = new JSONArray();
        int isReadable = 0;
        for (Store.Book b : page(found, req.getInt("page_num", 1), req.getInt("page_size", 25))) {
            JSONObject o = new JSONObject();
            o.put("id", b.id);
            o.put("bname", b.name);
            o.put("bauthor", b.author);
            o.put("bpublishing", b.publishing);
            o.put("bpath", b.path);
            list.put(o);
            // One flag for the page: not readable when any of its books is not.
            isReadable = Math.max(isReadable, b.isReadable);
        }
        JSONObject o = ok();
        o.put("isreadable", isReadable);
        o.put("list", list);
        return o;
    }

    // ==================================================================== familiarity numbers

    private JSONObject studentInfo(Store.User u, Util.Request req) throws Exception {
        long groupId = req.getLong("groupid", -1);
        // grouptype 1: the user's classes; else the user's own groups of parents, as getgrouplist has them.
        boolean classes = req.getInt("grouptype", 1) == 1;
        List<Store.SmsGroup> found = new ArrayList<Store.SmsGroup>();
        if (classes) {
            for (Long classId : store.classesOf(u)) {
                Store.SmsGroup g = new Store.SmsGroup();
                g.id = classId;
                g.name = store.classes.get(classId);
                found.add(g);
            }
        } else {
            for (Store.SmsGroup g : store.smsGroups) {
                if (g.owner == u.id && g.type == 2) {
                    found.add(g);
                }
            }
        }
        JSONArray groups = new JSONArray();
        for (Store.SmsGroup group : found) {
            if (groupId != -1 && groupId != group.id) {
                continue;
            }
            JSONArray members = new JSONArray();
            for (Store.User p : store.users.values()) {
                for (Store.Child c : p.children) {
                    if (classes ? c.classId != group.id : !group.members.contains(p.id)) {
                        continue;
                    }
                    JSONObject m = new JSONObject();
                    m.put("id", c.id);
                    m.put("studentname", c.name);
                    m.put("parent", p.name);
                    m.put("order_status", c.orderStatus);
                    m.put("relation", c.relation);
                    m.put("order_des", c.orderDes);
                    m.put("tel", p.tel);
                    members.put(m);
                }
            }
            JSONObject g = new JSONObject();
            g.put("group_id", group.id);
            g.put("group_name", group.name);
            g.put("group_members_count", members.length());
            g.put("group_members", members);
            groups.put(g);
        }
        JSONObject o = ok();
        o.put("groupList", groups);
        return o;
    }

    private JSONObject familiarityNumbers(Store.User u) throws Exception {
        List<Store.FamNumber> found = new ArrayList<Store.FamNumber>();
        for (Store.FamNumber f : store.famNumbers) {
            if (f.user == u.id) {
                found.add(f);
            }
        }
        Collections.sort(found, new Comparator<Store.FamNumber>() {
            @Override
            public int compare(Store.FamNumber a, Store.FamNumber b) {
                return Integer.compare(a.number, b.number);
            }
        });
        JSONArray list = new JSONArray();
        for (Store.FamNumber f : found) {
            JSONObject o = new JSONObject();
            o.put("relation", f.relation);
            o.put("number", f.number);
            o.put("dn", f.dn);
            list.put(o);
        }
        JSONObject o = ok();
        o.put("qqlist", list);
        return o;
    }

    private JSONObject editFamiliarityNumber(Store.User u, Util.Request req) throws Exception {
        int position = req.getInt("position", 0);
        String tel = req.get("tel").trim();
        if (tel.length() > 0 && !tel.matches("\\d{3,20}")) {
            return fail("号码格式不正确");
        }
        for (Store.FamNumber f : store.famNumbers) {
            if (f.user == u.id && f.number == position) {
                f.relation = req.get("name");
                f.dn = tel;
                return result(1, "修改成功");
            }
        }
        Store.FamNumber f = new Store.FamNumber();
        f.user = u.id;
        f.number = position;
        f.relation = req.get("name");
        f.dn = tel;
        store.famNumbers.add(f);
        return result(1, "修改成功");
    }

    private JSONObject teacherDial(Store.User u, Util.Request req) throws Exception {
        long studentId = req.getLong("studentid", 0);
        if (store.child(studentId) == null) {
            return fail("学生不存在");
        }
        store.lastTeacherDial.put(u.id, req.getInt("type", 0));
        return result(1, "呼叫已发起");
    }

    // ==================================================================== B: mpcm

    private JSONObject topicList(Util.Request req) throws Exception {
        JSONArray list = new JSONArray();
        for (Store.Topic t : page(store.topics, req.getInt("pages", 1), req.getInt("page_size", 25))) {
            JSONObject o = new JSONObject();
            o.put("id", t.id);
            o.put("title", t.title);
            o.put("topic_desc", t.desc);
            list.put(o);
        }
        JSONObject o = ok();
        o.put("msglist", list);
        return o;
    }

    private JSONObject articleList(Util.Request req) throws Exception {
        int topic = req.getInt("topicnum", 0);
        int city = req.getInt("city_id", 10);
        List<Store.Article> found = new ArrayList<Store.Article>();
        for (Store.Article a : store.articles) {
            if (a.topic == topic && (city == 10 || a.city == 10 || a.city == city)) {
                found.add(a);
            }
        }
        JSONArray list = new JSONArray();
        for (Store.Article a : page(found, req.getInt("pages", 1), req.getInt("pagesize", 25))) {
            JSONObject o = new JSONObject();
            o.put("info_id", a.id);
            o.put("info_title", a.title);
            o.put("time", a.time);
            o.put("city_id", a.city);
            list.put(o);
        }
        JSONObject o = ok();
        o.put("msglist", list);
        return o;
    }

    private JSONObject articleDetail(Util.Request req) throws Exception {
        String id = req.get("id");
        for (Store.Article a : store.articles) {
            if (a.id.equals(id)) {
                JSONObject o = ok();
                o.put("info_id", a.id);
                o.put("info_title", a.title);
                o.put("time", a.time);
                o.put("city_id", a.city);
                o.put("content", a.content);
                JSONArray att = new JSONArray();
                for (String url : a.attached) {
                    att.put(new JSONObject().put("url", url));
                }
                o.put("attached", att);
                return o;
            }
        }
        return fail("文章不存在");
    }

    private JSONObject mmsInfoJson(Store.MmsInfo m) throws Exception {
        JSONObject o = new JSONObject();
        o.put("id", m.id);
        o.put("title", m.title);
        o.put("subtitle", m.subtitle);
        o.put("time", m.time);
        o.put("url", m.url);
        o.put("content", m.content);
        return o;
    }

    private JSONObject growList(Util.Request req) throws Exception {
        int city = req.getInt("cityno", 10);
        String month = req.get("month").trim();
        List<Store.Mms> found = new ArrayList<Store.Mms>();
        for (Store.Mms m : store.grow) {
            if ((city == 10 || m.city == 10 || m.city == city) && (month.length() == 0 || m.month.equals(month))) {
                found.add(m);
            }
        }
        Collections.sort(found, new Comparator<Store.Mms>() {
            @Override
            public int compare(Store.Mms a, Store.Mms b) {
                return b.time.compareTo(a.time);
            }
        });
        JSONArray list = new JSONArray();
        for (Store.Mms m : found) {
            JSONObject o = new JSONObject();
            o.put("id", m.id);
            o.put("title", m.title);
            o.put("time", m.time);
            list.put(o);
        }
        JSONObject o = ok();
        o.put("msglist", list);
        return o;
    }

    private JSONObject growDetail(Util.Request req) throws Exception {
        String id = req.get("m_id");
        for (Store.Mms m : store.grow) {
            if (m.id.equals(id)) {
                JSONArray list = new JSONArray();
                for (Store.MmsInfo info : m.details) {
                    list.put(mmsInfoJson(info));
                }
                JSONObject o = ok();
                o.put("msglist", list);
                return o;
            }
        }
        return fail("内容不存在");
    }

    private JSONObject growFav(Store.User u, Util.Request req) throws Exception {
        for (Store.MmsInfo f : store.growFavs) {
            if (f.owner == u.id && f.title.equals(req.get("p_title")) && f.time.equals(req.get("p_time"))) {
                return fail("已经收藏过了");
            }
        }
        Store.MmsInfo f = new Store.MmsInfo();
        f.id = String.valueOf(store.nextId());
        f.owner = u.id;
        f.title = req.get("p_title");
        f.subtitle = req.get("p_sub_title");
        f.time = req.get("p_time");
        f.url = req.get("p_url");
        f.content = req.get("p_content");
        store.growFavs.add(f);
        return result(1, "收藏成功");
    }

    private JSONObject growFavList(Store.User u, Util.Request req) throws Exception {
        List<Store.MmsInfo> found = new ArrayList<Store.MmsInfo>();
        for (Store.MmsInfo f : store.growFavs) {
            if (f.owner == u.id) {
                found.add(0, f);
            }
        }
        JSONArray list = new JSONArray();
        for (Store.MmsInfo f : page(found, req.getInt("page_num", 1), req.getInt("page_size", 25))) {
            list.put(mmsInfoJson(f));
        }
        JSONObject o = ok();
        o.put("msglist", list);
        return o;
    }

    private JSONObject growFavDetail(Store.User u, Util.Request req) throws Exception {
        for (Store.MmsInfo f : store.growFavs) {
            if (f.owner == u.id && f.id.equals(req.get("p_id"))) {
                JSONObject o = mmsInfoJson(f);
                o.put("result", 1);
                o.put("desc", "成功");
                return o;
            }
        }
        return fail("收藏不存在");
    }

    private JSONObject growFavDelete(Store.User u, Util.Request req) throws Exception {
        Iterator<Store.MmsInfo> it = store.growFavs.iterator();
        while (it.hasNext()) {
            Store.MmsInfo f = it.next();
            if (f.owner == u.id && f.id.equals(req.get("p_id"))) {
                it.remove();
                return result(1, "已取消收藏");
            }
        }
        return fail("收藏不存在");
    }
}
