/*
 * Exercises TaskManager requests that no screen issues, checking each one's parsed result or
 * error. Each TaskManager request reports to a DataUpdateListener under its numeric code, and that
 * listener files every report by code. The report, ok and failure helpers then wait for that
 * code's list to grow and return the newest entry. Community tasks are run directly instead:
 * anonymous subclasses put the result or exception into a one-element array that run polls. Tests
 * needing the community first call loginRemembering and then communityLogin, because the OAuth
 * request reads the password that the remembered account keeps.
 */
package com.ralsarex.mobile72.ah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralsarex.mobile72.ah.activity.LoginActivity;
import com.ralsarex.mobile72.ah.data.Account;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.ListCommentResult_sq;
import com.ralsarex.mobile72.ah.data.ListSmsResult;
import com.ralsarex.mobile72.ah.data.P2pDialGroup;
import com.ralsarex.mobile72.ah.data.P2pDialGroupResultList;
import com.ralsarex.mobile72.ah.data.RemoteErrorData;
import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.data.Sms;
import com.ralsarex.mobile72.ah.data.shequ.AccessToken;
import com.ralsarex.mobile72.ah.data.shequ.Comment_sq;
import com.ralsarex.mobile72.ah.data.shequ.CommonRet;
import com.ralsarex.mobile72.ah.data.shequ.DiskRet;
import com.ralsarex.mobile72.ah.data.shequ.ShuoShuo;
import com.ralsarex.mobile72.ah.data.shequ.User;
import com.ralsarex.mobile72.ah.task.AbstractAsyncRequestTask;
import com.ralsarex.mobile72.ah.task.TaskManager;
import com.ralsarex.mobile72.ah.task.network.GetSMSCountTask;
import com.ralsarex.mobile72.ah.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.task.shequ.GetUserInfoTask;
import com.ralsarex.mobile72.ah.task.shequ.OAuthTask;
import com.ralsarex.mobile72.ah.task.shequ.SheQuRequestUtils;
import com.ralsarex.mobile72.ah.utils.HttpMultipartPost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** TaskManager calls no screen makes, each awaited through a DataUpdateListener by its code. */
public class TaskManagerCallsTest extends AppTestBase {

    private TaskManager tasks;
    /**
     * Maps each request code to its reports in arrival order, each report held as {data, succeed};
     * JUnit makes a new test instance per test, so every test starts with an empty map.
     */
    private final Map<Integer, List<Object[]>> results = new HashMap<Integer, List<Object[]>>();
    /**
     * Appends every report to its code's list, so the helpers can count reports rather than hook
     * each request.
     */
    private final TaskManager.DataUpdateListener listener = new TaskManager.DataUpdateListener() {
        @Override
        public void onUpdate(int what, BaseData data, boolean succeed) {
            reported(what).add(new Object[] {data, succeed});
        }
    };

    @Before
    public void listen() {
        // Registering before each test means the first request's report is not missed.
        tasks = SchoolApp.getInstance().getTaskManager();
        tasks.registerDataListener(listener);
    }

    @After
    public void stopListening() {
        // Without unregistering, this listener would keep receiving reports meant for later tests.
        tasks.unregisterDataListener(listener);
    }

    private List<Object[]> reported(int code) {
        List<Object[]> list = results.get(code);
        // Created on first use by either the listener or report, so both always add to and read
        // the same list for a code.
        if (list == null) {
            list = new ArrayList<Object[]>();
            results.put(code, list);
        }
        return list;
    }

    /** Makes a request n times and waits for as many reports on its code; the last one. */
    private Object[] report(int code, int n, Runnable request) throws Exception {
        final List<Object[]> list = reported(code);
        // The target is fixed before any request runs, so reports already collected for the code
        // do not count; with 2 reports on hand and n = 25, it waits until the list holds 27.
        final int expected = list.size() + n;
        for (int i = 0; i < n; i++) {
            request.run();
        }
        await("code " + code, () -> list.size() >= expected);
        // Returns whichever report was appended last, once at least n new reports have arrived.
        return list.get(list.size() - 1);
    }

    /** A request that must succeed: its parsed result. */
    @SuppressWarnings("unchecked")
    private <T> T ok(int code, Runnable request) throws Exception {
        Object[] r = report(code, 1, request);
        // The failure message carries the reported data, which for a failed request is the error
        // object.
        assertTrue("code " + code + " failed: " + r[0], (Boolean) r[1]);
        return (T) r[0];
    }

    /** A request that must fail: the server's description. */
    private String failure(int code, Runnable request) throws Exception {
        Object[] r = report(code, 1, request);
        assertFalse((Boolean) r[1]);
        // A failed report's data must be a RemoteErrorData; any other type throws
        // ClassCastException here.
        return ((RemoteErrorData) r[0]).getException().getMessage();
    }

    private static String contents(ListSmsResult box) {
        // Each content is followed by '|', so messages "a" and "b" give "a|b|" and an empty box
        // gives "".
        StringBuilder out = new StringBuilder();
        for (Sms s : box.getSmsList()) {
            out.append(s.getContent()).append('|');
        }
        return out.toString();
    }

    private static Sms find(ListSmsResult box, String content) {
        for (Sms s : box.getSmsList()) {
            if (s.getContent().equals(content)) {
                return s;
            }
        }
        // The error lists the whole box so a missing message can be compared against what did
        // arrive.
        throw new AssertionError(content + " not in " + contents(box));
    }

    /** Logs in with "remember password" ticked, so the account keeps the password as the community login needs. */
    private static Activity loginRemembering(String account) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText(account);
        ((EditText) login.findViewById(R.id.input_password)).setText("123456");
        ((CheckBox) login.findViewById(R.id.remeber_password_checkbox)).setChecked(true);
        // The click starts login; the next started activity is read from the shadow application
        // once it appears.
        login.findViewById(R.id.login).performClick();
        final Intent[] next = new Intent[1];
        // The assignment sits inside the condition because getNextStartedActivity hands each
        // intent out only once, so it must be kept on the poll that finds it.
        await("the screen after login", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** Runs a community task as SchoolFragment starts it; the result or the exception. */
    private static Object run(AbstractAsyncRequestTask<?> task, final Object[] out) throws Exception {
        // out[0] stays null until one of the task's callbacks runs, so await ends on either
        // success or failure.
        task.execute();
        await("the community task", () -> out[0] != null);
        return out[0];
    }

    /** OAuthTask with the parameters SchoolFragment.doLogin builds; the result or the exception. */
    private static Object oauth(String password) throws Exception {
        final Object[] out = new Object[1];
        Account account = SchoolApp.getInstance().getAccountManager().getAccount();
        // The community account name is the school account name prefixed with "AH_".
        return run(new OAuthTask(SheQuRequestUtils.createOAuthParams("AH_" + account.getAccountName(), password, 1)) {
            @Override
            protected void onSucceed(AccessToken result) {
                out[0] = result;
            }

            @Override
            protected void onFailed(Exception e) {
                out[0] = e;
            }
        }, out);
    }

    /** The community login as SchoolFragment.onLoginSucced keeps it: the token stored for the account. */
    private static String communityLogin() throws Exception {
        Account account = SchoolApp.getInstance().getAccountManager().getAccount();
        // If the login failed, oauth returns an exception and this cast throws ClassCastException,
        // ending the test.
        String token = ((AccessToken) oauth(account.getAccountPassword())).getAccessToken();
        SchoolApp.getInstance().getDataSource().updateAccountSheQuAccessToken(account.getAccountName(), token);
        // Storing the token alone is not enough; the sync makes the account manager pick it up, as
        // getSQAccessToken shows in a later test.
        SchoolApp.getInstance().getAccountManager().sync(false);
        return token;
    }

    @Test
    public void smsBoxesShowASentMessageToSenderAndReceiver() throws Exception {
        login("teacher", "123456");
        // The nanoTime suffix makes each run's messages unique, so find matches only the message
        // sent here.
        final String hs = "家校短信 " + System.nanoTime();
        final String js = "教师短信 " + System.nanoTime();
        // The first argument picks the box: 2 lands in the home-school boxes and 1 in the job
        // boxes, as the later box calls show.
        assertEquals(1, this.<Result>ok(10, () -> tasks.sendSms(2, 1001, 0, "1002", "", 0, "", hs)).getResult());
        assertEquals(1, this.<Result>ok(10, () -> tasks.sendSms(1, 1001, 0, "1003", "", 0, "", js)).getResult());
        final long hsOut = find(ok(5, () -> tasks.getHSOutbox(2, "")), hs).getId();
        assertEquals(1, this.<ListSmsResult>ok(24, () -> tasks.queryHSOutbox(2, "", hs)).getCount());
        // Asking for more messages older than this one's id must page past it, so it cannot appear
        // again.
        assertFalse(contents(ok(17, () -> tasks.getHSOutboxMore(2, "", hsOut))).contains(hs));
        final long jsOut = find(ok(7, () -> tasks.getJSOutbox("")), js).getId();
        assertEquals(1, this.<ListSmsResult>ok(26, () -> tasks.queryJSOutbox("", js)).getCount());
        assertFalse(contents(ok(19, () -> tasks.getJSOutboxMore("", jsOut))).contains(js));

        // The following logins check that each message reached the inbox on the receiving side.
        login("teacher2", "123456");
        final Sms job = find(ok(6, () -> tasks.getJSInbox("")), js);
        assertEquals("王老师", job.getSender());
        assertEquals(js + "|", contents(ok(25, () -> tasks.queryJSInbox("", js))));
        assertFalse(contents(ok(18, () -> tasks.getJSInboxMore("", job.getId()))).contains(js));

        login("parent", "123456");
        final Sms home = find(ok(4, () -> tasks.getHSInbox(2, "")), hs);
        assertEquals(3001, home.getStudentId());
        assertEquals(1, this.<ListSmsResult>ok(23, () -> tasks.queryHSInbox(2, "", hs)).getCount());
        assertFalse(contents(ok(16, () -> tasks.getHSInboxMore(2, "", home.getId()))).contains(hs));
        final long safe = find(ok(15, () -> tasks.getPAInbox("")), "李小明已安全到校。").getId();
        assertEquals("李小明已安全到校。|", contents(ok(29, () -> tasks.queryPAInbox("", "安全"))));
        assertFalse(contents(ok(21, () -> tasks.getPAInboxMore("", safe))).contains("安全"));
        // The month the app sends picks that month's messages.
        assertEquals(safe, find(ok(15, () -> tasks.getPAInbox("2026-12")), "李小明已安全到校。").getId());
        // A month with no messages gives an empty list rather than a failure.
        assertEquals(0, this.<ListSmsResult>ok(15, () -> tasks.getPAInbox("2026-11")).getCount());
    }

    @Test
    public void aFavouriteIsListedUntilCancelled() throws Exception {
        login("teacher", "123456");
        final Sms sent = find(ok(5, () -> tasks.getHSOutbox(2, "")), "明天上午家长会，请准时参加。");
        assertEquals(1, this.<Result>ok(30, () -> tasks.favoriteSms(sent, 2)).getResult());
        // Favouriting the same message twice is accepted and stores two separate favourites.
        assertEquals(1, this.<Result>ok(30, () -> tasks.favoriteSms(sent, 2)).getResult());
        ListSmsResult favs = ok(8, () -> tasks.getHSFavbox(""));
        assertEquals(sent.getContent() + "|" + sent.getContent() + "|", contents(favs));
        final Sms newest = favs.getSmsList().get(0);
        final Sms older = favs.getSmsList().get(1);
        assertEquals(2, this.<ListSmsResult>ok(27, () -> tasks.queryHSFavbox("", "家长会")).getCount());
        assertEquals(0, this.<ListSmsResult>ok(27, () -> tasks.queryHSFavbox("", "教研")).getCount());
        // Paging with the newest favourite's id returns the older one first, so the box is ordered
        // newest first.
        assertEquals(older.getId(), this.<ListSmsResult>ok(20, () -> tasks.getHSFavboxMore("", newest.getId()))
                .getSmsList().get(0).getId());
        assertEquals(0, this.<ListSmsResult>ok(9, () -> tasks.getJSFavbox("")).getCount());
        assertEquals(1, this.<Result>ok(31, () -> tasks.cancelFavoriteSms(newest.getId())).getResult());
        assertEquals(1, this.<Result>ok(31, () -> tasks.cancelFavoriteSms(older.getId())).getResult());
        assertEquals(0, this.<ListSmsResult>ok(8, () -> tasks.getHSFavbox("")).getCount());
        // Once both favourites are gone, cancelling one again fails with the server's message.
        assertEquals("收藏不存在", failure(31, () -> tasks.cancelFavoriteSms(older.getId())));

        // A job message goes to the job box, searched and paged there.
        login("teacher2", "123456");
        final Sms job = find(ok(7, () -> tasks.getJSOutbox("")), "下午三点教研活动。");
        ok(30, () -> tasks.favoriteSms(job, 1));
        final Sms fav = find(ok(9, () -> tasks.getJSFavbox("")), job.getContent());
        assertEquals(1, this.<ListSmsResult>ok(28, () -> tasks.queryJSFavbox("", "教研")).getCount());
        assertEquals(0, this.<ListSmsResult>ok(22, () -> tasks.getJSFavboxMore("", fav.getId())).getCount());
        ok(31, () -> tasks.cancelFavoriteSms(fav.getId()));
        assertEquals(0, this.<ListSmsResult>ok(9, () -> tasks.getJSFavbox("")).getCount());
    }

    @Test
    public void aTeacherDialsAParentOfTheClass() throws Exception {
        login("teacher", "123456");
        // -1 asks for every class group; the reply echoes the group type and holds two groups.
        P2pDialGroupResultList groups = ok(72, () -> tasks.getP2pDialGroupsRequest(1, -1));
        assertEquals(1, groups.grouptype);
        assertEquals(2, groups.getCount());
        P2pDialGroup first = groups.getList().get(0);
        assertEquals("一年级(1)班", first.getGroup_name());
        assertEquals("李小明", first.getList().get(0).getStudentname());
        assertEquals("13900000002", first.getList().get(0).getTel());
        assertEquals("爸爸 1 未开通", first.getList().get(0).getRelation() + " " + first.getList().get(0).getOrder_status()
                + " " + first.getList().get(0).getOrder_des());
        // A single class id returns only that class, which here has no parents listed.
        P2pDialGroupResultList one = ok(72, () -> tasks.getP2pDialGroupsRequest(1, 2002));
        assertEquals("一年级(2)班", one.getList().get(0).getGroup_name());
        assertEquals(0, one.getList().get(0).getCount());
        // Group type 0: the teacher's own groups of parents.
        P2pDialGroupResultList own = ok(72, () -> tasks.getP2pDialGroupsRequest(0, -1));
        assertEquals(1, own.getCount());
        assertEquals("一年级(1)班家长", own.getList().get(0).getGroup_name());
        assertEquals("李小明", own.getList().get(0).getList().get(0).getStudentname());

        assertEquals("呼叫已发起", this.<Result>ok(69, () -> tasks.Teacherp2pDialRequest(1, "13900000002", 3001)).getSummary());
        // Dialling for an unknown student id fails with the server's message instead of placing a
        // call.
        assertEquals("学生不存在", failure(69, () -> tasks.Teacherp2pDialRequest(1, "13900000002", 9999)));
    }

    @Test
    public void shuoShuoAndItsCommentsAreListedAfterWriting() throws Exception {
        // The community login needs the password that only a remembered login keeps.
        loginRemembering("parent");
        communityLogin();
        final long me = SchoolApp.getInstance().getAccountManager().getAccount().getimId();
        final String text = "说说 " + System.nanoTime();
        Result written = ok(67, () -> tasks.writeShuoShuo(text));
        // Community writes report result 0 on success, unlike the SMS calls, which report 1.
        assertEquals(0, written.getResult());
        // 26 posts in all: the first page holds 25, so page 2 ends with the first post written.
        report(67, 25, () -> tasks.writeShuoShuo(text + " 又一条"));
        ShuoShuo.ListShuoShuoResult page = ok(61, () -> tasks.getShuoShuoList(me));
        assertEquals(25, page.getCount());
        ShuoShuo.ListShuoShuoResult more = ok(62, () -> tasks.getShuoshuoListMore(me, 2));
        final ShuoShuo mine = more.getShuoShuos().get(more.getCount() - 1);
        assertEquals(text, mine.message);
        assertEquals(0, mine.comment_count);

        assertEquals(0, this.<Result>ok(66, () -> tasks.addShuoShuoComment(me, mine.id, "第一条评论")).getResult());
        // With 21 comments, the first page holds 20 and page 2 holds only the first comment.
        report(66, 20, () -> tasks.addShuoShuoComment(me, mine.id, "评论"));
        ListCommentResult_sq comments = ok(64, () -> tasks.getShuoShuoComments(mine.id));
        assertEquals(20, comments.getCount());
        ListCommentResult_sq rest = ok(65, () -> tasks.getShuoShuoCommentsMore(mine.id, 2));
        assertEquals(1, rest.getCount());
        Comment_sq comment = rest.getComments().get(0);
        assertEquals("第一条评论", comment.text);
        assertEquals("李家长", comment.user.name);
        ShuoShuo.ListShuoShuoResult again = ok(62, () -> tasks.getShuoshuoListMore(me, 2));
        // The post's comment count now reflects all 21 comments.
        assertEquals(21, again.getShuoShuos().get(again.getCount() - 1).comment_count);
    }

    @Test
    public void aFileUploadedToTheNetDiskIsListedInItsFolder() throws Exception {
        Activity screen = loginRemembering("teacher");
        communityLogin();
        // The report code follows the folder id: folder 0 reports under 5500 and folder 7 under
        // 5507.
        CommonRet<List<DiskRet>> root = ok(5500, () -> tasks.getNetDiskList(0, 0));
        assertEquals("课程表.xls", root.getObj().get(0).file_name);
        assertEquals(0, this.<CommonRet<List<DiskRet>>>ok(5507, () -> tasks.getNetDiskList(7, 0)).getObj().size());

        File file = new File(screen.getCacheDir(), "作业.txt");
        FileOutputStream stream = new FileOutputStream(file);
        // The file has real content, so the upload sends an existing, non-empty file.
        stream.write("第一课作业".getBytes("UTF-8"));
        stream.close();
        // The upload reports only through a toast, not through the listener, so the test waits for
        // the toast text.
        new HttpMultipartPost(screen, file.getPath(), "7").execute();
        awaitToast("上传成功");
        List<DiskRet> folder = this.<CommonRet<List<DiskRet>>>ok(5507, () -> tasks.getNetDiskList(7, 0)).getObj();
        assertEquals(1, folder.size());
        assertEquals("作业.txt", folder.get(0).file_name);
        // The listed entry carries the id of the folder it was uploaded to.
        assertEquals(7, folder.get(0).file_id);
    }

    @Test
    public void anUploadOfAMissingFileSaysItFailed() throws Exception {
        Activity screen = login("teacher", "123456");
        // A path that does not exist ends in the failure toast instead of an exception in the
        // test.
        new HttpMultipartPost(screen, new File(screen.getCacheDir(), "没有的文件.txt").getPath(), "7").execute();
        awaitToast("上传失败");
    }

    @Test
    public void aCommandWithNoFieldsIsSentWithItsCommandType() throws Exception {
        login("teacher", "123456");
        // Null fields still produce a request that returns a result when run synchronously.
        assertNotNull(new GetSMSCountTask(1, null).syncExecute());
    }

    @Test
    public void theCommunityLoginGivesATokenAndTheUsersInfo() throws Exception {
        loginRemembering("teacher");
        // A wrong password makes oauth return an exception instead of a token, before the real
        // login runs.
        assertTrue(oauth("654321") instanceof Exception);
        String token = communityLogin();
        // After communityLogin, the app serves the same token that was stored for the account.
        assertEquals(token, SchoolApp.getInstance().getSQAccessToken());

        final Object[] out = new Object[1];
        // getUserInfo is given an empty argument and the request is sent as GET; the user's
        // details come back through onSucceed.
        Object info = run(new GetUserInfoTask(true, AbstractAsyncRequestTask.RequestMethod.GET, RequestUtils.getUserInfo("")) {
            @Override
            protected void onSucceed(User result) {
                out[0] = result;
            }

            @Override
            protected void onFailed(Exception e) {
                out[0] = e;
            }
        }, out);
        User user = (User) info;
        assertEquals(1001, user.id);
        assertEquals("王老师", user.name);
        assertEquals(1, user.type);
        assertEquals(1001, user.remote_id);
    }
}
