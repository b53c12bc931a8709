/*
 * Exercises the study-space features end to end against the replacement servers: resource settings
 * and lists, resource details and downloads, the local download folder, lectures with their
 * experts and video players, growth records and favourites, free books and videos. studyCell and
 * cell log in and tap a grid cell of the main screen. The tests then drive each screen through
 * clicks and lifecycle calls, and they poll with await and awaitRows for answers that arrive after
 * the click returns. tap, pull and mode reach into list adapters and into private members of
 * PullToRefreshBase. rows, texts and cells flatten views to strings for comparison. Tests that
 * change server data put it back in finally blocks.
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
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.activity.AuditoriumActivity;
import com.ralsarex.mobile72.ah.activity.AuditoriumDetailActivity;
import com.ralsarex.mobile72.ah.activity.AuditoriumProActivity;
import com.ralsarex.mobile72.ah.activity.AuditoriumVideoPlayActivity;
import com.ralsarex.mobile72.ah.activity.FreeBooksListActivity;
import com.ralsarex.mobile72.ah.activity.GrowDetailActivity;
import com.ralsarex.mobile72.ah.activity.GrowListActivity;
import com.ralsarex.mobile72.ah.activity.GrowUpFavDetailActivity;
import com.ralsarex.mobile72.ah.activity.GrowUpFavListActivity;
import com.ralsarex.mobile72.ah.activity.MainActivity;
import com.ralsarex.mobile72.ah.activity.ResourceDownListActivity;
import com.ralsarex.mobile72.ah.activity.ResourceInfoActivity;
import com.ralsarex.mobile72.ah.activity.ResourceListActivity;
import com.ralsarex.mobile72.ah.activity.ResourceMainActivity;
import com.ralsarex.mobile72.ah.activity.ResourceSettingActivity;
import com.ralsarex.mobile72.ah.activity.VideoPlayActivity;
import com.ralsarex.mobile72.ah.activity.VideosActivity;
import com.ralsarex.mobile72.ah.widget.FileDialog;
import com.ralsarex.mobile72.ah.widget.PullToRefreshBase;
import com.ralsarex.mobile72.ah.widget.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

public class StudySpaceTest extends AppTestBase {

    /** Logs in and taps a cell of the study-space tab (the third page of the main screen). */
    private static void studyCell(String account, int position) throws Exception {
        // Page 2 of the main pager holds the study-space fragment. The class argument picks which
        // fragment's grid is tapped.
        cell(account, 2, com.ralsarex.mobile72.ah.fragment.main.StudySpaceFragment.class, position);
    }

    /** Logs in and taps a cell of a grid page of the main screen. */
    private static void cell(String account, int page, Class<?> fragment, int position) throws Exception {
        // Empties the queue of started intents first, so the intent that the cell tap starts is
        // the next one a test reads, not one left over from login or from an earlier test.
        clearStarted();
        Activity first = login(account, "123456");
        // The first login of an account shows the hints before the main screen.
        MainActivity main = first instanceof MainActivity ? (MainActivity) first
                : Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(page);
        // Lets the pager create the page's fragment and its view before the grid is looked up.
        idle();
        // The last fragment that is an instance of the class supplies the grid. If none matches,
        // grid stays null and the tap below throws a NullPointerException.
        GridView grid = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                grid = (GridView) f.getView().findViewById(R.id.main_gridview);
            }
        }
        // The clicked view is null and the position doubles as the id, so the grid's listener must
        // work from the position alone.
        grid.performItemClick(null, position, position);
    }

    private static void clearStarted() {
        // getNextStartedActivity removes each intent it returns, so looping until it gives null
        // empties the queue.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** Taps a row of a list (the tapped position as the list reports it). */
    static void tap(ListView list, int position) {
        // Builds a fresh row from the adapter, with no recycled view, so a listener that reads the
        // clicked view gets a real row. The id also comes from the adapter.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
    }

    /** Pulls a pull-to-refresh list down (start) or up (end) as a finger would end. */
    static void pull(PullToRefreshBase<?> view, boolean up) throws Exception {
        // startRefresh is private, so it is called through reflection. The private static
        // direction constant is read with getInt(null) and passed to it, which starts the same
        // refresh that the end of a finger's pull would start.
        Method m = PullToRefreshBase.class.getDeclaredMethod("startRefresh", int.class);
        m.setAccessible(true);
        java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField(up ? "DIRECTION_END" : "DIRECTION_START");
        f.setAccessible(true);
        m.invoke(view, f.getInt(null));
    }

    /** The pull directions a pull-to-refresh list takes. */
    static PullToRefreshBase.Mode mode(PullToRefreshBase<?> view) throws Exception {
        // mMode is private. The value read back tells whether the list currently allows pulling
        // from the start only or from both ends.
        java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mMode");
        f.setAccessible(true);
        return (PullToRefreshBase.Mode) f.get(view);
    }

    /**
     * Only dialogs still showing fail the test. The failure message is the dialog's own text, so a
     * failure shows what was left up.
     */
    private static void assertNoDialogShown() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(screenOf(d), d.isShowing());
        }
    }

    /**
     * Each row is rendered fresh and ends with '|'. For example, two rows titled 加法练习 and 减法练习
     * give "加法练习|减法练习|".
     */
    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            out.append(texts(row)).append('|');
        }
        return out.toString();
    }

    /**
     * Walks the tree depth first, with a view's own text before its children's. Every level trims
     * its result, so texts of sibling views run together without a gap. For example, two child
     * TextViews reading "a" and "b" give "ab", which is why the two tab titles compare as one
     * joined string.
     */
    static String texts(android.view.View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.append(texts(g.getChildAt(i)));
            }
        }
        return out.toString().trim();
    }

    /** Opens the resource list of a subject (from_section 0). */
    private static ResourceListActivity openResourceList(String subject) {
        // A from_section of 0 and a subject name are the only extras set. setup() brings the list
        // screen up to resumed, and the screen starts loading its first tab from there.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceListActivity.class);
        intent.putExtra("from_section", 0);
        intent.putExtra("subject", subject);
        return Robolectric.buildActivity(ResourceListActivity.class, intent).setup().get();
    }

    /**
     * The details intent carries the resource id and a selection value. The search test expects a
     * selection of 1 on the intent that a search result starts.
     */
    private static Intent resourceInfoIntent(long id, int selection) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceInfoActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("selection", selection);
        return intent;
    }

    /**
     * Waits for an exact count, not a minimum, so a page that appends extra rows fails by timeout.
     * A list with no adapter yet counts as not ready.
     */
    private static void awaitRows(final ListView list, final int count) throws Exception {
        await(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    @Test
    public void resourceSettingsAreAskedFirstAndKeptPerAccount() throws Exception {
        // Cell 0 of the study-space grid. For an account with no stored conditions, the resource
        // main screen goes straight on to the settings screen.
        studyCell("teacher", 0);
        ResourceMainActivity main = next(ResourceMainActivity.class);
        ResourceSettingActivity setting = next(ResourceSettingActivity.class);

        // Leaving with nothing chosen is refused, by the title button and by Back.
        setting.findViewById(R.id.title_btn_left).performClick();
        assertEquals("请设置年级和版本", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        setting.onBackPressed();
        assertEquals("请设置年级和版本", ShadowToast.getTextOfLatestToast());
        // isFinishing still being false shows that the refused Back did not call finish.
        assertFalse(setting.isFinishing());

        // performItemClick uses flat positions, which count only visible rows. The version header
        // sits at flat position 1 right after a grade is chosen, so the calls below rely on the
        // grade group closing once a choice is made.
        ExpandableListView list = (ExpandableListView) setting.findViewById(R.id.res_setting_list);
        list.performItemClick(null, 0, 0);             // grade group opens
        list.performItemClick(null, 1, 0);             // 小学一年级
        list.performItemClick(null, 1, 1);             // version group opens
        list.performItemClick(null, 2, 0);             // 人教版
        // Each group title shows its chosen value after the colon, so the adapter's groups reflect
        // both choices.
        assertEquals("所处年级:小学一年级", list.getExpandableListAdapter().getGroup(0));
        assertEquals("教材版本:人教版", list.getExpandableListAdapter().getGroup(1));
        setting.findViewById(R.id.title_btn_left).performClick();
        assertTrue(setting.isFinishing());
        // Conditions are stored under the account name, so the account teacher2 still has none
        // after teacher's choice.
        assertEquals(null, SchoolApp.getInstance().getDataSource().getResourceConditionClass("teacher2"));
    }

    /** Stores the resource conditions of the logged-in account as the settings screen would. */
    private static void storeCondition(String grade, String version) {
        SchoolApp app = SchoolApp.getInstance();
        app.getDataSource().insertResourceCondition(app.getAccountManager().getAccount().getAccountName(), version, grade);
    }

    private static String cells(GridView grid) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.append(texts(grid.getAdapter().getView(i, null, grid))).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void theSectionShowsTheSubjectsOfTheStoredGradeAndFollowsAChange() throws Exception {
        // Cell 1 is tapped first, and the conditions are stored before the started screen is
        // built. The screen therefore finds them, and it must not send the user to the settings
        // screen.
        studyCell("teacher", 1);
        storeCondition("1", "人教版");
        // The intent the tap started is taken from the queue and built by hand, so the screen is
        // created only after storeCondition.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ResourceMainActivity> c = Robolectric.buildActivity(ResourceMainActivity.class, start).setup();
        ResourceMainActivity main = c.get();
        // Nothing else is started, so a stored grade and version keep the user on this screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(screen(main).contains(main.getString(R.string.week_practice)));
        GridView grid = (GridView) main.findViewById(R.id.main_gridview);
        // Grade 1 lists two subjects. After the change to the third grade below, a third subject
        // appears.
        assertEquals("语文 数学", cells(grid));

        main.findViewById(R.id.title_btn_right_text).performClick();
        ResourceSettingActivity setting = next(ResourceSettingActivity.class);
        ExpandableListView list = (ExpandableListView) setting.findViewById(R.id.res_setting_list);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 3, 2);             // 小学三年级
        setting.findViewById(R.id.title_btn_left).performClick();
        // A pause and resume makes the screen reread the stored conditions and refill the same
        // grid view that was looked up before.
        c.pause().resume();
        assertEquals("语文 数学 英语", cells(grid));
    }

    private static PullToRefreshListView page(ViewPager pager, int i) {
        // mListViews holds the pager's pages. Index 0 is the upload tab's list and index 1 the
        // download-ranking tab's list.
        return (PullToRefreshListView) ((ResourceListActivity.MyPagerAdapter) pager.getAdapter()).mListViews.get(i);
    }

    @Test
    public void theResourceListHasUploadDownloadAndSearchTabsWithPages() throws Exception {
        login("teacher2", "123456");
        // teacher2 is given conditions only here, after its login, so the main screen opened below
        // shows the subjects of grade 1.
        storeCondition("1", "人教版");
        ResourceMainActivity main = Robolectric.buildActivity(ResourceMainActivity.class,
                ResourceMainActivity.getIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.main_gridview);
        // Clicks a freshly built cell view rather than the grid item, so the cell must carry its
        // own click listener. Index 1 is the second subject.
        grid.getAdapter().getView(1, null, grid).performClick();              // 数学
        final ResourceListActivity res = next(ResourceListActivity.class);
        ViewPager pager = (ViewPager) res.findViewById(R.id.vPager);
        PullToRefreshListView uploads = page(pager, 0);
        ListView up = uploads.getRefreshableView();
        // The tab labels appear in the screen text each on its own line.
        assertTrue(screen(res).contains("最新上传\n下载排行\n"));
        // The first tab: the uploads of every user, newest first.
        awaitRows(up, 2);
        assertEquals("加法练习|减法练习|", rows(up));

        // Pulling up asks for the next page, which adds nothing to the two rows.
        pull(uploads, true);
        // The pager is looked up again inside the poll. Once refreshing stops, a count still at 2
        // shows that the next page added no rows.
        await("the second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !page((ViewPager) res.findViewById(R.id.vPager), 0).isRefreshing();
            }
        });
        assertEquals(2, up.getAdapter().getCount());

        // The second tab: the resources of the same grade, version and subject, most downloaded first.
        res.findViewById(R.id.res_list_tab2).performClick();
        // Selecting the second tab starts that tab's own load, which is polled on its own list.
        awaitRows(page(pager, 1).getRefreshableView(), 2);
        assertEquals("加法练习|减法练习|", rows(page(pager, 1).getRefreshableView()));

        // A search by keyword replaces the tabs with one list.
        res.findViewById(R.id.title_btn_right_text).performClick();
        ((TextView) res.findViewById(R.id.res_search_edit)).setText("加法");
        res.findViewById(R.id.res_search_btn).performClick();
        // Search results replace page 0's rows, so the search reuses the upload tab's list view.
        ListView found = page(pager, 0).getRefreshableView();
        awaitRows(found, 1);
        tap(found, 0);
        // The search row opens the details with the resource's id, 12, and a selection of 1.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ResourceInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(12L, open.getLongExtra("id", 0));
        assertEquals(1, open.getIntExtra("selection", 0));
    }

    @Test
    public void aResourceListAnswerEndsTheRefreshOfTheTabThatAsked() throws Exception {
        login("teacher2", "123456");
        storeCondition("1", "人教版");
        ResourceListActivity res = openResourceList("数学");
        ViewPager pager = (ViewPager) res.findViewById(R.id.vPager);
        // The upload list is kept in a final local so the poll below can read it after the pager
        // has moved on.
        final PullToRefreshListView uploads = page(pager, 0);
        awaitRows(uploads.getRefreshableView(), 2);
        // The second tab is chosen while the first tab's pull-down is still waiting.
        pull(uploads, false);
        res.findViewById(R.id.res_list_tab2).performClick();
        awaitRows(page(pager, 1).getRefreshableView(), 2);
        await("the first tab's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !uploads.isRefreshing();
            }
        });
        assertEquals("加法练习|减法练习|", rows(uploads.getRefreshableView()));
        assertNoDialogShown();
    }

    @Test
    public void aListWithoutAStoredGradeAsksForEveryGrade() throws Exception {
        login("teacher", "123456");
        // With the grade stored as -1 and no grade filter applied, only the 语文 lesson plan comes
        // back.
        storeCondition("-1", "人教版");
        ResourceListActivity res = openResourceList("语文");
        ListView up = page((ViewPager) res.findViewById(R.id.vPager), 0).getRefreshableView();
        awaitRows(up, 1);
        assertEquals("第一课教案|", rows(up));
    }

    @Test
    public void aResourcesDetailsDownloadToTheDownloadedList() throws Exception {
        login("teacher", "123456");
        Intent intent = resourceInfoIntent(13L, 2);
        final ResourceInfoActivity info = Robolectric.buildActivity(ResourceInfoActivity.class, intent).setup().get();
        await("the details", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen(info).contains("认识图形课件");
            }
        });
        String text = screen(info);
        // Each value must fill a whole line of the screen text, not just part of a longer one.
        for (String shown : new String[] {"图形课件", "小学一年级", "数学", "人教版", "2026-10-03", "19B"}) {
            assertTrue(text, text.contains("\n" + shown + "\n"));
        }

        // Files downloaded before, newest first after the new one.
        File dir = SchoolApp.getInstance().getWorkspaceDownload();
        // Three older files get modification times of 5000000, 3000000 and 8000000 ms. Sorted
        // newest first they read c, a, b, which is the order expected behind the new download.
        String[] older = {"a.doc", "b.doc", "c.doc"};
        long[] times = {5000000L, 3000000L, 8000000L};
        for (int i = 0; i < older.length; i++) {
            File f = new File(dir, older[i]);
            java.nio.file.Files.write(f.toPath(), new byte[1]);
            f.setLastModified(times[i]);
        }

        // The right title button starts the download. The await then waits until a dialog showing
        // the completion text is up.
        info.findViewById(R.id.title_btn_right_text).performClick();
        await("the download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && screenOf(d).contains("下载完成");
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ResourceDownListActivity downloaded = next(ResourceDownListActivity.class);
        ListView list = (ListView) downloaded.findViewById(R.id.down_list);
        // The new file comes first because it was written last, then the older ones by time,
        // newest first.
        assertEquals("认识图形课件.ppt|c.doc|a.doc|b.doc|", rows(list));
        // The last ProgressDialog among the shown dialogs is kept. Its progress of 100 shows the
        // download reached its end. If none was shown, progress stays null and the assertion
        // throws.
        ProgressDialog progress = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) {
                progress = (ProgressDialog) d;
            }
        }
        assertEquals(100, progress.getProgress());
        File file = new File(SchoolApp.getInstance().getWorkspaceDownload(), "认识图形课件.ppt");
        // The replacement server's file body is the resource title plus a newline, read back as
        // UTF-8.
        assertEquals("认识图形课件\n", new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
        // Tapping the first downloaded row sends ACTION_VIEW with the file's absolute path as the
        // data.
        list.getAdapter().getView(0, null, list).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(file.getAbsolutePath(), view.getData().getPath());

        // The details now count the download.
        final ResourceInfoActivity again = Robolectric.buildActivity(ResourceInfoActivity.class, intent).setup().get();
        await("the details again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for any text at all, since the field stays empty until the details arrive.
                return ((TextView) again.findViewById(R.id.res_download)).getText().length() > 0;
            }
        });
        assertEquals("1", ((TextView) again.findViewById(R.id.res_download)).getText().toString());
    }

    @Test
    public void leavingTheDetailsAsADownloadEndsShowsNoDialog() throws Exception {
        login("teacher", "123456");
        Intent intent = resourceInfoIntent(11L, 1);
        // Resource 11's counts are saved and put back in finally, so this download does not change
        // what other tests expect.
        int[] counts = servers.counts(11);
        try {
            ActivityController<ResourceInfoActivity> controller = Robolectric.buildActivity(ResourceInfoActivity.class, intent).setup();
            final ResourceInfoActivity info = controller.get();
            await("the details", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return screen(info).contains("第一课教案");
                }
            });
            info.findViewById(R.id.title_btn_right_text).performClick();
            // The download's end waits for the screen, which the user leaves first.
            long end = System.currentTimeMillis() + 20000;
            // Polls the real clock every 20 ms, for at most 20 seconds, until the activity's
            // handler has a message with what 3 queued.
            while (!info.mhandler.hasMessages(3)) {
                assertTrue("the download", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
            // The screen is paused, stopped and destroyed while that message waits. Idling then
            // runs it after the screen is gone, and no dialog may be left showing.
            controller.pause().stop().destroy();
            idle();
            assertNoDialogShown();
        } finally {
            servers.setCounts(11, counts);
        }
    }

    @Test
    public void theLocalDiskListsTheDownloadFolderAndOpensAFile() throws Exception {
        // Cell 5 opens the file browser on the download folder, where the file is written first.
        studyCell("teacher", 5);
        File file = new File(SchoolApp.getInstance().getWorkspaceDownload(), "作业.doc");
        java.nio.file.Files.write(file.toPath(), "x".getBytes("UTF-8"));
        // Open mode lists files only.
        assertTrue(new File(file.getParentFile(), "资料").mkdir());
        FileDialog disk = next(FileDialog.class);
        ListView list = disk.getListView();
        assertEquals("作业.doc|", rows(list));
        tap(list, 0);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(file.getAbsolutePath(), view.getData().getPath());
    }

    @Test
    public void lecturesTheirExpertsPerLectureAndAVideoInlineAndFullScreen() throws Exception {
        // Cell 6, tapped as a parent, opens the lectures list.
        studyCell("parent", 6);
        final AuditoriumActivity lectures = next(AuditoriumActivity.class);
        final ListView list = ((PullToRefreshListView) lectures.findViewById(R.id.pull_list)).getRefreshableView();
        awaitRows(list, 2);
        assertEquals("家庭教育讲座|学习习惯讲座|", rows(list));
        // Pull-down reloads the first page in place of the rows shown.
        pull((PullToRefreshListView) lectures.findViewById(R.id.pull_list), false);
        // Checking the count as well as the end of refreshing makes a reload that appended rows
        // fail, since the list would then hold 4 rows.
        await("the reload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !((PullToRefreshListView) lectures.findViewById(R.id.pull_list)).isRefreshing()
                        && list.getAdapter().getCount() == 2;
            }
        });
        assertEquals("家庭教育讲座|学习习惯讲座|", rows(list));

        // Each lecture lists its own experts, the second one after the first was stored.
        tap(list, 0);
        AuditoriumProActivity pro = next(AuditoriumProActivity.class);
        ListView experts = ((PullToRefreshListView) pro.findViewById(R.id.pull_list)).getRefreshableView();
        awaitRows(experts, 2);
        assertEquals("亲子沟通（上）|亲子沟通（下）|", rows(experts));
        // The lectures list view is still live behind the experts screen, so tapping it again
        // opens a second experts screen for the second lecture.
        tap(list, 1);
        ListView others = ((PullToRefreshListView) next(AuditoriumProActivity.class).findViewById(R.id.pull_list)).getRefreshableView();
        awaitRows(others, 1);
        assertEquals("专注力培养|", rows(others));

        // An expert's video: its details, played inline, then full screen and back.
        tap(experts, 1);
        AuditoriumDetailActivity detail = next(AuditoriumDetailActivity.class);
        String text = screen(detail);
        assertTrue(text, text.contains("亲子沟通（下）") && text.contains("张教授") && text.contains("第二讲"));
        // On a mobile network (LTE) the player asks first; both screens play on "继续".
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Reports a connected LTE mobile network as the active one, so the play button brings up
        // its warning dialog first.
        shadowOf(cm).setBackgroundDataSetting(true);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_MOBILE,
                android.telephony.TelephonyManager.NETWORK_TYPE_LTE, true, android.net.NetworkInfo.State.CONNECTED));
        detail.findViewById(R.id.video_play).performClick();
        AlertDialog mobile = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示", shadowOf(mobile).getTitle().toString());
        // The negative button is pressed to go on, and idling lets playback set its URI.
        mobile.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        io.vov.vitamio.widget.VideoView video = (io.vov.vitamio.widget.VideoView) detail.findViewById(R.id.auditorium_video);
        String url = servers.videoUrl + "/auditorium/aud3.mp4";
        assertEquals(url, shadowOf(video).getVideoURIString());
        // Robolectric's media player needs media info registered for the URL before prepare. The
        // prepared player is then handed to the view's own prepared listener, which starts
        // playback.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(url),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        android.media.MediaPlayer player = new android.media.MediaPlayer();
        player.setDataSource(url);
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertTrue(video.isPlaying());
        video.seekTo(5000);
        ((android.view.ViewGroup) detail.findViewById(R.id.video_play).getParent()).getChildAt(2).performClick();
        assertTrue(detail.isFinishing());
        AuditoriumVideoPlayActivity full = next(AuditoriumVideoPlayActivity.class);
        // The position at the switch, 5000 ms, travels as seek_msec. Going back carries the
        // full-screen position, 7000 ms, in the same extra.
        assertEquals(5000L, full.getIntent().getLongExtra("seek_msec", 0));
        io.vov.vitamio.widget.VideoView big = (io.vov.vitamio.widget.VideoView) full.findViewById(R.id.auditorium_video);
        assertEquals(servers.videoUrl + "/auditorium/aud3.mp4", shadowOf(big).getVideoURIString());
        big.seekTo(7000);
        full.onBackPressed();
        AuditoriumDetailActivity back = next(AuditoriumDetailActivity.class);
        assertEquals(7000L, back.getIntent().getLongExtra("seek_msec", 0));
    }

    @Test
    public void aPullDownAfterAShortPageLetsLecturesAndExpertsPageOnAgain() throws Exception {
        login("parent", "123456");
        PullToRefreshListView lectures = (PullToRefreshListView) Robolectric.buildActivity(AuditoriumActivity.class)
                .setup().get().findViewById(R.id.pull_list);
        awaitRows(lectures.getRefreshableView(), 2);
        // With only two lectures, only the pull-down is allowed.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, mode(lectures));
        try {
            // More lectures now fill the first page, so pull-up fetches the next one again.
            servers.addAuditoriums("", 23);
            pull(lectures, false);
            awaitRows(lectures.getRefreshableView(), 25);
            assertEquals(PullToRefreshBase.Mode.BOTH, mode(lectures));

            tap(lectures.getRefreshableView(), 0);
            PullToRefreshListView experts = (PullToRefreshListView) next(AuditoriumProActivity.class).findViewById(R.id.pull_list);
            awaitRows(experts.getRefreshableView(), 2);
            assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, mode(experts));
            // The same check for the experts list, with the entries added under a1.
            servers.addAuditoriums("a1", 23);
            pull(experts, false);
            awaitRows(experts.getRefreshableView(), 25);
            assertEquals(PullToRefreshBase.Mode.BOTH, mode(experts));
        } finally {
            // Removes what the test added even on failure, so other tests see the original lists.
            servers.removeAddedAuditoriums();
        }
    }

    @Test
    public void theFullScreenPlayerResumesWhereItWasLeft() throws Exception {
        com.ralsarex.mobile72.ah.data.Auditorium au = new com.ralsarex.mobile72.ah.data.Auditorium();
        String url = servers.videoUrl + "/auditorium/aud3.mp4";
        au.setVideo_url(url);
        // start only queues an intent carrying 5000 ms. The test takes that intent from the queue
        // and builds the activity from it.
        AuditoriumVideoPlayActivity.start(RuntimeEnvironment.getApplication(), au, 5000L);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setBackgroundDataSetting(true);
        ActivityController<AuditoriumVideoPlayActivity> full = Robolectric.buildActivity(AuditoriumVideoPlayActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        io.vov.vitamio.widget.VideoView video = (io.vov.vitamio.widget.VideoView) full.get().findViewById(R.id.auditorium_video);
        // Watched on to 9 s, then left (an incoming call) and come back to.
        video.seekTo(9000);
        // After this lifecycle round trip, the prepared listener has to seek to the 9000 ms
        // reached before leaving, not to the 5000 ms in the intent.
        full.pause().stop().restart().start().resume();
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(url),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        android.media.MediaPlayer player = new android.media.MediaPlayer();
        player.setDataSource(url);
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        idle();
        assertEquals(9000, player.getCurrentPosition());
    }

    @Test
    public void growthRecordsByMonthTheirPagesAndFavourites() throws Exception {
        // Cell 7, tapped as a parent, opens the growth records of the current month.
        studyCell("parent", 7);
        final GrowListActivity grow = next(GrowListActivity.class);
        final ListView list = ((PullToRefreshListView) grow.findViewById(R.id.pull_list)).getRefreshableView();
        // This month has no items: the seed's are of January and February 2026.
        await("this month's empty list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grow.findViewById(R.id.empty).getVisibility() == android.view.View.VISIBLE;
            }
        });

        // The month picker: back to February 2026, then January; each month lists its own item only.
        grow.findViewById(R.id.grow_month).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        java.util.Calendar now = java.util.Calendar.getInstance();
        // The number of months from February 2026 to now. For example, in October 2026 MONTH is 9,
        // so it gives 0*12 + 9 - 1 = 8 taps back.
        for (int m = (now.get(java.util.Calendar.YEAR) - 2026) * 12 + now.get(java.util.Calendar.MONTH) - 1; m > 0; m--) {
            picker.findViewById(R.id.month_minus).performClick();
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        awaitRows(list, 1);
        assertEquals("二月成长指导|", rows(list));
        grow.findViewById(R.id.grow_month).performClick();
        // The old picker reference is used after the month is tapped again, so the same dialog has
        // to come back up. One more step back then gives January.
        picker.findViewById(R.id.month_minus).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("January", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).equals("一月成长指导|");
            }
        });

        // An item's two pages, as tabs; the first page's button adds it to the favourites.
        tap(list, 0);
        final GrowDetailActivity detail = next(GrowDetailActivity.class);
        final android.widget.RadioGroup tabs = (android.widget.RadioGroup) detail.findViewById(R.id.rg_nav_content);
        await("the pages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The pages arrive after the screen opens, one radio button per page.
                return tabs.getChildCount() == 2;
            }
        });
        idle();
        // texts joins the two tab titles with no gap between them.
        assertEquals("宝宝的语言发展宝宝的动作发展", texts(tabs));
        android.view.View page = detail.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(texts(page), texts(page).contains("多和宝宝说话。"));
        // The first tap adds the item and shows one toast. The second tap is refused with a
        // different toast, so toast counts tell the two apart.
        page.findViewById(R.id.iv_collectbtn).performClick();
        await("the favourite", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.iv_collectbtn).performClick();
        await("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > 1;
            }
        });
        assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());

        // The favourites, one of them, and its cancelling.
        grow.findViewById(R.id.titlebar_refresh).performClick();
        ActivityController<GrowUpFavListActivity> favs = Robolectric.buildActivity(GrowUpFavListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ListView favList = ((PullToRefreshListView) favs.get().findViewById(R.id.pull_list)).getRefreshableView();
        awaitRows(favList, 1);
        assertEquals("一岁以内|", rows(favList));
        tap(favList, 0);
        GrowUpFavDetailActivity fav = next(GrowUpFavDetailActivity.class);
        android.view.View shown = fav.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(texts(shown), texts(shown).contains("多和宝宝说话。"));
        shown.findViewById(R.id.iv_collectbtn).performClick();
        // Cancelling shows its toast and finishes the favourite's screen.
        awaitToast("取消成功！");
        assertTrue(fav.isFinishing());
        // Resuming reloads the list, which is now empty after the cancel.
        favs.pause().resume();
        await("the emptied list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return favs.get().findViewById(R.id.empty).getVisibility() == android.view.View.VISIBLE;
            }
        });
        assertEquals(0, favList.getAdapter().getCount());
    }

    @Test
    public void freeBooksOfTheThreeSchoolLevels() throws Exception {
        studyCell("parent", 8);
        FreeBooksListActivity books = next(FreeBooksListActivity.class);
        ViewPager pager = (ViewPager) books.findViewById(R.id.vPager);
        java.util.List<android.view.View> pages = ((FreeBooksListActivity.MyPagerAdapter) pager.getAdapter()).mListViews;
        int[] tabs = {R.id.fb_list_tab1, R.id.fb_list_tab2, R.id.fb_list_tab3};
        String[] names = {"安徒生童话", "朝花夕拾", "红楼梦"};
        // Each tab loads its own page, and tab i's list must contain book i.
        for (int i = 0; i < 3; i++) {
            books.findViewById(tabs[i]).performClick();
            ListView list = ((PullToRefreshListView) pages.get(i)).getRefreshableView();
            awaitRows(list, 1);
            assertTrue(rows(list), rows(list).contains(names[i]));
        }
        ListView high = ((PullToRefreshListView) pages.get(2)).getRefreshableView();
        // The read button of the high-school row opens the book's text on the community server.
        high.getAdapter().getView(0, null, high).findViewById(R.id.fb_readBtn).performClick();
        Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, read.getAction());
        assertEquals(servers.shequUrl + "/books/3.txt", read.getDataString());

        // The middle-school book is not open to this user: its button says so and opens nothing.
        ListView middle = ((PullToRefreshListView) pages.get(1)).getRefreshableView();
        // The middle-school book only shows a toast, and no intent is queued.
        middle.getAdapter().getView(0, null, middle).findViewById(R.id.fb_readBtn).performClick();
        assertEquals("抱歉~ 此图书对该用户不开放！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void favouritesAddedAfterAnEmptyListAreShownAndPageOn() throws Exception {
        login("parent", "123456");
        ActivityController<GrowUpFavListActivity> favs = Robolectric.buildActivity(GrowUpFavListActivity.class).setup();
        final GrowUpFavListActivity screen = favs.get();
        await("the empty list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(R.id.empty).getVisibility() == android.view.View.VISIBLE;
            }
        });
        try {
            // The favourites are added only after the empty list has shown. A pause and resume
            // reloads it, so the list turns visible and allows a pull from both ends.
            servers.addGrowFavs("parent", 25);
            favs.pause().resume();
            PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.pull_list);
            awaitRows(list.getRefreshableView(), 25);
            assertEquals(android.view.View.VISIBLE, list.getVisibility());
            assertEquals(PullToRefreshBase.Mode.BOTH, mode(list));
        } finally {
            servers.removeAddedGrowFavs();
        }
    }

    @Test
    public void aBookListAnswerGoesToTheTabThatAskedForIt() throws Exception {
        login("parent", "123456");
        FreeBooksListActivity books = Robolectric.buildActivity(FreeBooksListActivity.class).setup().get();
        java.util.List<android.view.View> pages = ((FreeBooksListActivity.MyPagerAdapter)
                ((ViewPager) books.findViewById(R.id.vPager)).getAdapter()).mListViews;
        awaitRows(((PullToRefreshListView) pages.get(0)).getRefreshableView(), 1);
        // The third tab is chosen while the second tab's list is still asked for.
        books.findViewById(R.id.fb_list_tab2).performClick();
        books.findViewById(R.id.fb_list_tab3).performClick();
        ListView middle = ((PullToRefreshListView) pages.get(1)).getRefreshableView();
        ListView high = ((PullToRefreshListView) pages.get(2)).getRefreshableView();
        awaitRows(middle, 1);
        awaitRows(high, 1);
        assertTrue(rows(middle), rows(middle).contains("朝花夕拾"));
        assertTrue(rows(high), rows(high).contains("红楼梦"));
        assertNoDialogShown();
    }

    @Test
    public void videosFromTheHomeSchoolGridPlayFromTheVideoServer() throws Exception {
        // Page 0 of the main screen is the home-school tab, and cell 4 there opens the videos
        // list.
        cell("parent", 0, com.ralsarex.mobile72.ah.fragment.main.HomeSchoolFragment.class, 4);
        VideosActivity videos = next(VideosActivity.class);
        ListView list = ((PullToRefreshListView) videos.findViewById(R.id.base_pull_list)).getRefreshableView();
        awaitRows(list, 2);
        // Row texts run together, so the title, the tags, the source and the time form one string.
        assertTrue(rows(list), rows(list).startsWith("趣味数学数学启蒙来源：教育台时间：2026-10-01|"));
        assertEquals(android.view.View.GONE, videos.findViewById(android.R.id.empty).getVisibility());
        tap(list, 0);
        VideoPlayActivity play = next(VideoPlayActivity.class);
        com.ralsarex.mobile72.ah.widget.video.VideoView video =
                (com.ralsarex.mobile72.ah.widget.video.VideoView) play.findViewById(R.id.videoview);
        String url = shadowOf(video).getVideoURIString();
        assertEquals(servers.videoUrl + "/mp4/math1.mp4", url);
        assertEquals("趣味数学", video.getContentDescription());
        // A real HTTP request to the replacement video server confirms the URL is served.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
    }

    @Test
    public void failuresShowTheirMessages() throws Exception {
        login("teacher", "123456");
        // A resource the server does not hold: its message, and the spinner stops.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceInfoActivity.class);
        // The server holds no resource with id 999.
        intent.putExtra("id", 999L);
        final ResourceInfoActivity info = Robolectric.buildActivity(ResourceInfoActivity.class, intent).setup().get();
        awaitToast("资源不存在");
        assertEquals(android.view.View.GONE, info.findViewById(R.id.progress_container).getVisibility());

        // A search without a keyword is refused.
        storeCondition("1", "人教版");
        ResourceListActivity res = openResourceList("数学");
        res.findViewById(R.id.title_btn_right_text).performClick();
        // The search button with an empty keyword only shows a toast.
        res.findViewById(R.id.res_search_btn).performClick();
        assertEquals("请输入搜索条件！", ShadowToast.getTextOfLatestToast());

        // A video that cannot be played closes the player with its message.
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class, VideoPlayActivity.getIntent(
                RuntimeEnvironment.getApplication(), "/video/none.flv", "x")).setup().get();
        // The error listener is called directly, and the player shows its
        // invalid-progressive-playback message and finishes.
        shadowOf((android.widget.VideoView) play.findViewById(R.id.videoview)).getOnErrorListener()
                .onError(new android.media.MediaPlayer(), 1, 0);
        assertEquals(play.getString(R.string.videoview_error_text_invalid_progressive_playback),
                ShadowToast.getTextOfLatestToast());
        assertTrue(play.isFinishing());
    }
}
