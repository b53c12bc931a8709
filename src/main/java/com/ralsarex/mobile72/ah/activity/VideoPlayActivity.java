/*
 * Plays a single video in full screen. getIntent packs a URL and title into extras, and onCreate
 * checks them, rewrites the URL and starts playback in a VideoView with a media controller.
 * Missing extras or an empty URL finish the activity before any layout is set. A playback error
 * shows a toast and closes the screen.
 */
package com.ralsarex.mobile72.ah.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.BaseActivity;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.widget.video.MediaController;
import com.ralsarex.mobile72.ah.widget.video.VideoView;

public class VideoPlayActivity extends BaseActivity implements Consts {
	private static final String VIDEO_URL = "videourl";
	private static final String VIDEO_TITLE = "videotitle";
	private static final String VIDEO_TYPE="mp4";
	private String video_url;
	private String video_title;
	private VideoView mVideoView;
	/**
	 * This is the only builder for the extras onCreate reads. Both keys must be set, and the URL
	 * must not be empty, or the screen closes right away.
	 */
	public static Intent getIntent(Context from,String videourl,String videotitle) {
		Intent intent = new Intent(from, VideoPlayActivity.class);
		intent.putExtra(VIDEO_URL, videourl);
		intent.putExtra(VIDEO_TITLE, videotitle);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras=getIntent().getExtras();
		if (extras == null) {
			L.e(this, "extras is null");
			finish();
			return;
		} else {
			video_url=extras.getString(VIDEO_URL);
			video_title=extras.getString(VIDEO_TITLE);
			
			if (TextUtils.isEmpty(video_url)) {
				L.e(this, "video_url is null");
				finish();
				return;
			}else{
				setContentView(R.layout.videoplay);
				// Every "video" and then every "flv" in the given path is replaced by "mp4", and
				// Consts.VIDEO_URL is put in front. For example, "video/a.flv" becomes
				// Consts.VIDEO_URL + "mp4/a.mp4".
				video_url=Consts.VIDEO_URL+video_url.replace("video", VIDEO_TYPE).replace("flv", VIDEO_TYPE);
				mVideoView = (VideoView) findViewById(R.id.videoview);
				mVideoView.setMediaController(new MediaController(this));
				mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// Returning true tells MediaPlayer the error was handled here, so no
						// completion callback follows. The activity is finished in the same step.
						Toast.makeText(VideoPlayActivity.this, R.string.videoview_error_text_invalid_progressive_playback, Toast.LENGTH_SHORT).show();
						finish();
						return true;
					}
				});
				mVideoView.setTitle(video_title);
				mVideoView.setVideoURI(Uri.parse(video_url));
				mVideoView.start();
				
			}
		}
	}
}
