/*
 * Shows one lecture's details and plays its video with Vitamio, starting at a position passed in.
 * start packs the Auditorium and the seek offset into the intent, and onCreate reads them and
 * fills the text views. The video is set up only when playVideo runs and checkNetWork allows it.
 * initVideo wires the player once and sets isInitVideo, so later presses call start again.
 * Buffering callbacks pause and restart playback and show a percentage, and fullScreen passes the
 * current position to the full-screen activity before finishing.
 */
package com.ralsarex.mobile72.ah.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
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

public class AuditoriumDetailActivity extends Activity implements
		io.vov.vitamio.MediaPlayer.OnInfoListener,
		io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener {

	private Uri uri;
	private String path = "";
	private VideoView mVideo;
	private ProgressBar loadBar;
	private TextView loadRat;

	private Auditorium auditorium;
	private boolean isClicked;
	private boolean isInitVideo = false;// 标志位，是否已初始化过视频，用于区分是否直接play
	private TextView video_title, orator, orator_intro, video_intro;

	private static String AUDITORIUM_ACTION = "auditorium_action";
	private static String SEEK_MSEC = "seek_msec";
	/**
	 * Start offset in milliseconds, 0 when the extra is missing; it is applied only once the
	 * player is prepared.
	 */
	private long msec;

	public static void start(Context context, Auditorium au, long msec) {
		Intent intent = new Intent(context, AuditoriumDetailActivity.class);
		intent.putExtra(AUDITORIUM_ACTION, au);
		intent.putExtra(SEEK_MSEC, msec);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the Vitamio libraries are not ready, the method returns before setting the layout.
		// mVideo then stays null, which is why onDestroy checks it.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.auditorium_detail);
		auditorium = (Auditorium) getIntent().getSerializableExtra(
				AUDITORIUM_ACTION);
		msec = getIntent().getLongExtra(SEEK_MSEC, 0);
		// A missing Auditorium also returns early, with no views bound.
		if (auditorium == null) {
			Log.d("AuditoriumDetailActivity", " auditorium is null");
			return;
		} else
			path = auditorium.getVideo_url();
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		video_title = (TextView) findViewById(R.id.video_title);
		orator = (TextView) findViewById(R.id.orator);
		orator_intro = (TextView) findViewById(R.id.orator_intro);
		video_intro = (TextView) findViewById(R.id.video_intro);
		loadRat = (TextView) findViewById(R.id.load_rate);
		loadBar = (ProgressBar) findViewById(R.id.probar);
		mVideo = (VideoView) findViewById(R.id.auditorium_video);
		addData();
	}

	private void addData() {
		video_title.setText(auditorium.getTitle());
		orator.setText(getString(R.string.orator, auditorium.getOrator()));
		orator_intro.setText(getString(R.string.orator_intro,
				auditorium.getOrator_intro()));
		video_intro.setText(getString(R.string.video_intro,
				auditorium.getVideo_intro()));
	}

	private void initVideo() {
		uri = Uri.parse(path);

		mVideo.setVideoURI(uri);
		mVideo.setMediaController(new MediaController(this));
		mVideo.requestFocus();

		mVideo.setOnInfoListener(this);
		mVideo.setOnBufferingUpdateListener(this);

		// The seek waits for onPrepared so the offset from start applies to the loaded stream, for
		// example resuming a video handed back from full screen.
		mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				mediaPlayer.setPlaybackSpeed(1.0f);
				mediaPlayer.seekTo(msec);
			}
		});
		isInitVideo = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		// A buffering start pauses only a playing video and shows the cleared rate text and the
		// spinner. A buffering end restarts playback whatever the earlier state was.
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (mVideo.isPlaying()) {
				mVideo.pause();
				loadRat.setText("");
				loadRat.setVisibility(View.VISIBLE);
				loadBar.setVisibility(View.VISIBLE);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			mVideo.start();
			loadRat.setVisibility(View.GONE);
			loadBar.setVisibility(View.GONE);
			break;
		}
		// Returns true for every info code, including the ones not handled here.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// A percent of 42 is shown as "42%".
		loadRat.setText(new StringBuilder(String.valueOf(percent)).append("%")
				.toString());
	}

	/**
	 * 检测手机网络 0-wifi 1-手机网络 -1：无网络或网络不可用
	 */
	private int checkNetWork() {
		int state = -1;// 默认无网络
		ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);//connectivity管理器
		TelephonyManager mTelephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);//phone管理器
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		// Background data being turned off counts the same as having no network.
		if (info == null || !mConnectivity.getBackgroundDataSetting()) {
			state =-1;//无网络或者网络不可用
		} else {
			int netType = info.getType();
			int netSubtype = info.getSubtype();

			// Network types other than Wi-Fi and mobile keep the default of -1.
			if (netType == ConnectivityManager.TYPE_WIFI) {
				state = 0;// wifi
			} else if (netType == ConnectivityManager.TYPE_MOBILE) {
				state = mTelephony.isNetworkRoaming() ? -1 : 1;// mobile非漫游网络 -漫游网络
			}
		}
		return state;
	}

	public void playVideo(View v) {
		switch (checkNetWork()) {
		case -1:
			Toast.makeText(getBaseContext(), "请打开网络~", Toast.LENGTH_SHORT).show();
			break;
		case 0:
			if (!isInitVideo)
				initVideo();
			else
				mVideo.start();
			break;
		// On mobile data the dialog offers network settings, or "continue", which does the same as
		// the Wi-Fi case.
		case 1:
			/* 提示是否3G */
			new AlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage("您所观看的视频将产生大量流量，请选择WIFI网络进行观看。")
					.setPositiveButton("设置", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(
											Settings.ACTION_WIRELESS_SETTINGS));
								}
							})
					.setNegativeButton("继续", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (!isInitVideo)
										initVideo();
									else
										mVideo.start();
								}
							}).show();
			break;
		default:
			Toast.makeText(getBaseContext(), "无网络或网络不稳定~", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	public void fullScreen(View v){
		// Pauses before handing over the current position, then finishes, so onDestroy stops this
		// player.
		if (mVideo.isPlaying()) {
			mVideo.pause();
		}
		AuditoriumVideoPlayActivity.start(AuditoriumDetailActivity.this, auditorium,mVideo.getCurrentPosition());
		finish();
	}

	@Override
    protected void onDestroy() {
		// mVideo is null when onCreate returned early, so stopPlayback runs only when the view was
		// bound.
		if(mVideo!=null)
			mVideo.stopPlayback();
        super.onDestroy();
    }
}
