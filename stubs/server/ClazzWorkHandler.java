// Replacement server for tests and the start (not the real server): server C, the clazzwork REST paths
// (api/login, group/*, favorite/*, attachment/*); answers computed from the Store.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class ClazzWorkHandler implements HttpHandler {

    /** Role of a user who joined by request or invitation. */
    private static final int MEMBER = 3000;

    private final Store store;

    ClazzWorkHandler(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange ex) {
        try {
            Util.Request req = Util.parse(ex);
            String path = req.path.startsWith("/") ? req.path.substring(1) : req.path;
            if (path.startsWith("attachment/file/") && "GET".equalsIgnoreCase(req.method)) {
                byte[] data;
                synchronized (store) {
                    data = store.attachmentFiles.get("/" + path);
                }
                if (data == null) {
                    Util.notFound(ex);
                } else {
                    Util.send(ex, 200, Util.contentTypeOf(path), data);
                }
                return;
            }
            JSONObject reply;
            int status = 200;
            synchronized (store) {
                if ("api/login".equals(path)) {
                    reply = login(req);
                } else {
                    Store.User u = store.userByToken(req.get("token"));
                    if (u == null) {
                        status = 401;
                        reply = code(-10000, "token invalid");
                    } else {
                        reply = dispatch(path, u, req);
                    }
                }
            }
            if (reply == null) {
                Util.notFound(ex);
            } else {
                Util.send(ex, status, "application/json; charset=utf-8", reply.toString().getBytes(Util.UTF8));
            }
        } catch (Exception e) {
            Util.serverError(ex, e);
        } finally {
            ex.close();
        }
    }

    private static JSONObject code(int code, String value) throws Exception {
        JSONObject o = new JSONObject();
        o.put("code", String.valueOf(code));
        o.put("value", value);
        return o;
    }

    private JSONObject dispatch(String path, Store.User u, Util.Request req) throws Exception {
        switch (path) {
            case "group/grouplist":
                return groupList(u);
            case "group/create":
                return create(u, req);
            case "group/search":
                return search(u, req);
            case "group/join":
                return join(u, req);
            case "group/audit":
                return audit(u, req);
            case "group/dissolve":
                return dissolve(u, req);
            case "group/quite":
                return quit(u, req);
            case "group/invite":
                return invite(u, req);
            case "group/caninviteusers":
                return canInviteUsers(u, req);
            case "group/groupmember":
                return groupMembers(u, req);
            case "group/invitedauditlist":
                return invitedAuditList(u);
            case "favorite/add":
                return favoriteAdd(u, req);
            case "favorite/del":
                return favoriteDel(u, req);
            case "favorite/list":
                return favoriteList(u, req);
            case "attachment/upload":
                return upload(req);
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ login

    private JSONObject login(Util.Request req) throws Exception {
        String userid = req.get("userid").trim();
        Store.User u = store.userByAccount(userid);
        if (u == null) {
            Store.User byId = store.users.get(Util.toLong(userid, -1));
            if (byId != null && byId.type == 1) {
                u = byId;
            }
        }
        if (u == null) {
            return code(0, "用户不存在");
        }
        JSONObject user = new JSONObject();
        user.put("id", u.id);
        user.put("name", u.name);
        user.put("type", u.type);
        JSONArray classes = new JSONArray();
        for (Long classId : store.classesOf(u)) {
            JSONObject clazz = new JSONObject();
            clazz.put("id", classId);
            clazz.put("remoteId", classId);
            clazz.put("name", store.classes.get(classId));
            classes.put(new JSONObject().put("clazz", clazz));
        }
        user.put("classes", classes);
        JSONObject o = code(1, "登录成功");
        o.put("token", store.newToken(u.id));
        o.put("user", user);
        return o;
    }

    // ------------------------------------------------------------------ groups

    private Store.ChatGroup group(Util.Request req, String key) {
        return store.chatGroups.get(req.getLong(key, -1));
    }

    private JSONObject groupList(Store.User u) throws Exception {
        JSONArray list = new JSONArray();
        for (Store.ChatGroup g : store.chatGroups.values()) {
            Integer role = g.roles.get(u.id);
            if (role == null) {
                continue;
            }
            JSONObject o = new JSONObject();
            o.put("id", g.id);
            o.put("name", g.name);
            o.put("count", g.roles.size());
            o.put("desc", g.desc);
            o.put("role", role);
            o.put("classid", g.classId);
            o.put("type", g.type);
            JSONArray members = new JSONArray();
            for (Long id : g.roles.keySet()) {
                JSONObject m = new JSONObject();
                m.put("userid", id);
                m.put("name", store.nameOf(id));
                m.put("remoteid", id);
                m.put("role", g.roles.get(id));
                members.put(m);
            }
            o.put("memberlist", members);
            list.put(o);
        }
        JSONObject o = code(1, "成功");
        o.put("list", list);
        return o;
    }

    private JSONObject create(Store.User u, Util.Request req) throws Exception {
        String name = req.get("name").trim();
        if (name.length() == 0) {
            return code(0, "群名称不能为空");
        }
        Store.ChatGroup g = new Store.ChatGroup();
        g.id = store.nextId();
        g.name = name;
        g.desc = req.get("desc");
        g.type = 1;
        g.creator = u.id;
        g.roles.put(u.id, 1000);
        store.chatGroups.put(g.id, g);
        JSONObject o = code(1, "创建成功");
        o.put("id", String.valueOf(g.id));
        return o;
    }

    private JSONObject contactGroup(Store.ChatGroup g, int role) throws Exception {
        JSONObject o = new JSONObject();
        o.put("id", g.id);
        o.put("count", g.roles.size());
        o.put("name", g.name);
        o.put("type", String.valueOf(g.type));
        o.put("role", role);
        o.put("desc", g.desc);
        return o;
    }

    private JSONObject search(Store.User u, Util.Request req) throws Exception {
        String name = req.get("name").trim();
        JSONArray list = new JSONArray();
        for (Store.ChatGroup g : store.chatGroups.values()) {
            if (name.length() == 0 || g.name.contains(name) || String.valueOf(g.id).equals(name)) {
                list.put(contactGroup(g, searchRole(g, u.id)));
            }
        }
        JSONObject o = code(1, "成功");
        o.put("list", list);
        return o;
    }

    /** Role as the search screen reads it: 0 may apply, -1 invited, -2 applied (waiting). */
    private static int searchRole(Store.ChatGroup g, long userId) {
        Integer r = g.roles.get(userId);
        if (r != null) {
            return r;
        }
        if (g.invited.contains(userId)) {
            return -1;
        }
        return g.applicants.contains(userId) ? -2 : 0;
    }

    private JSONObject join(Store.User u, Util.Request req) throws Exception {
        Store.ChatGroup g = group(req, "groupid");
        if (g == null) {
            return code(0, "群不存在");
        }
        if (g.roles.containsKey(u.id)) {
            return code(0, "已是群成员");
        }
        g.applicants.add(u.id);
        return code(1, "申请已发送");
    }

    /** Roles: 1000 creator, 2000 manager, 3000 member (the member list lets the creator remove 3000). */
    private static boolean isManager(Store.ChatGroup g, long userId) {
        Integer r = g.roles.get(userId);
        return r != null && (r == 1000 || r == 2000);
    }

    private JSONObject audit(Store.User u, Util.Request req) throws Exception {
        Store.ChatGroup g = group(req, "groupid");
        if (g == null) {
            return code(0, "群不存在");
        }
        boolean accept = "1".equals(req.get("state").trim());
        long target = req.get("userid").trim().length() == 0 ? u.id : req.getLong("userid", -1);
        if (target == u.id) {
            // the invitee answers an invitation
            if (!g.invited.remove(u.id)) {
                return code(0, "没有待处理的邀请");
            }
            if (accept) {
                g.roles.put(u.id, MEMBER);
            }
            return code(1, accept ? "已加入" : "已拒绝");
        }
        if (!isManager(g, u.id)) {
            return code(0, "没有权限");
        }
        if (!g.applicants.remove(target)) {
            return code(0, "没有待处理的申请");
        }
        if (accept) {
            g.roles.put(target, MEMBER);
        }
        return code(1, accept ? "已同意" : "已拒绝");
    }

    private JSONObject dissolve(Store.User u, Util.Request req) throws Exception {
        Store.ChatGroup g = group(req, "id");
        if (g == null) {
            return code(0, "群不存在");
        }
        if (g.creator != u.id) {
            return code(0, "只有创建人可以解散群");
        }
        store.chatGroups.remove(g.id);
        return code(1, "已解散");
    }

    private JSONObject quit(Store.User u, Util.Request req) throws Exception {
        Store.ChatGroup g = group(req, "groupid");
        if (g == null) {
            return code(0, "群不存在");
        }
        long target = req.get("userid").trim().length() == 0 ? u.id : req.getLong("userid", -1);
        if (target != u.id && !isManager(g, u.id)) {
            return code(0, "没有权限");
        }
        if (target != u.id && target == g.creator) {
            return code(0, "不能移除创建人");
        }
        if (g.roles.remove(target) == null) {
            return code(0, "不是群成员");
        }
        if (target == g.creator) {
            store.chatGroups.remove(g.id);
        }
        return code(1, target == u.id ? "已退出" : "已移除");
    }

    private JSONObject invite(Store.User u, Util.Request req) throws Exception {
        Store.ChatGroup g = group(req, "groupid");
        if (g == null) {
            return code(0, "群不存在");
        }
        if (!g.roles.containsKey(u.id)) {
            return code(0, "不是群成员");
        }
        long target = req.getLong("userid", -1);
        if (!store.users.containsKey(target)) {
            return code(0, "用户不存在");
        }
        if (g.roles.containsKey(target)) {
            return code(0, "已是群成员");
        }
        if (g.applicants.remove(target)) {
            g.roles.put(target, MEMBER);
            return code(1, "已加入");
        }
        g.invited.add(target);
        return code(1, "邀请已发送");
    }

    /** Relation shown in the member/invite lists: role, -1 invited (waiting), -2 applicant, 0 none. */
    private int memberState(Store.ChatGroup g, long userId) {
        Integer r = g.roles.get(userId);
        if (r != null) {
            return r;
        }
        if (g.invited.contains(userId)) {
            return -1;
        }
        if (g.applicants.contains(userId)) {
            return -2;
        }
        return 0;
    }

    private JSONObject memberJson(long userId, int state) throws Exception {
        JSONObject o = new JSONObject();
        o.put("id", userId);
        o.put("remoteId", userId);
        o.put("name", store.nameOf(userId));
        o.put("role", state);
        o.put("userid", userId);
        o.put("type", state);
        return o;
    }

    private JSONObject canInviteUsers(Store.User u, Util.Request req) throws Exception {
        Store.ChatGroup g = group(req, "groupid");
        if (g == null) {
            return code(0, "群不存在");
        }
        JSONArray list = new JSONArray();
        for (Store.User other : store.users.values()) {
            if (other.id != u.id) {
                list.put(memberJson(other.id, memberState(g, other.id)));
            }
        }
        JSONObject o = code(1, "成功");
        o.put("list", list);
        return o;
    }

    private JSONObject groupMembers(Store.User u, Util.Request req) throws Exception {
        Store.ChatGroup g = group(req, "groupid");
        if (g == null) {
            return code(0, "群不存在");
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<Long, Integer> e : g.roles.entrySet()) {
            list.put(memberJson(e.getKey(), e.getValue()));
        }
        if ("1".equals(req.get("type").trim()) && isManager(g, u.id)) {
            for (Long id : g.applicants) {
                list.put(memberJson(id, -2));
            }
            for (Long id : g.invited) {
                list.put(memberJson(id, -1));
            }
        }
        JSONObject o = code(1, "成功");
        o.put("list", list);
        return o;
    }

    private JSONObject invitedAuditList(Store.User u) throws Exception {
        JSONArray list = new JSONArray();
        for (Store.ChatGroup g : store.chatGroups.values()) {
            if (g.invited.contains(u.id) || g.applicants.contains(u.id)) {
                list.put(contactGroup(g, store.roleOf(g, u.id)));
            }
        }
        JSONObject o = code(1, "成功");
        o.put("list", list);
        return o;
    }

    // ------------------------------------------------------------------ favorites

    private JSONObject favoriteAdd(Store.User u, Util.Request req) throws Exception {
        String content = req.get("content");
        if (content.length() == 0) {
            return code(0, "内容不能为空");
        }
        Store.Favorite f = new Store.Favorite();
        f.id = store.nextId();
        f.favoriter = u.id;
        f.content = content;
        f.contentUserId = req.get("id");
        f.contentUserName = store.nameOf(Util.toLong(f.contentUserId, -1));
        f.time = Util.now();
        store.favorites.add(f);
        return code(1, "收藏成功");
    }

    private JSONObject favoriteDel(Store.User u, Util.Request req) throws Exception {
        long id = req.getLong("favoriteid", -1);
        Iterator<Store.Favorite> it = store.favorites.iterator();
        while (it.hasNext()) {
            Store.Favorite f = it.next();
            if (f.id == id && f.favoriter == u.id) {
                it.remove();
                return code(1, "删除成功");
            }
        }
        return code(0, "收藏不存在");
    }

    private JSONObject favoriteList(Store.User u, Util.Request req) throws Exception {
        String keyword = req.get("keyword").trim();
        List<Store.Favorite> found = new ArrayList<Store.Favorite>();
        for (Store.Favorite f : store.favorites) {
            if (f.favoriter == u.id && (keyword.length() == 0 || "null".equals(keyword)
                    || f.content.contains(keyword) || f.contentUserName.contains(keyword))) {
                found.add(0, f);
            }
        }
        JSONArray list = new JSONArray();
        for (Store.Favorite f : found) {
            JSONObject o = new JSONObject();
            o.put("id", f.id);
            o.put("favoriter", f.favoriter);
            o.put("content", f.content);
            o.put("contentUserId", f.contentUserId);
            o.put("contentUserName", f.contentUserName);
            o.put("time", f.time);
            list.put(o);
        }
        JSONObject o = code(1, "成功");
        o.put("favoritelist", list);
        return o;
    }

    // ------------------------------------------------------------------ attachments

    private JSONObject upload(Util.Request req) throws Exception {
        Util.Upload file = req.files.get("file");
        if (file == null) {
            return code(0, "没有文件");
        }
        Store.Attachment a = new Store.Attachment();
        a.id = store.nextId();
        a.type = req.get("contentType");
        String name = file.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.length() == 0) {
            name = "file";
        }
        String path = "/attachment/file/" + a.id + "/" + name;
        store.attachmentFiles.put(path, file.data);
        a.url = store.clazzworkBase + path;
        store.attachments.put(a.id, a);
        JSONObject o = new JSONObject();
        o.put("id", a.id);
        o.put("type", a.type);
        o.put("url", a.url);
        return o;
    }
}
