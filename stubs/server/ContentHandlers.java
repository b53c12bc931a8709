// Replacement server for tests and the start (not the real server): servers D (video list + files),
// E (community /api/<module.action>, MMS images, disk upload, resource and book files), F (avatars and
// other uploaded images) and G (article images); answers computed from the Store.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import static server.Util.result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ContentHandlers {

    private ContentHandlers() {
    }

    /** GET of a file kept in one of the Store's file maps (keyed by request path). */
    static final class Files implements HttpHandler {
        private final Store store;
        private final Map<String, byte[]> files;

        Files(Store store, Map<String, byte[]> files) {
            this.store = store;
            this.files = files;
        }

        @Override
        public void handle(HttpExchange ex) {
            try {
                String path = ex.getRequestURI().getPath();
                byte[] data;
                synchronized (store) {
                    data = files.get(path);
                    if (data != null && "GET".equalsIgnoreCase(ex.getRequestMethod())) {
                        store.served(path);
                    }
                }
                if (data == null || !("GET".equalsIgnoreCase(ex.getRequestMethod())
                        || "HEAD".equalsIgnoreCase(ex.getRequestMethod()))) {
                    Util.notFound(ex);
                } else {
                    Util.send(ex, 200, Util.contentTypeOf(path), data);
                }
            } catch (Exception e) {
                // connection gone
            } finally {
                ex.close();
            }
        }
    }

    /** Server D: GET /xyt/resource/video/list, files under /xyt. */
    static final class Video implements HttpHandler {
        private final Store store;
        private final Files files;

        Video(Store store) {
            this.store = store;
            this.files = new Files(store, store.videoFiles);
        }

        @Override
        public void handle(HttpExchange ex) {
            if (!"/xyt/resource/video/list".equals(ex.getRequestURI().getPath())) {
                files.handle(ex);
                return;
            }
            try {
                JSONArray list = new JSONArray();
                synchronized (store) {
                    for (Store.Video v : store.videos) {
                        JSONObject o = new JSONObject();
                        o.put("title", v.title);
                        o.put("videourl", v.url);
                        o.put("image", v.image);
                        o.put("description", v.description);
                        o.put("from", v.from);
                        o.put("time", v.time);
                        list.put(o);
                    }
                }
                Util.sendJson(ex, new JSONObject().put("list", list).toString());
            } catch (Exception e) {
                // connection gone
            } finally {
                ex.close();
            }
        }
    }

    /** Server E: /api/<module.action> (community), everything else a stored file. */
    static final class Shequ implements HttpHandler {
        private final Store store;
        private final Files files;

        Shequ(Store store) {
            this.store = store;
            this.files = new Files(store, store.shequFiles);
        }

        @Override
        public void handle(HttpExchange ex) {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/api/")) {
                files.handle(ex);
                return;
            }
            try {
                Util.Request req = Util.parse(ex);
                JSONObject reply;
                synchronized (store) {
                    reply = dispatch(path.substring("/api/".length()), req);
                }
                if (reply == null) {
                    Util.notFound(ex);
                } else {
                    Util.sendJson(ex, reply.toString());
                }
            } catch (Exception e) {
                Util.serverError(ex, e);
            } finally {
                ex.close();
            }
        }

        private JSONObject dispatch(String action, Util.Request req) throws Exception {
            if ("oauth.token".equals(action)) {
                return oauth(req);
            }
            String token = req.get("token");
            if (token.length() == 0) {
                token = req.get("access_token");
            }
            Store.User u = store.userByToken(token);
            if (u == null) {
                return result(-10000, "token invalid");
            }
            switch (action) {
                case "user.info":
                    return userInfo(u);
                case "disk.getdisklist":
                    return diskList(u, req);
                case "disk.uploaddiskfile":
                    return diskUpload(u, req);
                case "shuoshuo.list":
                    return shuoshuoList(u, req);
                case "shuoshuo.add":
                    return shuoshuoAdd(u, req);
                case "comment.list":
                    return commentList(req);
                case "comment.add":
                    return commentAdd(u, req);
                default:
                    return null;
            }
        }

        private static String first(Util.Request req, String... keys) {
            for (String k : keys) {
                String v = req.params.get(k);
                if (v != null) {
                    return v;
                }
            }
            return "";
        }

        private JSONObject oauth(Util.Request req) throws Exception {
            String account = first(req, "username", "user_name", "name", "account");
            if (account.startsWith("AH_")) {
                account = account.substring(3);
            }
            String pwd = first(req, "password", "pwd");
            Store.User u = store.userByAccount(account);
            if (u == null || !(u.pwdMd5.equals(Util.md5(pwd)) || u.pwdMd5.equalsIgnoreCase(pwd))) {
                return result(1, "用户名或密码错误");
            }
            JSONObject o = result(0, "成功");
            o.put("access_token", store.newToken(u.id));
            o.put("expires_in", 86400);
            return o;
        }

        private JSONObject userJson(Store.User u) throws Exception {
            JSONObject o = new JSONObject();
            o.put("id", u.id);
            o.put("name", u.name);
            o.put("nickname", u.name);
            o.put("type", u.type);
            o.put("remote_id", u.id);
            o.put("tel", u.tel);
            o.put("province_add", "安徽");
            o.put("profile_url", store.avatarUrl(u.id, "mid"));
            List<Long> classes = store.classesOf(u);
            o.put("classname", classes.isEmpty() ? "" : store.classes.get(classes.get(0)));
            return o;
        }

        private JSONObject userInfo(Store.User u) throws Exception {
            JSONObject o = userJson(u);
            o.put("result", 0);
            o.put("desc", "成功");
            return o;
        }

        private JSONObject diskJson(Store.DiskFile f) throws Exception {
            JSONObject o = new JSONObject();
            o.put("id", f.id);
            o.put("file_name", f.name);
            o.put("file_id", f.folder);
            o.put("file_url", f.url);
            o.put("file_size", String.valueOf(f.size));
            o.put("upload_time", f.time);
            return o;
        }

        private JSONObject diskList(Store.User u, Util.Request req) throws Exception {
            long folder = req.getLong("folder_id", 0);
            JSONArray list = new JSONArray();
            for (Store.DiskFile f : store.disk) {
                if (f.userId == u.id && f.folder == folder) {
                    list.put(diskJson(f));
                }
            }
            JSONObject o = result(0, "成功");
            o.put("list", list);
            return o;
        }

        private JSONObject diskUpload(Store.User u, Util.Request req) throws Exception {
            Util.Upload file = req.files.get("fileupload");
            if (file == null) {
                return result(1, "没有文件");
            }
            String name = file.fileName.length() == 0 ? "file" : file.fileName;
            Store.DiskFile f = store.addDiskFile(u.id, req.getLong("folder_id", 0), name, file.data);
            JSONObject o = result(0, "上传成功");
            o.put("description", f.url);
            o.put("id", f.id);
            return o;
        }

        private JSONObject shuoshuoList(Store.User u, Util.Request req) throws Exception {
            long owner = req.getLong("user_id", u.id);
            if (owner == 0) {
                owner = u.id;
            }
            List<Store.ShuoShuo> found = new ArrayList<Store.ShuoShuo>();
            for (Store.ShuoShuo s : store.shuoshuo) {
                if (s.userId == owner) {
                    found.add(0, s);
                }
            }
            int page = Math.max(1, req.getInt("page", 1));
            int count = req.getInt("count", 20);
            if (count <= 0) {
                count = 20;
            }
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * count; i < found.size() && i < page * count; i++) {
                Store.ShuoShuo s = found.get(i);
                int comments = 0;
                for (Store.Comment c : store.shuoshuoComments) {
                    if (c.target == s.id) {
                        comments++;
                    }
                }
                JSONObject o = new JSONObject();
                o.put("id", s.id);
                o.put("time", s.time);
                o.put("message", s.message);
                o.put("comment_count", comments);
                list.put(o);
            }
            JSONObject o = result(0, "成功");
            o.put("list", list);
            return o;
        }

        private JSONObject shuoshuoAdd(Store.User u, Util.Request req) throws Exception {
            String content = req.get("content");
            if (content.trim().length() == 0) {
                return result(1, "内容不能为空");
            }
            Store.ShuoShuo s = new Store.ShuoShuo();
            s.id = store.nextId();
            s.userId = u.id;
            s.time = Util.now();
            s.message = content;
            store.shuoshuo.add(s);
            JSONObject o = result(0, "成功");
            o.put("id", s.id);
            return o;
        }

        /** A shuo-shuo's comments, newest first, 20 a page ("page" from 1). */
        private JSONObject commentList(Util.Request req) throws Exception {
            long id = req.getLong("id", 0);
            List<Store.Comment> found = new ArrayList<Store.Comment>();
            for (Store.Comment c : store.shuoshuoComments) {
                if (c.target == id) {
                    found.add(0, c);
                }
            }
            int page = Math.max(1, req.getInt("page", 1));
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * 20; i < found.size() && i < page * 20; i++) {
                Store.Comment c = found.get(i);
                JSONObject o = new JSONObject();
                o.put("text", c.content);
                o.put("time", c.time);
                o.put("comment_id", c.id);
                Store.User author = store.users.get(c.userId);
                o.put("user", author == null ? new JSONObject() : userJson(author));
                list.put(o);
            }
            JSONObject o = result(0, "成功");
            o.put("list", list);
            return o;
        }

        private JSONObject commentAdd(Store.User u, Util.Request req) throws Exception {
            long id = req.getLong("id", 0);
            boolean found = false;
            for (Store.ShuoShuo s : store.shuoshuo) {
                found |= s.id == id;
            }
            if (!found) {
                return result(1, "说说不存在");
            }
            store.addComment(store.shuoshuoComments, id, u, req.get("content"), Util.now());
            return result(0, "成功");
        }
    }
}
