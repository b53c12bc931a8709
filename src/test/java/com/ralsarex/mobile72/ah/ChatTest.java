/*
 * Drives the app's instant messaging from the teacher's side under Robolectric. Each test logs in,
 * waits for the chat service to report ready, then has the test servers push or send IM frames. It
 * checks the results in the screens, in the chat provider's message and thread tables, and in the
 * notification manager. Static helpers find views by exact text, turn a found label into an
 * adapter item click, build swipe and tap touch events, and query the tables under account name
 * "teacher". Steps inside one test build on each other: later assertions count on the rows and
 * messages that earlier steps left.
 */
package com.ralsarex.mobile72.ah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.activity.ChatContactActivity;
import com.ralsarex.mobile72.ah.activity.ChatsActivity;
import com.ralsarex.mobile72.ah.activity.LoginActivity;
import com.ralsarex.mobile72.ah.activity.MainActivity;
import com.ralsarex.mobile72.ah.activity.NewChatActivity;
import com.ralsarex.mobile72.ah.activity.ResourceInfoActivity;
import com.ralsarex.mobile72.ah.data.clazzwork.Attachment;
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.datasource.DataSource;
import com.ralsarex.mobile72.ah.im.provider.Ws;
import com.ralsarex.mobile72.ah.im.service.ChatService;
import com.ralsarex.mobile72.ah.im.service.IChatService;
import com.ralsarex.mobile72.ah.task.clazzwork.UploadAttachmentTask;
import com.ralsarex.mobile72.ah.task.network.RequestUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

public class ChatTest extends AppTestBase {

    /** Waits until the chat service has logged in over the socket. */
    static void awaitChatReady() throws Exception {
        // The condition reads SchoolApp's own ready flag, so it turns true from the client's side
        // of the login, not from the server's record of it.
        await("the chat login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SchoolApp.getInstance().chatServiceReady();
            }
        });
    }

    /** The visible view showing exactly text under root, or null. */
    static void awaitText(final Activity activity, final String text) throws Exception {
        await(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each check walks the whole decor view again, so a row that appears only after an
                // adapter reload is still found.
                return findText(activity.getWindow().getDecorView(), text) != null;
            }
        });
    }

    /**
     * Depth-first search that returns the first matching TextView in child order. A view that is
     * not VISIBLE cuts off its whole subtree, so text inside a hidden container is never matched.
     * Only a full-text match counts: a label holding the name plus more text does not match the
     * name.
     */
    static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // EditText is a TextView as well, so typed input can also match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list or grid row that shows text, as a finger would. */
    static void tapRow(Activity activity, String text) {
        // Climbs from the matched label to the view whose parent is the AdapterView, since
        // getPositionForView and performItemClick need the row itself, not a nested label. The
        // text must sit inside an AdapterView; the loop has no other stop.
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no row shows " + text, view);
        View row = view;
        ViewParent parent = row.getParent();
        while (!(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) parent;
        int position = list.getPositionForView(row);
        // getItemIdAtPosition supplies the id a real touch would pass, so listeners that read the
        // id see the same value.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The main screen's tab at position, the way its tab bar opens it. */
    static MainActivity mainTab(int position) {
        // Builds a fresh MainActivity on each call and sets the pager directly, so position is the
        // page index: openChats uses page 1 and the logout test page 3.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(position);
        idle();
        return main;
    }

    /** The conversation list, opened from the class space's chat item. */
    static ChatsActivity openChats() throws Exception {
        Activity main = mainTab(1);
        // The chat entry is found through its string resource, so the test follows whatever label
        // that cell shows.
        tapRow(main, main.getString(R.string.real_time_chat));
        return next(ChatsActivity.class);
    }

    /** The teacher's messages with a buddy, as the chat store holds them. */
    static int countMessages(long buddyId, int chatType) {
        // Counts the teacher's stored messages with one buddy in one chat type. In these tests
        // chat type 0 is a one-to-one chat, and 1 a group, as receiveGroupMessage writes. The
        // query runs fresh on each call, so it sees inserts the chat service made on other
        // threads.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Ws.MessageTable.CONTENT_URI, null, "account_name=? AND buddy_id=? AND chat_type=?",
                new String[] { "teacher", String.valueOf(buddyId), String.valueOf(chatType) }, null);
        try {
            return c.getCount();
        } finally {
            // Closing in finally keeps the repeated checks of awaitMessages from leaving a cursor
            // open per check.
            c.close();
        }
    }

    static void awaitMessages(final long buddyId, final int chatType, final int count) throws Exception {
        // Waits for an exact count, not a minimum: if 2 messages are stored while 1 is expected,
        // the condition stays false.
        await(count + " messages with " + buddyId, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return countMessages(buddyId, chatType) == count;
            }
        });
    }

    static int unreadCount(long buddyId) {
        // Reads unread_count from the teacher's thread row for the buddy. A result of -1 means no
        // thread row exists, which keeps a missing thread apart from a thread with nothing unread.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Ws.ThreadTable.CONTENT_URI, new String[] { "unread_count" },
                "account_name=? AND buddy_id=?", new String[] { "teacher", String.valueOf(buddyId) }, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    /** The last frame the IM server delivered whose content holds text. */
    static String awaitDelivered(final String text) throws Exception {
        // A one-element array lets the anonymous Callable pass the matched frame back out, since a
        // captured local must be effectively final.
        final String[] found = new String[1];
        await("delivery of " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> all = servers.imMessages();
                // Scans from the newest frame backwards, so when the text was sent more than once
                // the latest frame is returned.
                for (int i = all.size() - 1; i >= 0; i--) {
                    if (all.get(i).contains(text)) {
                        found[0] = all.get(i);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    static void swipeLeft(View view, float x, float y) {
        // Sends only DOWN and UP, 50 ms apart and 100 px apart horizontally, with no MOVE in
        // between, so the list must decide the swipe from those two points. Starting at (200, 20),
        // the gesture ends at (100, 20).
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x - 100, y, 0));
        idle();
    }

    static void tap(View view, float x, float y) {
        // The same two events as swipeLeft but at one point, so the list sees a tap on whichever
        // row lies under y.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void confirm() {
        // Presses the first button of the most recently shown dialog, which in these tests is the
        // delete or logout confirmation.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_button1).performClick();
        idle();
    }

    @Test
    public void theLoginLogsTheChatServiceIn() throws Exception {
        login("teacher", "123456");
        awaitChatReady();
        // 1001 is the teacher's IM id; the other tests address the teacher by this id when the
        // server sends or pushes.
        assertTrue(servers.imOnline(1001));
    }

    @Test
    public void conversationsShowTheLastMessageAndGoBySwipe() throws Exception {
        login("teacher", "123456");
        awaitChatReady();
        // Two senders write one after the other, and each wait fixes the order of arrival. That
        // makes 1002's thread the newer one, expected in the top row.
        servers.imSendText(1003, 1001, "下午开会");
        awaitMessages(1003, 0, 1);
        servers.imSendText(1002, 1001, "孩子请假");
        awaitMessages(1002, 0, 1);

        ChatsActivity chats = openChats();
        String shown = screen(chats);
        assertTrue(shown, shown.contains("李家长\n") && shown.contains("孩子请假\n"));
        assertTrue(shown, shown.contains("赵老师\n") && shown.contains("下午开会\n"));
        // A line holding just 1 is the unread badge of a thread with one new message.
        assertTrue(shown, shown.contains("\n1\n"));

        // Swiping the newest row left shows its delete button; deleting asks first.
        ListView list = (ListView) chats.findViewById(R.id.list);
        // y = 20 falls in the first row, the newest thread, which is 1002's.
        swipeLeft(list, 200, 20);
        View delete = list.getChildAt(0).findViewById(R.id.chat_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        confirm();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting the thread also removes its stored messages, leaving one row: 1003's thread.
        assertEquals(0, countMessages(1002, 0));
        assertEquals(1, list.getAdapter().getCount());

        // After the delete a tap still opens the thread it lands on, also once the list changed.
        tap(list, 200, 20);
        assertEquals(1003, chatBuddy(next(NewChatActivity.class)));
        // A new message from 1002 brings its thread back as the newest, so the row under y = 20
        // becomes 1002's and the adapter holds two rows.
        servers.imSendText(1002, 1001, "明天到校");
        awaitMessages(1002, 0, 1);
        assertEquals(2, list.getAdapter().getCount());
        tap(list, 200, 20);
        assertEquals(1002, chatBuddy(next(NewChatActivity.class)));

        // Once the row touched last is gone, a tap on another row still opens its chat.
        swipeLeft(list, 200, list.getChildAt(1).getTop() + 20);
        list.getChildAt(1).findViewById(R.id.chat_delete).performClick();
        confirm();
        // With 1003's thread gone, the only row left is 1002's.
        tap(list, 200, 20);
        assertEquals(1002, chatBuddy(next(NewChatActivity.class)));
    }

    /** Stores a message to a group of the teacher as the chat service stores one it receives. */
    static void receiveGroupMessage(long groupId, int type, String body) {
        // Inserts straight into the message table through the content resolver, without the
        // socket. It uses chat_type 1, buddy_id set to the group id, and 1003 as the member who
        // wrote. Both timestamps are the current time, so the message is the newest in its thread.
        ContentValues cv = new ContentValues();
        cv.put("account_name", "teacher");
        cv.put("sender_id", 1003L);
        cv.put("body", body);
        cv.put("is_inbound", 1);
        cv.put("type", type);
        cv.put("sent_time", System.currentTimeMillis());
        cv.put("received_time", System.currentTimeMillis());
        cv.put("buddy_id", groupId);
        cv.put("chat_type", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Ws.MessageTable.CONTENT_URI, cv);
    }

    @Test
    public void groupConversationsShowTheGroupAndOpenOnlyListedOnes() throws Exception {
        login("teacher", "123456");
        awaitChatReady();
        // A homework message (type 4) in a group shows the group as its title.
        receiveGroupMessage(6002, 4, "今天的作业");
        ChatsActivity chats = openChats();
        assertTrue(screen(chats), screen(chats).contains("教研组（2人）\n"));

        // A conversation of a group that neither this store nor the server holds opens no chat.
        final DataSource data = SchoolApp.getInstance().getDataSource();
        // Stores an empty group list for the teacher, so group 6099 is not found locally when its
        // thread is tapped.
        data.insertContact("teacher", new ArrayList<ClazzWorkContactGroup>());
        receiveGroupMessage(6099, 1, "旧群的消息");
        idle();
        // The row at y = 20 is the newest thread: the 6099 message just inserted.
        tap(chats.findViewById(R.id.list), 200, 20);
        // Group 6002 appearing in the store again shows that the tap fetched the groups from the
        // server, and that the fetch ended before the started-activity check below.
        await("the fetched groups", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return data.getContactGroupById("teacher", 6002, true) != null;
            }
        });
        // No activity was started, because 6099 is in neither list.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aRebuiltConversationListLeavesNoObserverBehind() throws Exception {
        login("teacher", "123456");
        ActivityController<ChatsActivity> chats = Robolectric.buildActivity(ChatsActivity.class).setup();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // Counts the thread-table observers after the first setup. recreate destroys the activity
        // and builds a new one, so an equal count means the old instance removed the observers the
        // new one adds again.
        int observers = shadowOf(cr).getContentObservers(Ws.ThreadTable.CONTENT_URI).size();
        chats.recreate();
        assertEquals(observers, shadowOf(cr).getContentObservers(Ws.ThreadTable.CONTENT_URI).size());
    }

    static long chatBuddy(NewChatActivity chat) {
        // Gives 0 when the intent carries no BuddyId extra; none of the buddy ids used here is 0.
        return chat.getIntent().getLongExtra("BuddyId", 0);
    }

    @Test
    public void aNewChatOpensForAContactOrAGroup() throws Exception {
        login("teacher", "123456");
        awaitChatReady();
        ChatsActivity chats = openChats();
        // The title bar's right button opens the contact picker for a new chat.
        chats.findViewById(R.id.title_btn_right_text).performClick();
        final ChatContactActivity contacts = next(ChatContactActivity.class);
        awaitText(contacts, "李家长");
        tapRow(contacts, "李家长");
        NewChatActivity chat = next(NewChatActivity.class);
        assertTrue(screen(chat).contains("李家长"));

        // A second picker built directly, not from the chats screen; the click switches it to its
        // group list.
        ChatContactActivity groups = Robolectric.buildActivity(ChatContactActivity.class).setup().get();
        groups.findViewById(R.id.chat_contact_group).performClick();
        idle();
        final Activity g = groups;
        awaitText(g, "教研组（2人）");
        tapRow(groups, "教研组（2人）");
        NewChatActivity groupChat = next(NewChatActivity.class);
        assertTrue(screen(groupChat), screen(groupChat).contains("教研组"));
        // The settings label is checked only on the group chat.
        assertTrue(screen(groupChat).contains(groupChat.getString(R.string.chat_settings)));
    }
    @Test
    public void aForwardKeepsItsTextWhenAnotherContactListOpens() throws Exception {
        login("teacher", "123456");
        // getIntent with a text builds a picker that forwards that text. The plain picker built
        // next shares the app with it while both load.
        final ChatContactActivity forward = Robolectric.buildActivity(ChatContactActivity.class,
                ChatContactActivity.getIntent(RuntimeEnvironment.getApplication(), "明天放假")).setup().get();
        ChatContactActivity other = Robolectric.buildActivity(ChatContactActivity.class).setup().get();
        awaitText(forward, "李家长");
        // A contact, then a group, is tapped: each asks to forward the text instead of opening a chat.
        tapRow(forward, "李家长");
        assertTrue(screenOf(ShadowDialog.getLatestDialog()).contains("确定转发:\n李家长"));
        forward.findViewById(R.id.chat_contact_group).performClick();
        // Switching the other picker to groups as well checks that its loading leaves the
        // forwarding picker's text alone: its second dialog must still ask to forward to the
        // group.
        other.findViewById(R.id.chat_contact_group).performClick();
        idle();
        awaitText(forward, "教研组（2人）");
        tapRow(forward, "教研组（2人）");
        assertTrue(screenOf(ShadowDialog.getLatestDialog()).contains("确定转发:\n教研组"));
        // The forwarding picker stays open while its confirmation dialog is pending.
        assertFalse(forward.isFinishing());
    }

    @Test
    public void theChatWindowSendsAndReceives() throws Exception {
        login("teacher", "123456");
        awaitChatReady();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // A message from another user while no chat is open: stored, counted and notified.
        servers.imSendText(1003, 1001, "收到请回复");
        awaitMessages(1003, 0, 1);
        assertEquals(1, unreadCount(1003));
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        // getSavedIntent unwraps the PendingIntent, which shows which screen the notification
        // opens.
        Intent target = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(ChatsActivity.class.getName(), target.getComponent().getClassName());

        // The notification opens the conversations; the thread opens the chat and clears both.
        ChatsActivity chats = Robolectric.buildActivity(ChatsActivity.class, target).setup().get();
        tap(chats.findViewById(R.id.list), 200, 20);
        // The thread tap started NewChatActivity through the application. That intent is taken
        // back and built with a controller so the window can be paused later.
        ActivityController<NewChatActivity> window = Robolectric.buildActivity(NewChatActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        NewChatActivity chat = window.get();
        assertTrue(screen(chat).contains("收到请回复"));
        // Opening the chat clears the thread's unread count and cancels the notification.
        assertEquals(0, unreadCount(1003));
        assertEquals(0, shadowOf(nm).size());

        // A text with a face goes to the other user.
        ((EditText) chat.findViewById(R.id.input_message)).setText("好的");
        // onFaceClick(null) opens the face grid. Grid item 0 adds the first face to the typed
        // text, and the frame carries it as [88].
        chat.onFaceClick(null);
        ((GridView) chat.findViewById(R.id.face_grid)).performItemClick(null, 0, 0);
        chat.findViewById(R.id.send_btn).performClick();
        String frame = awaitDelivered("好的");
        // The delivered frame must hold the id 1001, the teacher's, together with the face token.
        assertTrue(frame, frame.contains("\"id\":1001") && frame.contains("[88]"));
        assertTrue(screen(chat).contains("好的"));

        // A picture is uploaded, then sent as a picture message.
        File png = File.createTempFile("chat", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        chat.findViewById(R.id.choose_photo_image).performClick();
        // Item 1 of the photo dialog starts a picker for result, which is answered with a file URI
        // to the temporary PNG.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        String picture = awaitDelivered("attachment");
        assertTrue(picture, picture.contains("\"content_type\":\"picture\""));
        // Three messages with 1003 now: the received text, the sent text and the picture.
        awaitMessages(1003, 0, 3);

        // While the chat is open its messages are not counted; once it is left they are again.
        servers.imSendText(1003, 1001, "第二条");
        awaitMessages(1003, 0, 4);
        // While the window is resumed, an incoming message is stored but neither counted nor
        // notified.
        assertEquals(0, unreadCount(1003));
        assertEquals(0, shadowOf(nm).size());
        // Pausing the window, without destroying it, is enough to bring counting and notifying
        // back.
        window.pause();
        servers.imSendText(1003, 1001, "第三条");
        awaitMessages(1003, 0, 5);
        assertEquals(1, unreadCount(1003));
        assertEquals(1, shadowOf(nm).size());
    }

    /** The status of the teacher's newest outbound message of a type to a buddy, once it is no longer 0 (sending). */
    static int awaitOutboundStatus(long buddyId, int type) throws Exception {
        final int[] status = new int[1];
        // Reads the newest outbound row of the type, the one with the highest _id. The assignment
        // inside the condition records the status as it is tested, so the value that ended the
        // wait is the one returned. In these tests type 3 follows a picture send and 2 a voice
        // send; status 1 means sent and -1 failed.
        await("the send status", () -> {
            Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Ws.MessageTable.CONTENT_URI,
                    new String[] { "outbound_status" }, "account_name=? AND buddy_id=? AND type=? AND is_inbound=0",
                    new String[] { "teacher", String.valueOf(buddyId), String.valueOf(type) }, "_id DESC");
            try {
                return c.moveToFirst() && (status[0] = c.getInt(0)) != 0;
            } finally {
                c.close();
            }
        });
        return status[0];
    }

    /** Whether a thread still loops in one of the chat service's upload jobs. */
    static boolean uploadThreadLooping() {
        // Checks every live thread's stack. A thread counts only if it runs inside Looper.loop and
        // also has a frame from a nested or anonymous class of ChatService. Neither kind of frame
        // counts alone, so the main looper does not match, and neither does an upload thread that
        // has left its loop.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            boolean looping = false, upload = false;
            for (StackTraceElement frame : stack) {
                looping |= frame.getClassName().equals("android.os.Looper") && frame.getMethodName().equals("loop");
                upload |= frame.getClassName().startsWith(ChatService.class.getName() + "$");
            }
            if (looping && upload) {
                return true;
            }
        }
        return false;
    }

    static File picture() throws Exception {
        // An 8 by 8 all-black PNG in a new temporary file, so each send gets its own path.
        File png = File.createTempFile("chat", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        return png;
    }

    @Test
    public void theUploadThreadsOfAPictureAndAVoiceEnd() throws Exception {
        login("teacher", "123456");
        awaitChatReady();
        IChatService chat = SchoolApp.getInstance().getChatService();
        chat.sendPicFile(1003, picture().getPath(), 0, 0);
        // The voice send is given a PNG path; only the upload and the final status are checked
        // here.
        chat.sendVoiceFile(1003, picture().getPath(), 0, 3, 0);
        assertEquals(1, awaitOutboundStatus(1003, 3));
        assertEquals(1, awaitOutboundStatus(1003, 2));
        // A status of 1 does not show that the worker threads ended, so the test also waits until
        // no upload thread is left looping.
        await("the upload threads to end", () -> !uploadThreadLooping());
    }

    @Test
    public void aRejectedTokenIsNotSentAgain() throws Exception {
        login("teacher", "123456");
        awaitChatReady();
        String token = SchoolApp.getInstance().getClazzWorkToken();
        // The number of logins the server has seen with this token, taken before the rejection.
        int logins = servers.imLogins(token);
        servers.imPush(1001, "{\"type\":\"error\",\"code\":403,\"message\":\"token rejected\"}");
        // A login that must not happen gives no event to wait for. So the test idles for 1.5 s in
        // 20 ms steps, giving any reconnect time to run, then checks that the count has not
        // changed.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(logins, servers.imLogins(token));
        assertFalse(SchoolApp.getInstance().chatServiceReady());

        // The next login opens the chat again.
        login("teacher", "123456");
        awaitChatReady();
    }

    @Test
    public void aPictureSentOnAClosedSocketIsMarkedFailed() throws Exception {
        login("teacher", "123456");
        awaitChatReady();
        // the rejected token closes the socket and stops the reconnects
        servers.imPush(1001, "{\"type\":\"error\",\"code\":403,\"message\":\"token rejected\"}");
        await("the closed socket", () -> !SchoolApp.getInstance().chatServiceReady());
        // The picture is sent only after the service reports not ready, so it cannot reach the
        // server and its status must turn -1.
        SchoolApp.getInstance().getChatService().sendPicFile(1003, picture().getPath(), 0, 0);
        assertEquals(-1, awaitOutboundStatus(1003, 3));
    }

    @Test
    public void aResourceNoticeOpensThatResource() throws Exception {
        login("teacher", "123456");
        awaitChatReady();
        final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // notice_id arrives as the string 77. It is expected back as notification id 77 and as the
        // long extra id of the ResourceInfoActivity intent.
        servers.imPush(1001, "{\"type\":\"resources\",\"notice_id\":\"77\",\"title\":\"新资源\","
                + "\"content\":\"三年级数学课件\",\"rosourcetime\":\"2026-12-17 10:00:00\"}");
        await("the notice", () -> shadowOf(nm).getNotification(77) != null);
        Intent target = shadowOf(shadowOf(nm).getNotification(77).contentIntent).getSavedIntent();
        assertEquals(ResourceInfoActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(77, target.getLongExtra("id", 0));
    }

    @Test
    public void anUploadKeepsItsChineseText() throws Exception {
        login("teacher", "123456");
        // Runs the upload task synchronously, without any screen, and checks that the Chinese type
        // text comes back unchanged.
        Attachment sent = new UploadAttachmentTask(RequestUtils.createUploadAttachmentParams(picture().getPath(), "图片"))
                .syncExecute();
        assertEquals("图片", sent.type);
    }

    @Test
    public void loggingOutClosesTheChatSession() throws Exception {
        login("teacher", "123456");
        awaitChatReady();
        // Page 3 of the main pager holds the logout row.
        MainActivity main = mainTab(3);
        tapRow(main, main.getString(R.string.logout));
        confirm();
        next(LoginActivity.class);
        // The client's ready flag is already off right after logout, while the server's side of
        // the socket is awaited below.
        assertFalse(SchoolApp.getInstance().chatServiceReady());
        await("the socket to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !servers.imOnline(1001);
            }
        });
    }
}
