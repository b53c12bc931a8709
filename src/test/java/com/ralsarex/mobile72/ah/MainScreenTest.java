/*
 * Robolectric tests of the main screen. One test checks that a fragment's numbered dialog request
 * reaches its host activity. The other logs in as the teacher, finishes the tour and checks the
 * header and the grid labels of all four tabs. It checks the labels again after tab clicks, after
 * non-smooth pager jumps that rebuild pages, and after detaching and re-attaching the header and
 * one page fragment. The helper reads a tab's labels through the page fragment's
 * "android:switcher:<pager id>:<tab>" tag, the tag format the support FragmentPagerAdapter gives
 * its pages.
 */
package com.ralsarex.mobile72.ah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.activity.HintActivity;
import com.ralsarex.mobile72.ah.activity.LoginActivity;
import com.ralsarex.mobile72.ah.activity.MainActivity;
import com.ralsarex.mobile72.ah.fragment.SchoolFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppTestBase {

    /** The labels of the grid cells on a tab's page. */
    private static String cells(MainActivity main, int tab) {
        // Only pages the pager currently holds are found. A dropped page makes findFragmentByTag
        // return null and the chained getView throws, so every caller selects or idles to the tab
        // first.
        View page = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView();
        GridView grid = (GridView) page.findViewById(R.id.main_gridview);
        StringBuilder out = new StringBuilder();
        // Each cell is built fresh from the adapter with a null convertView rather than read from
        // the grid's children, so cells not laid out still count. Every label is followed by ", ",
        // so two cells "A" and "B" give "A, B, ", matching the trailing separator in the expected
        // strings.
        for (int c = 0; c < grid.getAdapter().getCount(); c++) {
            View cell = grid.getAdapter().getView(c, null, grid);
            out.append(((TextView) cell.findViewById(R.id.grid_item_text)).getText()).append(", ");
        }
        return out.toString();
    }

    /** A screen part that asks its activity for a dialog by number. */
    public static class DialogAsker extends SchoolFragment {
        /**
         * Lets the test call the inherited showDialog with any number.
         */
        void ask(int id) {
            showDialog(id);
        }
    }

    @Test
    public void aFragmentAsksItsActivityForANumberedDialog() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        DialogAsker asker = new DialogAsker();
        // The commit is asynchronous; the idle below runs it so the fragment is attached before it
        // asks.
        activity.getSupportFragmentManager().beginTransaction().add(asker, "asker").commit();
        idle();
        asker.ask(7);
        // The activity shadow records the id handed to showDialog, so 7 here shows the number
        // passed through unchanged.
        assertEquals(Integer.valueOf(7), shadowOf(activity).getLastShownDialogId());
    }

    @Test
    public void theHeaderAndEachTabsCells() throws Exception {
        HintActivity hint = (HintActivity) login("teacher", "123456");
        ViewPager tour = (ViewPager) hint.findViewById(R.id.viewpager);
        // Jumps to the last tour page; clicking every child the pager holds then reaches its
        // button whichever child it is.
        tour.setCurrentItem(tour.getAdapter().getCount() - 1);
        idle();
        for (int i = 0; i < tour.getChildCount(); i++) {
            tour.getChildAt(i).performClick();
        }
        MainActivity main = next(MainActivity.class);
        String header = screen(main);
        // The whole screen text is the failure message, so a miss shows what was there instead.
        assertTrue(header, header.contains("王老师") && header.contains("一年级(1)班"));

        LinearLayout tabs = (LinearLayout) main.findViewById(R.id.tab_pager);
        assertEquals(4, tabs.getChildCount());
        String[] expected = {
            "写短信, 学校新闻, 课程表, 我的收藏, 视频, 应用推荐, 发送邮件, 编辑亲情号, ",
            "班级论坛, 实时聊天, 相册, 通讯录, ",
            "题库, 每周一练, 每日一练, 自主学习, 测试, 本地文件, 名师大讲堂, ",
            "修改密码, 注销, 消息提醒, 检查更新, 关于, 设置头像, 清除缓存, 换肤, 号码公开设置, ",
        };
        for (int t = 0; t < 4; t++) {
            tabs.getChildAt(t).performClick();
            idle();
            assertEquals(expected[t], cells(main, t));
        }
        // Without smooth scrolling the pager drops the pages two tabs away and builds them again.
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // The pager's default offscreen limit keeps one page on each side, so 0 to 3 drops pages 0
        // and 1, and going back to 0 must rebuild them with the same labels.
        for (int t : new int[] { 0, 3, 0, 2 }) {
            pager.setCurrentItem(t, false);
            idle();
            assertEquals(expected[t], cells(main, t));
        }

        // Views built again, as after a return from the back stack, are filled in again.
        FragmentManager fm = main.getSupportFragmentManager();
        for (Fragment f : new Fragment[] { fm.findFragmentById(R.id.main_user_info),
                fm.findFragmentByTag("android:switcher:" + R.id.pager + ":1") }) {
            // Each transaction runs at once, so the view is really destroyed by detach before
            // attach builds and fills it again.
            fm.beginTransaction().detach(f).commit();
            fm.executePendingTransactions();
            fm.beginTransaction().attach(f).commit();
            fm.executePendingTransactions();
        }
        idle();
        header = screen(main);
        assertTrue(header, header.contains("王老师") && header.contains("一年级(1)班"));
        assertEquals(expected[1], cells(main, 1));
    }
}
