/*
 * Shows one article in full. start() passes the list's Article as the "article" extra, and
 * onResume reads it and fills the title and time at once. It then asks mTaskManager for the full
 * article by its id. The reply comes back through onUpdate to onSyncSucced, and LoadTask puts the
 * first attached image and the content text into the views. When the intent carries the notify
 * marker, the matching notification is also cancelled.
 */
package com.ralsarex.mobile72.ah.topic;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.BaseActivity;
import com.ralsarex.mobile72.ah.data.Article;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.utils.ImageUtils;
import com.ralsarex.mobile72.ah.utils.L;

public class ArticleActivity extends BaseActivity {
	private LinearLayout loadingBar;
	private Article article;
	private static final String EXTRAS_NOTIFY = "extras_notify";
	TextView sub_title;
	TextView sub_time;
	TextView sub_content;
	private ImageView image;

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this be called with a non-activity context, such as an
	 * application or service context.
	 */
	public static void start(Context context, Article article) {
		Intent intent = new Intent(context, ArticleActivity.class);
		intent.putExtra("article", article);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Only the notify marker is set here. onResume reads the "article" extra in both branches, so
	 * the caller must add it to this intent before use.
	 */
	public static Intent getNotifyIntent(Context context) {
		Intent intent = new Intent(context, ArticleActivity.class);
		intent.putExtra(EXTRAS_NOTIFY, "from_notify");
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.articleactivity);
		sub_title = (TextView) findViewById(R.id.sub_title);
		sub_time = (TextView) findViewById(R.id.sub_time);
		sub_content = (TextView) findViewById(R.id.sub_content);
		image = (ImageView) findViewById(R.id.sub_image);
		loadingBar = (LinearLayout) findViewById(R.id.loadingBar);
		TextView title = ((TextView) findViewById(R.id.topic_title));
		title.setText(" 资讯详情");
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getIntent().getStringExtra(EXTRAS_NOTIFY);
	}

	@Override
	protected void onResume() {
		// onResume runs each time the screen comes back to the front, so the header is refilled
		// and the full article is requested again on each return.
		String str = getIntent().getStringExtra(EXTRAS_NOTIFY);
		Log.i("ArticleActivity", "onResume execute");
		if ("from_notify".equals(str)) {
			article = (Article) getIntent().getSerializableExtra("article");
			sub_title.setText(article.getInfo_title());
			sub_time.setText(article.getTime());
			// Cancelling comes before the request, so the notification disappears even if loading
			// later fails.
			removeNotification();
			getArticle();
		} else {
			article = (Article) getIntent().getSerializableExtra("article");
			sub_title.setText(article.getInfo_title());
			sub_time.setText(article.getTime());
			getArticle();
		}
		super.onResume();
	}

	private void getArticle() {
		// The result does not come back from this call; it arrives later through onUpdate with
		// code 74.
		mTaskManager.getArticle(article.getInfo_id());
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// The loading bar is hidden for any reply code, even codes the switch does not handle.
		loadingBar.setVisibility(View.GONE);
		switch (what) {
		case 74:
			if (!successed) {
				L.e(this, "onRequestFail");
				onRequestFail(data);
			} else {
				onSyncSucced(data);
			}
			break;
		}
	}

	private void onSyncSucced(BaseData data) {
		L.d(this, "onSyncSucced");
		Article result = (Article) data;

		// A null result leaves the header from the intent in place, with no content or image.
		if (result != null) {
			new LoadTask(result).execute();
		} else {
			loadingBar.setVisibility(View.GONE);
		}
	}

	private class LoadTask extends AsyncTask<Void, Void, Article> {

		private Article art;

		public LoadTask(Article art) {
			this.art = art;
		}

		@Override
		protected Article doInBackground(Void... params) {
			// The article is returned as it is. All view changes happen in onPostExecute, on the
			// main thread.
			return art;
		}

		@Override
		protected void onPostExecute(Article result) {
			loadingBar.setVisibility(View.GONE);
			// Only the first attachment's image is shown; without one the image is hidden.
			Article.Attached at = result.getAttachedList().isEmpty() ? null : result.getAttachedList().get(0);
			if (at == null || at.getUrl() == null || "".equals(at.getUrl())) {
				image.setVisibility(View.GONE);
			} else {
				try {
					// An exception thrown while starting the image load hides the image rather
					// than leaving an empty frame.
					ImageUtils.displayWebImage1(getURLImage(at.getUrl()), image);
				} catch (Exception e) {
					image.setVisibility(View.GONE);
				}
			}
			// Only "&nbsp;" entities become spaces; any other markup is left as it is.
			sub_content.setText(result.getContent().replaceAll("&nbsp;", " "));
		}
	}

	private String getURLImage(String url) {
		// The attachment path is appended directly to PORTAL_URL with no separator added, so
		// either the prefix or the path must supply the slash.
		return Consts.PORTAL_URL + url;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void removeNotification() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The notification id is the article's info_id parsed as an int, so an id that is not
		// numeric throws NumberFormatException here.
		mNotificationManager.cancel(Integer.parseInt(article.getInfo_id()));
	}
}
