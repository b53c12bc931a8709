/*
 * Drives the home-school screens under Robolectric. Most tests log in with the inherited login
 * helper, tap a cell of the main grid, then work the opened activity and check both its views and
 * what the test servers recorded: SMS boxes, sent mails, saved numbers and downloaded files. The
 * private helpers build on the inherited next, idle, await and awaitToast calls. tap reaches the
 * grid, click idles after each click so posted work runs before the next assertion, and the await
 * helpers poll until asynchronous loads finish. A few tests call the contact adapter or the
 * DataSource directly instead of going through a screen.
 */
package com.ralsarex.mobile72.ah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.activity.AppListActivity;
import com.ralsarex.mobile72.ah.activity.FamiliarityNumEditActivity;
import com.ralsarex.mobile72.ah.activity.MainActivity;
import com.ralsarex.mobile72.ah.activity.ResourceDownListActivity;
import com.ralsarex.mobile72.ah.activity.SchoolNewsActivity;
import com.ralsarex.mobile72.ah.activity.SchoolNewsDetailActivity;
import com.ralsarex.mobile72.ah.activity.SchoolTimeTableActivity;
import com.ralsarex.mobile72.ah.activity.SendMailActivity;
import com.ralsarex.mobile72.ah.activity.WriteSmsActivity;
import com.ralsarex.mobile72.ah.data.SchoolNews;
import com.ralsarex.mobile72.ah.data.SmsContact;
import com.ralsarex.mobile72.ah.data.SmsContactGroup;
import com.ralsarex.mobile72.ah.datasource.DataSource;
import com.ralsarex.mobile72.ah.data.adapter.SmsContactListAdapter;
import com.ralsarex.mobile72.ah.widget.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class HomeSchoolTest extends AppTestBase {

    /**
     * Positions of cells in the main screen's home-school grid, as passed to tap; positions 3 and
     * 4 are not used here.
     */
    private static final int WRITE_SMS = 0, SCHOOL_NEWS = 1, TIME_TABLE = 2, APPS = 5, MAIL = 6,
            FAMILIARITY_NUMBERS = 7;

    /** Logs in, goes on to the main screen and taps the home-school grid cell at position. */
    private static void tap(String account, int position) throws Exception {
        // The password is the same for every account these tests use.
        Activity next = login(account, "123456");
        // login may end on another screen, such as the hint screen LoginTest sees on an account's
        // first login. In that case a fresh MainActivity is built so the grid can still be
        // reached.
        MainActivity main = next instanceof MainActivity ? (MainActivity) next
                : Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tag has the form FragmentPagerAdapter gives to the fragment of page 0 of the pager
        // with that id, so this finds the first tab's view.
        View home = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
        GridView grid = (GridView) home.findViewById(R.id.main_gridview);
        // The item view is built fresh from the adapter for that position, and the position
        // doubles as the row id, so the grid's item click listener sees the same call a real tap
        // would make.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The idle afterwards lets work the click posts run, so a toast or a finish can be asserted
     * right after.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aTeacherSendsASignedNoticeAndTheParentReplies() throws Exception {
        tap("teacher", WRITE_SMS);
        // next returns the activity that the tap started, as the class given.
        WriteSmsActivity write = next(WriteSmsActivity.class);
        final ExpandableListView contacts = (ExpandableListView) write.findViewById(R.id.sms_contact_list);
        // The contacts are fetched from the server after the screen opens, so the list only fills
        // in later; one group is expected for the teacher.
        await("the contacts from the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return contacts.getExpandableListAdapter().getGroupCount() == 1;
            }
        });
        ExpandableListAdapter groups = contacts.getExpandableListAdapter();
        assertEquals("一年级(1)班家长", ((TextView) groups.getGroupView(0, false, null, contacts)
                .findViewById(R.id.group_name)).getText().toString());
        // A positive value shows that the successful fetch also recorded a sync time on the
        // account.
        assertTrue(SchoolApp.getInstance().getAccountManager().getAccount().getLastSyncHomeSmsContact() > 0);

        // An empty text and then no receiver are refused.
        click(write, R.id.title_btn_right_text);
        // The checks run in a fixed order: with both the text and the receivers empty, the
        // empty-text message wins. Only after text is typed does the missing receiver get
        // reported.
        assertEquals(string(R.string.sms_content_null), toast());
        type(write, R.id.editText_sms_content, "明天春游");
        click(write, R.id.title_btn_right_text);
        assertEquals(string(R.string.please_choose_contact), toast());

        // Clicking the first contact of the first group selects it. The signature box then makes
        // the server-side text end with the teacher's name in brackets.
        groups.getChildView(0, 0, true, null, contacts).performClick();
        ((CheckBox) write.findViewById(R.id.sign_checkbox)).setChecked(true);
        click(write, R.id.title_btn_right_text);
        awaitToast(string(R.string.sms_send_succed));
        // A successful send closes the screen.
        assertTrue(write.isFinishing());
        List<String> out = servers.smsBox(1001, "out");
        // The same text must reach both ends: the teacher's (1001) out box and the parent's (1002)
        // in box, each checked at its newest entry.
        assertEquals("2 王老师>李家长: 明天春游【王老师】", out.get(out.size() - 1));
        List<String> in = servers.smsBox(1002, "in");
        assertEquals("2 王老师>李家长: 明天春游【王老师】", in.get(in.size() - 1));

        // The parent replies: the receiver is filled in and no contact list is shown.
        login("parent", "123456");
        // A reply intent names the receiver up front, so the screen shows that name and hides the
        // drawer that would hold the contact list.
        WriteSmsActivity reply = Robolectric.buildActivity(WriteSmsActivity.class,
                WriteSmsActivity.getReplySmsIntent(RuntimeEnvironment.getApplication(), 1, "1001", "王老师", 2))
                .setup().get();
        assertEquals("王老师", ((TextView) reply.findViewById(R.id.sms_receivers)).getText().toString());
        assertEquals(View.GONE, reply.findViewById(R.id.drawer).getVisibility());
        type(reply, R.id.editText_sms_content, "收到，谢谢老师");
        click(reply, R.id.title_btn_right_text);
        awaitToast(string(R.string.sms_send_succed));
        in = servers.smsBox(1001, "in");
        // The reply lands in the teacher's in box, so the message travels from parent to teacher
        // as well.
        assertEquals("6 李家长>王老师: 收到，谢谢老师", in.get(in.size() - 1));
    }

    @Test
    public void aTeacherOpensAHomeMessageOfType11() throws Exception {
        login("teacher", "123456");
        // Message type 11 opened by a teacher gets the new-message title and keeps the signature
        // box, unlike the parent's screen in the next test.
        WriteSmsActivity write = Robolectric.buildActivity(WriteSmsActivity.class,
                WriteSmsActivity.getNewSmsIntent(RuntimeEnvironment.getApplication(), 11, "")).setup().get();
        assertEquals(string(R.string.new_sms), ((TextView) write.findViewById(R.id.title_name)).getText().toString());
        assertEquals(View.VISIBLE, write.findViewById(R.id.sign_checkbox).getVisibility());
    }

    @Test
    public void aParentWritesToOneTeacherOnly() throws Exception {
        tap("parent", WRITE_SMS);
        WriteSmsActivity write = next(WriteSmsActivity.class);
        // A parent's screen gets the contact-teacher title and no signature box.
        assertEquals(string(R.string.contact_teacher), ((TextView) write.findViewById(R.id.title_name)).getText().toString());
        assertEquals(View.GONE, write.findViewById(R.id.sign_checkbox).getVisibility());
        final ExpandableListView contacts = (ExpandableListView) write.findViewById(R.id.sms_contact_list);
        await("the teachers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return contacts.getExpandableListAdapter().getGroupCount() == 1;
            }
        });
        // A second choice replaces the first.
        ExpandableListAdapter groups = contacts.getExpandableListAdapter();
        // The parent can pick only one teacher: the second click on child 1 replaces the choice of
        // child 0. So the message goes only to 1003, and 1001's in box keeps its size, counted
        // before sending.
        groups.getChildView(0, 0, false, null, contacts).performClick();
        groups.getChildView(0, 1, true, null, contacts).performClick();
        type(write, R.id.editText_sms_content, "请问明天几点放学？");
        int toTeacher = servers.smsBox(1001, "in").size();
        click(write, R.id.title_btn_right_text);
        awaitToast(string(R.string.sms_send_succed));
        List<String> in = servers.smsBox(1003, "in");
        assertEquals("8 李家长>赵老师: 请问明天几点放学？", in.get(in.size() - 1));
        assertEquals(toTeacher, servers.smsBox(1001, "in").size());
    }

    @Test
    public void groupBoxesShowAgainWhenTheChoiceTurnsMulti() {
        ExpandableListView list = new ExpandableListView(RuntimeEnvironment.getApplication());
        // Built directly in RADIO mode with an empty group, so no server or screen is needed.
        SmsContactListAdapter adapter = new SmsContactListAdapter(list.getContext(), SmsContactListAdapter.ShowMode.All,
                SmsContactListAdapter.ChooseMode.RADIO, false, new CheckBox(list.getContext()), new TextView(list.getContext()));
        SmsContactGroup group = new SmsContactGroup();
        group.setContact(new ArrayList<SmsContact>());
        adapter.setSmsContactGroups(Collections.singletonList(group));
        View row = adapter.getGroupView(0, false, null, list);
        // In RADIO mode the group row hides its check box.
        assertEquals(View.GONE, row.findViewById(R.id.check_box).getVisibility());
        adapter.setChooseMode(SmsContactListAdapter.ChooseMode.MULTI);
        // The old row is passed back as the convertView. The adapter must set the box visible
        // again when it reuses the row, or the MULTI choice would stay hidden.
        row = adapter.getGroupView(0, false, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.check_box).getVisibility());
    }

    @Test
    public void schoolNewsListRefreshMoreAndDetail() throws Exception {
        tap("teacher", SCHOOL_NEWS);
        SchoolNewsActivity news = next(SchoolNewsActivity.class);
        final PullToRefreshListView pull = (PullToRefreshListView) news.findViewById(R.id.base_pull_list);
        final ListView list = pull.getRefreshableView();
        // The first page holds 25 news items, newest first.
        await("the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 25;
            }
        });
        assertEquals("一年级(1)班运动会", ((SchoolNews) list.getAdapter().getItem(0)).getTitle());

        // A pull down syncs the first page again; a pull up at the end loads the older news.
        pull.setRefreshing();
        // setRefreshing starts the same sync a pull down would. The wait ends once the list leaves
        // the refreshing state, and the count stays at 25 because the same page comes back.
        await("the refresh", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !pull.isRefreshing();
            }
        });
        assertEquals(25, list.getAdapter().getCount());
        // The list is scrolled to the last of the 25 rows so the upward drag counts as a pull at
        // the end. That pull loads the older page and brings the count to 27, with the oldest item
        // at index 26.
        list.setSelection(24);
        idle();
        drag(pull, 300, -300);
        await("the next page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 27;
            }
        });
        assertEquals("校园简报第1期", ((SchoolNews) list.getAdapter().getItem(26)).getTitle());

        // The detail of 期末考试安排 comes from the server.
        list.performItemClick(null, 1, 1);
        final SchoolNewsDetailActivity detail = next(SchoolNewsDetailActivity.class);
        await("the detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "期末考试将于一月中旬举行。".equals(((TextView) detail.findViewById(R.id.news_content)).getText().toString());
            }
        });
        assertEquals("期末考试安排", ((TextView) detail.findViewById(R.id.news_title)).getText().toString());
        assertEquals("教务处", ((TextView) detail.findViewById(R.id.news_user)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.news_img).getVisibility());
        // Once the detail has loaded, the progress view is hidden and the image view is shown.
        assertEquals(View.GONE, detail.findViewById(R.id.progress_container).getVisibility());
    }

    @Test
    public void aNewsTheServerNoLongerHasShowsItsMessage() throws Exception {
        login("parent", "123456");
        // Id 9999 does not exist on the test server. The server's message is toasted and the
        // progress view still goes away instead of spinning.
        SchoolNewsDetailActivity detail = Robolectric.buildActivity(SchoolNewsDetailActivity.class,
                SchoolNewsDetailActivity.getIntent(RuntimeEnvironment.getApplication(), null, 9999)).setup().get();
        awaitToast("新闻不存在");
        assertEquals(View.GONE, detail.findViewById(R.id.progress_container).getVisibility());
    }

    /** A finger moved by dy from y on the view, as a pull. */
    private static void drag(View view, float y, float dy) {
        // All events share one down time. The moves come every 10 ms and the up at 120 ms, so the
        // gesture looks like one steady drag.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps. For y 300 and dy -300, the finger goes 270, 240, and so on down to
            // 0, which is an upward drag of the whole 300 pixels.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    /** The timetable's texts, one per line: section titles, then index, time and name per course. */
    private static String table(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.findViewById(R.id.school_time_table), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is GONE or INVISIBLE is skipped together with all its children, so hidden
        // rows of the table add nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and check boxes are TextViews too and are read in the same way. Empty texts are
        // left out, so blank cells add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Children are visited in order and depth first, so the lines follow the table's
            // layout from top to bottom.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void timetableOfADayAndTheNextDays() throws Exception {
        tap("teacher", TIME_TABLE);
        final SchoolTimeTableActivity table = next(SchoolTimeTableActivity.class);
        final TextView week = (TextView) table.findViewById(R.id.course_week_text);
        // The date shown on opening is kept to check the return to today at the end.
        final String today = ((TextView) table.findViewById(R.id.course_date_text)).getText().toString();
        // Next until Monday, whose courses are 语文, 数学 in the morning and 音乐 in the afternoon.
        for (int i = 0; i < 7 && !"星期一".equals(week.getText().toString()); i++) {
            awaitLoaded(table);
            click(table, R.id.course_next_image);
        }
        awaitLoaded(table);
        // Monday's expected text lists the morning section, then for each course its number, time
        // and name, and then the afternoon section with its own numbering from 1.
        assertEquals("上午\n1\n08:00-08:40\n语文\n2\n08:50-09:30\n数学\n下午\n1\n14:00-14:40\n音乐\n", table(table));

        click(table, R.id.course_next_image);
        awaitLoaded(table);
        assertEquals("星期二", week.getText().toString());
        assertEquals("上午\n1\n08:00-08:40\n数学\n", table(table));

        click(table, R.id.course_next_image);
        awaitLoaded(table);
        // The day after Tuesday has no courses, so the empty view shows and the table container is
        // hidden.
        assertEquals(View.VISIBLE, table.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, table.findViewById(R.id.school_time_table_container).getVisibility());

        click(table, R.id.course_pre_image);
        awaitLoaded(table);
        assertEquals("星期二", week.getText().toString());

        // Clicking the title goes back to today's date.
        click(table, R.id.title_name);
        assertEquals(today, ((TextView) table.findViewById(R.id.course_date_text)).getText().toString());
    }

    private static void awaitLoaded(final Activity table) throws Exception {
        await("the day's courses", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test takes the next button being enabled again as the sign that the day's
                // courses have loaded.
                return table.findViewById(R.id.course_next_image).isEnabled();
            }
        });
    }

    @Test
    public void familiarityNumbersAreEditedAddedAndRefusedWhenFull() throws Exception {
        // teacher2's two slots are taken: a number is edited, "add" is refused.
        tap("teacher2", FAMILIARITY_NUMBERS);
        AlertDialog numbers = awaitDialog();
        assertEquals(3, numbers.getListView().getAdapter().getCount());
        assertEquals("父亲 13800000032", numbers.getListView().getAdapter().getItem(1));
        assertEquals(string(R.string.add_fn), numbers.getListView().getAdapter().getItem(2));
        // With both slots taken, choosing add only shows the full message and opens no screen.
        numbers.getListView().performItemClick(null, 2, 2);
        idle();
        assertEquals(string(R.string.teacher_familiarity_number_is_full), toast());

        numbers.getListView().performItemClick(null, 1, 1);
        FamiliarityNumEditActivity edit = next(FamiliarityNumEditActivity.class);
        assertEquals(string(R.string.edit_fn), ((TextView) edit.findViewById(R.id.title_name)).getText().toString());
        assertEquals("父亲", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        // The whole screen text is passed as the failure message so a mismatch shows what was on
        // screen.
        assertTrue(screen(edit), screen(edit).contains("\n联系人\n电话号码\n"));
        type(edit, R.id.et_tel, "13800000033");
        click(edit, R.id.title_btn_right_text);
        awaitToast("提交成功!");
        // After a successful save the edit screen returns RESULT_OK to the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // teacher has an empty second slot: "add" fills it; an empty field is refused.
        tap("teacher", FAMILIARITY_NUMBERS);
        // teacher's second slot is empty, so position 1 is the add entry and opens the editor with
        // the add title.
        numbers = awaitDialog();
        assertEquals("爱人 13800000011", numbers.getListView().getAdapter().getItem(0));
        numbers.getListView().performItemClick(null, 1, 1);
        FamiliarityNumEditActivity add = next(FamiliarityNumEditActivity.class);
        assertEquals(string(R.string.add_fn), ((TextView) add.findViewById(R.id.title_name)).getText().toString());
        type(add, R.id.et_name, "母亲");
        // Saving with only the name filled in is refused, so both fields are required.
        click(add, R.id.title_btn_right_text);
        assertEquals("信息不完整", toast());
        type(add, R.id.et_tel, "13800000012");
        click(add, R.id.title_btn_right_text);
        awaitToast("提交成功!");

        // Both accounts are opened again so the stored lists show the new and the edited number,
        // each at position 1.
        tap("teacher", FAMILIARITY_NUMBERS);
        numbers = awaitDialog();
        assertEquals("母亲 13800000012", numbers.getListView().getAdapter().getItem(1));
        tap("teacher2", FAMILIARITY_NUMBERS);
        assertEquals("父亲 13800000033", awaitDialog().getListView().getAdapter().getItem(1));
    }

    private static AlertDialog awaitDialog() throws Exception {
        // The dialog that is showing now is remembered first. Without it, the dialog from an
        // earlier tap would end the wait before the new list had loaded.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        await("the numbers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d != before && d.isShowing();
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aMailIsSentToTheMailServer() throws Exception {
        tap("parent", MAIL);
        SendMailActivity mail = next(SendMailActivity.class);
        // The labels come from the layout, so this checks that the mail form itself is showing.
        assertEquals("主题", ((TextView) mail.findViewById(R.id.labtoSubject)).getText().toString());
        // Each empty field is refused with its message.
        click(mail, R.id.title_btn_right_text);
        assertEquals("请输入发件人", toast());
        type(mail, R.id.edSendMail, "parent@mail.example");
        click(mail, R.id.title_btn_right_text);
        assertEquals("请输入收件人", toast());
        type(mail, R.id.edtoMail, "teacher@mail.example");
        click(mail, R.id.title_btn_right_text);
        assertEquals("请输入密码", toast());
        type(mail, R.id.edtoPassword, "123456");
        click(mail, R.id.title_btn_right_text);
        assertEquals("请输入主题", toast());

        type(mail, R.id.edtoSubject, "请假");
        type(mail, R.id.labtoContent, "李小明明天请假一天。");
        // The number of mails the server already holds is counted first, so the new mail is the
        // one at that index.
        int before = servers.mails().length;
        click(mail, R.id.title_btn_right_text);
        awaitToast("邮件已经发送");
        assertTrue(mail.isFinishing());
        MimeMessage[] mails = servers.mails();
        assertEquals(before + 1, mails.length);
        MimeMessage sent = mails[before];
        assertEquals("parent@mail.example", ((InternetAddress) sent.getFrom()[0]).getAddress());
        assertEquals("teacher@mail.example", ((InternetAddress) sent.getRecipients(Message.RecipientType.TO)[0]).getAddress());
        assertEquals("请假", sent.getSubject());
        // The body is trimmed before comparing, so added line breaks around the text do not
        // matter.
        assertEquals("李小明明天请假一天。", sent.getContent().toString().trim());

        // A mail that cannot be sent says so and the screen stays.
        SendMailActivity again = Robolectric.buildActivity(SendMailActivity.class,
                SendMailActivity.getIntent(RuntimeEnvironment.getApplication(), "")).setup().get();
        type(again, R.id.edSendMail, "parent@mail.example");
        type(again, R.id.edtoMail, "teacher@");
        type(again, R.id.edtoPassword, "secret");
        type(again, R.id.edtoSubject, "请假");
        click(again, R.id.title_btn_right_text);
        awaitToast("邮件发送失败");
        assertFalse(again.isFinishing());
        assertEquals(before + 1, servers.mails().length);
    }

    /** A job contact group of one contact as the contact sync stores it; a null name fails its insert. */
    private static List<SmsContactGroup> jobGroup(long id, String name) {
        // The ids are derived from the group id: group 1 gets contact id 10 and the phone number
        // 13900000001.
        SmsContact contact = new SmsContact();
        contact.setId(id * 10);
        contact.setName(name);
        contact.setProvince("");
        contact.setTelphone("1390000000" + id);
        contact.setOrderDes("");
        SmsContactGroup group = new SmsContactGroup();
        group.setId(id);
        group.setName("教研组" + id);
        group.setContact(new ArrayList<SmsContact>(Collections.singletonList(contact)));
        return Collections.singletonList(group);
    }

    private static String firstJobContact(String account) {
        // Reads back the first contact of the first job group stored for that account.
        return SchoolApp.getInstance().getDataSource().getJobSmsContactGroups(account, false, false).get(0)
                .getContact().get(0).getName();
    }

    @Test
    public void refreshingOneAccountsContactsKeepsAnotherAccountsInTheSameGroup() throws Exception {
        DataSource data = SchoolApp.getInstance().getDataSource();
        // Both accounts store a group with the same id 1, so the storage has to keep them apart by
        // account.
        data.insertJobSmsContact("teacher", jobGroup(1, "赵老师"));
        data.insertJobSmsContact("teacher2", jobGroup(1, "王老师"));
        // Inserting teacher2's group again replaces only teacher2's rows. teacher's contact in
        // group 1 has to survive this.
        data.insertJobSmsContact("teacher2", jobGroup(1, "王老师")); // replaces teacher2's group 1 only
        assertEquals("赵老师", firstJobContact("teacher"));
    }

    @Test
    public void aFailedContactRefreshKeepsTheOldContacts() throws Exception {
        DataSource data = SchoolApp.getInstance().getDataSource();
        data.insertJobSmsContact("teacher", jobGroup(1, "赵老师"));
        try {
            // Group 2 has a contact with a null name, which makes this insert fail.
            data.insertJobSmsContact("teacher", jobGroup(2, null));
        } catch (IllegalArgumentException e) {
            // the null name stops the insert
        }
        // After the failed refresh, the contacts stored earlier for the account are still read
        // back.
        assertEquals("赵老师", firstJobContact("teacher"));
    }

    @Test
    public void anAppIsDownloadedFromTheServer() throws Exception {
        tap("parent", APPS);
        AppListActivity apps = next(AppListActivity.class);
        ListView list = (ListView) apps.findViewById(android.R.id.list);
        // The app list has three rows; row 1 is the one downloaded.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("单词卡片", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        final ImageView icon = (ImageView) row.findViewById(R.id.app_image);
        // The icon is loaded from a server in the background. The wait ends only when it is a
        // bitmap whose top-left pixel has the colour the test server's image uses.
        await("the icon from server E", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return icon.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0) == Color.rgb(0x4c, 0xaf, 0x50);
            }
        });
        row.findViewById(R.id.btn_down).performClick();
        awaitToast("下载完成");
        File file = new File(SchoolApp.getInstance().getWorkspaceDownload(), "单词卡片.apk");
        // The test server sends a file of 32 * 1024 = 32768 bytes, saved under the app's name in
        // the download folder.
        assertEquals(32 * 1024, file.length());
        ProgressDialog progress = null;
        // The last ProgressDialog that was shown is taken as the download's dialog. It must end at
        // 100 and be closed.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressDialog) {
                progress = (ProgressDialog) shown;
            }
        }
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());

        // The dialog after the download offers to open the download folder. Its positive button
        // starts the file list activity with that folder as START_PATH.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent open = shadowOf(apps).getNextStartedActivity();
        assertEquals(ResourceDownListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(SchoolApp.getInstance().getWorkspaceDownload().getAbsolutePath(), open.getStringExtra("START_PATH"));
    }
}
