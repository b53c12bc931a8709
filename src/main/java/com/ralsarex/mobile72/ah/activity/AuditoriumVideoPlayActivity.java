/*
 * Plays the video of an Auditorium with the Vitamio player and hands the reached position back to
 * the detail screen. onCreate only binds views and reads the Auditorium and start position from
 * the intent, stopping early when the Vitamio libraries are not ready. The player is set up in
 * onResume through addData, after a network check. onPause keeps the position in msec so the
 * prepared listener seeks back to it. Buffering events pause playback and show a percentage until
 * buffering ends.
 */
package com.ralsarex.mobile72.ah.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.data.Auditorium;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/**
 * 名师大讲堂-专家视频播放activity
 */
public class AuditoriumVideoPlayActivity extends Activity implements MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {
	private Uri uri; 
	private static String AUDITORIUM_ACTION = "auditorium_action";
	private static String SEEK_MSEC = "seek_msec";
	private String path = "";
	private VideoView mVideo;	
	private TextView loadRat;
	private ProgressBar loadBar;
	private Auditorium auditorium;
	private long msec;
	
	public static void start(Context context, Auditorium au,long msec) {
		Intent intent = new Intent(context, AuditoriumVideoPlayActivity.class);
		intent.putExtra(AUDITORIUM_ACTION, au);
		intent.putExtra(SEEK_MSEC, msec);
		context.startActivity(intent);
	}
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the check fails, onCreate returns before setContentView, so mVideo stays null;
		// onResume and onDestroy test for that.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.auditorium_video_play);
		loadRat = (TextView) findViewById(R.id.load_rate);
		loadBar = (ProgressBar) findViewById(R.id.probar);
		mVideo = (VideoView) findViewById(R.id.auditorium_video);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			auditorium = (Auditorium) getIntent().getSerializableExtra(AUDITORIUM_ACTION);
			msec = getIntent().getLongExtra(SEEK_MSEC, 0);
		}
	}
	private void addData() {
		int netType = checkNetWork();
		// -1 means no network, background data turned off, or a roaming mobile network. Playback
		// is set up on wifi or an unroamed mobile network, as on the detail screen.
		if(netType == -1){
			Toast.makeText(getBaseContext(), "无网络或网络不稳定~", Toast.LENGTH_SHORT).show();
		}else{
			initVideo();
		}
	}

	private void initVideo() {
			// 加载视频
		path = auditorium.getVideo_url();
			if(path == null || "".equals(path)){
				Toast.makeText(getBaseContext(), "视频无法播放", Toast.LENGTH_SHORT).show();
				return;
			}
			
			uri = Uri.parse(path);
			mVideo.setVideoURI(uri);
			mVideo.setVideoLayout(2, 0);
			mVideo.setMediaController(new MediaController(this));
			mVideo.requestFocus();
			mVideo.setOnInfoListener(this);
			mVideo.setOnBufferingUpdateListener(this);
			// Seeking waits until the player is prepared; msec is the start position from the
			// intent (0 if absent) or the one saved by onPause.
			mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mediaPlayer) {
					mediaPlayer.setPlaybackSpeed(1.0f);
					mediaPlayer.seekTo(msec);
					
				}
			});
		
	}
	 @Override
		protected void onResume() {
			super.onResume();
			// Runs on every resume, so the network check and video setup repeat each time the
			// screen comes back; playback seeks to where onPause left it. Nothing is set up without
			// the views.
			if (mVideo != null) {
				addData();
			}
	    }

	@Override
	protected void onPause() {
		super.onPause();
		// The position reached, so the next resume seeks back to it (0 while nothing plays yet).
		if (mVideo != null && mVideo.getCurrentPosition() > 0) {
			msec = mVideo.getCurrentPosition();
		}
	}

	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// Pauses only when playing, so a buffering start before playback leaves the indicator
			// hidden; the percentage text is cleared for onBufferingUpdate to fill.
			if (mVideo.isPlaying()) {
				mVideo.pause();
				loadRat.setText("");
				loadRat.setVisibility(View.VISIBLE);
				loadBar.setVisibility(View.VISIBLE);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			// Buffering end always starts playback and hides the indicator.
			mVideo.start();
			loadRat.setVisibility(View.GONE);
			loadBar.setVisibility(View.GONE);
			break;
		}
		// Returning true marks every info event as handled.
		return true;
	}
 
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// A percent of 42 shows as "42%".
		loadRat.setText(new StringBuilder(String.valueOf(percent)).append("%").toString());
	}

	/**
	 * 0: wifi, 1: unroamed mobile network, -1: no usable network
	 */
	 private  int checkNetWork() {
		 	ConnectivityManager mConnectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		 	TelephonyManager mTelephony = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		 	
	        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
	        // No active network or background data turned off gives -1 before the type is checked.
	        if (info == null || !mConnectivity.getBackgroundDataSetting()) {
	            return -1;
	        }
	 
	        int netType = info.getType();
	        int netSubtype = info.getSubtype();
	 
	        if (netType == ConnectivityManager.TYPE_WIFI) {
	            return 0;
	        } else if (netType == ConnectivityManager.TYPE_MOBILE && !mTelephony .isNetworkRoaming()) {
	            return 1;
	        } else {
	            return -1;
	        }
	 }
	 
	 
	 /**
	  * Pauses, opens the detail screen with the current playback position and closes this screen;
	  * onBackPressed does the same after the default back handling.
	  */
	 public void backScale(View v){
		 if(mVideo.isPlaying()){ 
			 mVideo.pause();
		 }
		 AuditoriumDetailActivity.start(AuditoriumVideoPlayActivity.this, auditorium,mVideo.getCurrentPosition());
		 finish();
	 }
	 @Override
	public void onBackPressed() {
		 super.onBackPressed();
		if(mVideo.isPlaying()){  
			mVideo.pause();
		}
		// Opens the detail screen with the current position, as backScale does.
		AuditoriumDetailActivity.start(AuditoriumVideoPlayActivity.this, auditorium,mVideo.getCurrentPosition());
		finish();
	}
	 
	 @Override
	protected void onDestroy() {
		// mVideo is null when the library check stopped onCreate early.
		if (mVideo != null) {
			mVideo.stopPlayback();
		}
		super.onDestroy();
	}
}
