/*
 * Shows a splash screen, asks the task manager for version information, and decides from its
 * result where the user goes next. A successful check leads to onCheckUpdateSuccessed, which shows
 * a forced or optional update dialog or calls jump straight away. A failed check calls jump after
 * one second. jump finishes the splash and then opens either the guide screen, once per app
 * versionCode, or the topic screen. The decision therefore always arrives through onUpdate, after
 * the request sent in onCreate returns.
 */
package com.ralsarex.mobile72.ah.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.CheckBox;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.SchoolApp;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.data.Account;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.VersionInfo;
import com.ralsarex.mobile72.ah.topic.TopicActivity;
import com.ralsarex.mobile72.ah.utils.Utilities;
import com.ralsarex.mobile72.ah.widget.CustomDialog;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends SchoolActivity {
	/**
	 * Held here so the forced-update dialog can call stopself on the app object.
	 */
	protected final SchoolApp mSchoolApp = SchoolApp.getInstance();

	private void sendToMainActivity() {
		startActivity(new Intent(this, MainActivity.class));
	}

	protected void removeSplashScreen() {
		finish();
	}

	private boolean isEverLogined() {
		// Logged-in state is judged only by whether the account manager returns a non-null
		// account.
		Account account = getAccountManager().getAccount();
		return account != null ? true : false;
	}

	private void sendToTopicActivity() {
		TopicActivity.start(this, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		showSplashScreen();
		// The content view is already set up before the request goes out; the outcome comes back
		// later through onUpdate.
		mTaskManager.checkVersionInfo(Utilities.getClientInfo(this));
	}

	protected void showSplashScreen() {
		// Android requires requestWindowFeature before setContentView and throws if it is called
		// later, so the order of these two lines matters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen);
		findViewById(R.id.ll_splash).setBackgroundResource(R.drawable.login_page_bg);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void showWarningDialog() {
		// The dialog cannot be dismissed by touch or back. Its only exit is the button, which
		// saves the checkbox opt-out through mApp before calling jump(0).
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(R.string.warm_tip).setCanceledOnTouchOutside(false).setCancelable(false)
				.setCustomView(R.layout.warning_layout)
				.setPositiveButton(R.string.iknow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.no_warning_checkbox);
						if (checkBox.isChecked()) {
							mApp.setShowWarning(false);
						}
						jump(0);
					}
				}).show();
	}

	/**
	 * Posts the routing work on a Handler tied to the calling thread's looper, delayed by the
	 * given milliseconds. Callers pass 0 or 1000.
	 */
	private void jump(long delayed) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Finishing first keeps the splash out of the back stack whichever screen opens
				// next.
				removeSplashScreen();

				// 判断是否是首次运行
				Boolean isFirstRun = true;
				try {
					PackageManager pm = getPackageManager();
					PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
					String version = String.valueOf(packageInfo.versionCode);
					// The flag is keyed by versionCode. For example, key "12" is missing on the
					// first launch of versionCode 12, so it reads true, is stored as false and the
					// guide opens. Later launches of that version read false and go to the topic
					// screen. A new versionCode shows the guide again.
					SharedPreferences pref = getSharedPreferences("xxt_ah", Context.MODE_PRIVATE);
					isFirstRun = pref.getBoolean(version, true);
					if (isFirstRun) {
						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean(version, false);
						editor.commit();
						GuideActivity.start(SplashActivity.this, "splash");
						return;
					}
				} catch (PackageManager.NameNotFoundException e) {
				}
				sendToTopicActivity();
			}
		}, delayed);
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// Only updates with what == 54 are acted on. A failure records an analytics event and
		// still continues after one second, so a failed version check never blocks entry.
		if (what == 54) {
			if (successed) {
				onCheckUpdateSuccessed(data);
			} else {
				MobclickAgent.onEvent(SplashActivity.this, "login");
				jump(1000);
			}
		}
	}

	private void onCheckUpdateSuccessed(BaseData data) {
		final VersionInfo info = (VersionInfo) data;
		// There are three outcomes: no update means continue at once, a forced update means a
		// blocking dialog, and an optional update means a dismissible dialog.
		if (info.isUpdate()) {
			if (info.isForce()) {
				// This dialog has no cancel path. Its positive button opens the download URL
				// without calling jump, and its negative button stops the app.
				new CustomDialog(this).setTitle(R.string.verisonupdate)
						.setCancelable(false)
						.setCanceledOnTouchOutside(false)
						.setMessage(getResources().getString(R.string.verisonupdate_force) + "\n\t" + info.getDescription())
						.setPositiveButton(R.string.verisonupdate_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								update(info.getUrl());
							}
						}).setNegativeButton(R.string.verisonupdate_exit, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mSchoolApp.stopself(SplashActivity.this);
							}
						}).show();
			} else {
				// Cancel and the back-key cancel listener both continue after one second, the same
				// as a failed check.
				new CustomDialog(this).setTitle(R.string.verisonupdate)
						.setMessage(getResources().getString(R.string.verisonupdate_wanted) + "\n\t" + info.getDescription())
						.setPositiveButton(R.string.verisonupdate_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								update(info.getUrl());
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								jump(1000);
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								jump(1000);
							}
						}).show();
			}
		} else {
			jump(0);
		}
	}

	/**
	 * Opens the URL with ACTION_VIEW. It returns 0 if startActivity did not throw and -1 if
	 * anything threw, for example a null url in Uri.parse or no app able to handle the intent.
	 */
	private int update(String url) {
		int ret = -1;
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			ret = 0;
		} catch (Exception e) {
		}
		return ret;
	}
}
