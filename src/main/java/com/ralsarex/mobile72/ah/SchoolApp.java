package com.ralsarex.mobile72.ah;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralsarex.mobile72.ah.activity.LoginActivity;
import com.ralsarex.mobile72.ah.data.Account;
import com.ralsarex.mobile72.ah.datasource.DataSource;
import com.ralsarex.mobile72.ah.im.service.ChatService;
import com.ralsarex.mobile72.ah.im.service.IChatService;
import com.ralsarex.mobile72.ah.task.TaskManager;
import com.ralsarex.mobile72.ah.utils.AppNewMsgAlarm;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.utils.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The application: builds the one DataSource, TaskManager and AccountManager every screen reaches
 * through getInstance(), and binds the chat service for the whole process.
 */
public class SchoolApp extends Application {

    private static SchoolApp sInstance;

    /** Device id, sent as "deviceid" with every terminal command. */
    public static String IMEI;

    /** Whether the user's phone number is public (login result is_public, changed in UserSetActivity). */
    public static boolean IS_PUBLIC;

    /** Form field "origin" of the terminal commands: this client. */
    private static final String REQUEST_PARAM_ORIGIN = "a01";

    /** Secret appended before the md5 "sig" of the clazzwork requests. */
    private static final String SQ_APP_SECRET = "ah-clazzwork-app";

    private static final String PREFS = "xxt_ah";
    private static final String PREF_SHOW_WARNING = "show_warning";

    private DataSource mDataSource;
    private TaskManager mTaskManager;
    private AccountManager mAccountManager;

    private boolean mIsCwap;

    private IChatService mChatService;
    private boolean mChatServiceBound;
    private final List<Runnable> mServiceConnectedQueue = new ArrayList<Runnable>();

    /** Activities finished together by pullact (the group screens). */
    private final List<Activity> mActivities = new ArrayList<Activity>();

    private ServiceConnection mChatConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mChatService = IChatService.Stub.asInterface(service);
            L.d(SchoolApp.this, "chat service connected: " + mChatService);
            // A connection without a binder brings no service; the queue waits for a real one.
            if (mChatService != null) {
                List<Runnable> queued;
                synchronized (mServiceConnectedQueue) {
                    queued = new ArrayList<Runnable>(mServiceConnectedQueue);
                    mServiceConnectedQueue.clear();
                }
                for (Runnable r : queued) {
                    r.run();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            L.d(SchoolApp.this, "chat service disconnected");
            mChatService = null;
        }
    };

    public static SchoolApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        IMEI = Utilities.getIMEI(this);
        mDataSource = new DataSource(this);
        mTaskManager = new TaskManager();
        mAccountManager = new AccountManager(mDataSource);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        bindChatService();
    }

    private void bindChatService() {
        mChatServiceBound = bindService(new Intent(this, ChatService.class), mChatConnection,
                Context.BIND_AUTO_CREATE);
    }

    public TaskManager getTaskManager() {
        return mTaskManager;
    }

    public AccountManager getAccountManager() {
        return mAccountManager;
    }

    public DataSource getDataSource() {
        return mDataSource;
    }

    public String getRequestParamOrigin() {
        return REQUEST_PARAM_ORIGIN;
    }

    /**
     * Token of the terminal command servers; null when nobody is logged in.
     */
    public String getXxtAccessToken() {
        Account account = mAccountManager.getAccount();
        return account == null ? null : account.getXxtAccessToken();
    }

    /**
     * Community (sq) token, used by the clazzwork GET requests and the disk upload.
     */
    public String getSQAccessToken() {
        Account account = mAccountManager.getAccount();
        return account == null ? null : account.getSqAccessToken();
    }

    /**
     * Token of the clazzwork server and the chat (the clazzwork login result, column im_token).
     */
    public String getClazzWorkToken() {
        Account account = mAccountManager.getAccount();
        return account == null ? null : account.getimAccessToken();
    }

    public String getSQAppSecret() {
        return SQ_APP_SECRET;
    }

    /**
     * AES/ECB/PKCS5Padding with Consts.ENCRYPT_KEY, as Base64 text. The servers decrypt it with the
     * same key.
     */
    public String encrypt(String s) throws Exception {
        SecretKeySpec key = new SecretKeySpec(Consts.ENCRYPT_KEY.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = cipher.doFinal(s.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void setIsCwap(boolean isCwap) {
        mIsCwap = isCwap;
    }

    /**
     * Runs r now when the chat service is connected, else when it connects.
     */
    public void callWhenServiceConnected(Runnable r) {
        if (mChatService != null) {
            r.run();
        } else {
            synchronized (mServiceConnectedQueue) {
                mServiceConnectedQueue.add(r);
            }
        }
    }

    /**
     * The chat service; null until it is connected.
     */
    public IChatService getChatService() {
        return mChatService;
    }

    public boolean chatServiceReady() {
        if (mChatService == null) {
            return false;
        }
        try {
            return mChatService.ready();
        } catch (RemoteException e) {
            L.e(this, e);
            return false;
        }
    }

    public void pushact(Activity activity) {
        mActivities.add(activity);
    }

    /**
     * Finishes every activity pushed with pushact.
     */
    public void pullact() {
        for (Activity activity : mActivities) {
            activity.finish();
        }
        mActivities.clear();
    }

    /**
     * Leaves the app: stops the requests and the chat service and closes the activity.
     */
    public void stopself(Activity activity) {
        mTaskManager.stopAll();
        pullact();
        if (mChatServiceBound) {
            unbindService(mChatConnection);
            mChatServiceBound = false;
            mChatService = null;
        }
        stopService(new Intent(this, ChatService.class));
        activity.finish();
    }

    /**
     * Logs the current user out and goes back to the login screen.
     */
    public void logout(Activity activity) {
        if (mChatService != null) {
            try {
                mChatService.logout();
            } catch (RemoteException e) {
                L.e(this, e);
            }
        }
        mDataSource.clearDefaultAccount();
        mAccountManager.sync(true);
        AppNewMsgAlarm.stopAlarm(activity);
        mTaskManager.stopAll();
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }

    /**
     * Downloaded files (apps, resources); the local disk screen starts here.
     */
    public File getWorkspaceDownload() {
        return getWorkspaceDir("download");
    }

    /**
     * Voice messages of the chat.
     */
    public File getWorkspaceVoice() {
        return getWorkspaceDir("voice");
    }

    private File getWorkspaceDir(String name) {
        File base = getExternalFilesDir(null);
        if (base == null) {
            base = getFilesDir();
        }
        File dir = new File(base, name);
        dir.mkdirs();
        return dir;
    }

    /**
     * Whether the warning dialog of the splash screen shows; false once the user ticked "no
     * warning".
     */
    public void setShowWarning(boolean show) {
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_SHOW_WARNING, show).commit();
    }
}
