/*
 * Drives the personal-settings grid. It loads nine rows from ITEMS and maps a tapped position,
 * through the POS constants, to a dialog, a new screen, an update check or a cache clear. The
 * update check runs asynchronously: checkUpdate hands client info to mTaskManager, and the answer
 * comes back through onUpdate under code 54. That answer shows a forced or optional update dialog,
 * or a toast saying the version is newest. Cache clearing runs on an AsyncTask kept in a field, so
 * taps while it runs are ignored and onDestroy can cancel it. The message-alert rate is read when
 * its cell is tapped and written back only if the user picks a different one.
 */
package com.ralsarex.mobile72.ah.fragment.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.ChangePasswordActivity;
import com.ralsarex.mobile72.ah.activity.SkinManageActivity;
import com.ralsarex.mobile72.ah.activity.UserSetActivity;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.VersionInfo;
import com.ralsarex.mobile72.ah.utils.AppNewMsgAlarm;
import com.ralsarex.mobile72.ah.utils.SmsCountUtils;
import com.ralsarex.mobile72.ah.utils.UIUtilities;
import com.ralsarex.mobile72.ah.utils.Utilities;
import com.ralsarex.mobile72.ah.widget.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PersonalSettingFragment extends MainBaseFragment {
	
	/**
	 * Each constant is a row index into ITEMS; reordering ITEMS without updating these sends taps
	 * to the wrong action.
	 */
	private static final int POS_CHANGE_PWD = 0;
	private static final int POS_LOGOUT = 1;
	private static final int POS_MESSAGE_ALTER = 2;
	private static final int POS_CHECK_UPDATE = 3;
	private static final int POS_ABOUT = 4;
	private static final int POS_AVATAR_SETTING = 5;
	private static final int POS_CLEAR_CACHE = 6;
	private static final int POS_CHANGE_SKIN_FUNC = 7;
	private static final int POS_IS_PUBLIC = 8;
	
	
	
	private final static int[][] ITEMS = {
		{R.string.change_password, R.drawable.ic_change_pwd},
		{R.string.logout, R.drawable.ic_logout},
		{R.string.message_alter, R.drawable.ic_msg_alter},
		{R.string.check_update, R.drawable.ic_check_update},
		{R.string.about, R.drawable.ic_about},
		{R.string.avatar_setting,R.drawable.ic_avatar_setting},
		{R.string.clear_cache,R.drawable.ic_clear_cache},
		{R.string.change_skin_func,R.drawable.ic_skin},
		{R.string.is_public_set,R.drawable.ic_phoneset}
	};
	/**
	 * The alert rate type read from SmsCountUtils just before the alert dialog opens. It serves
	 * both as the dialog's preselected choice and as the baseline for detecting a change.
	 */
	private int mMessageRateType;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after super, which is what creates the adapter returned by getAdapter().
		getAdapter().loadItems(MainBaseFragment.toList(ITEMS));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch(position) {
			case POS_ABOUT:
				dialogAbout();
				break;
			case POS_CHANGE_PWD:
				sendToChangePwdActivity();
				break;
			case POS_CHECK_UPDATE:
				checkUpdate();
				break;
			case POS_LOGOUT:
				dialogLogout();
				break;
			case POS_MESSAGE_ALTER:
				// Read fresh on every tap, so the dialog reflects any change saved earlier.
				mMessageRateType = SmsCountUtils.getinstance(getApplicationContext()).getRateType(getAccountName());
				dialogMessageAlter();
				break;
			case POS_AVATAR_SETTING:
				sendToAvatarSettingActivity();
				break;
			case POS_CLEAR_CACHE:
				clearCache();
				break;
			case POS_CHANGE_SKIN_FUNC:
				changeSkinFunc();
				break;
			case POS_IS_PUBLIC:
				Intent i = new Intent(getActivity(), UserSetActivity.class);
				startActivity(i);
				break;
		}
	}
	
	/**
	 * Takes the version name from the package manager. If the lookup fails, msg stays empty and
	 * the dialog shows the prefix ending in "v" with nothing after it.
	 */
	private void dialogAbout() {
		String msg = "";
		PackageManager pm = getSchoolActivity().getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getSchoolActivity().getPackageName(), 0);
			msg = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		msg = "安徽校讯通客户端 v" + msg;
		new CustomDialog(getSchoolActivity())
			.setTitle(R.string.about)
			.setMessage(msg)
			.setPositiveButton(R.string.ok, null)
			.show();
	}
	
	private void showIsPublicDialog(){

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getSchoolActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(
				R.array.takePhoto_method));
		AlertDialog dialog = new AlertDialog.Builder(getSchoolActivity()).setTitle(R.string.takePhoto).setAdapter(adapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				default:
					return;
				}

			}
		}).create();

		dialog.show();
	
	}
	
	private void showChoseImageDialog() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getSchoolActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(
				R.array.takePhoto_method));
		AlertDialog dialog = new AlertDialog.Builder(getSchoolActivity()).setTitle(R.string.takePhoto).setAdapter(adapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The picked list index travels as the "type" extra. Only indexes 0 and 1 start
				// the activity, with request code 2, and its result arrives in onActivityResult.
				Intent intent = new Intent("com.ralsarex.mobile72.ah.photo.avatar");
				intent.putExtra("type", which);
				switch (which) {
				case 0:
				case 1:
					startActivityForResult(intent, 2);
					break;
				}

			}
		}).create();

		dialog.show();

	}

	private void sendToAvatarSettingActivity() {
		showChoseImageDialog();
	}

	private void sendToChangePwdActivity() {
		startActivity(new Intent(getSchoolActivity(), ChangePasswordActivity.class));
	}
	private void changeSkinFunc() {
		startActivity(new Intent(getSchoolActivity(), SkinManageActivity.class));
	}
	private void checkUpdate() {
		UIUtilities.showToast(getSchoolActivity(), R.string.verisonupdate_now);
		// No result here; the server reply reaches onUpdate under code 54.
		mTaskManager.checkVersionInfo(Utilities.getClientInfo(getActivity()));
	}
	
	private clearCacheTask mClearCacheTask;
	private void clearCache() {
		// A task is started only when none exists or the last one finished, so repeat taps during
		// a clear do nothing. A new instance is needed each time because an AsyncTask can execute
		// only once.
		if (mClearCacheTask == null
				|| mClearCacheTask.getStatus() == AsyncTask.Status.FINISHED)
		{
			UIUtilities.showToast(getSchoolActivity(), R.string.clearcache_now);
			mClearCacheTask = new clearCacheTask();
			mClearCacheTask.execute();
		}
	}
	private class clearCacheTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs off the UI thread. In order, it deletes the account's database rows, clears the
		 * account's SMS count cache, then empties the image loader's memory and disc caches.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			//clean db
			mDataSource.deleteDataByAccountName(getAccountName());
			//clean msg
			SmsCountUtils.getinstance(getApplicationContext()).clearCache(getAccountName());
			//clean memory
			ImageLoader.getInstance().clearMemoryCache();
			//clean disk cache
			ImageLoader.getInstance().clearDiscCache();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the work completes; a task cancelled in onDestroy gets
			// onCancelled instead, so no toast appears.
			UIUtilities.showToast(getSchoolActivity(), R.string.clearcache_finished);
		}
	}
	private void dialogLogout() {
		new CustomDialog(getSchoolActivity())
			.setTitle(R.string.logout)
			.setMessage(R.string.be_sure_logout)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mSchoolApp.logout(getSchoolActivity());
					dialog.dismiss();
				}
				
			})
			.setNegativeButton(R.string.cancel, null)
			.show();
	}
	
	private void dialogMessageAlter() {
		final CustomDialog customDialog = new CustomDialog(getSchoolActivity());
		customDialog
			.setTitle(R.string.choose_alter)
				.setSingleChoiceItems(R.array.alarm, mMessageRateType, null)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					int position = customDialog.getSingleChoicePosition();
					// Skips the write and the alarm reschedule when the user keeps the current
					// rate.
					if (position != mMessageRateType) {
						SmsCountUtils.getinstance(getApplicationContext()).setRateType(getAccountName(), position);
						AppNewMsgAlarm.updateAlarm(getApplicationContext(), getAccountName());
					}
					dialog.dismiss();
				}
				
				
			})
			.setNegativeButton(R.string.cancel, null)
			.show();
		
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		switch(what) {
		// Only code 54 is handled; other codes fall through silently, and failures go to the
		// inherited onRequestFail.
		case 54:
			if(successed) {
				onCheckUpdateSucceeded(data);
			} else {
				onRequestFail(data);
			}
			break;
		}
	}
	
	private void onCheckUpdateSucceeded(BaseData data) {
		// Assumes the data for code 54 is a VersionInfo; any other type would throw
		// ClassCastException.
		final VersionInfo info = (VersionInfo) data;
		if (info.isUpdate()) {
			if(info.isForce()){
				// A forced update cannot be dismissed by back or outside taps. The only choices
				// are opening the download URL or stopping the app through mSchoolApp.stopself.
				new CustomDialog(getSchoolActivity())
					.setTitle(R.string.verisonupdate)
					.setCancelable(false)
					.setMessage(
							new StringBuilder(getResources().getString(R.string.verisonupdate_force))
									.append("\n\t").append(info.getDescription())
									.toString())
					.setPositiveButton(R.string.verisonupdate_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							update(info.getUrl());
						}
						
					})
					.setNegativeButton(R.string.verisonupdate_exit, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mSchoolApp.stopself(getSchoolActivity());
						}
						
					}).show();
				
			}else{
				new CustomDialog(getSchoolActivity())
					.setTitle(R.string.verisonupdate)
					.setMessage(
							new StringBuilder(getResources().getString(R.string.verisonupdate_wanted))
									.append("\n\t").append(info.getDescription())
									.toString())
					.setPositiveButton(R.string.verisonupdate_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							update(info.getUrl());
						}
						
					}).setNegativeButton(R.string.cancel, null)
					.show();
			}
		}else {
			UIUtilities.showToast(getSchoolActivity(), R.string.verisonupdate_versionisnewset);
		}
	}
	
	/**
	 * Returns 0 once the view intent starts, or -1 after a toast when parsing or startActivity
	 * throws, for example when no app can open the URL.
	 */
	private int update(String url) {
		int ret = -1;
		try{
			Uri uri = Uri.parse(url);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			ret = 0;
		}catch(Exception e){
			UIUtilities.showToast(getSchoolActivity(), R.string.verisonupdate_urlerror);
		}
		return ret;
	}
	@Override
	public void onDestroy() {
		// cancel(true) may interrupt the background thread mid-clear; a finished task is left
		// alone.
		if (mClearCacheTask != null && mClearCacheTask.getStatus() != AsyncTask.Status.FINISHED)
			mClearCacheTask.cancel(true);
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Hands the result on to the host activity, then shows the result code in a toast.
		super.getSchoolActivity().onActivityResult(requestCode, resultCode, data);

		Toast.makeText(getSchoolActivity(), "resultCode:" + resultCode, Toast.LENGTH_SHORT).show();
	}
}
