/*
 * Robolectric tests that drive the topic screens as a user would: the home grid of subscribed
 * topics, the topic list opened for a result to add a subscription, the article list with its city
 * filter, and a single article. The titles helper turns the home's pages into one space-separated
 * string, so each test can check the whole home in one assertEquals. The last two tests cover a
 * topic reply with no list, a topic cache that does not parse, and starting the article list with
 * no network.
 */
package com.ralsarex.mobile72.ah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.data.ListTopInfo;
import com.ralsarex.mobile72.ah.topic.ArticleActivity;
import com.ralsarex.mobile72.ah.topic.ArticleListActivity;
import com.ralsarex.mobile72.ah.topic.TopicActivity;
import com.ralsarex.mobile72.ah.topic.TopicConfig;
import com.ralsarex.mobile72.ah.topic.TopicListActivity;
import com.ralsarex.mobile72.ah.widget.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.util.concurrent.Callable;

public class TopicTest extends AppTestBase {

    private static GridView firstPage(TopicActivity home) {
        ViewGroup pages = (ViewGroup) home.findViewById(R.id.scroll_layout);
        // Each page under scroll_layout is a ViewGroup whose first child is the GridView. titles
        // walks the same structure for every page.
        return (GridView) ((ViewGroup) pages.getChildAt(0)).getChildAt(0);
    }

    /** The titles every topic cell shows, page by page. */
    private static String titles(TopicActivity home) {
        StringBuilder out = new StringBuilder();
        ViewGroup pages = (ViewGroup) home.findViewById(R.id.scroll_layout);
        for (int p = 0; p < pages.getChildCount(); p++) {
            GridView grid = (GridView) ((ViewGroup) pages.getChildAt(p)).getChildAt(0);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // Builds a fresh cell from the adapter with no view to reuse, so the text is read
                // whether or not the grid has laid that cell out.
                TextView title = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.main_item_title);
                // A null item is the add cell and prints as "+". That is why each expected string
                // ends in "+".
                out.append(grid.getAdapter().getItem(i) == null ? "+" : title.getText()).append(' ');
            }
        }
        // trim drops the trailing space. A home with no pages gives "".
        return out.toString().trim();
    }

    @Test
    public void subscribeAndUnsubscribeTopics() throws Exception {
        TopicActivity home = Robolectric.buildActivity(TopicActivity.class).setup().get();
        // The six subscribed topics are followed by the add cell.
        assertEquals("家长督导 政策法规 文明引擎 特殊教育 幼儿心得 校讯通 +", titles(home));

        // The prompt for the new topic opens the topic list from server B.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The same request intent is handed back at the receiveResult call below, so the home can
        // match the result to this request.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // Robolectric records the started activity but does not launch it, so the list is built
        // here from the recorded intent.
        final TopicListActivity list = Robolectric.buildActivity(TopicListActivity.class, request.intent).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.list);
        await("the topic list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Seven topics are expected. Row 6, the last one, is the one subscribed below.
                return rows.getAdapter().getCount() == 7;
            }
        });
        // As in titles, the row is built from the adapter instead of being looked up among the
        // laid-out children.
        View row = rows.getAdapter().getView(6, null, rows);
        assertEquals("精彩活动", ((TextView) row.findViewById(R.id.sub_title)).getText().toString());
        row.findViewById(R.id.sub_addsubs).performClick();
        // The result is read after Back, which is where the list sets RESULT_OK.
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The result carries no data, yet the home's titles change, so the home does not depend on
        // extras in the reply.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("家长督导 政策法规 文明引擎 特殊教育 幼儿心得 校讯通 精彩活动 +", titles(home));

        // A long press on a topic offers to unsubscribe it.
        GridView grid = firstPage(home);
        // Stands in for a long press on the first cell, 家长督导.
        grid.showContextMenuForChild(grid.getChildAt(0));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Menu item 0 unsubscribes, so 家长督导 drops from the front of the titles.
        menu.getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("政策法规 文明引擎 特殊教育 幼儿心得 校讯通 精彩活动 +", titles(home));
    }

    @Test
    public void readArticlesOfATopicFilteredByCity() throws Exception {
        TopicActivity home = Robolectric.buildActivity(TopicActivity.class).setup().get();
        GridView grid = firstPage(home);
        // Opens the article list for the first subscribed topic.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ArticleListActivity articles = next(ArticleListActivity.class);
        final ListView list = ((PullToRefreshListView) articles.findViewById(R.id.base_pull_list)).getRefreshableView();
        await("the articles", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter count includes the pull-to-refresh header and footer views, so they
                // are subtracted to count only the articles (2 here).
                return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2;
            }
        });

        // Choosing a city keeps only that city's articles.
        articles.findViewById(R.id.city_show).performClick();
        // The popup is read through reflection by its field name. Renaming mPopWindow in
        // ArticleListActivity breaks this test.
        android.widget.ListPopupWindow popup = (android.widget.ListPopupWindow) getField(articles, "mPopWindow");
        // City item 1 leaves 1 of the 2 articles.
        popup.performItemClick(1);
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // The first article sits right after the header views.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        final ArticleActivity article = next(ArticleActivity.class);
        await("the article", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) article.findViewById(R.id.sub_content)).getText().length() > 0;
            }
        });
        assertTrue(screen(article).contains("新学期部分课程有调整。"));
    }

    @Test
    public void aTopicReplyWithoutListOrAnUnreadableCacheLeavesAnEmptyHome() throws Exception {
        // A reply with a code but no list parses to null instead of an empty list.
        assertNull(TopicConfig.gettopicinfolist("{\"code\":0}"));
        // The cache file is written before the home is built, so the home meets the unreadable
        // cache when it starts. Only the add cell is left.
        OutputStream out = RuntimeEnvironment.getApplication().openFileOutput(TopicConfig.CACHEKEY_TOPIC, Context.MODE_PRIVATE);
        out.write("broken".getBytes("UTF-8"));
        out.close();
        TopicActivity home = Robolectric.buildActivity(TopicActivity.class).setup().get();
        assertEquals("+", titles(home));
    }

    @Test
    public void offlineTheArticleListStopsLoading() throws Exception {
        // The topic is built by hand and passed as the "topic" extra that ArticleListActivity
        // reads.
        ListTopInfo.TopInfo topic = new ListTopInfo.TopInfo();
        topic.setId("1");
        topic.setTitle("家长督导");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the list should not show its progress view.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            ArticleListActivity articles = Robolectric.buildActivity(ArticleListActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class).putExtra("topic", topic)).setup().get();
            assertEquals(View.GONE, articles.findViewById(R.id.progress_container).getVisibility());
        } finally {
            // Puts the previous network back even when the assertion fails.
            shadowOf(cm).setActiveNetworkInfo(online);
        }
    }

    private static Object getField(Object target, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, so the
        // field must be declared on the activity's own class.
        java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
