/*
 * Exercises the class-space screens reached from page 1 of the home pager. These are the
 * discussion area with posts, comments and forwards, the class albums and photo uploads, the photo
 * pager with its comments, and the address book. Most tests log in and open a cell through
 * tapCell, follow started activities with next, and read the adapters behind the pull-to-refresh
 * lists and grids once rows has seen them filled. Camera, gallery and album-picker results are
 * delivered by hand with receiveResult, and pull builds the finger drags that refresh a list or
 * load its next page. Expected texts and counts come from the servers' class data. Some tests
 * first create their own post or album, so other tests' counts stay as they are.
 */
package com.ralsarex.mobile72.ah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.activity.AlbumActivity;
import com.ralsarex.mobile72.ah.activity.BigImageActivity;
import com.ralsarex.mobile72.ah.activity.ContactsActivity;
import com.ralsarex.mobile72.ah.activity.DiscussAreaActivity;
import com.ralsarex.mobile72.ah.activity.DiscussCommentsActivity;
import com.ralsarex.mobile72.ah.activity.DiscussDetailActivity;
import com.ralsarex.mobile72.ah.activity.ImagePagerActivity;
import com.ralsarex.mobile72.ah.activity.MainActivity;
import com.ralsarex.mobile72.ah.activity.SendPhotoActivity;
import com.ralsarex.mobile72.ah.activity.ViewAlbumActivity;
import com.ralsarex.mobile72.ah.activity.WriteDiscussActivity;
import com.ralsarex.mobile72.ah.data.Album;
import com.ralsarex.mobile72.ah.data.Comment;
import com.ralsarex.mobile72.ah.data.Discuss;
import com.ralsarex.mobile72.ah.data.Image;
import com.ralsarex.mobile72.ah.widget.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class ClassSpaceTest extends AppTestBase {
    /**
     * Cell positions in the class-space grid. The teacher's grid has four cells, up to the address
     * book at 3; the parent's has three.
     */
    private static final int DISCUSS_AREA = 0;
    private static final int ALBUM = 2;
    private static final int CONTACTS = 3;

    /** Logs in, opens the class-space tab of the home screen and taps one of its cells. */
    private static GridView tapCell(String account, int position) throws Exception {
        login(account, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        idle();
        // The grid comes from the fragment stored under the tag "android:switcher:" + pager id +
        // ":1", the name a FragmentPagerAdapter gives page 1. That fragment exists only after
        // setCurrentItem and idle.
        GridView grid = (GridView) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView().findViewById(R.id.main_gridview);
        // A null view is passed, so the click goes to the listener by position alone. The grid is
        // returned so callers can count its cells or click another.
        grid.performItemClick(null, position, position);
        return grid;
    }

    /** The adapter of a screen's pull list or grid once it holds something. */
    private static Adapter rows(Activity activity, int id) throws Exception {
        final PullToRefreshBase<?> list = (PullToRefreshBase<?>) activity.findViewById(id);
        // Waits until the list holds at least one item and is not refreshing; an empty list never
        // ends the wait.
        await("rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Adapter adapter = ((android.widget.AdapterView<?>) list.getRefreshableView()).getAdapter();
                return adapter.getCount() > 0 && !list.isRefreshing();
            }
        });
        // The same adapter object stays in use, so callers that keep it see later loads change its
        // count.
        return ((android.widget.AdapterView<?>) list.getRefreshableView()).getAdapter();
    }

    private static int position(Adapter adapter, String content) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Any item that is not a Discuss is cast to Comment. That lets this serve both post
            // and comment lists; an item of another type throws ClassCastException.
            String text = item instanceof Discuss ? ((Discuss) item).getContent() : ((Comment) item).getContent();
            if (content.equals(text)) {
                return i;
            }
        }
        return -1;
    }

    private static void tapRow(Activity activity, int id, int position) {
        android.widget.AdapterView<?> view = (android.widget.AdapterView<?>)
                ((PullToRefreshBase<?>) activity.findViewById(id)).getRefreshableView();
        // Like tapCell, clicks by position with no row view.
        view.performItemClick(null, position, position);
    }

    private static void awaitText(final Activity activity, final String text) throws Exception {
        await(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Unlike ChatTest's helper, this matches any substring of the whole screen text.
                return screen(activity).contains(text);
            }
        });
    }

    private static String string(int id, Object... args) {
        // Formats a string resource with its arguments, such as the comment and forward count
        // labels.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private static DiscussAreaActivity discussArea(String account) throws Exception {
        tapCell(account, DISCUSS_AREA);
        return next(DiscussAreaActivity.class);
    }

    @Test
    public void theDiscussionAreaListsTheClassPostsNewestFirstAndOpensOne() throws Exception {
        // A parent's class space has no address book.
        assertEquals(3, tapCell("parent", DISCUSS_AREA).getAdapter().getCount());
        DiscussAreaActivity area = next(DiscussAreaActivity.class);
        Adapter posts = rows(area, R.id.base_pull_list);
        // Posts come newest first, so the older welcome post sits at a higher index than the reply
        // that thanks the teacher.
        int welcome = position(posts, "欢迎大家来到一年级(1)班！");
        assertTrue(position(posts, "谢谢王老师！[good]") >= 0);
        assertTrue(welcome > position(posts, "谢谢王老师！[good]"));

        tapRow(area, R.id.base_pull_list, welcome);
        DiscussDetailActivity detail = next(DiscussDetailActivity.class);
        awaitText(detail, "欢迎大家来到一年级(1)班！");
    }

    /** A finger pulling the list or grid down from its top or up from its end. */
    private static void pull(Activity activity, int id, boolean up) {
        PullToRefreshBase<?> view = (PullToRefreshBase<?>) activity.findViewById(id);
        android.widget.AbsListView list = (android.widget.AbsListView) view.getRefreshableView();
        // First scrolls to the last item for a pull up, or the first for a pull down, so the drag
        // starts at the edge where the widget takes a pull.
        list.setSelection(up ? list.getCount() - 1 : 0);
        idle();
        float y = 200;
        int direction = up ? -1 : 1;
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // 20 MOVE events, 30 px and 10 ms apart, starting from y = 200. A pull up ends at y = -400
        // and a pull down at y = 800, with UP at that point 300 ms after DOWN.
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, y + direction * i * 30, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, y + direction * 600, 0));
    }

    @Test
    public void theAreaLoadsOlderPostsOnAPullUpAndTheFirstPageOnAPullDown() throws Exception {
        // Adds 25 older posts by teacher2 in class 2001. With 25 posts on the first page, the
        // oldest one can show only after more are loaded.
        servers.addOldDiscussions(2001, "teacher2", 25);
        final DiscussAreaActivity area = discussArea("parent");
        final Adapter posts = rows(area, R.id.base_pull_list);
        assertEquals(25, posts.getCount());
        assertEquals(-1, position(posts, "旧帖1"));

        pull(area, R.id.base_pull_list, true);
        await("the older posts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The oldest post must end up as the last item, appended after the page already
                // shown.
                return position(posts, "旧帖1") == posts.getCount() - 1;
            }
        });
        // The last page was short: pulling up asks for nothing more.
        int all = posts.getCount();
        pull(area, R.id.base_pull_list, true);
        // The second page was short, so the pull up starts no load and the list is not refreshing
        // right after it.
        assertTrue(!((PullToRefreshBase<?>) area.findViewById(R.id.base_pull_list)).isRefreshing());

        pull(area, R.id.base_pull_list, false);
        // A pull down starts a refresh at once. Its result shows when the count falls back to 25,
        // a single first page in place of the appended rows.
        assertTrue(((PullToRefreshBase<?>) area.findViewById(R.id.base_pull_list)).isRefreshing());
        await("the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return posts.getCount() == 25;
            }
        });
        assertTrue(all > 25);
    }

    @Test
    public void offlineTheAreaShowsTheStoredPostsAndACommentGetsTheNetworkMessage() throws Exception {
        GridView cells = tapCell("teacher", DISCUSS_AREA);
        // The first, online visit fills the local store.
        rows(next(DiscussAreaActivity.class), R.id.base_pull_list);

        // A null active network makes the app see no connection. The area opened again lists the
        // stored posts, and the comment send below gets the no-network toast.
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        cells.performItemClick(null, DISCUSS_AREA, DISCUSS_AREA);
        DiscussAreaActivity area = next(DiscussAreaActivity.class);
        Adapter posts = rows(area, R.id.base_pull_list);
        int welcome = position(posts, "欢迎大家来到一年级(1)班！");
        assertTrue(welcome >= 0);

        tapRow(area, R.id.base_pull_list, welcome);
        DiscussDetailActivity detail = next(DiscussDetailActivity.class);
        assertTrue(screen(detail).contains("欢迎大家来到一年级(1)班！"));
        detail.findViewById(R.id.comment_btn).performClick();
        DiscussCommentsActivity comments = next(DiscussCommentsActivity.class);
        ((EditText) comments.findViewById(R.id.input_comment)).setText("收到");
        comments.findViewById(R.id.send_btn).performClick();
        awaitToast(string(R.string.network_not_avaiable));
    }

    @Test
    public void aPostShowsItsFacesForwardedPostAndFullSizeImage() throws Exception {
        final DiscussAreaActivity area = discussArea("teacher");
        Adapter posts = rows(area, R.id.base_pull_list);
        tapRow(area, R.id.base_pull_list, position(posts, "谢谢王老师！[good]"));
        DiscussDetailActivity detail = next(DiscussDetailActivity.class);
        awaitText(detail, "李家长");
        String text = screen(detail);
        assertTrue(text, text.contains("欢迎大家来到一年级(1)班！"));
        CharSequence content = ((TextView) detail.findViewById(R.id.content_text)).getText();
        // Exactly one span: the one face token in the post's content is drawn as an image.
        assertEquals(1, ((Spanned) content).getSpans(0, content.length(), ImageSpan.class).length);

        detail.findViewById(R.id.forward_content_image).performClick();
        BigImageActivity big = next(BigImageActivity.class);
        // The full-size screen receives the forwarded post's image URL as its intent data.
        assertTrue(big.getIntent().getData().toString().endsWith("/discuss/discuss1.jpg"));
        big.findViewById(R.id.ok_btn).performClick();
        assertTrue(big.isFinishing());
    }

    @Test
    public void aCommentIsListedAndCountedOnThePost() throws Exception {
        // A post of its own, so other tests' counts stay as they are.
        final DiscussAreaActivity area = discussArea("teacher");
        rows(area, R.id.base_pull_list);
        area.findViewById(R.id.title_btn_right_text).performClick();
        WriteDiscussActivity write = next(WriteDiscussActivity.class);
        ((EditText) write.findViewById(R.id.input_content)).setText("明天春游");
        write.findViewById(R.id.title_btn_right_text).performClick();
        awaitToast(string(R.string.write_discuss_succed));
        // The area's result for WriteDiscussActivity is delivered by hand; the wait below shows
        // the area reloading to put the new post first.
        shadowOf(area).receiveResult(new Intent(area, WriteDiscussActivity.class), Activity.RESULT_OK, null);
        await("the new post", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // rows is called inside the condition, so each check also waits for any refresh to
                // end before reading index 0.
                return position(rows(area, R.id.base_pull_list), "明天春游") == 0;
            }
        });

        tapRow(area, R.id.base_pull_list, 0);
        DiscussDetailActivity detail = next(DiscussDetailActivity.class);
        // comment_format with 0 is the label for no comments. The detail screen, still open behind
        // the comments, must later read 1.
        awaitText(detail, string(R.string.comment_format, 0));
        detail.findViewById(R.id.comment_btn).performClick();
        DiscussCommentsActivity comments = next(DiscussCommentsActivity.class);
        awaitText(comments, string(R.string.no_comments));

        // Sending an empty input only shows the empty-comment toast.
        comments.findViewById(R.id.send_btn).performClick();
        assertEquals(string(R.string.comment_content_null), ShadowToast.getTextOfLatestToast());

        ((EditText) comments.findViewById(R.id.input_comment)).setText("记得带水");
        comments.findViewById(R.id.send_btn).performClick();
        awaitToast(string(R.string.comment_succed));
        Adapter list = rows(comments, R.id.base_pull_list);
        // The new comment takes index 0, newest first.
        assertEquals(0, position(list, "记得带水"));
        awaitText(detail, string(R.string.comment_format, 1));
    }

    /** A small JPEG the content resolver hands out for uri, as a gallery would. */
    private static android.net.Uri picture(String name) {
        // A 40 by 30 blue JPEG at quality 90, registered as the stream behind a media URI built
        // from name, so each name gives its own URI.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.BLUE);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        android.net.Uri uri = android.net.Uri.parse("content://media/external/images/media/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new java.io.ByteArrayInputStream(out.toByteArray()));
        return uri;
    }

    /** Answers the activity's last request (camera or gallery) with RESULT_OK and data. */
    private static void answer(Activity activity, Intent data) {
        // Takes the next pending request for a result and asserts it exists, so a screen that
        // started nothing fails here.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(request);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    private static void chooseInDialog(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks an item in the latest AlertDialog's list. Item 1 is the choice after which these
        // tests answer with a media picture.
        dialog.getListView().performItemClick(null, which, which);
        idle();
    }

    @Test
    public void aPostWithFacesAndAPhotoLeadsTheAreaAndAForwardIsCounted() throws Exception {
        final DiscussAreaActivity area = discussArea("teacher");
        rows(area, R.id.base_pull_list);
        area.findViewById(R.id.title_btn_right_text).performClick();
        WriteDiscussActivity write = next(WriteDiscussActivity.class);
        write.findViewById(R.id.title_btn_right_text).performClick();
        // A post with no text only shows the empty-content toast.
        assertEquals(string(R.string.conent_null), ShadowToast.getTextOfLatestToast());

        EditText input = (EditText) write.findViewById(R.id.input_content);
        input.setText("运动会照片");
        // The cursor goes to the end, so the face follows the text and the post reads the text
        // with [good] after it.
        input.setSelection(input.length());
        write.findViewById(R.id.insert_face_image_btn).performClick();
        GridView faces = (GridView) write.findViewById(R.id.face_grid);
        // The face grid is searched by item name, so the click finds the good face wherever it
        // sits in the grid.
        for (int i = 0; i < faces.getAdapter().getCount(); i++) {
            if ("good".equals(faces.getAdapter().getItem(i))) {
                faces.performItemClick(null, i, i);
            }
        }
        write.findViewById(R.id.insert_photo_image_btn).performClick();
        chooseInDialog(1);
        answer(write, new Intent().setData(picture("71")));
        // A picked picture makes the preview visible before the post is sent.
        assertEquals(android.view.View.VISIBLE, write.findViewById(R.id.preview_image_layout).getVisibility());
        write.findViewById(R.id.title_btn_right_text).performClick();
        awaitToast(string(R.string.write_discuss_succed));
        assertTrue(write.isFinishing());

        shadowOf(area).receiveResult(new Intent(area, WriteDiscussActivity.class), Activity.RESULT_OK, null);
        await("the new post first", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return position(rows(area, R.id.base_pull_list), "运动会照片[good]") == 0;
            }
        });
        Discuss post = (Discuss) rows(area, R.id.base_pull_list).getItem(0);
        // The stored post carries an image URL under /discuss/, showing that the photo went up
        // with it.
        assertTrue(post.getImageUrl(), post.getImageUrl().contains("/discuss/"));

        // Forward it: the original's forward count goes up, and the forward leads the area.
        tapRow(area, R.id.base_pull_list, 0);
        DiscussDetailActivity detail = next(DiscussDetailActivity.class);
        // forward_format with 0 is the forward count label; after the forward is posted, the
        // detail behind it must read 1.
        awaitText(detail, string(R.string.forward_format, 0));
        detail.findViewById(R.id.forward_btn).performClick();
        WriteDiscussActivity forward = next(WriteDiscussActivity.class);
        ((EditText) forward.findViewById(R.id.input_content)).setText("转给大家");
        forward.findViewById(R.id.title_btn_right_text).performClick();
        awaitText(detail, string(R.string.forward_format, 1));
        // The detail screen's result goes back to the area, which reloads with the forward first.
        shadowOf(area).receiveResult(new Intent(area, DiscussDetailActivity.class), Activity.RESULT_OK, null);
        await("the forward first", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return position(rows(area, R.id.base_pull_list), "转给大家") == 0;
            }
        });
        Discuss forwarded = ((Discuss) rows(area, R.id.base_pull_list).getItem(0)).getForwardedDiscuss();
        // The forward points by id to the post made above.
        assertEquals(post.getId(), forwarded.getId());
    }

    /**
     * Exact match on album name, or -1; every item must be an Album.
     */
    private static int albumPosition(Adapter albums, String name) {
        for (int i = 0; i < albums.getCount(); i++) {
            if (name.equals(((Album) albums.getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Exact match on photo caption, or -1; every item must be an Image.
     */
    private static int photoPosition(Adapter photos, String caption) {
        for (int i = 0; i < photos.getCount(); i++) {
            if (caption.equals(((Image) photos.getItem(i)).getCaption())) {
                return i;
            }
        }
        return -1;
    }

    /** The next screen started by an implicit action, resolved through the manifest. */
    private static <T extends Activity> T nextByAction(Activity from, String action, Class<T> cls, boolean forResult) {
        // Takes the next started intent, from the for-result queue when forResult is set. It
        // checks the intent's action, then checks that the package manager resolves that action
        // through the manifest to cls.
        Intent intent = forResult ? shadowOf(from).getNextStartedActivityForResult().intent
                : shadowOf(from).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0);
        assertEquals(cls.getName(), info.activityInfo.name);
        // Builds cls from a copy of the intent with an explicit class, so the action and extras
        // the screen was started with are kept.
        return Robolectric.buildActivity(cls, new Intent(intent).setClass(from, cls)).setup().get();
    }

    private static AlbumActivity albums() throws Exception {
        tapCell("teacher", ALBUM);
        return next(AlbumActivity.class);
    }

    @Test
    public void theClassAlbumsAreListedAndOneIsCreated() throws Exception {
        final AlbumActivity albums = albums();
        assertTrue(albumPosition(rows(albums, R.id.base_pull_grid), "开学典礼") >= 0);

        albums.findViewById(R.id.title_btn_right_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pressing the first button with no name shows the empty-name toast, and the same dialog
        // is used for the second try.
        dialog.findViewById(R.id.dialog_button1).performClick();
        assertEquals(string(R.string.album_name_null), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.input_album_name)).setText("春游");
        dialog.findViewById(R.id.dialog_button1).performClick();
        awaitToast(string(R.string.create_album_succed));
        await("the new album", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The new album is expected at index 0.
                return albumPosition(rows(albums, R.id.base_pull_grid), "春游") == 0;
            }
        });
    }

    @Test
    public void aPhotoUploadedToAnAlbumShowsInItsGrid() throws Exception {
        AlbumActivity albums = albums();
        tapRow(albums, R.id.base_pull_grid, albumPosition(rows(albums, R.id.base_pull_grid), "开学典礼"));
        final ViewAlbumActivity album = next(ViewAlbumActivity.class);
        // before is read once the first page is in, so the wait below looks for exactly one more
        // photo.
        final int before = rows(album, R.id.base_pull_grid).getCount();
        assertTrue(photoPosition(rows(album, R.id.base_pull_grid), "全班合影") >= 0);

        album.findViewById(R.id.title_btn_right_text).performClick();
        chooseInDialog(1);
        // Item 1 starts SendPhotoActivity for result through the photo album action; that screen
        // then asks the gallery for a picture.
        SendPhotoActivity send = nextByAction(album, "com.ralsarex.mobile72.ah.photo.album", SendPhotoActivity.class, true);
        // The gallery offers the user's own photos, on external storage.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(send).peekNextStartedActivityForResult().intent.getData());
        answer(send, new Intent().setData(picture("81")));

        // The album can be changed through the picker; the same one is chosen again.
        send.findViewById(R.id.change_photo_album).performClick();
        // The album picker is reached through AlbumActivity's select action. Choosing an album
        // finishes it with RESULT_OK, and its result intent is handed to the send screen as the
        // answer.
        AlbumActivity picker = nextByAction(send, AlbumActivity.ACTION_SELECT_ALBUM, AlbumActivity.class, true);
        Adapter choices = rows(picker, R.id.base_pull_grid);
        tapRow(picker, R.id.base_pull_grid, albumPosition(choices, "开学典礼"));
        assertTrue(picker.isFinishing());
        ShadowActivity picked = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, picked.getResultCode());
        answer(send, picked.getResultIntent());
        assertEquals("开学典礼", ((TextView) send.findViewById(R.id.photo_album_name)).getText().toString());

        ((EditText) send.findViewById(R.id.editText)).setText("接力赛");
        send.findViewById(R.id.upload_button).performClick();
        awaitToast("上传成功");
        assertTrue(send.isFinishing());
        // The send screen's own result code and intent go to the album screen, as the system would
        // deliver them.
        shadowOf(album).receiveResult(new Intent("com.ralsarex.mobile72.ah.photo.album"),
                shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
        await("the new photo", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return rows(album, R.id.base_pull_grid).getCount() == before + 1;
            }
        });
        // The uploaded photo, with the caption typed above, comes first.
        assertEquals(0, photoPosition(rows(album, R.id.base_pull_grid), "接力赛"));
    }

    @Test
    public void anAlbumOpenedWithoutItsExtrasJustCloses() {
        // Built with no extras, the album screen finishes during setup.
        ViewAlbumActivity album = Robolectric.buildActivity(ViewAlbumActivity.class).setup().get();
        assertTrue(album.isFinishing());
    }

    @Test
    public void photosAreSwipedAndCommented() throws Exception {
        AlbumActivity albums = albums();
        tapRow(albums, R.id.base_pull_grid, albumPosition(rows(albums, R.id.base_pull_grid), "开学典礼"));
        ViewAlbumActivity album = next(ViewAlbumActivity.class);
        Adapter photos = rows(album, R.id.base_pull_grid);
        // flag is the grid index of the second photo; setCurrentItem(flag) must show its caption,
        // so the pager keeps the grid's order.
        int flag = photoPosition(photos, "升旗仪式");
        tapRow(album, R.id.base_pull_grid, photoPosition(photos, "全班合影"));
        final ImagePagerActivity pager = next(ImagePagerActivity.class);
        assertTrue(screen(pager).contains("描述：全班合影"));
        ((ViewPager) pager.findViewById(R.id.view_pager)).setCurrentItem(flag);
        assertTrue(screen(pager).contains("描述：升旗仪式"));

        ((SlidingDrawer) pager.findViewById(R.id.drawer)).open();
        Adapter comments = rows(pager, R.id.base_pull_list);
        assertEquals(0, position(comments, "很精神！"));

        pager.findViewById(R.id.send_btn).performClick();
        assertEquals(string(R.string.comment_content_null), ShadowToast.getTextOfLatestToast());
        ((EditText) pager.findViewById(R.id.input_comment)).setText("真精神");
        pager.findViewById(R.id.send_btn).performClick();
        awaitToast(string(R.string.comment_succed));
        await("the new comment", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return position(rows(pager, R.id.base_pull_list), "真精神") == 0;
            }
        });
    }

    /** The row views of a list, as the list would bind them. */
    private static android.view.View row(Adapter adapter, int position, Activity activity) {
        // Asks the adapter for a new view with nothing to recycle, using the pull list's inner
        // view as parent. The row is bound from the current item without waiting for the list's
        // layout.
        return adapter.getView(position, null, (android.view.ViewGroup)
                ((PullToRefreshBase<?>) activity.findViewById(R.id.base_pull_list)).getRefreshableView());
    }

    @Test
    public void theAddressBookListsContactsWhoseButtonsTextAndCall() throws Exception {
        // The teacher's grid has four cells, the address book among them.
        assertEquals(4, tapCell("teacher", CONTACTS).getAdapter().getCount());
        final ContactsActivity contacts = next(ContactsActivity.class);
        Adapter list = rows(contacts, R.id.base_pull_list);
        android.view.View parent = row(list, 0, contacts);
        assertEquals("李家长", ((TextView) parent.findViewById(R.id.sms_contact_name)).getText().toString());
        assertEquals(string(R.string.parent), ((TextView) parent.findViewById(R.id.sms_contact_type)).getText().toString());
        // The parent keeps the phone number private: no buttons.
        assertEquals(android.view.View.GONE, parent.findViewById(R.id.call_photo_btn).getVisibility());

        // Makes the parent's number public on the server, and resets it in finally so later tests
        // find it private even if the wait fails.
        servers.setPhonePublic("parent", true);
        try {
            ((PullToRefreshBase<?>) contacts.findViewById(R.id.base_pull_list)).setRefreshing();
            await("the public number", new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return row(rows(contacts, R.id.base_pull_list), 0, contacts)
                            .findViewById(R.id.call_photo_btn).getVisibility() == android.view.View.VISIBLE;
                }
            });
        } finally {
            servers.setPhonePublic("parent", false);
        }
        // The row is bound again after the server flag is reset; the loaded contact still holds
        // the public number, so its buttons work.
        parent = row(rows(contacts, R.id.base_pull_list), 0, contacts);
        parent.findViewById(R.id.write_sms_btn).performClick();
        // The buttons start intents on the application: SENDTO with an smsto: URI and DIAL with a
        // tel: URI, both with the parent's number.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000002", sms.getDataString());
        parent.findViewById(R.id.call_photo_btn).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13900000002", call.getDataString());
    }

    @Test
    public void aFullPageOfPhotosOrPhotoCommentsLetsAPullUpLoadMore() throws Exception {
        // With 26 photos and 26 comments on the newest photo, each list is one past a page of 25,
        // so a single pull up must load exactly one more.
        servers.addOldAlbum(2001, "teacher2", "毕业照", 26, 26);
        AlbumActivity albums = albums();
        tapRow(albums, R.id.base_pull_grid, albumPosition(rows(albums, R.id.base_pull_grid), "毕业照"));
        ViewAlbumActivity album = next(ViewAlbumActivity.class);
        final Adapter photos = rows(album, R.id.base_pull_grid);
        assertEquals(25, photos.getCount());
        pull(album, R.id.base_pull_grid, true);
        await("the 26th photo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photos.getCount() == 26;
            }
        });

        // Index 0 is the newest photo, whose caption carries the number 26.
        tapRow(album, R.id.base_pull_grid, 0);
        ImagePagerActivity pager = next(ImagePagerActivity.class);
        assertTrue(screen(pager).contains("描述：照片26"));
        ((SlidingDrawer) pager.findViewById(R.id.drawer)).open();
        final Adapter comments = rows(pager, R.id.base_pull_list);
        assertEquals(25, comments.getCount());
        pull(pager, R.id.base_pull_list, true);
        await("the 26th comment", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comments.getCount() == 26;
            }
        });
        // The comment numbered 1, the oldest, sits at index 25, the last one after the extra page.
        assertEquals(25, position(comments, "评论1"));
    }
}
