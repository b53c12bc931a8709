// Replacement server for tests and the start (not the real server): the IM websocket at /im. Maps the
// token from clazzwork api/login to its user, answers auth-success, sends heartbeats, delivers "send"
// frames to the other user's open sockets or to every other member of a group (no echo to the sender)
// and queues frames for users with no open socket until they log in.
package server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

final class ImServer extends WebSocketServer {

    /** Error code for a bad token: not 403, which makes the client log in again at once. */
    private static final int BAD_TOKEN = 401;

    private final Store store;
    private final Map<WebSocket, Long> sessions = new ConcurrentHashMap<WebSocket, Long>();
    private final Map<Long, List<String>> offline = new HashMap<Long, List<String>>();
    private final List<JSONObject> delivered = new ArrayList<JSONObject>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final ScheduledExecutorService heartbeat;
    private volatile Exception startError;
    private final List<String> loginTokens = new ArrayList<String>();

    ImServer(Store store, long heartbeatSeconds) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.store = store;
        setReuseAddr(true);
        heartbeat = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "im-heartbeat");
                t.setDaemon(true);
                return t;
            }
        });
        heartbeat.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                for (WebSocket conn : getConnections()) {
                    if (conn.isOpen()) {
                        try {
                            conn.send("{\"type\":\"hb\"}");
                        } catch (Exception ignored) {
                            // closed meanwhile
                        }
                    }
                }
            }
        }, heartbeatSeconds, heartbeatSeconds, TimeUnit.SECONDS);
    }

    /** Starts the server thread and waits until the port is bound. */
    void startAndWait() throws Exception {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("IM server did not start");
        }
        if (startError != null) {
            throw startError;
        }
    }

    void shutdown() {
        heartbeat.shutdownNow();
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        if (path == null || !(path.equals("/im") || path.startsWith("/im?") || path.startsWith("/im/"))) {
            conn.close(1008, "unknown path");
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        sessions.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null && started.getCount() > 0) {
            startError = ex;
            started.countDown();
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        try {
            JSONObject frame = new JSONObject(text);
            String action = frame.optString("action");
            if ("login".equals(action)) {
                login(conn, frame.optString("token"));
            } else if ("send".equals(action)) {
                Long from = sessions.get(conn);
                if (from == null) {
                    error(conn, BAD_TOKEN, "not logged in");
                    return;
                }
                send(conn, from, frame);
            }
            // "hb" and unknown actions need no answer
        } catch (Exception e) {
            error(conn, 400, "bad frame");
        }
    }

    private static void error(WebSocket conn, int code, String message) {
        try {
            JSONObject o = new JSONObject();
            o.put("type", "error");
            o.put("code", code);
            o.put("message", message);
            conn.send(o.toString());
        } catch (Exception ignored) {
            // closed meanwhile
        }
    }

    private void login(WebSocket conn, String token) {
        synchronized (loginTokens) {
            loginTokens.add(token);
        }
        Store.User u;
        synchronized (store) {
            u = store.userByToken(token);
        }
        if (u == null) {
            error(conn, BAD_TOKEN, "invalid token");
            return;
        }
        sessions.put(conn, u.id);
        conn.send("{\"type\":\"auth-success\"}");
        List<String> queued;
        synchronized (offline) {
            queued = offline.remove(u.id);
        }
        if (queued != null) {
            for (String f : queued) {
                conn.send(f);
            }
        }
    }

    private void send(WebSocket conn, long from, JSONObject frame) throws Exception {
        long groupId = frame.optLong("group_id", 0);
        String contentType = frame.optString("content_type", "txt");
        String content = frame.optString("content");
        if (groupId > 0) {
            List<Long> members;
            synchronized (store) {
                members = store.groupMembers(groupId);
            }
            if (!members.contains(from)) {
                error(conn, 404, "not a member of group " + groupId);
                return;
            }
            deliver(from, members, groupId, contentType, content);
        } else {
            long to = frame.optLong("to", 0);
            boolean known;
            synchronized (store) {
                known = store.users.containsKey(to);
            }
            if (!known) {
                error(conn, 404, "unknown user " + to);
                return;
            }
            List<Long> one = new ArrayList<Long>();
            one.add(to);
            deliver(from, one, 0, contentType, content);
        }
    }

    /** Builds the "message" frame and hands it to every recipient except the sender. */
    void deliver(long from, List<Long> recipients, long groupId, String contentType, String content) throws Exception {
        JSONObject sender = new JSONObject();
        sender.put("id", from);
        synchronized (store) {
            sender.put("name", store.nameOf(from));
        }
        JSONObject msg = new JSONObject();
        msg.put("type", "message");
        msg.put("from", sender);
        msg.put("group_id", groupId);
        msg.put("content_type", contentType);
        msg.put("content", content);
        msg.put("timestamp", System.currentTimeMillis());
        String text = msg.toString();
        synchronized (delivered) {
            delivered.add(msg);
        }
        for (Long to : recipients) {
            if (to == from) {
                continue;
            }
            boolean sent = false;
            for (Map.Entry<WebSocket, Long> e : sessions.entrySet()) {
                if (e.getValue().longValue() == to && e.getKey().isOpen()) {
                    try {
                        e.getKey().send(text);
                        sent = true;
                    } catch (Exception ignored) {
                        // closed meanwhile
                    }
                }
            }
            if (!sent) {
                synchronized (offline) {
                    List<String> q = offline.get(to);
                    if (q == null) {
                        q = new ArrayList<String>();
                        offline.put(to, q);
                    }
                    q.add(text);
                }
            }
        }
    }

    /** Every "message" frame built so far (for checks). */
    List<JSONObject> deliveredMessages() {
        synchronized (delivered) {
            return new ArrayList<JSONObject>(delivered);
        }
    }

    /** How many login frames with this token arrived so far. */
    int loginCount(String token) {
        synchronized (loginTokens) {
            return Collections.frequency(loginTokens, token);
        }
    }

    /** Sends a frame as it is to every open socket of a user. */
    void push(long userId, String frame) {
        for (Map.Entry<WebSocket, Long> e : sessions.entrySet()) {
            if (e.getValue().longValue() == userId && e.getKey().isOpen()) {
                e.getKey().send(frame);
            }
        }
    }

    boolean isOnline(long userId) {
        for (Map.Entry<WebSocket, Long> e : sessions.entrySet()) {
            if (e.getValue().longValue() == userId && e.getKey().isOpen()) {
                return true;
            }
        }
        return false;
    }
}
