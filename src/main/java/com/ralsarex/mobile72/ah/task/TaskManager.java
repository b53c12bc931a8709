/*
 * Acts as the app's single entry point for remote requests. Each public request method builds a
 * parameter set through RequestUtils, wraps it in a request task subclass whose onSucceed and
 * onFailed overrides forward the outcome, and starts that task asynchronously under one shared
 * RequestManager. Outcomes never come back as return values. They are broadcast through
 * updateResult to every registered DataUpdateListener as an integer code, a BaseData payload and a
 * success flag, and a failure uses the same code as the success but carries a RemoteErrorData.
 * Callers therefore register a listener before issuing a request and filter broadcasts by code.
 * The most recently constructed instance is also exposed statically, so one must be constructed
 * before getInstance returns anything.
 */
package com.ralsarex.mobile72.ah.task;

import android.content.Context;
import android.os.Bundle;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.data.Article;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.Discuss;
import com.ralsarex.mobile72.ah.data.EditFamiliarityNumResult;
import com.ralsarex.mobile72.ah.data.ListAlbumResult;
import com.ralsarex.mobile72.ah.data.ListArticle;
import com.ralsarex.mobile72.ah.data.ListAuditorium;
import com.ralsarex.mobile72.ah.data.ListBook;
import com.ralsarex.mobile72.ah.data.ListCommentResult;
import com.ralsarex.mobile72.ah.data.ListCommentResult_sq;
import com.ralsarex.mobile72.ah.data.ListDiscussResult;
import com.ralsarex.mobile72.ah.data.ListImageResult;
import com.ralsarex.mobile72.ah.data.ListMMS;
import com.ralsarex.mobile72.ah.data.ListMMSInfo;
import com.ralsarex.mobile72.ah.data.ListSchoolNewResult;
import com.ralsarex.mobile72.ah.data.ListSmsContact;
import com.ralsarex.mobile72.ah.data.ListSmsResult;
import com.ralsarex.mobile72.ah.data.ListTeacherClass;
import com.ralsarex.mobile72.ah.data.ListTeacherFamiliarityNumberResult;
import com.ralsarex.mobile72.ah.data.ListTopInfo;
import com.ralsarex.mobile72.ah.data.ListVideoResult;
import com.ralsarex.mobile72.ah.data.LoginResult;
import com.ralsarex.mobile72.ah.data.MMSInfo;
import com.ralsarex.mobile72.ah.data.P2pDialGroupResultList;
import com.ralsarex.mobile72.ah.data.RemoteErrorData;
import com.ralsarex.mobile72.ah.data.SchoolNews;
import com.ralsarex.mobile72.ah.data.SchoolTableResult;
import com.ralsarex.mobile72.ah.data.Sms;
import com.ralsarex.mobile72.ah.data.SmsCount;
import com.ralsarex.mobile72.ah.data.VersionInfo;
import com.ralsarex.mobile72.ah.data.shequ.CommonRet;
import com.ralsarex.mobile72.ah.data.shequ.DiskRet;
import com.ralsarex.mobile72.ah.data.shequ.Resource;
import com.ralsarex.mobile72.ah.data.shequ.ResourceInfo;
import com.ralsarex.mobile72.ah.data.shequ.ShuoShuo;
import com.ralsarex.mobile72.ah.task.network.AddAlbumTask;
import com.ralsarex.mobile72.ah.task.network.AddDiscussCommentTask;
import com.ralsarex.mobile72.ah.task.network.AddImageCommentTask;
import com.ralsarex.mobile72.ah.task.network.CancelFavoriteSmsTask;
import com.ralsarex.mobile72.ah.task.network.CanelGrowFavTask;
import com.ralsarex.mobile72.ah.task.network.CheckUpdateTask;
import com.ralsarex.mobile72.ah.task.network.CollectMMSTask;
import com.ralsarex.mobile72.ah.task.network.EditFamiliarityNumTask;
import com.ralsarex.mobile72.ah.task.network.FavoriteSmsTask;
import com.ralsarex.mobile72.ah.task.network.GetAlbumImagesTask;
import com.ralsarex.mobile72.ah.task.network.GetAlbumsTask;
import com.ralsarex.mobile72.ah.task.network.GetArticleListTask;
import com.ralsarex.mobile72.ah.task.network.GetArticleTask;
import com.ralsarex.mobile72.ah.task.network.GetAuditoriumProTask;
import com.ralsarex.mobile72.ah.task.network.GetAuditoriumTask;
import com.ralsarex.mobile72.ah.task.network.GetContactTask;
import com.ralsarex.mobile72.ah.task.network.GetDiscussCommentsTask;
import com.ralsarex.mobile72.ah.task.network.GetDiscussDetailTask;
import com.ralsarex.mobile72.ah.task.network.GetDiscussListTask;
import com.ralsarex.mobile72.ah.task.network.GetFreeBookListTask;
import com.ralsarex.mobile72.ah.task.network.GetGrowUpFavTask;
import com.ralsarex.mobile72.ah.task.network.GetImageCommentsTask;
import com.ralsarex.mobile72.ah.task.network.GetP2pDialGroupsTask;
import com.ralsarex.mobile72.ah.task.network.GetQueryFamiliarityNumberTask;
import com.ralsarex.mobile72.ah.task.network.GetResourcesInfoTask;
import com.ralsarex.mobile72.ah.task.network.GetResourcesListTask;
import com.ralsarex.mobile72.ah.task.network.GetSMSCountTask;
import com.ralsarex.mobile72.ah.task.network.GetSchoolNewsDetailTask;
import com.ralsarex.mobile72.ah.task.network.GetSchoolNewsListTask;
import com.ralsarex.mobile72.ah.task.network.GetSchoolTimeTableTask;
import com.ralsarex.mobile72.ah.task.network.GetSmsTask;
import com.ralsarex.mobile72.ah.task.network.GetTeacherClassTask;
import com.ralsarex.mobile72.ah.task.network.GetTopListTask;
import com.ralsarex.mobile72.ah.task.network.GetVCodeTask;
import com.ralsarex.mobile72.ah.task.network.GetVideoListTask;
import com.ralsarex.mobile72.ah.task.network.GrowUpEasyDetailTask;
import com.ralsarex.mobile72.ah.task.network.GrowUpEasyFavListTask;
import com.ralsarex.mobile72.ah.task.network.GrowUpEasyTask;
import com.ralsarex.mobile72.ah.task.network.LoginTask;
import com.ralsarex.mobile72.ah.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.task.network.ResetPasswordTask;
import com.ralsarex.mobile72.ah.task.network.SendSmsTask;
import com.ralsarex.mobile72.ah.task.network.SetTellIsPublicTask;
import com.ralsarex.mobile72.ah.task.network.Teacherp2pDialRequestTask;
import com.ralsarex.mobile72.ah.task.network.UpdatePasswordTask;
import com.ralsarex.mobile72.ah.task.network.UploadDiscussImageTask;
import com.ralsarex.mobile72.ah.task.network.UploadNetAvatarTask;
import com.ralsarex.mobile72.ah.task.network.UploadPhotoTask;
import com.ralsarex.mobile72.ah.task.network.WriteDiscussTask;
import com.ralsarex.mobile72.ah.task.shequ.GetNetworkDiskListTask;
import com.ralsarex.mobile72.ah.task.shequ.ShuoShuoAddCommentTask;
import com.ralsarex.mobile72.ah.task.shequ.ShuoShuoAddTask;
import com.ralsarex.mobile72.ah.task.shequ.ShuoShuoCommentsTask;
import com.ralsarex.mobile72.ah.task.shequ.ShuoShuoGetListTask;
import com.ralsarex.mobile72.ah.utils.FileUtil;
import com.ralsarex.mobile72.ah.utils.SmsCountUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds no per-request state of its own: each request's data lives in its anonymous task, and the
 * only state shared across requests is the listener set and the RequestManager.
 */
public class TaskManager implements Consts.DATA_TYPE {
    
    /**
     * Assigned by the constructor rather than created lazily. It stays null until the first
     * TaskManager is built, and each later construction replaces it. getInstance then returns the
     * newest instance, while older ones keep their own manager and listener set.
     */
    private static TaskManager sInstance = null;
    
    /**
     * Guarded by synchronizing on the set itself in register, unregister and updateResult. Because
     * it is a HashSet, each listener is kept once by equals and hashCode, so registering twice
     * still yields a single callback per broadcast, and the order in which listeners are notified
     * is not defined.
     */
    private Set<DataUpdateListener> mListeners = new HashSet<DataUpdateListener>();
    
    /**
     * Holds the tasks started through the asynchronous branch of executeTask. It is used to stop
     * them by class or all at once, and getP2pDialGroupsRequest uses it to check whether a task of
     * its class is already running.
     */
    private RequestManager mManager;

    /**
     * mManager is assigned before the instance is published through sInstance, so the published
     * instance always has a manager.
     */
    public TaskManager() {
        mManager = new RequestManager();
        sInstance = this;
    }
    
    /**
     * Exposes the shared manager so other code can query or stop tasks started here, such as with
     * contains, which getP2pDialGroupsRequest also uses.
     */
    public RequestManager getManager() {
        return mManager;
    }
    
    public static TaskManager getInstance() {
        return sInstance;
    }
    
    /**
     * Delegates to the manager by task class. Only tasks that went through the asynchronous branch
     * of executeTask were handed to the manager, so those are the ones it can find.
     */
    public <T extends IManageableTask> void stopTask(Class<T> clss) {
        mManager.stopTask(clss);
    }
    
    /**
     * Broadcasts one outcome to every listener while holding the set's lock. Registration from
     * other threads waits until all callbacks return, and a slow listener delays the rest. A
     * listener must not register or unregister from inside onUpdate on the same thread: the lock
     * is reentrant, so the change would happen mid-iteration and the HashSet iterator would throw
     * ConcurrentModificationException. Callbacks run on whichever thread calls this method.
     */
    public void updateResult(int what, BaseData data, boolean succeed) {
        synchronized (mListeners) {
            for (DataUpdateListener listener : mListeners) {
                listener.onUpdate(what, data, succeed);
            }
        }
    }

    /**
     * Adding a listener that is already present changes nothing. A listener added while a
     * broadcast runs on another thread waits for the lock and first hears the next broadcast.
     */
    public void registerDataListener(DataUpdateListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }
    
    /**
     * Removing a listener that was never added does nothing. The set holds a strong reference to
     * each listener, so a listener stays reachable and keeps receiving callbacks until it is
     * removed here.
     */
    public void unregisterDataListener(DataUpdateListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }
    
    /**
     * Asks the manager to stop every task it holds, which covers all tasks started asynchronously
     * through executeTask.
     */
    public void stopAll() {
        mManager.stopAll();
    }
    
    /**
     * Runs a task in one of two ways. The synchronous branch blocks in syncExecute and returns the
     * task's own success flag. The asynchronous branch hands the task to the manager before
     * starting it, so contains and stopTask can see it from the moment it runs, and returns true
     * at once. That true means only that the task was started, not that the request succeeded. The
     * real outcome reaches listeners later through the task's onSucceed or onFailed. Every caller
     * in this class passes true.
     */
    private <T> boolean executeTask(boolean async, AbstractAsyncRequestTask<T> task) {
        boolean result = false; 
        if (!async) {
            task.syncExecute();
            result = task.isSucceed();
        } else {
            mManager.manageTask(task);
            task.execute();
            result = true;
        }
        
        return result;
    }
    
    /**
     * Receives every broadcast from updateResult. what identifies the request that produced it.
     * data is the parsed result on success or a RemoteErrorData on failure, so a listener must
     * check succeed before casting data to a concrete result type.
     */
    public static interface DataUpdateListener {
        void onUpdate(int what, BaseData data, boolean succeed);
    }
    
    /**
     * Reports code 1. On success, FileUtil.saveUserNetWork is called with the result before
     * listeners are notified, and nothing is saved on failure. The context is captured by the
     * anonymous task and stays referenced until the task finishes, so a short-lived context passed
     * here lives at least that long.
     */
    public void login(String userName, String password, long classId, String phoneModel, String phoneOS, String imei, String uuid, final Context context) {
        
        executeTask(true, new LoginTask(RequestUtils.createLoginParams(userName, password, classId, phoneModel, phoneOS, imei, uuid)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(1, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(LoginResult result) {
            	// The target path is the context's files directory joined by plain string
            	// concatenation with "/user_network".
            	FileUtil.saveUserNetWork(result,context.getFilesDir()+"/user_network");
                updateResult(1, result, true);
            }
        });
    }
    
    /**
     * Takes no arguments from the caller and reports the class list under code 2.
     */
    public void getTeacherClass() {
        executeTask(true, new GetTeacherClassTask(RequestUtils.createGetTeacherClassParams()){

            @Override
            protected void onFailed(Exception exception) {
                updateResult(2, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListTeacherClass result) {
                updateResult(2, result, true);
            }});
    }
    
    /**
     * Fetches the first page of the HS inbox. The parameter builder receives smsType, month, the
     * fixed 25, a 0 in the slot that getHSInboxMore fills with minSmsId, and an empty string in
     * the slot that queryHSInbox fills with search text. Reports code 4.
     */
    public void getHSInbox(int smsType, String month) {
        executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.INBOX, RequestUtils.createParams(smsType, month, 25, 0, "")) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(4, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListSmsResult result) {
                updateResult(4, result, true);
            }});
    }
    
    /**
     * Outbox counterpart of getHSInbox: identical parameters, but with SmsBoxType.OUTBOX, and the
     * result is reported under code 5.
     */
    public void getHSOutbox(int smsType, String month) {
        executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.OUTBOX, RequestUtils.createParams(smsType, month, 25, 0, "")) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(5, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListSmsResult result) {
                updateResult(5, result, true);
            }});
    }
    
    /**
     * The JS inbox builder takes no smsType and no fixed 25, only month, the starting id 0 and an
     * empty query text. Reports code 6.
     */
    public void getJSInbox(String month) {
        executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.INBOX, RequestUtils.createJSInboxParams(month, 0, "")) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(6, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListSmsResult result) {
                updateResult(6, result, true);
            }});
    }
    
    /**
     * Outbox counterpart of getJSInbox, built with createJSOutboxParams and reported under code 7.
     */
    public void getJSOutbox(String month) {
        executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.OUTBOX, RequestUtils.createJSOutboxParams(month, 0, "")) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(7, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListSmsResult result) {
                updateResult(7, result, true);
            }});
    }
    
    /**
     * Uses SmsBoxType.INBOX like the other inboxes, and differs from them only in the parameter
     * set from createPingAnInboxParams. Reports code 15, away from the 4 to 9 range that the other
     * first-page box requests use.
     */
    public void getPAInbox(String month) {
        executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.INBOX, RequestUtils.createPingAnInboxParams(month, 0, "")) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(15, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListSmsResult result) {
                updateResult(15, result, true);
            }});
    }

    /**
     * Favourites box for HS, selected by SmsBoxType.FAVBOX with parameters from
     * createHSFavboxParams. Reports code 8.
     */
    public void getHSFavbox(String month) {
        executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.FAVBOX, RequestUtils.createHSFavboxParams(month, 0, "")) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(8, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListSmsResult result) {
                updateResult(8, result, true);
            }});
    }
    
    /**
     * Favourites box for JS, using the same FAVBOX type as getHSFavbox but its own parameter set.
     * Reports code 9.
     */
    public void getJSFavbox(String month) {
        executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.FAVBOX, RequestUtils.createJSFavboxParams(month, 0, "")) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(9, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListSmsResult result) {
                updateResult(9, result, true);
            }});
    }
    
    /**
     * Next page of the HS inbox: the caller's minSmsId fills the slot that the first-page call
     * sets to 0, and the rest matches getHSInbox. The separate code 16 lets a listener tell a
     * further page from a fresh first page, which arrives under code 4.
     */
    public void getHSInboxMore(int smsType, String month, long minSmsId) {
        executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.INBOX, RequestUtils.createParams(smsType, month, 25, minSmsId, "")) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(16, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListSmsResult result) {
                updateResult(16, result, true);
            }});
    }
    
    /**
     * Further page of the HS outbox, reported under code 17. The first page is reported under code
     * 5.
     */
    public void getHSOutboxMore(int smsType, String month, long minSmsId) {
        executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.OUTBOX, RequestUtils.createParams(smsType, month, 25, minSmsId, "")) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(17, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListSmsResult result) {
                updateResult(17, result, true);
            }});
    }
    
    /**
     * Further page of the JS inbox, reported under code 18. The first page is reported under code
     * 6.
     */
    public void getJSInboxMore(String month, long minSmsId) {
        executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.INBOX, RequestUtils.createJSInboxParams(month, minSmsId, "")) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(18, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListSmsResult result) {
                updateResult(18, result, true);
            }});
    }
    
    /**
     * Further page of the JS outbox, reported under code 19. The first page is reported under code
     * 7.
     */
    public void getJSOutboxMore(String month, long minSmsId) {
        executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.OUTBOX, RequestUtils.createJSOutboxParams(month, minSmsId, "")) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(19, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListSmsResult result) {
                updateResult(19, result, true);
            }});
    }
    
    /**
     * Further page of the PA inbox, reported under code 21. The first page is reported under code
     * 15.
     */
    public void getPAInboxMore(String month, long minSmsId) {
        executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.INBOX, RequestUtils.createPingAnInboxParams(month, minSmsId, "")) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(21, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListSmsResult result) {
                updateResult(21, result, true);
            }});
    }

    /**
     * Further page of the HS favourites, reported under code 20. The further-page codes are not in
     * method order: HS inbox 16, HS outbox 17, JS inbox 18, JS outbox 19, HS favourites 20, PA
     * inbox 21, JS favourites 22.
     */
    public void getHSFavboxMore(String month, long minSmsId) {
        executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.FAVBOX, RequestUtils.createHSFavboxParams(month, minSmsId, "")) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(20, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListSmsResult result) {
                updateResult(20, result, true);
            }});
    }
    
    /**
     * Further page of the JS favourites, reported under code 22. The first page is reported under
     * code 9.
     */
    public void getJSFavboxMore(String month, long minSmsId) {
        executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.FAVBOX, RequestUtils.createJSFavboxParams(month, minSmsId, "")) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(22, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListSmsResult result) {
                updateResult(22, result, true);
            }});
    }
    
    /**
     * Search variant of getHSInbox: queryText takes the slot that list calls fill with an empty
     * string, and the starting id stays 0, so a search always starts from the first page. No
     * method here combines a query with a starting id. Reports code 23.
     */
    public void queryHSInbox(int smsType, String month, String queryText) {
        executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.INBOX, RequestUtils.createParams(smsType, month, 25, 0, queryText)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(23, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListSmsResult result) {
                updateResult(23, result, true);
            }});
    }
    
    /**
     * Searches the HS outbox from the first page and reports code 24.
     */
    public void queryHSOutbox(int smsType, String month, String queryText) {
        executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.OUTBOX, RequestUtils.createParams(smsType, month, 25, 0, queryText)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(24, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListSmsResult result) {
                updateResult(24, result, true);
            }});
    }
    
    /**
     * Searches the JS inbox from the first page and reports code 25.
     */
    public void queryJSInbox(String month, String queryText) {
        executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.INBOX, RequestUtils.createJSInboxParams(month, 0, queryText)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(25, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListSmsResult result) {
                updateResult(25, result, true);
            }});
    }
    
    /**
     * Searches the JS outbox from the first page and reports code 26.
     */
    public void queryJSOutbox(String month, String queryText) {
        executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.OUTBOX, RequestUtils.createJSOutboxParams(month, 0, queryText)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(26, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListSmsResult result) {
                updateResult(26, result, true);
            }});
    }
    
    /**
     * Searches the PA inbox and reports code 29. The search codes run HS inbox 23, HS outbox 24,
     * JS inbox 25, JS outbox 26, HS favourites 27, JS favourites 28, PA inbox 29, so this one sits
     * last even though the method comes before the favourites searches.
     */
    public void queryPAInbox(String month, String queryText) {
        executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.INBOX, RequestUtils.createPingAnInboxParams(month, 0, queryText)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(29, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListSmsResult result) {
                updateResult(29, result, true);
            }});
    }

    /**
     * Searches the HS favourites from the first page and reports code 27.
     */
    public void queryHSFavbox(String month, String queryText) {
        executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.FAVBOX, RequestUtils.createHSFavboxParams(month, 0, queryText)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(27, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListSmsResult result) {
                updateResult(27, result, true);
            }});
    }
    
    /**
     * Searches the JS favourites from the first page and reports code 28.
     */
    public void queryJSFavbox(String month, String queryText) {
        executeTask(true, new GetSmsTask(GetSmsTask.SmsBoxType.FAVBOX, RequestUtils.createJSFavboxParams(month, 0, queryText)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(28, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListSmsResult result) {
                updateResult(28, result, true);
            }});
    }
    
    /**
     * Maps the arguments onto SendSmsBuilder. typeId becomes the sms type and teacherId the
     * sender. relativeType becomes the send mode, relativesTel the receiver ids and classId the
     * received class ids. replySmsId becomes the replied sms id, date the send time and content
     * the content. Both sendSms overloads report code 10, so a listener cannot tell which overload
     * produced a result.
     */
    public void sendSms(int typeId, long teacherId, int relativeType, String relativesTel, String classId, long replySmsId, String date, String content) {
        RequestUtils.SendSmsBuilder builder = new RequestUtils.SendSmsBuilder();
        builder.setSmsType(typeId)
            .setSenderId(teacherId)
            .setSendMode(relativeType)
            .setReceiverIds(relativesTel)
            .setReceivedClassIds(classId)
            .setReplyedSmsId(replySmsId)
            .setSendTime(date)
            .setContent(content);
        executeTask(true, new SendSmsTask(builder.build()) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(10, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.data.Result result) {
                updateResult(10, result, true);
            }});
    }
    
    /**
     * Hands a prepared Bundle straight to SendSmsTask, skipping the builder. The caller is
     * responsible for the bundle's keys. Reports the same code 10 as the builder overload.
     */
    public void sendSms(Bundle args) {
        executeTask(true, new SendSmsTask(args) {
			
			@Override
			protected void onSucceed(com.ralsarex.mobile72.ah.data.Result result) {
				updateResult(10, result, true);				
			}
			
			@Override
			protected void onFailed(Exception exception) {
				updateResult(10, new RemoteErrorData(exception), false);
				
			}
		});
    }
    
    /**
     * Reports the contact list for the given sms type, contact type and class under code 11.
     */
    public void getSmsContact(int smsType, int contactType, long classId) {
        executeTask(true, new GetContactTask(RequestUtils.createGetSmsContactParams(smsType, contactType, classId)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(11, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListSmsContact result) {
                updateResult(11, result, true);
            }});
    }
    
    /**
     * Requests a verification code for phoneNum. The payload on success is a generic Result,
     * reported under code 12.
     */
    public void getVCode(String phoneNum) 
    {
    	  executeTask(true, new GetVCodeTask(RequestUtils.createVCodeParams(phoneNum)) {
              @Override
              protected void onFailed(Exception exception) {
                  updateResult(12, new RemoteErrorData(exception), false);
              }
              
              protected void onSucceed(com.ralsarex.mobile72.ah.data.Result data) { 
              
                  updateResult(12, data, true);
              }
      });

    }
    
    /**
     * Forwards mobile, accountType, vcode and newPwd unchanged to the parameter builder. Reports
     * code 13.
     */
    public void resetPassword(String mobile, int accountType, String vcode, String newPwd)
    {
    	executeTask(true, new ResetPasswordTask(RequestUtils.createResetPwdParams(mobile, accountType, vcode, newPwd)){
    		@Override
            protected void onFailed(Exception exception) {
                updateResult(13, new RemoteErrorData(exception), false);
            }
            
            protected void onSucceed(com.ralsarex.mobile72.ah.data.Result data) {               
                updateResult(13, data, true);
            }
    	});
    }
    
    /**
     * Sends the old and new password together and reports code 14. Nothing is checked locally
     * before the request goes out.
     */
    public void updatePassword(String oldPwd, String newPwd)
    {
    	executeTask(true, new UpdatePasswordTask(RequestUtils.createUpdatePwdParams(oldPwd, newPwd)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(14, new RemoteErrorData(exception), false);
            }
            
            protected void onSucceed(com.ralsarex.mobile72.ah.data.Result data) {
                updateResult(14, data, true);
            }
    });
    }
    
    /**
     * Builds the request from the whole Sms object plus type and reports code 30.
     * cancelFavoriteSms needs only the sms id and reports code 31.
     */
    public void favoriteSms(final Sms sms, final int type) {
        executeTask(true, new FavoriteSmsTask(RequestUtils.createFavoriteSmsParams(sms, type)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(30, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.data.Result result) {
                updateResult(30, result, true);
            }});
    }
    
    /**
     * Identifies the message by smsId alone and reports code 31.
     */
    public void cancelFavoriteSms(final long smsId) {
        executeTask(true, new CancelFavoriteSmsTask(RequestUtils.createUnFavoriteSmsParams(smsId)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(31, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.data.Result result) {
                updateResult(31, result, true);
            }});
    }
    
    /**
     * First page of discussions for a class. The builder gets 0 as the starting id and the fixed
     * 25. Reports code 32.
     */
    public void getDiscusses(long classId) {
        executeTask(true, new GetDiscussListTask(RequestUtils.createGetDiscussListParams(classId, 0, 25)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(32, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListDiscussResult result) {
                updateResult(32, result, true);
            }});
    }
    
    /**
     * Further page of discussions: minId replaces the 0 used by getDiscusses. Reports code 33.
     */
    public void getDiscussesMore(long classId, long minId) {
        executeTask(true, new GetDiscussListTask(RequestUtils.createGetDiscussListParams(classId, minId, 25)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(33, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListDiscussResult result) {
                updateResult(33, result, true);
            }});
    }
    
    /**
     * First page of a class's albums, with 0 as the starting id and the fixed 25. Reports code 34.
     * getAlbumesMore passes minId instead and reports code 35.
     */
    public void getAlbumes(long classId) {
        executeTask(true, new GetAlbumsTask(RequestUtils.createGetAlbumsParams(classId, 0, 25)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(34, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListAlbumResult result) {
                updateResult(34, result, true);
            }});
    }
    
    /**
     * Further page of albums, starting from the caller's minId. Reports code 35.
     */
    public void getAlbumesMore(long classId, long minId) {
        executeTask(true, new GetAlbumsTask(RequestUtils.createGetAlbumsParams(classId, minId, 25)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(35, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListAlbumResult result) {
                updateResult(35, result, true);
            }});
    }
    
    /**
     * Lists images of one album. Both classId and albumId go to the builder, followed by 0 and the
     * fixed 25. Reports code 36, and further pages come from getAlbumImagesMore under code 37.
     */
    public void getAlbumImages(long classId, long albumId) {
        executeTask(true, new GetAlbumImagesTask(RequestUtils.createGetAlbumImagesParams(classId, albumId, 0, 25)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(36, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListImageResult result) {
                updateResult(36, result, true);
            }});
    }
    
    /**
     * Same as getAlbumImages, with minId in the starting slot. Reports code 37.
     */
    public void getAlbumImagesMore(long classId, long albumId, long minId) {
        executeTask(true, new GetAlbumImagesTask(RequestUtils.createGetAlbumImagesParams(classId, albumId, minId, 25)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(37, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListImageResult result) {
                updateResult(37, result, true);
            }});
    }
    
    /**
     * Takes imageId before albumId, the reverse of getAlbumImages' order, so callers must match
     * this order. First page with 0 and the fixed 25. Reports code 38.
     */
    public void getImageComments(long imageId, long albumId) {
        executeTask(true, new GetImageCommentsTask(RequestUtils.createGetImageCommentsParams(imageId, albumId, 0, 25)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(38, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListCommentResult result) {
                updateResult(38, result, true);
            }});
    }
    
    /**
     * Further page of image comments, starting from minId. Reports code 39.
     */
    public void getImageCommentsMore(long imageId, long albumId, long minId) {
        executeTask(true, new GetImageCommentsTask(RequestUtils.createGetImageCommentsParams(imageId, albumId, minId, 25)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(39, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListCommentResult result) {
                updateResult(39, result, true);
            }});
    }
    
    /**
     * The username is forwarded with the comment text to the parameter builder. Reports code 40.
     */
    public void addImageComment(long imageId, String content, String username) {
        executeTask(true, new AddImageCommentTask(RequestUtils.createAddImageCommentParams(imageId, content, username)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(40, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.data.Result result) {
                updateResult(40, result, true);
            }});
    }
    
    /**
     * Reports code 41, with a single Discuss object as the payload rather than a list result.
     */
    public void getDiscussDetail(long discussId) {
        executeTask(true, new GetDiscussDetailTask(RequestUtils.createGetDiscussDetailParams(discussId)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(41, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(Discuss result) {
                updateResult(41, result, true);
            }});
    }
    
    /**
     * First page of comments on a discussion, with 0 and the fixed 25. Reports code 42.
     * getDiscussCommentsMore reports code 43.
     */
    public void getDiscussComments(long discussId) {
        executeTask(true, new GetDiscussCommentsTask(RequestUtils.createGetDiscussComments(discussId, 0, 25)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(42, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListCommentResult result) {
                updateResult(42, result, true);
            }});
    }
    
    /**
     * Further page of discussion comments, starting from minId. Reports code 43.
     */
    public void getDiscussCommentsMore(long discussId, long minId) {
        executeTask(true, new GetDiscussCommentsTask(RequestUtils.createGetDiscussComments(discussId, minId, 25)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(43, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListCommentResult result) {
                updateResult(43, result, true);
            }});
    }
    
    /**
     * Forwards forwardFlag, classId and username unchanged alongside the comment content. Reports
     * code 44.
     */
    public void addDiscussComment(long discussId, String content, String username, long classId, int forwardFlag) {
        executeTask(true, new AddDiscussCommentTask(RequestUtils.createAddDiscussComment(discussId, content, username, classId, forwardFlag)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(44, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.data.Result result) {
                updateResult(44, result, true);
            }});
    }
    
    /**
     * Sends content, class, picture path, forwardId and username in one request, reported under
     * code 45. uploadDiscussImage is a separate request under code 46, so any ordering between the
     * two is up to the caller.
     */
    public void writeDiscuss(String content, long classId, String picPath, long forwardId, String username) {
        executeTask(true, new WriteDiscussTask(RequestUtils.createWriteDiscussParams(content, classId, picPath, forwardId, username)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(45, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.data.Result result) {
                updateResult(45, result, true);
            }});
    }
    
    /**
     * Reports code 46. The file is referred to by its path, and the request builder decides how
     * the file is read.
     */
    public void uploadDiscussImage(String filePath, long classId) {
        executeTask(true, new UploadDiscussImageTask(RequestUtils.createUploadDiscussImageParams(filePath, classId)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(46, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.data.Result result) {
                updateResult(46, result, true);
            }});
    }
    
    /**
     * First page of school news for a user and class, with 0 and the fixed 25. Reports code 48.
     * Further pages arrive under code 49.
     */
    public void getSchoolNewsList(final long userId, final long classId) {
        executeTask(true, new GetSchoolNewsListTask(RequestUtils.createGetSchoolNewsParams(userId, classId, 0, 25)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(48, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListSchoolNewResult result) {
                updateResult(48, result, true);
            }});
    }
    
    /**
     * Same as getSchoolNewsList, with minNewsId in the starting slot. Reports code 49.
     */
    public void getSchoolNewsListMore(long userId, final long classId, long minNewsId) {
        executeTask(true, new GetSchoolNewsListTask(RequestUtils.createGetSchoolNewsParams(userId, classId, minNewsId, 25)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(49, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListSchoolNewResult result) {
                updateResult(49, result, true);
            }});
    }

    
    /**
     * Reports the single news item under code 50, with a SchoolNews payload.
     */
    public void getSchoolNewsDetail(long userId, long newsId) {
        executeTask(true, new GetSchoolNewsDetailTask(RequestUtils.createGetSchoolNewsDetailParams(userId, newsId)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(50, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(SchoolNews result) {
                updateResult(50, result, true);
            }});
    }
    
    /**
     * Creates an album under the given class and username. Reports code 51.
     */
    public void createAlbum(String albumName, long classId, String username) {
        executeTask(true, new AddAlbumTask(RequestUtils.createAddAlbumParams(albumName, classId, username)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(51, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.data.Result result) {
                updateResult(51, result, true);
            }});
    }
    
    /**
     * Passes no parameters, so GetVideoListTask builds the whole request itself. Reports code 52.
     */
    public void getVideo() {
        executeTask(true, new GetVideoListTask() {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(52, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(ListVideoResult result) {
                updateResult(52, result, true);
            }});
    }
    
    /**
     * The broadcast code is folderId plus 5500: folderId 3 gives 5503 and folderId 0 gives 5500.
     * Both ids are turned into strings for the parameter builder. The task is constructed with
     * true and RequestMethod.GET. Because folderId is captured per call, each callback reports its
     * own folder's code even when several listings run at once.
     */
    public void getNetDiskList(final int folderId, long fileId) {
        executeTask(true, new GetNetworkDiskListTask(true,AbstractAsyncRequestTask.RequestMethod.GET, RequestUtils.createGetNetDiskListParams(String.valueOf(folderId), String.valueOf(fileId))) {

            // the result code carries the folder id so listeners can tell folders apart
            @Override
            protected void onFailed(Exception exception) {
                updateResult(folderId + 5500, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(CommonRet<List<DiskRet>> result) {
                updateResult(folderId + 5500, result, true);
            }});
    }
    
	/**
	 * Forwards the caller's filters, with the fixed 25 placed between keyword and grade and lastid
	 * last. Every call reports code 56 whatever its typeId or filters, so listeners cannot tell
	 * concurrent listings apart by code.
	 */
	public void getResourcesList(int typeId, String subjectId, int tag, String keyword,
			String grade, String version, int lastid) {
		executeTask(
				true,
				new GetResourcesListTask(RequestUtils.createGetResourcesListParams(
						typeId, subjectId, tag, keyword, 25,
						grade, version, lastid)) {

					@Override
					protected void onFailed(Exception exception) {
						updateResult(56, new RemoteErrorData(
								exception), false);
					}

					@Override
					protected void onSucceed(CommonRet<List<Resource>> result) {
						updateResult(56, result, true);
					}
				});
	}

    /**
     * Looks up one resource by id and type and reports code 57, with the payload wrapped in
     * CommonRet.
     */
    public void getResourcesInfo(final int id, final int type) {
        executeTask(true, new GetResourcesInfoTask(RequestUtils.createGetResourcesInfoParams(id, type)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(57, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(CommonRet<ResourceInfo> result) {
                updateResult(57, result, true);
            }});
    }
    
    /**
     * Reports the timetable for a class and date under code 53.
     */
    public void getSchoolTimeTable(long classId, String date) {
        executeTask(true, new GetSchoolTimeTableTask(RequestUtils.createGetSchoolTimeTableParams(classId, date)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(53, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(SchoolTableResult result) {
                updateResult(53, result, true);
            }});
    }
    
    /**
     * Sends the given info string and reports code 54, with a VersionInfo payload.
     */
    public void checkVersionInfo(String info) {
        executeTask(true, new CheckUpdateTask(RequestUtils.createCheckUpdateParams(info)) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(54, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(VersionInfo data) {
                updateResult(54, data, true);
            }});
    }
    
    /**
     * Builds the task from userType and a new empty Bundle, so the caller's other arguments do not
     * reach the request. On success, the count is first stored through countUtils.setCountLasted
     * with false, loginName and month, and only then broadcast under code 60. On failure
     * countUtils is left untouched.
     */
    public void getSmsCount(int userType, final SmsCountUtils countUtils, final String loginName, final String month) {
        executeTask(true, new GetSMSCountTask(userType,new Bundle()) {
            @Override
            protected void onFailed(Exception exception) {
                updateResult(60, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(SmsCount data) {
                countUtils.setCountLasted(false, loginName, month, data);
                updateResult(60, data, true);
            }});
    }
    

/**
 * Uploads the image at path and reports code 58. getAVATAR_chage also broadcasts code 58 without a
 * request.
 */
public void uploadAvatarImage(String path)
{
	    executeTask(true, new UploadNetAvatarTask(RequestUtils.createUploadAvatarParams(path)) {
           
            protected void onFailed(Exception exception) {
                updateResult(58, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.data.Result result) {
                updateResult(58, result, true);
            }});
}

/**
 * Every identifier is passed as a string, exactly as received. Reports code 59.
 */
public void uploadPhotoImage(String path,String albumId,String aid,String caption,String clazzid,String username)
{
	    executeTask(true, new UploadPhotoTask(RequestUtils.createUploadPhotoParams(path,albumId,aid,caption,clazzid,username)) {
           
            protected void onFailed(Exception exception) {
                updateResult(59, new RemoteErrorData(exception), false);
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.data.Result result) {
                updateResult(59, result, true);
            }});
}

/**
 * ShuoShuo lists page by page number instead of a starting id. The first call asks for page 1 with
 * the fixed 25 and reports code 61.
 */
public void getShuoShuoList(long ownerId)
{
    executeTask(true, new ShuoShuoGetListTask(RequestUtils.createGetShuoShuoListParams(ownerId, 1, 25)) {
       
        protected void onFailed(Exception exception) {
            updateResult(61, new RemoteErrorData(exception), false);
        }

        @Override
        protected void onSucceed(ShuoShuo.ListShuoShuoResult result) {
            updateResult(61, result, true);
        }});
}

/**
 * The caller tracks the page number and passes it as pageNo, for example 2 for the second page.
 * Reports code 62, so a listener can tell it from the first page's code 61.
 */
public void getShuoshuoListMore(long ownerId,int pageNo)
{
    executeTask(true, new ShuoShuoGetListTask(RequestUtils.createGetShuoShuoListParams(ownerId, pageNo, 25)) {
       
        protected void onFailed(Exception exception) {
            updateResult(62, new RemoteErrorData(exception), false);
        }

        @Override
        protected void onSucceed(ShuoShuo.ListShuoShuoResult result) {
            updateResult(62, result, true);
        }});
}

/**
 * Posts new content and reports code 67.
 */
public void writeShuoShuo(String content){
	executeTask(true, new ShuoShuoAddTask(RequestUtils.createAddShuoShuoParams(content)) {
		@Override
		protected void onFailed(Exception exception) {
			updateResult(67, new RemoteErrorData(exception),
					false);
		}

		@Override
		protected void onSucceed(com.ralsarex.mobile72.ah.data.Result result) {
			updateResult(67, result, true);
		}
	});
}

/**
 * Asks for comment page 1 of the given post. Unlike the list calls, no fixed 25 is passed. Reports
 * code 64.
 */
public void getShuoShuoComments(long ssId)
{
    executeTask(true, new ShuoShuoCommentsTask(RequestUtils.createGetShuoShuoComments(ssId, 1)) {
        
        protected void onFailed(Exception exception) {
            updateResult(64, new RemoteErrorData(exception), false);
        }

        @Override
        protected void onSucceed(ListCommentResult_sq result) {
            updateResult(64, result, true);
        }});
}

/**
 * Same as getShuoShuoComments, with the caller's pageNo. Reports code 65.
 */
public void getShuoShuoCommentsMore(long ssId,int pageNo)
{
    executeTask(true, new ShuoShuoCommentsTask(RequestUtils.createGetShuoShuoComments(ssId, pageNo)) {
       
        protected void onFailed(Exception exception) {
            updateResult(65, new RemoteErrorData(exception), false);
        }

        @Override
        protected void onSucceed(ListCommentResult_sq result) {
            updateResult(65, result, true);
        }});
}

/**
 * Needs both ownerId and ssId along with the content. Reports code 66.
 */
public void addShuoShuoComment(long ownerId,long ssId,String content)
{
    executeTask(true, new ShuoShuoAddCommentTask(RequestUtils.createAddShuoShuoAddComment(ownerId, ssId, content)) {
        
        protected void onFailed(Exception exception) {
            updateResult(66, new RemoteErrorData(exception), false);
        }

        @Override
        protected void onSucceed(com.ralsarex.mobile72.ah.data.Result result) {
            updateResult(66, result, true);
        }});
}

/**
 * Unlike most list requests here, the caller supplies both pages and pageCount, so the fixed 25
 * does not apply. Reports code 73.
 */
public void getArticleList(int topNo,int cityNo,int pages,int pageCount){
	
	executeTask(true, new GetArticleListTask(RequestUtils.createArticleListParams(topNo, cityNo, pages, pageCount))
	{
		protected void onFailed(Exception exception){
			updateResult(73, new RemoteErrorData(exception), false);

		}
		protected void onSucceed(ListArticle result){
			updateResult(73, result, true);

		}
		
	});
}

/**
 * Reports one article by id under code 74.
 */
public void getArticle(String id){
	executeTask(true, new GetArticleTask(RequestUtils.createArticleParams(id)){
		protected void onFailed(Exception exception){
			updateResult(74, new RemoteErrorData(exception), false);

		}
		protected void onSucceed(Article result){
			updateResult(74, result, true);

		}
	});
}

/**
 * Page and count come from the caller. Reports code 75.
 */
public void getTopList(int pages,int count){
	executeTask(true, new GetTopListTask(RequestUtils.createTopListParams(pages,count)){
		protected void onFailed(Exception exception){
			updateResult(75, new RemoteErrorData(exception), false);

		}
		protected void onSucceed(ListTopInfo result){

			updateResult(75, result, true);

		}
	});
}

/**
 * Makes no request. It immediately broadcasts a new empty Result with success true under code 58,
 * the code uploadAvatarImage uses, so listeners cannot tell it from a successful avatar upload by
 * code. The broadcast runs on the calling thread, with the listener set's lock held for its
 * duration.
 */
public void getAVATAR_chage(){
	com.ralsarex.mobile72.ah.data.Result result=new com.ralsarex.mobile72.ah.data.Result();
	updateResult(58, result, true);
}

/**
 * Forwards groupType, tel and studentId to the parameter builder and reports code 69.
 */
public void Teacherp2pDialRequest(int groupType,String tel,final long studentId){
	executeTask(true, new Teacherp2pDialRequestTask(RequestUtils.createTeacherp2pDialParams(groupType, tel, studentId)) {
		
		@Override
		protected void onSucceed(com.ralsarex.mobile72.ah.data.Result result) {
			updateResult(69, result, true);
		}
		
		@Override
		protected void onFailed(Exception exception) {
			updateResult(69, new RemoteErrorData(exception), false);
		}
	});
	
}

/**
 * Takes no arguments and reports code 70, with a ListTeacherFamiliarityNumberResult payload.
 */
public void QueryFamiliarityNumberRequest(){
	executeTask(true, new GetQueryFamiliarityNumberTask(RequestUtils.createQueryFamiliarityNumberParams()) {
		
		@Override
		protected void onSucceed(ListTeacherFamiliarityNumberResult result) {
			updateResult(70, result, true);
		}
		
		@Override
		protected void onFailed(Exception exception) {
			updateResult(70, new RemoteErrorData(exception), false);
		}
	});
}

/**
 * groupId is forwarded to the parameter builder unchanged.
 */
public void getP2pDialGroupsRequest(final int groupType,long groupId){
	GetP2pDialGroupsTask groupsTask=new GetP2pDialGroupsTask(RequestUtils.createGetP2pDialGroupsParams(groupType, groupId)){
		
		@Override
		protected void onSucceed(P2pDialGroupResultList result) {
			// The caller's groupType is written into the result before broadcasting, so code 72
			// listeners can tell group types apart. The value comes from the call that built this
			// task.
			result.grouptype=groupType;
			updateResult(72, result, true);
		}
		
		@Override
		protected void onFailed(Exception exception) {
			updateResult(72, new RemoteErrorData(exception), false);
		}
	};
	// The task is built on every call but only started when no GetP2pDialGroupsTask is already
	// managed. A second call made while one is in flight is dropped silently: it gets no callback
	// of its own, and its groupType and groupId are lost. The single code 72 result that arrives
	// carries the first call's groupType.
	if(!mManager.contains(GetP2pDialGroupsTask.class)){
		executeTask(true, groupsTask);
	}
}	

/**
 * On success, the Result is wrapped in an EditFamiliarityNumResult together with edittype, so code
 * 71 listeners know which kind of edit completed. The failure path sends only RemoteErrorData, so
 * edittype is not available there. name, tel and position are forwarded unchanged.
 */
public void EditFamiliarityNumRequest(final int edittype,String name,String tel,int position){
	executeTask(true, new EditFamiliarityNumTask(RequestUtils.createEditFamiliarityNumberParams(edittype, name, tel, position)) {
		
		@Override
		protected void onSucceed(com.ralsarex.mobile72.ah.data.Result result) {
			EditFamiliarityNumResult editFamiliarityNumResult=new EditFamiliarityNumResult();
			editFamiliarityNumResult.edittype=edittype;
			editFamiliarityNumResult.result=result;
			updateResult(71, editFamiliarityNumResult, true);
		}
		
		@Override
		protected void onFailed(Exception exception) {
			updateResult(71, new RemoteErrorData(exception), false);
		}
	});
}

/**
 * Lists entries for the given city and month and reports code 76.
 */
public void queryGrowList(int cityNo,String month){
	executeTask(true, new GrowUpEasyTask(RequestUtils.createGrowListParams(cityNo, month)) {
		
		@Override
		protected void onSucceed(ListMMS result) {
			updateResult(76, result, true);
		}
		
		@Override
		protected void onFailed(Exception exception) {
			updateResult(76, new RemoteErrorData(exception), false);
		}
	});
	
}

/**
 * Fetches the details for mid and reports code 77, with a ListMMSInfo payload.
 */
public void queryGrowDetail(String mid){
	executeTask(true, new GrowUpEasyDetailTask(RequestUtils.createGrowDetailParams(mid)) {
		
		@Override
		protected void onSucceed(ListMMSInfo result) {
			updateResult(77, result, true);
		}
		
		@Override
		protected void onFailed(Exception exception) {
			updateResult(77, new RemoteErrorData(exception), false);
		}
	});
	
}

/**
 * Builds the request from the whole MMSInfo object and reports code 80.
 */
public void growFav(MMSInfo ms) {
	executeTask(true, new CollectMMSTask(RequestUtils.createGrowFav(ms)) {
		
		@Override
		protected void onSucceed(com.ralsarex.mobile72.ah.data.Result result) {
			updateResult(80, result, true);
		}
		
		@Override
		protected void onFailed(Exception exception) {
			updateResult(80, new RemoteErrorData(exception), false);
		}
	});
	
}

/**
 * Page and page size both come from the caller. Reports code 81, with the same ListMMSInfo type
 * that queryGrowDetail reports under code 77.
 */
public void getGrowFavList(int pages,int page_size){
	executeTask(true, new GrowUpEasyFavListTask(RequestUtils.createGetGrowFavListParams(pages, page_size)) {
		
		@Override
		protected void onSucceed(ListMMSInfo result) {
			updateResult(81, result, true);
		}
		
		@Override
		protected void onFailed(Exception exception) {
			updateResult(81, new RemoteErrorData(exception), false);
		}
	});
	
}

/**
 * Reports a single MMSInfo for the given id under code 82.
 */
public void getGrowFav(String id){
	executeTask(true, new GetGrowUpFavTask(RequestUtils.createGetGrowFav(id)) {
		
		@Override
		protected void onSucceed(MMSInfo result) {
			updateResult(82, result, true);
		}
		
		@Override
		protected void onFailed(Exception exception) {
			updateResult(82, new RemoteErrorData(exception), false);
		}
	});
	
}

/**
 * Takes only the id and reports code 84.
 */
public void canelGrowFav(String id){
	executeTask(true, new CanelGrowFavTask(RequestUtils.createCanelGrowFav(id)) {
		
		@Override
		protected void onSucceed(com.ralsarex.mobile72.ah.data.Result result) {
			updateResult(84, result, true);
		}
		
		@Override
		protected void onFailed(Exception exception) {
			updateResult(84, new RemoteErrorData(exception), false);
		}
	});
	
}

/**
 * Page and page size come from the caller. Reports code 78.
 */
public void getAuditorium(int pages,int pageSize){
	executeTask(true, new GetAuditoriumTask(RequestUtils.createAuditoriumParams(pages, pageSize)) {
		
		@Override
		protected void onSucceed(ListAuditorium result) {
			updateResult(78, result, true);
		}
		
		@Override
		protected void onFailed(Exception exception) {
			updateResult(78, new RemoteErrorData(exception), false);
		}
	});
	
}

/**
 * Returns the same ListAuditorium type as getAuditorium. The separate code 79 is the only way
 * listeners can tell the two results apart.
 */
public void getAuditoriumPro(String id,int page,int pageSize){
	executeTask(true, new GetAuditoriumProTask(RequestUtils.createAuditoriumProParams(id, page, pageSize)) {
		
		@Override
		protected void onSucceed(ListAuditorium result) {
			updateResult(79, result, true);
		}
		
		@Override
		protected void onFailed(Exception exception) {
			updateResult(79, new RemoteErrorData(exception), false);
		}
	});
	
}

/**
 * Forwards isTell unchanged and reports code 83. No check is made on the value before sending.
 */
public void setTellIsPulbic(int isTell){
	executeTask(true, new SetTellIsPublicTask(RequestUtils.createTellPublicParams(isTell)) {
		
		@Override
		protected void onSucceed(com.ralsarex.mobile72.ah.data.Result result) {
			updateResult(83, result, true);
		}
		
		@Override
		protected void onFailed(Exception exception) {
			updateResult(83, new RemoteErrorData(exception), false);
		}
	});
	
}

/**
 * Page, page size and the clazz filter all come from the caller. Reports code 85, with a ListBook
 * payload.
 */
public void getFreeBookList(int pages,int page_size,String clazz){
	executeTask(true, new GetFreeBookListTask(RequestUtils.createFreeBookParams(pages,page_size,clazz)) {
		
		@Override
		protected void onSucceed(ListBook result) {
			updateResult(85, result, true);
		}
		
		@Override
		protected void onFailed(Exception exception) {
			updateResult(85, new RemoteErrorData(exception), false);
		}
	});
	
}					
}
