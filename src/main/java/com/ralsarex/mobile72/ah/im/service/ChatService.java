package com.ralsarex.mobile72.ah.im.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ralsarex.mobile72.ah.AccountManager;
import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.SchoolApp;
import com.ralsarex.mobile72.ah.activity.ChatsActivity;
import com.ralsarex.mobile72.ah.activity.ResourceInfoActivity;
import com.ralsarex.mobile72.ah.data.Account;
import com.ralsarex.mobile72.ah.data.Article;
import com.ralsarex.mobile72.ah.data.clazzwork.Attachment;
import com.ralsarex.mobile72.ah.im.FileHelper;
import com.ralsarex.mobile72.ah.im.IUploadFileListener;
import com.ralsarex.mobile72.ah.im.MyWebSocketClient;
import com.ralsarex.mobile72.ah.im.bean.AuthError;
import com.ralsarex.mobile72.ah.im.bean.Contact;
import com.ralsarex.mobile72.ah.im.bean.FriendList;
import com.ralsarex.mobile72.ah.im.bean.LoginAction;
import com.ralsarex.mobile72.ah.im.bean.MessageIn;
import com.ralsarex.mobile72.ah.im.bean.MessageOut;
import com.ralsarex.mobile72.ah.im.bean.NewMessage;
import com.ralsarex.mobile72.ah.im.bean.NoticeMessage;
import com.ralsarex.mobile72.ah.im.bean.SendAction;
import com.ralsarex.mobile72.ah.im.bean.Status;
import com.ralsarex.mobile72.ah.im.provider.Ws;
import com.ralsarex.mobile72.ah.task.clazzwork.UploadAttachmentTask;
import com.ralsarex.mobile72.ah.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.topic.ArticleActivity;
import com.ralsarex.mobile72.ah.utils.L;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;

/**
 * Runs as a Service so the socket outlives any single screen; every binding client receives the
 * same mService stub.
 */
public class ChatService extends Service implements Consts {
    /**
     * What codes for `handler`; each socket listener callback posts one of these so its work runs
     * on the main thread's queue instead of the socket thread.
     */
    private static final int MSG_OPEN = 0x01;
    private static final int MSG_ONMESSAGE = 0x02;
    private static final int MSG_CLOSE = 0x03;
    private static final int MSG_ERROR = 0x04;

    /**
     * Heartbeat frame; this class sends it only in reply to a server frame of type "hb", never on
     * its own timer.
     */
    private static final String HB = "{\"action\":\"hb\"}";
    /**
     * Period in seconds between runs of mWorker, which is the connection check and not a heartbeat
     * sender.
     */
    private static final long HB_PERIOD = 10;
    private MyWebSocketClient mWSClient;
    private FileHelper fileHelper;
    private SchoolApp mSchoolApp;
    private ConnectivityManager mCm;
    private NotificationManager mNm;
    private NetworkInfo mNetworkInfo;
    private AccountManager mAccountManager;
    private String mToken;
    /**
     * Static, so every instance of the service in the process shares it; true only from an
     * "auth-success" frame until the next close, error, 403, logout, doLogin or newChatSession.
     */
    private static boolean ready = false;
    private volatile boolean mShouldSendHB;
    private boolean reOpen = false;
    private boolean loginFlag = false;
    /**
     * Time of the last notification allowed to use sound or vibration; e.g. at t=1000 ms one fires
     * with sound, one at t=2500 ms is 1500 <= 2000 later so it gets lights only and this stays
     * 1000.
     */
    private long lastNotifyTime = 0;
    /**
     * Updated on every incoming frame, heartbeats included, and read by mWorker to detect a silent
     * connection.
     */
    private long lastReceiveTime = 0;
    /**
     * 16 minutes, i.e. 960000 ms of silence before mWorker forces a reconnect even on an open
     * socket.
     */
    private final long MAX_DELAY_TIME = 16 * 60 * 1000;
    private String mWebSocketUrl = Consts.IM_URL;
    //实现任务定时执行的线程池
    ScheduledExecutorService mPoolExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Handles no codes of its own; it is handed to FileHelper in onCreate and everything falls
     * through to default handling.
     */
    public Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    super.handleMessage(msg);
            }
        }
    };

    // 定时检查连接，断开或长时间未收到消息时重连
    private Runnable mWorker = new Runnable() {
        @Override
        public void run() {
            // The session is left alone only when all three hold: socket OPEN, authenticated, and
            // the last frame at most 960000 ms old; e.g. lastReceiveTime=0 and now=1020000 gives
            // 1020000 > 960000, so it reconnects even with an open socket. This runs on the
            // executor thread, and newChatSession is synchronized, which serializes it with
            // doLogin and the network receiver.
            long now = System.currentTimeMillis();
            if (isWebSocketAvailable() && ready && now - lastReceiveTime <= MAX_DELAY_TIME) {
                Log.e("===isWebScoketAvailable==mWorker=", "===============================");
                return;
            }

            Log.e("===isWebScoketAvailable==mWorker=", "===isWebScoketAvailable==mWorker=");
            reconnect();
        }
    };

    /**
     * -1 means no conversation is on screen; set through setActiveBuddyId and read by
     * notifyNewMessage to skip notifying for the visible conversation.
     */
    private long mActiveBuddyId = -1;
    /**
     * 0 for a single chat, 1 for a group chat, -1 when nothing is active.
     */
    private int mActiveType = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        L.d(this, "onCreate");
        // Runs first so the notification intents exist before any frame can be handled.
        initIntent();
        mSchoolApp = SchoolApp.getInstance();
        mAccountManager = mSchoolApp.getAccountManager();
        mNm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mCm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Baseline the network receiver compares each later broadcast against; null when no
        // network is active.
        mNetworkInfo = mCm.getActiveNetworkInfo();
        mPoolExecutor.scheduleAtFixedRate(mWorker, 1, HB_PERIOD, TimeUnit.SECONDS);//1:第一次执行任务的延时时间     HB_PERIOD:任务执行间隔     TimeUnit.SECONDS:时间单位
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkStateReceiver, filter);
        // Gives the 16-minute staleness test a fresh starting point instead of the initial 0.
        lastReceiveTime = System.currentTimeMillis();
        // mhandler is created with the service, so FileHelper receives a handler bound to the main
        // thread.
        fileHelper = new FileHelper(mhandler);
    }

    /**
     * Builds the three reusable intents that notification PendingIntents wrap; notifyMessage later
     * puts extras on these same instances, so an extra stays on them until it is overwritten.
     */
    private void initIntent() {
        chatIntent = ChatsActivity.getNotifyIntent(getApplicationContext());
        // FLAG_ACTIVITY_NEW_TASK is needed because these activities are started from a service
        // context rather than an activity.
        chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        articleIntent = ArticleActivity.getNotifyIntent(getApplicationContext());
        articleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        resourceIntent = ResourceInfoActivity.getNotifyIntent(getApplicationContext());
        resourceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same stub, so all callers share one socket and one set of state.
        return mService;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("TrafficService", "startCommand");
        return super.onStartCommand(intent, Service.START_REDELIVER_INTENT,
                startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w("ChatService", "action destroy");
        // Drops queued socket events so none run against the destroyed service.
        handler.removeCallbacksAndMessages(null);
        // Stops further mWorker runs; a run already in progress is allowed to finish.
        mPoolExecutor.shutdown();
        closeWebSocket();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so failure is only logged.
        try {
            unregisterReceiver(mNetworkStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full restart of the session: closes the socket, clears ready, sends a broadcast with the
     * given action and a "message" extra, then opens a new session only when an account row
     * exists.
     */
    private synchronized void doLogin() {
        closeWebSocket();
        L.w(this, "doLogin");
        ready = false;
        // send broadcast
        Intent intent = new Intent(
                "com.ralsarex.mobile.classwork.fragment.main.SmsBroadCastReceiver");
        intent.putExtra("message", "GetUserInfoTask is success!");
        sendBroadcast(intent);

        // With no stored account no session is opened here; mWorker still calls newChatSession on
        // its next run, and that path does not check for an account.
        if (getAccount() != null) {
            newChatSession();
        }
    }

    /**
     * Only the OPEN state counts; a null client or one that is CONNECTING, CLOSING or CLOSED all
     * return false.
     */
    private boolean isWebSocketAvailable() {
        return mWSClient != null && mWSClient.getReadyState() == WebSocket.READYSTATE.OPEN;
    }

    /**
     * Clears ready before connecting so mWorker keeps treating the session as down until
     * "auth-success" arrives. With no network it only logs and keeps the previous client in
     * mWSClient; otherwise the result of connect arrives later through mWebSocketListener.
     */
    private synchronized void newChatSession() {
        ready = false;
        if (!mSchoolApp.isNetworkAvailable()) {
            L.w(this, "network is not avaiable");
        } else {
            try {
                L.d(this, "create new WebSocketClient");
                closeWebSocket();//避免重复连接的情况
                mWSClient = new MyWebSocketClient(mWebSocketUrl);
                mWSClient.setWebSocketClientListener(mWebSocketListener);//注册监听者
                mWSClient.connect();
                L.d(this, "newChatSession end");
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * mWSClient is not set to null here, so isWebSocketAvailable relies on the closed client
     * reporting a state other than OPEN.
     */
    private void closeWebSocket() {
        L.w(this, "close WebSocket");

        if (mWSClient != null) {
            mWSClient.close();
            mWSClient.removeListener();

        }
    }

    /**
     * Main-thread dispatcher for socket events: MSG_ONMESSAGE carries the frame text in obj and
     * MSG_CLOSE carries the close code in arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OPEN:
                    onWebSocketOpened();
                    break;
                case MSG_ONMESSAGE:
                    onReceiveMessage((String) msg.obj);
                    break;
                case MSG_CLOSE:
                    onClose(msg.arg1);
                    break;
                case MSG_ERROR:
                    onError();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each callback only posts to `handler`, so no parsing or state change happens on the socket
     * thread; onClose keeps the code but drops the reason and remote flag.
     */
    private MyWebSocketClient.WebSocketClientListener mWebSocketListener = new MyWebSocketClient.WebSocketClientListener() {

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            handler.sendEmptyMessage(MSG_OPEN);
        }

        @Override
        public void onMessage(String message) {
            handler.sendMessage(handler.obtainMessage(MSG_ONMESSAGE, message));
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            handler.sendMessage(handler.obtainMessage(MSG_CLOSE, code, 0));
        }

        @Override
        public void onError(Exception ex) {
            handler.sendEmptyMessage(MSG_ERROR);
        }
    };

    /**
     * Sends the login frame built from getIMtoken; the server answers with an "auth-success" frame
     * or an "error" frame. If the socket closed in between, the failure is only logged and mWorker
     * retries on its next run.
     */
    private void onWebSocketOpened() {
        L.d(this, "WebSocket is Opened");
        try {
            L.d(this, "WebSocket is Opened: send login");
            mWSClient.send(MessageOut.json(new LoginAction(getIMtoken())));
        } catch (WebsocketNotConnectedException e) {
            L.e(this, "WebSocket NotYetConnected");
        }
    }

    private void onReceiveMessage(String message) {
        L.d(this, "onReceiveMessage:" + message);
        // Set before parsing, so any frame, including one that fails to parse or has an unknown
        // type, keeps mWorker from treating the link as silent.
        lastReceiveTime = System.currentTimeMillis();
        try {
            MessageIn in = MessageIn.fromJson(message);
            String type = in.getType();
            if ("error".equals(type)) {
                AuthError error = AuthError.parse(message);
                L.e(this, error.getErrorCode() + ":" + error.getErrorMessage());
                // Other error codes are only logged and leave the session as it is. Shutting down
                // mPoolExecutor is what stops mWorker, and login() checks isShutdown to schedule a
                // new one.
                if (error.getErrorCode() == 403) {
                    // The token is rejected: no reconnects with it until the next login()
                    L.d(this, "token rejected");
                    ready = false;
                    mPoolExecutor.shutdown();
                    closeWebSocket();

                }
            } else if ("friends".equals(type)) {
                FriendList list = FriendList.parse(message);
                // Replaces the stored contact list for this account with the one in the frame.
                saveFriends(list);
            } else if ("status".equals(type)) {
                Status status = Status.parse(message);
                notifyNewStatus(status);
            } else if ("message".equals(type)) {
                NewMessage msg = NewMessage.parse(message);

                // Stored before notifying, so the row exists when a notification or the unread
                // reset is handled.
                saveNewMessage(msg);
                notifyNewMessage(msg);
            } else if ("hb".equals(type)) {
                L.d(this, "send->" + HB);
                try {
                    // Replies to each server heartbeat, which keeps traffic flowing both ways.
                    mWSClient.send(HB);
                } catch (WebsocketNotConnectedException e) {
                    L.e(this, "WebSocket NotYetConnected");
                }

            } else if ("auth-success".equals(type)) {
                // The only place ready becomes true; until this frame arrives mWorker keeps
                // reconnecting.
                ready = true;
                reOpen = true;
            } else if ("top_detail".equals(type) || "resources".equals(type)) {
                NoticeMessage nm = NoticeMessage.parse(message);
                notifyMessage(nm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The close code is not used. This does not reconnect itself; with ready false, mWorker
     * reconnects within HB_PERIOD seconds unless it has been shut down.
     */
    private void onClose(int code) {
        L.e(this, "onClose");
        ready = false;
        mShouldSendHB = false;
        if (mWSClient != null) {
            mWSClient.removeListener();
        }

    }

    private void reconnect() {
        L.d(this, "reconnect");
        newChatSession();
    }

    /**
     * Only clears ready and leaves the client open, so mWorker's next run opens a new session.
     */
    private void onError() {
        L.e(this, "onError");
        ready = false;
    }

    /**
     * Deletes all contacts stored under this account, then bulk inserts the two lists, regular
     * friends with contact_type 1 and class friends with contact_type 2. These are three separate
     * provider calls, and an empty list gives a zero-length insert.
     */
    private void saveFriends(FriendList friends) {
        String accountName = getAccount().getAccountName();
        ContentResolver cr = getContentResolver();
        cr.delete(Ws.ContactTable.CONTENT_URI, "account_name=?",
                new String[] { accountName });

        List<Contact> list = friends.getFriends();
        ContentValues[] values = new ContentValues[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = getFriendContentValues(list.get(i), accountName, 1);
        }
        cr.bulkInsert(Ws.ContactTable.CONTENT_URI, values);

        list = friends.getClassFriends();
        values = new ContentValues[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = getFriendContentValues(list.get(i), accountName, 2);
        }
        cr.bulkInsert(Ws.ContactTable.CONTENT_URI, values);
    }

    /**
     * Maps one Contact to the contact table columns; contactType records which of the two lists it
     * came from.
     */
    private ContentValues getFriendContentValues(Contact c,
                                                 String accountName, int contactType) {
        ContentValues cv = new ContentValues();
        cv.put("id", c.getId());
        cv.put("name", c.getName());
        cv.put("type", c.getType());
        cv.put("status", c.getStatus());
        cv.put("group_id", c.getGroupId());
        cv.put("group_name", c.getGroupName());
        cv.put("avatar_url", c.getAvatarUrl());
        cv.put("account_name", accountName);
        cv.put("contact_type", contactType);
        return cv;
    }

    /**
     * Stores one inbound message. The type column maps txt=1, audio=2, picture=3, homework=4, and
     * notice or any other value to 5.
     */
    private void saveNewMessage(NewMessage msg) {
        ContentValues cv = new ContentValues();
        cv.put("account_name", getAccount().getAccountName());
        cv.put("sender_id", msg.getFrom().getId());
        cv.put("body", msg.getContent());
        cv.put("is_inbound", 1);
        String type = msg.getContentType();
        int msgType;
        if ("txt".equals(type)) {
            msgType = 1;
        } else if ("picture".equals(type)) {
            msgType = 3;
        } else if ("audio".equals(type)) {
            msgType = 2;
            // An audio body is either "duration,url" or just "url"; e.g. "5,a%2Fb%2Fv.amr" splits
            // into two parts, the second decodes to "a/b/v.amr", and the file is saved as "/v.amr"
            // in the voice workspace. Any split length other than 2 uses the first part.
            final String[] path = msg.getContent().split(",");
            // The download runs on its own thread while the row is inserted at once, so the row
            // exists whether or not the download succeeds; a decoded URL without "/" makes
            // substring(-1) throw on that thread.
            new Thread() {
                public void run() {
                    String fileUrl;
                    if (path.length == 2) {
                        // 带上时间
                        fileUrl = path[1];
                    } else {
                        fileUrl = path[0];
                    }
                    String fileURL = URLDecoder.decode(fileUrl);

                    L.i("***********download_fileurl**************", "" + fileURL);
                    String fileName = fileURL.substring(fileURL.lastIndexOf("/"));
                    fileHelper.down_file(fileURL, mSchoolApp
                                    .getWorkspaceVoice().getAbsolutePath(),
                            fileName);
                }
            }.start();
        } else if ("homework".equals(type)) {
            msgType = 4;

        } else if ("notice".equals(type)) {
            msgType = 5;

        } else {
            msgType = 5;
        }

        cv.put("type", msgType);
        cv.put("sent_time", msg.getTimestamp());
        cv.put("received_time", System.currentTimeMillis());

        long groupid = msg.getGroupId();
        // A group id of -1 or 0 is a single chat stored under the sender's id with chat_type 0;
        // e.g. groupId 7 stores buddy_id 7 with chat_type 1.
        if (groupid == -1 || groupid == 0) {// 代表单聊
            cv.put("buddy_id", msg.getFrom().getId());
            cv.put("chat_type", 0);
        } else {
            cv.put("buddy_id", groupid);
            cv.put("chat_type", 1);
        }
        Log.e("", "m_name:" + getAccount().getAccountName() + "msg.getFrom().getId():" + msg.getFrom().getId());
        getContentResolver().insert(Ws.MessageTable.CONTENT_URI, cv);
    }

    /**
     * Creates the outbound picture row (is_inbound 0, type 3, sender is the user's own IM id) and
     * returns its Uri, which sendPicFile uses for later status updates.
     */
    private Uri savePicMessage(long buddyId, String message, int chattype) {
        ContentValues cv = new ContentValues();
        cv.put("buddy_id", buddyId);
        cv.put("sender_id", getAccount().getimId());
        cv.put("body", message);
        cv.put("is_inbound", 0);
        cv.put("type", 3);
        cv.put("sent_time", System.currentTimeMillis());
        cv.put("account_name", getAccount().getAccountName());
        cv.put("chat_type", chattype);
        return getContentResolver().insert(Ws.MessageTable.CONTENT_URI, cv);
    }

    /**
     * Same as savePicMessage but with type 2; the body is "duration,path".
     */
    private Uri saveAudioMessage(long buddyId, String message, int chattype) {
        ContentValues cv = new ContentValues();
        cv.put("buddy_id", buddyId);
        cv.put("sender_id", getAccount().getimId());
        cv.put("body", message);
        cv.put("is_inbound", 0);
        cv.put("type", 2);
        cv.put("sent_time", System.currentTimeMillis());
        cv.put("account_name", getAccount().getAccountName());
        cv.put("chat_type", chattype);
        return getContentResolver().insert(Ws.MessageTable.CONTENT_URI, cv);
    }

    /**
     * Status values written by this class: 0 pending on a resend, 1 sent, -1 failed.
     */
    private void updateMessageStatus(Uri uri, int status) {
        ContentValues cv = new ContentValues();
        cv.put("outbound_status", status);
        getContentResolver().update(uri, cv, null, null);

    }

    private void notifyNewStatus(Status status) {
    }

    /**
     * Shared by both notify methods and overwritten by each notification.
     */
    private PendingIntent mPendingIntent = null;
    private Intent articleIntent, chatIntent, resourceIntent;// 公告详情

    /**
     * Posts a notice notification. "top_detail" opens the article screen with an Article built
     * from the notice, and "resources" opens the resource screen with the id parsed as a long.
     */
    private void notifyMessage(NoticeMessage msg) {
        String type = msg.getType();

        String ticker = getString(R.string.message_ticker_format,
                msg.getTitle());

        if ("top_detail".equals(type)) {
            Article ar = new Article();
            ar.setInfo_id(msg.getMsg_id());
            ar.setInfo_title(msg.getMsg_content());
            ar.setTime(msg.getTime());

            articleIntent.putExtra("article", ar);
            // Request code 0 is used for every notification PendingIntent in this class.
            mPendingIntent = PendingIntent.getActivity(this, 0,
                    articleIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if ("resources".equals(type)) {
            resourceIntent.putExtra("id", Long.parseLong(msg.getMsg_id()));
            mPendingIntent = PendingIntent.getActivity(this, 0,
                    resourceIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.logo);
        builder.setTicker(ticker);
        builder.setContentTitle(ticker);
        builder.setContentText(msg.getMsg_content());
        builder.setContentIntent(mPendingIntent);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                | Notification.DEFAULT_LIGHTS);
        long now_time = System.currentTimeMillis();
        // Sound and vibration only when more than 2000 ms have passed since the last notification
        // that had them; otherwise lights only.
        if (now_time - lastNotifyTime > 2 * 1000) {
            lastNotifyTime = now_time;
        } else {
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
        }
        Notification notification = builder.build();


        // The notice id is also the notification id, so each notice gets its own slot and a
        // repeated id replaces the earlier one; an id that is not a decimal int makes parseInt
        // throw NumberFormatException.
        mNm.notify(Integer.parseInt(msg.getMsg_id()), notification);
    }

    /**
     * Conversation of the last chat notification posted, or -99 for a homework or notice item;
     * setActiveBuddyId compares against it to cancel notifications.
     */
    private long notifiedBuddyId;
    private int notifiedChatType;

    /**
     * Either treats the message as seen, because its conversation is on screen, or posts one chat
     * notification.
     */
    private void notifyNewMessage(NewMessage msg) {
        int chattype;
        String type = msg.getContentType();

        L.e("mActiveBuddyId====", mActiveBuddyId + "");
        L.e("msg.getFrom().getId()====", msg.getFrom().getId() + "");
        L.e("mActiveType====", mActiveType + "");
        L.e("getGroupId====", msg.getGroupId() + "");

        long groupid = msg.getGroupId();
        if (groupid == -1 || groupid == 0) {// 代表单聊
            chattype = 0;
        } else {
            chattype = 1;
        }
        // Matches the on-screen conversation: for a single chat the sender must equal
        // mActiveBuddyId, for a group the group id must. E.g. active 42 with type 0 and a message
        // from 42 with groupId 0 gives chattype 0 and matches; active 7 with type 1 and a message
        // in group 7 matches; homework and notice always notify.
        if (mActiveBuddyId != -1
                && (mActiveBuddyId == msg.getFrom().getId() || mActiveType != 0)
                && (mActiveBuddyId == msg.getGroupId() || mActiveType != 1)
                && mActiveType == chattype && !"homework".equals(type)
                && !"notice".equals(type)) {
            // 正在查看该会话，未读数清零
            ContentValues cv = new ContentValues();
            cv.put("unread_count", 0);
            // Only the thread row of that conversation restricted to msg_type 1, 2 or 3 is reset,
            // so homework and notice threads keep their counts.
            getContentResolver().update(Ws.ThreadTable.CONTENT_URI, cv,
                    "account_name=? and buddy_id=? and chat_type=? and msg_type in ('1','2','3')",
                    new String[]{getAccount().getAccountName(),
                            String.valueOf(mActiveBuddyId), String.valueOf(chattype)});

        } else {
            // Records where this notification points so opening that conversation can cancel it.
            if (groupid == -1 || groupid == 0) {// 代表单聊
                notifiedChatType = 0;
                notifiedBuddyId = msg.getFrom().getId();
            } else {
                notifiedChatType = 1;
                notifiedBuddyId = msg.getGroupId();
            }
            String ticker = getString(R.string.message_ticker_format,
                    msg.getFrom().getName());
            // chatIntent is used with no per-conversation extras, so the chats screen opens as is.
            mPendingIntent = PendingIntent.getActivity(this, 0, chatIntent,
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.logo);
            builder.setTicker(ticker);
            builder.setContentTitle(ticker);
            if ("txt".equals(type)) {
                builder.setContentText(msg.getContent());
            } else if ("picture".equals(type)) {
                builder.setContentText("图片");
            } else if ("audio".equals(type)) {
                builder.setContentText("语音");
            } else if ("homework".equals(type) || "notice".equals(type)) {
                // Homework and notice share the -99 marker, which setActiveBuddyId(-99, -99)
                // matches.
                notifiedBuddyId = -99;
                notifiedChatType = -99;
                builder.setContentText("作业提醒");
            }
            builder.setContentIntent(mPendingIntent);
            // ----------------------设置声音/震动------------------------------
            String name = getAccount().getUserId() + "_" + "Notice";
            SharedPreferences sp = getSharedPreferences(name, MODE_PRIVATE);
            Boolean soundSwitch = sp.getBoolean(
                    "setting_sound_switch", true);
            Boolean vibrationSwitch = sp.getBoolean(
                    "setting_vibrations_switch", true);
            if (soundSwitch && vibrationSwitch) {
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                        | Notification.DEFAULT_LIGHTS);
            } else if (soundSwitch) {
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            } else if (vibrationSwitch) {
                builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            } else {
                builder.setDefaults(Notification.DEFAULT_LIGHTS);
            }

            long now_time = System.currentTimeMillis();
            // Throttling applies after the user preferences and can cut sound or vibration down to
            // lights only.
            if (now_time - lastNotifyTime > 2 * 1000) {
                lastNotifyTime = now_time;
            } else {
                builder.setDefaults(Notification.DEFAULT_LIGHTS);
            }
            Notification notification = builder.build();
            // Fixed id, so each chat notification replaces the previous one and at most one is
            // shown at a time.
            mNm.notify(R.string.app_name, notification);
        }
    }

    /**
     * Calls from other processes arrive on binder threads, so these methods can run at the same
     * time as `handler` on the main thread.
     */
    private IChatService.Stub mService = new IChatService.Stub() {

        @Override
        public void send(final String message) throws RemoteException {
            L.d(this, "send->" + message);
            if (isWebSocketAvailable()) {
                try {
                    mWSClient.send(message);
                } catch (WebsocketNotConnectedException e) {
                    L.e(this, "WebSocket NotYetConnected");
                }
            } else {
                reOpen = false;
                closeWebSocket();
                doLogin();
                throw new RemoteException("WebSocket is not open, message not sent");
            }
        }

        @Override
        public boolean ready() throws RemoteException {
            return ready;
        }

        @Override
        public void registerUploadListener(IUploadFileListener listener)
                throws RemoteException {
        }

        // Closes the current socket; with it closed, mWorker reconnects on its next run unless it
        // has been shut down.
        @Override
        public void unregisterUploadListener(IUploadFileListener listener)
                throws RemoteException {
            mShouldSendHB = false;
            if (mWSClient != null) {
                mWSClient.removeListener();
                mWSClient.close();

            }
        }

        // msgId 0 means a new message: a row is saved with body "duration,localPath", e.g. time 5
        // gives "5,/x.amr". A non-zero msgId resends an existing row and resets its status to 0.
        // The upload then runs on a new thread.
        @Override
        public void sendVoiceFile(long toId, final String filePath,
                                  final int chattype, final int time, long msgId) throws RemoteException {
            L.d(this, "sendFile:" + filePath);
            final Uri uri;
            if (msgId != 0) {
                uri = Uri.parse(Ws.MessageTable.CONTENT_URI + "/" + msgId);
                updateMessageStatus(uri, 0);

            } else {
                uri = saveAudioMessage(toId, time + "," + filePath, chattype);
            }
            final long buddyId = toId;
            new Thread(new Runnable() {
                public void run() {
                    // Prepared before the upload because a Handler created on this thread needs a
                    // Looper.
                    Looper.prepare();
                    try {
                        UploadAttachmentTask task = new UploadAttachmentTask(
                                RequestUtils.createUploadAttachmentParams(
                                        filePath, "audio"));
                        Attachment result = task.syncExecute();
                        if (null != result) {
                            try {
                                L.d(this, "upload photo succed");
                                if (chattype == 0) {
                                    // The sent content replaces the local path with the uploaded
                                    // URL but keeps the duration prefix, e.g. "5,<url>".
                                    String content = time + "," + result.url;
                                    String s = SendAction.sendAudio(buddyId, content);
                                    send(s);
                                } else {
                                    String content = time + "," + result.url;
                                    String s = SendAction.sendAudioToGroup(buddyId, content);
                                    send(s);
                                }
                                // Marked sent only if send returned without throwing; a
                                // RemoteException from a closed socket, a null upload result or
                                // any other exception marks the row -1.
                                updateMessageStatus(uri, 1);
                            } catch (RemoteException e) {
                                updateMessageStatus(uri, -1);
                                e.printStackTrace();
                            }

                        } else {
                            updateMessageStatus(uri, -1);
                        }
                    } catch (Exception e) {
                        updateMessageStatus(uri, -1);
                        e.printStackTrace();
                    }
                    // runs what the upload queued on this thread, then lets the thread end
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }).start();
        }

        @Override
        public void sendPicFile(long toId, final String filePath,
                                final int chattype, long msgId) throws RemoteException {
            L.d(this, "sendFile");
            final Uri uri;
            if (msgId != 0) {
                uri = Uri.parse(Ws.MessageTable.CONTENT_URI + "/" + msgId);
                updateMessageStatus(uri, 0);

            } else {
                uri = savePicMessage(toId, Uri.fromFile(new File(filePath))
                        .toString(), chattype);
            }
            final long buddyId = toId;
            new Thread(new Runnable() {
                public void run() {
                    Looper.prepare();
                    try {
                        UploadAttachmentTask task = new UploadAttachmentTask(
                                RequestUtils.createUploadAttachmentParams(
                                        filePath, "picture"));
                        Attachment result = task.syncExecute();
                        if (null != result) {
                            try {
                                L.d(this, "upload photo succed");
                                if (chattype == 0) {
                                    String s = SendAction.sendPicture(buddyId, result.url);
                                    send(s);
                                } else {
                                    String s = SendAction.sendPictureToGroup(buddyId, result.url);
                                    send(s);
                                }
                                updateMessageStatus(uri, 1);
                            } catch (RemoteException e) {
                                updateMessageStatus(uri, -1);
                                e.printStackTrace();
                            }

                        } else {
                            updateMessageStatus(uri, -1);
                        }
                    } catch (Exception e) {
                        updateMessageStatus(uri, -1);
                        e.printStackTrace();
                    }
                    // runs what the upload queued on this thread, then lets the thread end
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }).start();
        }

        // Called as a conversation is shown or left. Opening the conversation last notified
        // cancels all notifications; buddyId -99 clears the active conversation, so every later
        // message notifies.
        @Override
        public void setActiveBuddyId(long buddyId, int chattype)
                throws RemoteException {
            L.d(this, "setActiveBuddyId====notifiedBuddyId:" + notifiedBuddyId);
            L.d(this, "setActiveBuddyId====buddyId:" + buddyId);
            L.d(this, "setActiveBuddyId====notifiedChatType:" + notifiedChatType);
            L.d(this, "setActiveBuddyId====chattype:" + chattype);

            if ((notifiedBuddyId == buddyId && notifiedChatType == chattype)) {
                mNm.cancelAll();
            }
            if (buddyId != -99) {
                mActiveBuddyId = buddyId;
                mActiveType = chattype;
            } else {
                mActiveBuddyId = -1;
                mActiveType = -1;
            }
        }

        @Override
        public void login(String token, String name, long id)
                throws RemoteException {
            // A token passed here takes precedence over the one stored with the account.
            mToken = token;
            L.w(this, "login========");
            loginFlag = true;
            reOpen = true;
            // Also true after a 403 shut the executor down, so a new login restores the periodic
            // check.
            if (mPoolExecutor.isShutdown()) {// logout() stopped the periodic check
                mPoolExecutor = Executors.newSingleThreadScheduledExecutor();
                mPoolExecutor.scheduleAtFixedRate(mWorker, 1, HB_PERIOD, TimeUnit.SECONDS);
            }
            doLogin();
        }

        @Override
        public void logout() throws RemoteException {
            // Clears the flags, cancels notifications, drops queued socket events, stops mWorker
            // and closes the socket before stopping. stopSelf only destroys the service once no
            // client remains bound.
            loginFlag = false;
            ready = false;
            mNm.cancelAll();
            reOpen = false;
            L.d(this, "logout====222222222====");
            handler.removeCallbacksAndMessages(null);
            mPoolExecutor.shutdown();
            closeWebSocket();
            stopSelf();
        }
    };

    private Account getAccount() {
        // Reads from the database on every call and can return null, which doLogin checks before
        // opening a session.
        return mAccountManager.getAccountFromdb();// returns a bean of account of the current user saved in db
    }

    private String getIMtoken() {
        L.w(this, "getIMtoken========");
        // The token from login() wins, then the stored account's IM token, and null when neither
        // exists.
        return mToken != null ? mToken : getAccount() != null ? getAccount().getimAccessToken() : null;
    }

    /**
     * Opens a new session when a network first becomes connected, when a disconnected network
     * reconnects, or when the connected network changes type, e.g. from Wi-Fi to mobile. Losing
     * the network does nothing here; mWorker handles that.
     */
    private final BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo old = mNetworkInfo;
            // The baseline is replaced on every broadcast, so each change is compared only with
            // the state just before it.
            mNetworkInfo = mCm.getActiveNetworkInfo();

            if (old == null) {
                if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
                    newChatSession();
                }
            } else if (mNetworkInfo != null) {
                if (!old.isConnected()) {
                    if (mNetworkInfo.isConnected()) {
                        newChatSession();
                    }
                } else if (mNetworkInfo.isConnected()) {
                    if (mNetworkInfo.getType() != old.getType()) {
                        newChatSession();
                    }
                }
            }

        }

    };

}
