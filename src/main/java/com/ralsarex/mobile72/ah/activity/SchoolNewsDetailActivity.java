/*
 * Shows one school news item, first from the object passed in the launch intent and then from a
 * detail request sent through the task manager. The result arrives in onUpdate under code 50,
 * replaces the held item and redraws the same views through setupViews. onDestroy stops any detail
 * task still running.
 */
package com.ralsarex.mobile72.ah.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.SchoolNews;
import com.ralsarex.mobile72.ah.task.network.GetSchoolNewsDetailTask;
import com.ralsarex.mobile72.ah.utils.ImageUtils;
import com.ralsarex.mobile72.ah.utils.L;

public class SchoolNewsDetailActivity extends SchoolActivity {
	private static final String EXTRAS_SCHOOLNEWS = "extras_school";
	private static final String EXTRAS_SCHOOLNEWS_ID = "extras_school_id";

	private long mSchoolNewsId;
	private SchoolNews mSchoolNews;
	
	private View mProgressBar;
	private TextView news_title;
	private TextView news_time;
	private TextView news_user;
	private TextView news_content;
	private ImageView news_img;
	
	/**
	 * Passes both the item, as a Serializable extra, and its id; only the id drives the network
	 * request.
	 */
	public static Intent getIntent(Context from, SchoolNews news,long newsId) {
		Intent intent = new Intent(from, SchoolNewsDetailActivity.class);
		intent.putExtra(EXTRAS_SCHOOLNEWS, news);
		intent.putExtra(EXTRAS_SCHOOLNEWS_ID, newsId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);

		Bundle extras = getIntent().getExtras();
		// Without extras there is no id to request, so the screen closes before any view is
		// touched.
		if (extras == null) {
			L.e(this, "extras is null");
			finish();
			return;
		}
		setTitle(R.string.school_reporter_station);
		mSchoolNews = (SchoolNews) extras.getSerializable(EXTRAS_SCHOOLNEWS);
		// getLong yields 0 if the id extra is missing.
		mSchoolNewsId = extras.getLong(EXTRAS_SCHOOLNEWS_ID);

		mProgressBar = findViewById(R.id.progress_container);
		news_title = (TextView) findViewById(R.id.news_title);
		news_time = (TextView) findViewById(R.id.news_time);
		news_user = (TextView) findViewById(R.id.news_user);
		news_content = (TextView) findViewById(R.id.news_content);
		news_img = (ImageView) findViewById(R.id.news_img);

		setupViews();
		doGetDetail();
	}

	private void setupViews() {
		// With no item yet, the fields stay as laid out and the progress view is left showing.
		if (mSchoolNews != null) {
			mProgressBar.setVisibility(View.GONE);
			news_title.setText(mSchoolNews.getTitle());
			news_time.setText(mSchoolNews.getTime());
			news_user.setText(mSchoolNews.getAuthor());
			news_content.setText(mSchoolNews.getContent());
			// The image is shown only for a non-empty URL that is not the literal text "null";
			// otherwise the image view is hidden.
			if (!TextUtils.isEmpty(mSchoolNews.getImageUrl())&&!"null".equals(mSchoolNews.getImageUrl())) {
				news_img.setVisibility(View.VISIBLE);
				ImageUtils.displayWebImage(mSchoolNews.getImageUrl(), news_img);
			}else{
				news_img.setVisibility(View.GONE);
			}
		}
	}

	private void doGetDetail() {
		// The progress view stays visible until onUpdate hides it on failure or setupViews hides
		// it on success.
		mProgressBar.setVisibility(View.VISIBLE);
		getTaskManager().getSchoolNewsDetail(getAccount().getUserId(), mSchoolNewsId);
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		if (what == 50) {
			if (!successed) {
				mProgressBar.setVisibility(View.GONE);
				onRequestFail(data);
			} else {
				onSucced(data);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getTaskManager().stopTask(GetSchoolNewsDetailTask.class);

	}

	private void onSucced(BaseData data) {
		// The response object replaces the passed-in item, so every field is redrawn from the
		// server copy.
		mSchoolNews = (SchoolNews) data;
		setupViews();
	}

}
