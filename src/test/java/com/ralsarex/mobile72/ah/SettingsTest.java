/*
 * Robolectric tests for each cell of the settings tab, the pager's fourth page, addressed by
 * position constants. Helpers sign in through a login screen with the tour flag cleared, then take
 * the next started activity from the shadow application and build it with its intent. Other
 * helpers tap grid cells and walk dialog view trees to click a button by label or find a visible
 * list. Several tests change shared state on the test servers or in static fields, such as the
 * password, the published version, the skin and the public flag. Most of them put it back at the
 * end or in a finally block.
 */
package com.ralsarex.mobile72.ah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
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
import com.ralsarex.mobile72.ah.activity.WriteSmsActivity;
import com.ralsarex.mobile72.ah.data.Account;
import com.ralsarex.mobile72.ah.data.SmsCount;
import com.ralsarex.mobile72.ah.im.service.ChatService;
import com.ralsarex.mobile72.ah.im.service.IChatService;
import com.ralsarex.mobile72.ah.skin.SkinManager;
import com.ralsarex.mobile72.ah.task.PullService;
import com.ralsarex.mobile72.ah.topic.TopicActivity;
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
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.Callable;

public class SettingsTest extends AppTestBase {

    /**
     * Cell positions in the settings grid, in the order of its labels: change password, log out,
     * alerts, update, about, avatar, clear cache, skin and number visibility.
     */
    private static final int CHANGE_PWD = 0, LOGOUT = 1, ALERT = 2, UPDATE = 3, ABOUT = 4, AVATAR = 5,
            CLEAR_CACHE = 6, SKIN = 7, PHONE_PUBLIC = 8;

    @Before
    public void freshSingletons() throws Exception {
        // One process holds one application; each test here has its own, so the helpers that keep
        // the first context they were given start again.
        for (Class<?> c : new Class<?>[] { SmsCountUtils.class, SkinManager.class }) {
            // Reflection on a private static field named "instance"; if either class lacks it,
            // NoSuchFieldException fails every test in this class before it starts.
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
        // A one-element array lets the anonymous Callable hand the found intent back out.
        final Intent[] intent = new Intent[1];
        await("start of " + cls.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent from the shadow's queue, so each call
                // moves on, and a started activity is seen only once.
                intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        // Started intents come out in order, so an unexpected earlier start fails here rather than
        // being skipped.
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
        return signInTo(login, account, password).get();
    }

    private static ActivityController<MainActivity> signInTo(ActivityController<LoginActivity> login, String account,
            String password) throws Exception {
        // Setting isFirstIn to false makes login go straight to the main screen instead of the
        // tour. commit writes synchronously, so the flag is in place before the click.
        RuntimeEnvironment.getApplication().getSharedPreferences("ah_action_share", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstIn", false).commit();
        ((EditText) login.get().findViewById(R.id.input_username)).setText(account);
        ((EditText) login.get().findViewById(R.id.input_password)).setText(password);
        login.get().findViewById(R.id.login).performClick();
        ActivityController<MainActivity> main = started(MainActivity.class);
        // The login screen is closed only after the main screen is seen to start, so the start is
        // not missed.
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
        // Idling lets the pager build page 3 before its fragment is looked up by tag.
        idle();
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3");
        GridView grid = (GridView) page.getView().findViewById(R.id.main_gridview);
        // The cell at the position is taken from the grid's children, so all nine cells must be
        // laid out with the first at child 0. The position is also passed as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void clickButton(Dialog dialog, String label) {
        // The label doubles as the failure message when no matching button exists.
        assertTrue(label, clickText(dialog.getWindow().getDecorView(), label));
        idle();
    }

    private static boolean clickText(View view, String label) {
        // Search is depth first; the first Button whose text equals the label is clicked and the
        // search stops.
        if (view instanceof android.widget.Button && label.equals(((TextView) view).getText().toString())) {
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
        // A root that is a ListView is returned as is. Below it, a list found in a child is kept
        // only if visible; otherwise the search moves on to the next child.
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
        // The resource id the view's background drawable was loaded from, as recorded by the
        // Robolectric shadow; the skin test compares these ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    // ------------------------------------------------------------------------------------ 1

    /** Fills the three fields and presses OK. */
    private static void submitPassword(ChangePasswordActivity screen, String old, String first, String second) {
        ((EditText) screen.findViewById(R.id.input_old_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.input_first_pwd)).setText(first);
        ((EditText) screen.findViewById(R.id.input_second_pwd)).setText(second);
        // The screen's OK is the title bar's right-hand text button.
        screen.findViewById(R.id.title_btn_right_text).performClick();
    }

    /** Changes the password on the settings tab; returns the login screen the app opens then. */
    private static ActivityController<LoginActivity> changePassword(MainActivity main, String old, String neu)
            throws Exception {
        tapSetting(main, CHANGE_PWD);
        ActivityController<ChangePasswordActivity> screen = started(ChangePasswordActivity.class);
        submitPassword(screen.get(), old, neu, neu);
        // Success is only known after the server answers, so this waits for the toast instead of
        // reading it at once.
        awaitToast("修改密码成功");
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // A successful change closes the main flow and the app opens the login screen, whose
        // controller is returned for the next sign-in.
        return started(LoginActivity.class);
    }

    private static void assertLoginRefused(ActivityController<LoginActivity> login, String account, String password)
            throws Exception {
        ((EditText) login.get().findViewById(R.id.input_username)).setText(account);
        ((EditText) login.get().findViewById(R.id.input_password)).setText(password);
        // Reset so the wait sees only the refusal to this attempt.
        ShadowToast.reset();
        login.get().findViewById(R.id.login).performClick();
        awaitToast("用户名或密码错误");
        // A refused login starts no activity, so the queue of started intents stays empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void changePasswordThenOnlyTheNewOneLogsIn() throws Exception {
        // teacher2 gets its seed password back at the end.
        ActivityController<LoginActivity> login = changePassword(main("teacher2", "123456"), "123456", "654321");
        assertLoginRefused(login, "teacher2", "123456");
        // Signs in with the new password and changes it back. The final sign-in below proves the
        // seed password works again.
        login = changePassword(signIn(login, "teacher2", "654321"), "654321", "123456");
        signIn(login, "teacher2", "123456");
    }

    @Test
    public void changePasswordRefusesEmptyUnequalAndWrongOldPasswords() throws Exception {
        MainActivity main = main("teacher2", "123456");
        tapSetting(main, CHANGE_PWD);
        ChangePasswordActivity screen = next(ChangePasswordActivity.class);
        submitPassword(screen, "", "1", "1");
        // The first three refusals are checked without waiting, so they are decided on the device.
        // The wrong old password needs the server, hence awaitToast.
        assertEquals(text(R.string.old_password_null), ShadowToast.getTextOfLatestToast());
        submitPassword(screen, "123456", "", "1");
        assertEquals(text(R.string.password_null), ShadowToast.getTextOfLatestToast());
        submitPassword(screen, "123456", "1", "2");
        assertEquals(text(R.string.password_not_equal), ShadowToast.getTextOfLatestToast());
        submitPassword(screen, "000000", "1", "1");
        awaitToast("原密码错误");
        // A refused change keeps the screen open for another try.
        assertFalse(screen.isFinishing());
    }

    // ------------------------------------------------------------------------------------ 2

    private static class FakeChat extends IChatService.Stub {
        /**
         * Records a logout; ready reports true only until then.
         */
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
        // Logout finishes the main screen and clears both the in-memory account and the stored
        // default account.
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
        // Hands the fake binder to every connection the app has bound, as if the chat service had
        // connected.
        for (ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            c.onServiceConnected(new ComponentName(RuntimeEnvironment.getApplication(), ChatService.class), chat);
        }
        // ready returns true because logout has not been called yet.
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
        // Position 3 is the choice that starts checked; the end of this test shows it is the one
        // that cancels the alarm.
        assertEquals(3, choices.getCheckedItemPosition());
        choices.performItemClick(null, 0, 0);
        clickButton(dialog, text(R.string.ok));
        // Choosing position 0 stores rate type 0 for the account.
        assertEquals(0, SmsCountUtils.getinstance(main).getRateType("parent"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Choice 0 repeats every 5 minutes: 5 * 60 * 1000 = 300000 ms.
        assertEquals(5 * 60 * 1000L, alarm.getIntervalMs());
        Intent poll = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PullService.class.getName(), poll.getComponent().getClassName());

        // The alarm starts the service, which asks for the unread counts and caches them.
        Robolectric.buildService(PullService.class, poll).create().startCommand(0, 1);
        final String month = DateUtils.getSmsMonthRequestFormat(Calendar.getInstance());
        // The cache key is built from the account and the current month in the request format, so
        // the wait looks for this month's entry.
        final String key = SmsCountUtils.getLastedKey("parent", month);
        await("the cached counts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CacheUtil.isExistDataCache(RuntimeEnvironment.getApplication(), key);
            }
        });
        SmsCount count = SmsCountUtils.getinstance(main).getCountLasted("parent", month);
        // The cached counts must equal what the servers report for the same queries.
        assertEquals(servers.unreadSms(1002, 6), count.getHomework_count());
        assertEquals(servers.unreadSms(1002, 7), count.getSafemsg_count());

        // Off cancels the alarm.
        tapSetting(main, ALERT);
        dialog = shownDialog();
        listIn(dialog.getWindow().getDecorView()).performItemClick(null, 3, 3);
        clickButton(dialog, text(R.string.ok));
        assertEquals(3, SmsCountUtils.getinstance(main).getRateType("parent"));
        // Choosing position 3 leaves no scheduled alarm at all.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    // ------------------------------------------------------------------------------------ 4

    private static Dialog awaitDialog(final String text) throws Exception {
        // The update dialog appears only after a server reply, so this waits for a showing dialog
        // whose text contains the given string.
        await("a dialog with " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && screenOf(dialog).contains(text);
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void checkForUpdateOffersTheNewVersionAndAboutShowsThisOne() throws Exception {
        MainActivity main = main("parent", "123456");
        tapSetting(main, ABOUT);
        Dialog about = shownDialog();
        assertTrue(screenOf(about).contains("安徽校讯通客户端 v1.0"));
        clickButton(about, text(R.string.ok));
        assertFalse(about.isShowing());

        tapSetting(main, UPDATE);
        // With version 1 published, the check answers with the up-to-date toast rather than a
        // dialog.
        awaitToast(text(R.string.verisonupdate_versionisnewset));

        servers.publishVersion(2, "fixes", false);
        try {
            tapSetting(main, UPDATE);
            Dialog dialog = awaitDialog(text(R.string.verisonupdate_wanted));
            assertTrue(screenOf(dialog).contains("fixes"));
            clickButton(dialog, text(R.string.verisonupdate_ok));
            // Accepting the update opens the download address with ACTION_VIEW.
            Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString(), view.getDataString().endsWith("/download/app.apk"));

            // A forced update can only be taken or the app left.
            servers.publishVersion(2, "fixes", true);
            tapSetting(main, UPDATE);
            dialog = awaitDialog(text(R.string.verisonupdate_force));
            // A forced update dialog cannot be cancelled; only update or exit remain, and exit
            // finishes the main screen.
            assertFalse(shadowOf(dialog).isCancelable());
            clickButton(dialog, text(R.string.verisonupdate_exit));
            assertTrue(main.isFinishing());
        } finally {
            // Republishes version 1 even after a failure, so later update checks see no newer
            // version.
            servers.publishVersion(1, "", false);
        }
    }

    // ------------------------------------------------------------------------------------ 5

    @Test
    public void anAvatarPickedAndCroppedIsUploadedAndShownInTheHeader() throws Exception {
        // teacher2's avatar; the others keep theirs.
        MainActivity main = main("teacher2", "123456");
        tapSetting(main, AVATAR);
        // The second item of the avatar chooser leads to the photo screen below, started for
        // result with request code 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        ShadowActivity.IntentForResult chosen = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, chosen.requestCode);
        assertEquals(SendPhotoActivity.class.getName(),
                main.getPackageManager().resolveActivity(chosen.intent, 0).activityInfo.name);
        ActivityController<SendPhotoActivity> photo = Robolectric.buildActivity(SendPhotoActivity.class,
                chosen.intent).setup();

        // The gallery gives a picture, the crop screen a 240 x 240 bitmap of it.
        ShadowActivity shadow = shadowOf(photo.get());
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the screen's gallery pick with a content Uri; the screen then starts a crop for
        // it.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/internal/images/media/7")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(240, crop.intent.getIntExtra("outputX", 0));
        Bitmap cropped = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        // A solid color (red 0x33, green 0x66, blue 0xcc) lets the header check recognise this
        // picture later by its pixels.
        cropped.eraseColor(0xff3366cc);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        // Without network the upload fails and the screen stays for another try.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The current network info is kept so it can be restored after the offline attempt.
        NetworkInfo online = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        photo.get().findViewById(R.id.upload_button).performClick();
        awaitToast("上传失败");
        // A failed upload leaves the result code at RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertFalse(photo.get().isFinishing());
        network.setActiveNetworkInfo(online);

        photo.get().findViewById(R.id.upload_button).performClick();
        awaitToast("上传成功");
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(photo.get().isFinishing());
        photo.pause().stop().destroy();

        // The header loads the new picture from the avatar server.
        final ImageView avatar = (ImageView) main.findViewById(R.id.user_avatar);
        await("the new avatar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (!(avatar.getDrawable() instanceof BitmapDrawable)) {
                    return false;
                }
                Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
                int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
                // Accepts a center pixel within 15 of red 0x33 and blue 0xcc. For example, red
                // 0x40 (13 away) passes and red 0x43 (16 away) fails.
                return Math.abs(Color.red(pixel) - 0x33) < 16 && Math.abs(Color.blue(pixel) - 0xcc) < 16;
            }
        });
    }

    // ------------------------------------------------------------------------------------ 6

    @Test
    public void clearCacheRemovesTheAccountsDataAndFiles() throws Exception {
        MainActivity main = main("parent", "123456");
        // The parent account starts with one child stored.
        assertEquals(1, storedChildren());
        String month = DateUtils.getSmsMonthRequestFormat(Calendar.getInstance());
        // Writing an empty count makes sure a cache file exists for the account and month.
        SmsCountUtils.getinstance(main).setCountLasted(false, "parent", month, new SmsCount());
        File cached = new File(main.getFilesDir(), SmsCountUtils.getLastedKey("parent", month));
        assertTrue(cached.exists());
        // An account whose name begins with this one keeps its counts.
        SmsCountUtils.getinstance(main).setCountLasted(false, "parent2", month, new SmsCount());
        // "parent2" begins with "parent", so this file shows that clearing does not match file
        // names by prefix alone.
        File other = new File(main.getFilesDir(), SmsCountUtils.getLastedKey("parent2", month));

        tapSetting(main, CLEAR_CACHE);
        awaitToast(text(R.string.clearcache_finished));
        assertFalse(cached.exists());
        assertTrue(other.exists());
        assertEquals(0, storedChildren());

        // The main screen opens again from the stored account, which now has no child.
        SchoolApp.getInstance().getAccountManager().sync(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no child left, the header shows the parent's own name instead of a child's parent
        // label.
        assertEquals("李家长", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
    }

    /** The children the database holds for the current account. */
    private static int storedChildren() {
        Account stored = SchoolApp.getInstance().getDataSource().getDefaultAccount();
        // A null class array counts as no children.
        return stored.getParentClass() == null ? 0 : stored.getParentClass().length;
    }

    // ------------------------------------------------------------------------------------ 7

    @Test
    public void aChosenSkinIsStoredAndTheMainScreenFollows() throws Exception {
        // The controller is kept so the main screen can be paused and resumed like a screen left
        // and returned to.
        ActivityController<MainActivity> controller = signInTo(Robolectric.buildActivity(LoginActivity.class).setup(),
                "teacher", "123456");
        MainActivity main = controller.get();
        tapSetting(main, SKIN);
        // Pausing the main screen while the skin screen is in front lets the resume below re-apply
        // the theme.
        controller.pause();
        ActivityController<SkinManageActivity> skins = started(SkinManageActivity.class);
        GridView grid = (GridView) skins.get().findViewById(R.id.skin_gridview);
        // The second skin cell gives theme 1, whose drawables are the orange ones asserted below.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        skins.get().findViewById(R.id.changtheme_btn).performClick();
        try {
            assertEquals(1, SkinManager.getCurrentTheme());
            assertEquals(R.drawable.app_page_bg_orange, createdFrom(skins.get().findViewById(R.id.app_bg)));
            skins.pause().stop().destroy();

            // Back on the main screen: the pages, the header and the grid cells.
            controller.resume();
            idle();
            assertEquals(R.drawable.app_page_bg_orange, createdFrom(main.findViewById(R.id.pager)));
            assertEquals(R.drawable.main_title_bg_orange, createdFrom(main.findViewById(R.id.main_title)));
            Fragment page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3");
            GridView cells = (GridView) page.getView().findViewById(R.id.main_gridview);
            // A cell is built fresh from the adapter, so it picks up the theme now current.
            View first = cells.getAdapter().getView(0, null, cells);
            assertEquals(R.drawable.main_grid_item_bg_orange, createdFrom(first.findViewById(R.id.main_grid_item_bg)));
        } finally {
            // Resets the theme even on failure, so later tests start from theme 0.
            SkinManager.setCurrentTheme(0);
        }
    }

    // ------------------------------------------------------------------------------------ 8

    private static boolean switchedOn(UserSetActivity screen) throws Exception {
        Field on = SwitchButton.class.getDeclaredField("mSwitchOn");
        on.setAccessible(true);
        // Reads the switch's private on-state by reflection.
        return on.getBoolean(screen.findViewById(R.id.switchbtn));
    }

    @Test
    public void phoneVisibilityIsStoredAndFlipsBackOnFailure() throws Exception {
        MainActivity main = main("teacher", "123456");
        tapSetting(main, PHONE_PUBLIC);
        ActivityController<UserSetActivity> set = started(UserSetActivity.class);
        // The seed teacher starts with the number public, so the switch is on.
        assertTrue(switchedOn(set.get()));
        set.get().findViewById(R.id.switchbtn).performClick();
        // The click turns the public flag off once the change is stored.
        await("the stored flag", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SchoolApp.IS_PUBLIC;
            }
        });
        set.pause().stop().destroy();

        // The server keeps it: the next login reads it back; then a change without network fails.
        main = main("teacher", "123456");
        assertFalse(SchoolApp.IS_PUBLIC);
        tapSetting(main, PHONE_PUBLIC);
        set = started(UserSetActivity.class);
        assertFalse(switchedOn(set.get()));
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        network.setActiveNetworkInfo(null);
        set.get().findViewById(R.id.switchbtn).performClick();
        awaitToast(text(R.string.network_not_avaiable));
        // A failed change flips the switch back, and the flag keeps its value.
        assertFalse(switchedOn(set.get()));
        assertFalse(SchoolApp.IS_PUBLIC);

        // The seed's public number again.
        network.setActiveNetworkInfo(online);
        // Restores the seed's public setting so later tests find the switch on.
        set.get().findViewById(R.id.switchbtn).performClick();
        await("the stored flag", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SchoolApp.IS_PUBLIC;
            }
        });
    }

    // ------------------------------------------------------------------------------------ 9

    @Test
    public void theHeaderShowsTheUserAndSwitchesTheClass() throws Exception {
        ActivityController<MainActivity> controller = signInTo(Robolectric.buildActivity(LoginActivity.class).setup(),
                "teacher", "123456");
        MainActivity main = controller.get();
        await("the teacher's classes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The class list arrives after login, so the header is checked only once both
                // classes are loaded.
                return account().getTeacherClass().length == 2;
            }
        });
        TextView name = (TextView) main.findViewById(R.id.user_name);
        final TextView classes = (TextView) main.findViewById(R.id.user_classes);
        assertEquals("王老师", name.getText().toString());
        assertEquals("一年级(1)班", classes.getText().toString());

        // Tapping the class label opens a popup list with one row per class.
        classes.performClick();
        idle();
        android.widget.ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getListView();
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        // Picking the second row sets the account's class id to the one asserted here and relabels
        // the header, and the popup closes.
        assertEquals(2002, account().getClassId());
        assertEquals("一年级(2)班", classes.getText().toString());
        assertFalse(popup.isShowing());

        // New message syncs and saves the contacts; back on the main screen the class holds.
        GridView home = (GridView) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(R.id.main_gridview);
        // The first home cell starts the message-writing screen. That screen saves contacts, which
        // stamps a sync time above 0.
        home.performItemClick(home.getChildAt(0), 0, 0);
        controller.pause();
        started(WriteSmsActivity.class);
        await("the saved contacts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return account().getLastSyncHomeSmsContact() > 0;
            }
        });
        controller.resume();
        assertEquals("一年级(2)班", classes.getText().toString());
        // A new login takes its class from the row.
        main("teacher", "123456");
        assertEquals(2001, account().getClassId());

        // The public-information button opens the topic home.
        main.findViewById(R.id.user_info).performClick();
        next(TopicActivity.class);

        // A parent is shown as the parent of the child chosen in the list.
        main = main("parent", "123456");
        name = (TextView) main.findViewById(R.id.user_name);
        assertEquals("李小明家长", name.getText().toString());
        // Clearing the name shows that choosing the child rewrites it, not that it was merely left
        // over.
        name.setText("");
        main.findViewById(R.id.user_classes).performClick();
        idle();
        list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // The parent has one child, so the popup lists a single row.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("李小明家长", name.getText().toString());
        assertEquals(2001, account().getClassId());
        assertEquals("一年级(1)班", ((TextView) main.findViewById(R.id.user_classes)).getText().toString());
    }
}
