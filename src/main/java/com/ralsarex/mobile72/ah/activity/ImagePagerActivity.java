/*
 * Shows the album images passed in the launching intent as a swipeable pager, with a caption under
 * each page and a sliding drawer that holds a pull-to-refresh list of comments for the image in
 * view. Each page is inflated by the inner adapter and filled asynchronously by Universal Image
 * Loader. Swiping marks the comments stale and clears the list, so the next time the drawer opens
 * it fetches comments for the new image. Fetching, paging and posting go through the task manager,
 * and the results return through onUpdate, keyed by a numeric code. Every comment request picks
 * its image by the pager's current item, which is saved across recreation.
 */
package com.ralsarex.mobile72.ah.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.Image;
import com.ralsarex.mobile72.ah.data.ListCommentResult;
import com.ralsarex.mobile72.ah.data.adapter.CommentListAdapter;
import com.ralsarex.mobile72.ah.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.ah.utils.FileUtil;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.utils.UIUtilities;
import com.ralsarex.mobile72.ah.widget.PullToRefreshBase;
import com.ralsarex.mobile72.ah.widget.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class ImagePagerActivity extends SchoolActivity {

	/**
	 * Keys for the launch extras, written by getIntent and read back in onCreate.
	 */
	private static final String EXTRAS_IMAGES = "extras_images";
	private static final String EXTRAS_POSITION = "extras_position";
	private static final String EXTRAS_ALBUM_NAME = "extras_album_name";

	/**
	 * Key for the saved pager index, which takes precedence over EXTRAS_POSITION when the activity
	 * is recreated.
	 */
	private static final String STATE_POSITION = "state_position";

	private DisplayImageOptions mOptions;
	private ViewPager mViewPager;

	private ArrayList<Image> mImages;

	/**
	 * Reset to 1 by doGet and incremented after each successful comment load.
	 */
	private int page = 1;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Builds the launch intent; position indexes into images, and onCreate reads
	 * mImages.get(position) directly, so it must be within the list.
	 */
	public static Intent getIntent(Context from, ArrayList<Image> images,
					String albumName, int position) {
		Intent intent = new Intent(from, ImagePagerActivity.class);
		intent.putParcelableArrayListExtra(EXTRAS_IMAGES, images);
		intent.putExtra(EXTRAS_ALBUM_NAME, albumName);
		intent.putExtra(EXTRAS_POSITION, position);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_pager);

		Bundle bundle = getIntent().getExtras();
		// Without extras the activity finishes and skips all view setup, leaving every view field
		// null.
		if (bundle == null) {
			L.e(this, "extras is null");
			finish();
		} else {
			// Pages show a stub drawable for an empty URI and a fail drawable on error, are cached
			// on disk, use RGB_565 (2 bytes per pixel instead of 4) and fade in over 300 ms.
			mOptions = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.app_stub_image)
							.showImageOnFail(R.drawable.app_fail_image)
							.resetViewBeforeLoading().cacheOnDisc()
							.imageScaleType(ImageScaleType.EXACTLY)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.displayer(new FadeInBitmapDisplayer(300))
							.build();

			// init
			mImages = bundle.getParcelableArrayList(EXTRAS_IMAGES);
			int position = bundle.getInt(EXTRAS_POSITION, 0);
			// After rotation the saved index wins, so the same image stays on screen.
			if (savedInstanceState != null) {
				position = savedInstanceState.getInt(STATE_POSITION);
			}

			// create
			setTitle(bundle.getString(EXTRAS_ALBUM_NAME));
			mViewPager = (ViewPager)findViewById(R.id.view_pager);
			final TextView txtCaption = (TextView)findViewById(R.id.caption);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset,
								int positionOffsetPixels) {
				}
				@Override
				public void onPageScrollStateChanged(int state) {
				}
				@Override
				public void onPageSelected(int position) {
					position = mViewPager.getCurrentItem();
					Image image = mImages.get(position);
					txtCaption.setText("描述：" + image.getCaption());

					// Marks comments stale and empties the list, so the drawer never shows the
					// previous image's comments; the next onOpened reloads them.
					mChanged = true;
					// The null checks cover setCurrentItem moving to a non-zero position before
					// mAdapter, mEmpty and mProgressBar are assigned further down.
					if (mAdapter != null) {
						mAdapter.clear();
					}
					if (mEmpty != null && mEmpty.getVisibility() == View.VISIBLE) {
						mEmpty.setVisibility(View.GONE);
					}
					if (mProgressBar != null) {
						mProgressBar.setVisibility(View.VISIBLE);
					}

				}
			});
			// The adapter is set before setCurrentItem, so the jump has pages to land on.
			mViewPager.setAdapter(new ImagePagerAdapter(mImages));
			mViewPager.setCurrentItem(position);

			mDrawer = (SlidingDrawer)findViewById(R.id.drawer);
			mCommentEdit = (EditText) findViewById(R.id.input_comment);
			mSubmitBtn = (Button) findViewById(R.id.send_btn);
			mSubmitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doAddComment();
				}
			});

			// The caption for the first image is set here, because no page-change callback fires
			// when the start position is 0.
			Image image = mImages.get(position);
			txtCaption.setText("描述：" + image.getCaption());

			mList = (PullToRefreshListView) findViewById(R.id.base_pull_list);
			mList.setOnRefreshListener(mOnRefreshListener);

			mEmpty = (TextView) findViewById(android.R.id.empty);
			mProgressBar = findViewById(R.id.progress_container);
			handle = (TextView) findViewById(R.id.handle);

			// Comments load lazily: opening the drawer fetches them only if onPageSelected or the
			// initial state marked them stale.
			mDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
				@Override
				public void onDrawerOpened() {
					handle.setText(R.string.push_up_see_more_comment);
					onOpened();
				}
			});
			mDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
				@Override
				public void onDrawerClosed() {
					handle.setText(R.string.pull_up_see_more_comment);
				}
			});

			mAdapter = new CommentListAdapter(this);
			mList.setAdapter(mAdapter);

			mEmpty.setText(R.string.no_comment);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the page in view; onCreate reads it back as STATE_POSITION.
		outState.putInt(STATE_POSITION, mViewPager.getCurrentItem());
	}

	/**
	 * Creates one inflated layout per page, and that view itself is the key object the pager
	 * tracks for the page.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<Image> images;
		private LayoutInflater inflater;

		/**
		 * Keeps a reference to the activity's list, so getCount follows the same list that doGet
		 * and doAddComment index.
		 */
		ImagePagerAdapter(ArrayList<Image> images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated with attachToRoot false and then added explicitly, so the returned view is
			// the item layout, not the container.
			View imageLayout = inflater.inflate(R.layout.image_pager_item, view, false);
			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

			Image image = images.get(position);
			// The spinner shows while the image loads and hides on completion or failure; the URL
			// comes from getUrl_head.
			imageLoader.displayImage(image.getUrl_head(), imageView, mOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					// Maps the loader's failure type to the toast text.
					switch (failReason.getType()) {
						case IO_ERROR:
							message = "图片无法加载";
							break;
						case DECODING_ERROR:
							message = "Image can't be decoded";
							break;
						case NETWORK_DENIED:
							message = "Downloads are denied";
							break;
						case OUT_OF_MEMORY:
							message = "Out Of Memory error";
							break;
						case UNKNOWN:
							message = "Unknown error";
							break;
					}
					Toast.makeText(ImagePagerActivity.this, message, Toast.LENGTH_SHORT).show();

					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Matches because instantiateItem returns the page view itself as the key.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// The pager keeps no adapter state; the position is restored through STATE_POSITION
			// instead.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Back closes an open comment drawer and consumes the key; it finishes the activity only
	 * through the default handling when the drawer is closed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (mDrawer.isOpened()) {
					mDrawer.close();
				} else {
					handled = super.onKeyDown(keyCode, event);
				}
				break;
			default:
				handled = super.onKeyDown(keyCode, event);
				break;
		}
		return handled;
	}

	//////////////////////////////////////////////////////////
	// 评论
	//////////////////////////////////////////////////////////
	private TextView mEmpty;
	private View mProgressBar;
	private PullToRefreshListView mList;
	private CommentListAdapter mAdapter;

	private SlidingDrawer mDrawer;

	private TextView handle;

	private EditText mCommentEdit;
	private Button mSubmitBtn;

	/**
	 * Starts true, so the first drawer opening always fetches.
	 */
	private boolean mChanged = true;

	private void onOpened() {
		if (mChanged) {
			mChanged = false;

			doGet();
		}
	}

	/**
	 * Loads the first page of comments for the current image, showing the spinner only when no
	 * comments are held yet, and hiding the list and empty text until onUpdate's code-38 branch
	 * restores them.
	 */
	private void doGet() {
		int position = mViewPager.getCurrentItem();
		Image image = mImages.get(position);

		if (mAdapter.isEmpty()) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		mList.setVisibility(View.GONE);
		mEmpty.setVisibility(View.GONE);

		// Each request reloads the stored user from the files directory first.
		FileUtil.loadUser(getFilesDir() + "/user");

		page = 1;
		getTaskManager().getImageComments(image.getPid(), image.getAid());
	}

	/**
	 * Asks for the next batch, passing the adapter's smallest comment id as the point to continue
	 * from; the result arrives under code 39.
	 */
	private void doGetMore() {
		int position = mViewPager.getCurrentItem();
		Image image = mImages.get(position);

		FileUtil.loadUser(getFilesDir() + "/user");

		getTaskManager().getImageCommentsMore(image.getPid(), image.getAid(),
						mAdapter.getMinId());
	}

	/**
	 * Blank input only shows a toast; otherwise the sending dialog stays up until onUpdate's
	 * code-40 branch dismisses it, and the field is cleared right after the request is issued.
	 */
	private void doAddComment() {
		String content = mCommentEdit.getEditableText().toString();

		if (TextUtils.isEmpty(content)) {
			UIUtilities.showToast(this, R.string.comment_content_null);
		} else {
			showDialog(SendingDialogFragment.class);

			int position = mViewPager.getCurrentItem();
			Image image = mImages.get(position);

			FileUtil.loadUser(getFilesDir() + "/user");

			getTaskManager().addImageComment(image.getPid(), content, getAccount().getUserName());

			mCommentEdit.setText("");
		}
	}

	/**
	 * Its class serves as the key for both showDialog and dismissDialog.
	 */
	public static class SendingDialogFragment extends ProgressDialogFragment {
		@Override
		protected String getMessage() {
			return getString(R.string.sending_comment);
		}
	}

	/**
	 * Code 38 handles a first-page load, 39 a load-more and 40 a comment post; any other code is
	 * ignored, and every failure goes to onRequestFail.
	 */
	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		if (what == 38) {
			mList.onRefreshComplete();

			// Swaps the spinner that doGet showed back for the list, whether the request succeeded
			// or not.
			mProgressBar.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);

			if (!successed) {
				onRequestFail(data);
			} else {
				onSucced(data);
			}
		} else if (what == 39) {
			// The list is already visible during a load-more, so only the refresh indicator is
			// stopped.
			mList.onRefreshComplete();

			if (!successed) {
				onRequestFail(data);
			} else {
				onMoreSucced(data);
			}
		} else if (what == 40) {
			dismissDialog(SendingDialogFragment.class);

			if (!successed) {
				onRequestFail(data);
			} else {
				onCommentSucced();
			}
		}
	}

	/**
	 * Adds the first page with the flag set to false, whereas onMoreSucced passes true.
	 */
	private void onSucced(BaseData data) {
		L.d(this, "onSucced");

		page++;

		ListCommentResult result = (ListCommentResult)data;
		mAdapter.add(result.getComments(), false);

		// A full page of 25 (the page size TaskManager asks for) suggests more may follow, so
		// pull-up loading is turned on. With 7 returned, for example, the mode is left as it was.
		if(result.getCount() == 25){
			mList.setMode(PullToRefreshBase.Mode.BOTH);
		}
		// An empty adapter after the add shows the no-comment text.
		if (mAdapter.isEmpty()) {
			mEmpty.setVisibility(View.VISIBLE);
		}
	}

	private void onMoreSucced(BaseData data) {
		L.d(this, "onMoreSucced");

		page++;

		ListCommentResult result = (ListCommentResult)data;
		mAdapter.add(result.getComments(), true);

		// A short batch, for example 12 of 25, means nothing is left, so pull-up is turned off and
		// only pull-down refresh remains.
		if(result.getCount() < 25){
			mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	/**
	 * Reloads from the first page so the posted comment appears in the list.
	 */
	private void onCommentSucced() {
		UIUtilities.showToast(this, R.string.comment_succed);

		doGet();
	}

	/**
	 * Pull-down reloads from the first page; pull-up appends and is reachable only after onSucced
	 * has switched the list to BOTH.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			doGet();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			doGetMore();
		}
	};

}
