/*
 * Exercises the app's group chat, group management, work-contact and favourites features by
 * driving real screens under Robolectric while a live clazzwork server holds the data. The helper
 * `as` logs in as any account and posts form requests, so a test can set up server state as
 * another user's phone would, then check the server's view through `members` or search calls.
 * `groupTab`, `groupChat` and `settings` must be called in that order of screens, each taking the
 * activity that `next` reports as started. Tests that cut the network save the active network info
 * first and put it back in a `finally` block, so later tests see the device online again.
 */
package com.ralsarex.mobile72.ah;

import static com.ralsarex.mobile72.ah.ChatTest.awaitChatReady;
import static com.ralsarex.mobile72.ah.ChatTest.awaitMessages;
import static com.ralsarex.mobile72.ah.ChatTest.confirm;
import static com.ralsarex.mobile72.ah.ChatTest.countMessages;
import static com.ralsarex.mobile72.ah.ChatTest.awaitText;
import static com.ralsarex.mobile72.ah.ChatTest.findText;
import static com.ralsarex.mobile72.ah.ChatTest.mainTab;
import static com.ralsarex.mobile72.ah.ChatTest.openChats;
import static com.ralsarex.mobile72.ah.ChatTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.activity.ChatContactActivity;
import com.ralsarex.mobile72.ah.activity.FavoriteListActivity;
import com.ralsarex.mobile72.ah.activity.GroupMemberListActivity;
import com.ralsarex.mobile72.ah.activity.GroupSetActivity;
import com.ralsarex.mobile72.ah.activity.InviteMemberListActivity;
import com.ralsarex.mobile72.ah.activity.MainActivity;
import com.ralsarex.mobile72.ah.activity.NewAddGroup;
import com.ralsarex.mobile72.ah.activity.NewChatActivity;
import com.ralsarex.mobile72.ah.activity.NewGroupAct;
import com.ralsarex.mobile72.ah.activity.NewGroupInfo;
import com.ralsarex.mobile72.ah.activity.NewSearchGroup;
import com.ralsarex.mobile72.ah.activity.utils.AlertUtil;
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.fragment.main.ChatContactOneGroupFragment;
import com.ralsarex.mobile72.ah.fragment.main.ChatContactTabOnlyOneFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The server keeps its data between tests, so several tests clean up what they created so that
 * other tests still see the server as they expect.
 */
public class GroupTest extends AppTestBase {

    /** A clazzwork request of another client of account (the other user's phone). */
    static JSONObject as(String account, String path, Object... params) throws Exception {
        // Each call logs in again and uses only the returned token, so no session is carried
        // between calls and any account can be used in any order.
        String token = post("api/login", "userid=" + account).getString("token");
        StringBuilder body = new StringBuilder("token=").append(URLEncoder.encode(token, "UTF-8"));
        // The varargs alternate name and value. For example ("groupid", 7, "type", "0") gives
        // `token=…&groupid=7&type=0`. Names go in unencoded, values through `String.valueOf` and
        // URL encoding, and an odd count throws when `params[i + 1]` is read.
        for (int i = 0; i < params.length; i += 2) {
            body.append('&').append(params[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
        }
        return post(path, body.toString());
    }

    private static JSONObject post(String path, String body) throws Exception {
        // The address is the base server URL from the test base class, a slash, then the path, so
        // `path` must not begin with a slash.
        HttpURLConnection c = (HttpURLConnection) new URL(servers.clazzworkUrl + "/" + path).openConnection();
        // Allowing output makes `HttpURLConnection` send a POST carrying the form body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        // Asking for the input stream is what completes the request; an error status makes it
        // throw, so a failing server call fails the test instead of returning a body.
        InputStream in = c.getInputStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reading stops when `read` returns -1 at end of stream; every chunk is kept in order
        // before the whole body is decoded as UTF-8.
        for (int n; (n = in.read(buf)) > 0; ) {
            text.write(buf, 0, n);
        }
        in.close();
        // The whole response must be one JSON object, or `JSONObject` throws `JSONException`.
        return new JSONObject(text.toString("UTF-8"));
    }

    /** The ids of a group's members, as the server holds them. */
    static String members(String account, long groupId) throws Exception {
        JSONArray list = as(account, "group/groupmember", "groupid", groupId, "type", "0").getJSONArray("list");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            // Ids are joined by single spaces in the order the server lists them, and `trim` drops
            // the last space; a group with one member such as 1001 gives "1001", and an empty list
            // gives "".
            ids.append(list.getJSONObject(i).getLong("userid")).append(' ');
        }
        return ids.toString().trim();
    }

    /** The list row that shows text. */
    static View row(Activity activity, String text) {
        // The text is searched under the whole window, so it must be unique on screen or the first
        // match is taken.
        View row = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no row shows " + text, row);
        ViewParent parent = row.getParent();
        // Climbs from the text view to the child that sits directly under an `AdapterView`, which
        // is the list item; the text must therefore lie inside a list.
        while (!(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = row.getParent();
        }
        return row;
    }

    static void click(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, view);
        view.performClick();
        // Running the main looper lets the click's work, such as starting a screen, finish before
        // the caller inspects the result.
        idle();
    }

    /** The group tab of the new-chat screen, opened from the conversations. */
    static ChatContactActivity groupTab() throws Exception {
        // The right title button of the conversations screen opens the contact picker; only after
        // it has started can its group tab button be pressed.
        openChats().findViewById(R.id.title_btn_right_text).performClick();
        ChatContactActivity contacts = next(ChatContactActivity.class);
        contacts.findViewById(R.id.chat_contact_group).performClick();
        idle();
        return contacts;
    }

    /** The chat window of a group, picked in the group tab by its row text. */
    static NewChatActivity groupChat(String row) throws Exception {
        ChatContactActivity groups = groupTab();
        // Waits for the row first, since the group list fills in after the screen opens.
        awaitText(groups, row);
        tapRow(groups, row);
        return next(NewChatActivity.class);
    }

    static GroupSetActivity settings(NewChatActivity chat) throws Exception {
        // The same title button id leads to the group settings screen from a group chat.
        chat.findViewById(R.id.title_btn_right_text).performClick();
        return next(GroupSetActivity.class);
    }

    @Test
    public void groupSettingsShowMembersClearQuitAndDissolve() throws Exception {
        // The groups are made on the server before login so that the app loads them with the
        // account; one belongs to the logged-in account, the other to another account that invites
        // user 1001 and is then answered with state 1.
        long own = as("teacher", "group/create", "name", "班委会", "desc", "").getLong("id");
        long other = as("teacher2", "group/create", "name", "兴趣组", "desc", "").getLong("id");
        as("teacher2", "group/invite", "groupid", other, "userid", 1001);
        as("teacher", "group/audit", "groupid", other, "userid", "", "state", 1);
        login("teacher", "123456");
        awaitChatReady();

        // Members, then clearing the history of the group chat.
        NewChatActivity chat = groupChat("班委会（1人）");
        ((EditText) chat.findViewById(R.id.input_message)).setText("大家好");
        chat.findViewById(R.id.send_btn).performClick();
        awaitMessages(own, 1, 1);
        GroupSetActivity set = settings(chat);
        // Each button shows its word over its own background, another one while pressed.
        String[] words = {"群组成员", "邀请成员", "解散群组", "删除聊天记录"};
        int[] buttons = {R.id.group_member, R.id.grace_newmember, R.id.group_out, R.id.group_clean};
        int[] backgrounds = {R.drawable.groupset_numbers_bg, R.drawable.groupset_invite_bg, R.drawable.groupset_out_bg,
                R.drawable.groupset_clean_bg};
        for (int i = 0; i < buttons.length; i++) {
            Button button = (Button) set.findViewById(buttons[i]);
            assertEquals(words[i], button.getText().toString());
            assertEquals(backgrounds[i], shadowOf(button.getBackground()).getCreatedFromResId());
            // A state-list background changes its current drawable when pressed; pressing is
            // undone so the button is left as found.
            Drawable normal = button.getBackground().getCurrent();
            button.setPressed(true);
            assertNotSame(normal, button.getBackground().getCurrent());
            button.setPressed(false);
        }
        set.findViewById(R.id.group_member).performClick();
        GroupMemberListActivity members = next(GroupMemberListActivity.class);
        awaitText(members, "王老师");
        // The creator's row shows its role in the `onebt` view of the member list.
        assertEquals("创建人", ((TextView) row(members, "王老师").findViewById(R.id.onebt)).getText().toString());
        set.findViewById(R.id.group_clean).performClick();
        // Clearing asks first; after confirming, no messages of the group remain stored and the
        // settings screen closes.
        confirm();
        assertEquals(0, countMessages(own, 1));
        assertTrue(set.isFinishing());

        // The creator dissolves the group; the chat window closes with it.
        set = settings(chat);
        set.findViewById(R.id.group_out).performClick();
        awaitToast("解散成功");
        assertTrue(chat.isFinishing());
        // The server no longer finds the dissolved group by name.
        assertEquals(0, as("teacher", "group/search", "name", "班委会").getJSONArray("list").length());

        // A member quits a group.
        set = settings(groupChat("兴趣组（2人）"));
        // A member who is not the creator gets the quit button and no dissolve button.
        assertEquals(View.VISIBLE, set.findViewById(R.id.group_quit).getVisibility());
        assertEquals(View.GONE, set.findViewById(R.id.group_out).getVisibility());
        assertEquals("退出群组", ((Button) set.findViewById(R.id.group_quit)).getText().toString());
        assertEquals(R.drawable.groupset_quit_bg, shadowOf(set.findViewById(R.id.group_quit).getBackground()).getCreatedFromResId());
        set.findViewById(R.id.group_quit).performClick();
        awaitToast("退群成功");
        // After quitting, only the creator's id 1003 is left on the server.
        assertEquals("1003", members("teacher2", other));
    }
    /** Shows both lists in host; the first shows its group's 李家长, the second the 教研组 only. */
    private static void awaitOwnGroups(GroupMemberListActivity host, final Fragment classGroup,
            final Fragment teachers) throws Exception {
        // Both lists go into the same content container of one host screen, so each must show only
        // its own group's members.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, classGroup)
                .add(android.R.id.content, teachers).commit();
        await("the members of both groups", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(classGroup.getView(), "李家长") != null
                        && findText(teachers.getView(), "教研组（成员2人）") != null;
            }
        });
        // The second list must not show the first group's member, so the two lists keep their data
        // apart.
        assertNull(findText(teachers.getView(), "李家长"));
    }

    @Test
    public void oneGroupContactListsShowTheirOwnGroupsMembers() throws Exception {
        login("teacher", "123456");
        // The host screen is built directly with the intent from `getIntent`, without going
        // through the chat screens.
        GroupMemberListActivity host = Robolectric.buildActivity(GroupMemberListActivity.class,
                GroupMemberListActivity.getIntent(RuntimeEnvironment.getApplication(), 2000, 6001)).setup().get();
        // Two lists, then two tabs holding one list each, for the class group and the teachers' group.
        awaitOwnGroups(host, ChatContactOneGroupFragment.newInstance("", 2000, 6001),
                ChatContactOneGroupFragment.newInstance("", 1000, 6002));
        // The second pair of fragments is added to the same host after the first pair has loaded.
        awaitOwnGroups(host, ChatContactTabOnlyOneFragment.newInstance(2000, 6001),
                ChatContactTabOnlyOneFragment.newInstance(1000, 6002));
    }

    @Test
    public void groupsAreCreatedSearchedAndJoined() throws Exception {
        // Three groups of another account: one open to a join request, two with invitations to
        // user 1001 answered later in different screens.
        as("teacher2", "group/create", "name", "读书会", "desc", "");
        long choir = as("teacher2", "group/create", "name", "合唱团", "desc", "").getLong("id");
        as("teacher2", "group/invite", "groupid", choir, "userid", 1001);
        long art = as("teacher2", "group/create", "name", "书法社", "desc", "").getLong("id");
        as("teacher2", "group/invite", "groupid", art, "userid", 1001);
        login("teacher", "123456");
        awaitChatReady();

        // The group tab's button offers to create a group; a name is needed.
        ChatContactActivity groups = groupTab();
        // In the group tab the right title button opens the create-or-search screen instead of the
        // settings.
        groups.findViewById(R.id.title_btn_right_text).performClick();
        NewAddGroup add = next(NewAddGroup.class);
        View decor = add.getWindow().getDecorView();
        // The create and search buttons are found by their string resources and checked against
        // their own backgrounds.
        assertEquals(R.drawable.groupset_create_bg, shadowOf(findText(decor, add.getString(R.string.create)).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.groupset_search_bg, shadowOf(findText(decor, add.getString(R.string.search)).getBackground()).getCreatedFromResId());
        click(add, add.getString(R.string.create));
        NewGroupInfo info = next(NewGroupInfo.class);
        assertEquals("群组名称", String.valueOf(((EditText) info.findViewById(R.id.input_groupname)).getHint()));
        assertEquals("群组描述", String.valueOf(((EditText) info.findViewById(R.id.input_groupdesc)).getHint()));
        // An empty name is refused at once with a toast, so the toast can be read without waiting.
        info.findViewById(R.id.user_next).performClick();
        assertEquals("新建群组名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.input_groupname)).setText("家委会");
        info.findViewById(R.id.user_next).performClick();
        awaitToast("创建成功");
        assertTrue(info.isFinishing());
        // The server confirms that exactly one group of that name now exists.
        assertEquals(1, as("teacher", "group/search", "name", "家委会").getJSONArray("list").length());

        // Searching finds a group to ask to join; the request then waits.
        click(add, add.getString(R.string.search));
        NewSearchGroup search = next(NewSearchGroup.class);
        // Searching with an empty box is refused with a toast before any request.
        search.findViewById(R.id.title_btn_right_text).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.filter_search)).setText("读书会");
        search.findViewById(R.id.title_btn_right_text).performClick();
        awaitText(search, "申请加入");
        click(search, "申请加入");
        awaitText(search, "等待验证");

        // An invitation is accepted from the search; the row then shows the group as joined.
        ((EditText) search.findViewById(R.id.filter_search)).setText("书法社");
        search.findViewById(R.id.title_btn_right_text).performClick();
        awaitText(search, "同意邀请");
        click(search, "同意邀请");
        awaitToast("审核成功");
        awaitText(search, "已添加");
        // The accepted invitee is listed after the creator, as "1003 1001".
        assertEquals("1003 1001", members("teacher2", art));

        // An invitation is answered in the new-groups screen.
        groups.findViewById(R.id.textView1).performClick();
        NewGroupAct invitations = next(NewGroupAct.class);
        awaitText(invitations, "群组(合唱团)邀请");
        // The invitation row's `twobt` button accepts it; the server then lists the invitee as a
        // member.
        row(invitations, "群组(合唱团)邀请").findViewById(R.id.twobt).performClick();
        awaitToast("审核成功");
        assertEquals("1003 1001", members("teacher2", choir));
    }

    /**
     * Each call looks up the connectivity service of the test application, so the shadow changes
     * below apply to the app too.
     */
    static ConnectivityManager network() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void aGroupCreatedJustBeforeTheNetworkGoesStillCloses() throws Exception {
        login("teacher", "123456");
        NewGroupInfo info = Robolectric.buildActivity(NewGroupInfo.class).setup().get();
        ((EditText) info.findViewById(R.id.input_groupname)).setText("备课组");
        info.findViewById(R.id.user_next).performClick();
        JSONArray made;
        // Polls the server every 20 ms until the group exists, so the network is cut only once the
        // creation has been answered and before the refresh that follows it.
        while ((made = as("teacher", "group/search", "name", "备课组").getJSONArray("list")).length() == 0) {
            Thread.sleep(20); // the creation is answered; the refresh after it has not started
        }
        // The saved network info is put back in `finally`, even when the wait fails.
        NetworkInfo online = network().getActiveNetworkInfo();
        shadowOf(network()).setActiveNetworkInfo(null);
        try {
            awaitToast("创建成功");
            assertTrue(info.isFinishing());
        } finally {
            shadowOf(network()).setActiveNetworkInfo(online);
            // The group is dissolved on the server so later searches for this name start from
            // none.
            as("teacher", "group/dissolve", "id", made.getJSONObject(0).getLong("id"));
        }
    }

    @Test
    public void theMemberListOfflineTakesItsProgressDown() throws Exception {
        NetworkInfo online = network().getActiveNetworkInfo();
        // The member list is opened with no active network, so its loading must take down the
        // progress it shows.
        shadowOf(network()).setActiveNetworkInfo(null);
        try {
            Robolectric.buildActivity(GroupMemberListActivity.class,
                    GroupMemberListActivity.getIntent(RuntimeEnvironment.getApplication(), 1000, 1)).setup();
            await("the progress to go", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // `AlertUtil.pd` is the shared progress dialog; the test passes once it is no
                    // longer showing.
                    return !AlertUtil.pd.isShowing();
                }
            });
        } finally {
            shadowOf(network()).setActiveNetworkInfo(online);
        }
    }

    @Test
    public void aCreatorApprovesRemovesAndInvitesMembers() throws Exception {
        long id = as("teacher", "group/create", "name", "教研小组", "desc", "").getLong("id");
        // Another account asks to join, so the creator sees a pending request in the member list.
        as("teacher2", "group/join", "groupid", id);
        login("teacher", "123456");
        awaitChatReady();
        // The request does not yet count, so the row still shows one member.
        GroupSetActivity set = settings(groupChat("教研小组（1人）"));

        // A request to join is approved; the new member can be removed.
        set.findViewById(R.id.group_member).performClick();
        GroupMemberListActivity members = next(GroupMemberListActivity.class);
        awaitText(members, "赵老师");
        // The pending row's `twobt` button approves the request.
        row(members, "赵老师").findViewById(R.id.twobt).performClick();
        awaitToast("审核成功");
        // After approval the row offers removal, and the server lists both ids.
        awaitText(members, "移除");
        assertEquals("1001 1003", members("teacher", id));
        click(members, "移除");
        awaitToast("移除成功");
        // After removal only the creator's id remains on the server.
        assertEquals("1001", members("teacher", id));

        // Users not in the group can be invited; the invitation then waits.
        set.findViewById(R.id.grace_newmember).performClick();
        final InviteMemberListActivity invite = next(InviteMemberListActivity.class);
        // The invite list shows users not in the group; its `onebt` button sends the invitation.
        awaitText(invite, "李家长");
        ((TextView) row(invite, "李家长").findViewById(R.id.onebt)).performClick();
        awaitToast("邀请成功");
        // The row is looked up again on each check, since the list may rebuild its views after the
        // invitation.
        await("the waiting invitation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "等待验证".equals(((TextView) row(invite, "李家长").findViewById(R.id.onebt)).getText().toString());
            }
        });
    }
    /** A work contact group of one member as the login stores it; a null name fails its insert. */
    private static List<ClazzWorkContactGroup> workGroup(long id, String name) {
        ClazzWorkContact member = new ClazzWorkContact();
        // The member id is the group id times ten, so group 1 holds member 10 in a group named
        // "教研组1".
        member.id = id * 10;
        member.name = name;
        ClazzWorkContactGroup group = new ClazzWorkContactGroup();
        group.group_id = id;
        group.group_name = "教研组" + id;
        group.group_members.add(member);
        return Collections.singletonList(group);
    }

    @Test
    public void aFailedWorkContactRefreshKeepsTheOldContacts() throws Exception {
        // A first, valid store of one group with one member for the account.
        SchoolApp.getInstance().getDataSource().insertContact("teacher", workGroup(1, "赵老师"));
        try {
            // A null member name makes this insert throw `IllegalArgumentException`, which is
            // caught so the test can check what the store still holds.
            SchoolApp.getInstance().getDataSource().insertContact("teacher", workGroup(2, null));
        } catch (IllegalArgumentException e) {
            // the null name stops the insert
        }
        // Exactly the first group must remain, with its member's name unchanged by the failed
        // insert.
        List<ClazzWorkContactGroup> kept = SchoolApp.getInstance().getDataSource().getContactGroups("teacher", false);
        assertEquals(1, kept.size());
        assertEquals("赵老师", kept.get(0).group_members.get(0).name);
    }

    @Test
    public void favouritesAreListedSearchedAndDeleted() throws Exception {
        // Two favourites are stored on the server before login so the list loads them.
        as("teacher", "favorite/add", "content", "周五交作业", "id", 1003);
        as("teacher", "favorite/add", "content", "下周春游", "id", 1002);
        login("teacher", "123456");
        MainActivity main = mainTab(0);
        // The favourites screen is opened from its row on the first main tab, found by its string
        // resource.
        tapRow(main, main.getString(R.string.favorite_my));
        final FavoriteListActivity favourites = next(FavoriteListActivity.class);
        awaitText(favourites, "周五交作业");
        // Each favourite shows the name of its author on a line before its content.
        assertTrue(screen(favourites).contains("赵老师\n"));

        // A keyword keeps the matching favourites only.
        favourites.findViewById(R.id.favorite_search).performClick();
        ((EditText) favourites.findViewById(R.id.favorite_search_key)).setText("春游");
        favourites.findViewById(R.id.favorite_search_icon).performClick();
        // The wait ends when the non-matching favourite is gone, then the match must still be
        // shown.
        await("the search", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !screen(favourites).contains("周五交作业");
            }
        });
        assertTrue(screen(favourites).contains("下周春游"));

        // A long press deletes one after asking.
        ListView list = (ListView) favourites.findViewById(R.id.favorite_search_list);
        View row = row(favourites, "下周春游");
        int position = list.getPositionForView(row);
        // The long-click listener is called directly with the row's position and id as the list
        // reports them.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        confirm();
        awaitToast("删除成功");
        // An empty keyword lists all the account's favourites on the server, so one must be left
        // after the delete.
        JSONArray left = as("teacher", "favorite/list", "keyword", "").getJSONArray("favoritelist");
        assertEquals(1, left.length());
        // the other one goes too, so the teacher's favourites are as before
        as("teacher", "favorite/del", "favoriteid", left.getJSONObject(0).getLong("id"));
    }
}
