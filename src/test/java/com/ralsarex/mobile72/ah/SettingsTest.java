package com.ralsarex.mobile72.ah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.activity.ChangePasswordActivity;
import com.ralsarex.mobile72.ah.activity.LoginActivity;
import com.ralsarex.mobile72.ah.activity.MainActivity;
import com.ralsarex.mobile72.ah.activity.SendPhotoActivity;
import com.ralsarex.mobile72.ah.activity.SkinManageActivity;
import com.ralsarex.mobile72.ah.activity.UserSetActivity;
import com.ralsarex.mobile72.ah.data.Account;
import com.ralsarex.mobile72.ah.data.SmsCount;
import com.ralsarex.mobile72.ah.im.service.ChatService;
import com.ralsarex.mobile72.ah.im.service.IChatService;
import com.ralsarex.mobile72.ah.skin.SkinManager;
import com.ralsarex.mobile72.ah.task.PullService;
import com.ralsarex.mobile72.ah.topic.TopicActivity;
import com.ralsarex.mobile72.ah.utils.AvatarUrlUtils;
import com.ralsarex.mobile72.ah.utils.CacheUtil;
import com.ralsarex.mobile72.ah.utils.DateUtils;
import com.ralsarex.mobile72.ah.utils.SmsCountUtils;
import com.ralsarex.mobile72.ah.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.Callable;

public class SettingsTest extends AppTestBase {

    private static final int CHANGE_PWD = 0, LOGOUT = 1, ALERT = 2, UPDATE = 3, ABOUT = 4, AVATAR = 5,
            CLEAR_CACHE = 6, SKIN = 7, PHONE_PUBLIC = 8;

    @Before
    public void freshSingletons() throws Exception {
        // One process holds one application; each test here has its own, so the helpers that keep
        // the first context they were given start again.
        for (Class<?> c : new Class<?>[] { SmsCountUtils.class, SkinManager.class }) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** The next activity the app started, created and shown; its controller closes it later. */
    private static <T extends Activity> ActivityController<T> started(Class<T> cls) throws Exception {
        final Intent[] intent = new Intent[1];
        await("start of " + cls.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        assertEquals(cls.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent[0]).setup();
    }

    /**
     * Signs in on a login screen, which is closed afterwards as the system closes a finished
     * activity (here a live one would hear the results of later requests too); returns the main
     * screen.
     */
    private static MainActivity signIn(ActivityController<LoginActivity> login, String account, String password)
            throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("ah_action_share", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstIn", false).commit();
        ((EditText) login.get().findViewById(R.id.input_username)).setText(account);
        ((EditText) login.get().findViewById(R.id.input_password)).setText(password);
        login.get().findViewById(R.id.login).performClick();
        MainActivity main = started(MainActivity.class).get();
        login.pause().stop().destroy();
        return main;
    }

    /** Logs in as a user who has seen the first-login tour; returns the main screen. */
    private static MainActivity main(String account, String password) throws Exception {
        return signIn(Robolectric.buildActivity(LoginActivity.class).setup(), account, password);
    }

    /** Opens the settings tab and taps one of its cells. */
    private static void tapSetting(MainActivity main, int position) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        idle();
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3");
        GridView grid = (GridView) page.getView().findViewById(R.id.main_gridview);
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    private static void awaitToast(final String text) throws Exception {
        await("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void clickButton(Dialog dialog, String label) {
        clickText(dialog.getWindow().getDecorView(), label);
        idle();
    }

    private static boolean clickText(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            view.performClick();
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = listIn(group.getChildAt(i));
                if (found != null && found.getVisibility() == View.VISIBLE) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Account account() {
        return SchoolApp.getInstance().getAccountManager().getAccount();
    }

    private static int createdFrom(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    // ------------------------------------------------------------------------------------ 1

    /** Fills the three fields and presses OK; returns the toast or null. */
    private static void submitPassword(ChangePasswordActivity screen, String old, String first, String second) {
        ((EditText) screen.findViewById(R.id.input_old_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.input_first_pwd)).setText(first);
        ((EditText) screen.findViewById(R.id.input_second_pwd)).setText(second);
        screen.findViewById(R.id.title_btn_right_text).performClick();
    }

    /** Changes the password on the settings tab; returns the login screen the app opens then. */
    private static ActivityController<LoginActivity> changePassword(MainActivity main, String old, String neu)
            throws Exception {
        tapSetting(main, CHANGE_PWD);
        ActivityController<ChangePasswordActivity> screen = started(ChangePasswordActivity.class);
        submitPassword(screen.get(), old, neu, neu);
        awaitToast("修改密码成功");
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        return started(LoginActivity.class);
    }

    private static void assertLoginRefused(ActivityController<LoginActivity> login, String account, String password)
            throws Exception {
        ((EditText) login.get().findViewById(R.id.input_username)).setText(account);
        ((EditText) login.get().findViewById(R.id.input_password)).setText(password);
        ShadowToast.reset();
        login.get().findViewById(R.id.login).performClick();
        awaitToast("用户名或密码错误");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void changePasswordThenOnlyTheNewOneLogsIn() throws Exception {
        // teacher2 gets its seed password back at the end.
        ActivityController<LoginActivity> login = changePassword(main("teacher2", "123456"), "123456", "654321");
        assertLoginRefused(login, "teacher2", "123456");
        login = changePassword(signIn(login, "teacher2", "654321"), "654321", "123456");
        signIn(login, "teacher2", "123456");
    }

    @Test
    public void changePasswordRefusesEmptyUnequalAndWrongOldPasswords() throws Exception {
        MainActivity main = main("teacher2", "123456");
        tapSetting(main, CHANGE_PWD);
        ChangePasswordActivity screen = next(ChangePasswordActivity.class);
        submitPassword(screen, "", "1", "1");
        assertEquals(text(R.string.old_password_null), ShadowToast.getTextOfLatestToast());
        submitPassword(screen, "123456", "", "1");
        assertEquals(text(R.string.password_null), ShadowToast.getTextOfLatestToast());
        submitPassword(screen, "123456", "1", "2");
        assertEquals(text(R.string.password_not_equal), ShadowToast.getTextOfLatestToast());
        submitPassword(screen, "000000", "1", "1");
        awaitToast("原密码错误");
        assertFalse(screen.isFinishing());
    }

    // ------------------------------------------------------------------------------------ 2

    private static class FakeChat extends IChatService.Stub {
        boolean loggedOut;

        @Override public void send(String message) { }
        @Override public boolean ready() { return !loggedOut; }
        @Override public void registerUploadListener(com.ralsarex.mobile72.ah.im.IUploadFileListener l) { }
        @Override public void unregisterUploadListener(com.ralsarex.mobile72.ah.im.IUploadFileListener l) { }
        @Override public void sendVoiceFile(long toId, String filePath, int chattype, int time, long msgId) { }
        @Override public void sendPicFile(long toId, String filePath, int chattype, long msgId) { }
        @Override public void setActiveBuddyId(long buddyId, int chattype) { }
        @Override public void login(String token, String name, long id) { }
        @Override public void logout() { loggedOut = true; }
    }

    private static ActivityController<LoginActivity> logout(MainActivity main) throws Exception {
        tapSetting(main, LOGOUT);
        Dialog dialog = shownDialog();
        assertTrue(screenOf(dialog).contains(text(R.string.be_sure_logout)));
        clickButton(dialog, text(R.string.ok));
        assertTrue(main.isFinishing());
        assertNull(account());
        assertNull(SchoolApp.getInstance().getDataSource().getDefaultAccount());
        return started(LoginActivity.class);
    }

    @Test
    public void logoutClosesTheChatAndOpensTheLoginScreen() throws Exception {
        // Without a chat service connected.
        ActivityController<LoginActivity> login = logout(main("parent", "123456"));

        // With the chat service connected, its session closes.
        FakeChat chat = new FakeChat();
        for (ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            c.onServiceConnected(new ComponentName(RuntimeEnvironment.getApplication(), ChatService.class), chat);
        }
        assertTrue(SchoolApp.getInstance().chatServiceReady());
        logout(signIn(login, "parent", "123456"));
        assertTrue(chat.loggedOut);
    }

    // ------------------------------------------------------------------------------------ 3

    @Test
    public void alertFrequencyArmsThePollThatCachesTheCounts() throws Exception {
        MainActivity main = main("parent", "123456");
        tapSetting(main, ALERT);
        Dialog dialog = shownDialog();
        ListView choices = listIn(dialog.getWindow().getDecorView());
        assertEquals(3, choices.getCheckedItemPosition());
        choices.performItemClick(null, 0, 0);
        clickButton(dialog, text(R.string.ok));
        assertEquals(0, SmsCountUtils.getinstance(main).getRateType("parent"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(5 * 60 * 1000L, alarm.getIntervalMs());
        Intent poll = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PullService.class.getName(), poll.getComponent().getClassName());

        // The alarm starts the service, which asks for the unread counts and caches them.
        Robolectric.buildService(PullService.class, poll).create().startCommand(0, 1);
        final String month = DateUtils.getSmsMonthRequestFormat(Calendar.getInstance());
        final String key = SmsCountUtils.getLastedKey("parent", month);
        await("the cached counts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CacheUtil.isExistDataCache(RuntimeEnvironment.getApplication(), key);
            }
        });
        SmsCount count = SmsCountUtils.getinstance(main).getCountLasted("parent", month);
        assertEquals(servers.unreadSms(1002, 6), count.getHomework_count());
        assertEquals(servers.unreadSms(1002, 7), count.getSafemsg_count());

        // Off cancels the alarm.
        tapSetting(main, ALERT);
        dialog = shownDialog();
        listIn(dialog.getWindow().getDecorView()).performItemClick(null, 3, 3);
        clickButton(dialog, text(R.string.ok));
        assertEquals(3, SmsCountUtils.getinstance(main).getRateType("parent"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
