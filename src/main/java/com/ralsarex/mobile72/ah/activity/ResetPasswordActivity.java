/*
 * Resets a password in two steps. First the user name is sent to request a verification code, then
 * the code, the new password typed twice and a teacher-or-not flag are submitted. Both requests go
 * through the task manager and come back through onUpdate under codes 12 and 13, where the
 * matching progress dialog is dismissed before the result is handled. After a code is sent, the
 * code button stays disabled for a countdown run by a Handler that reposts a Runnable once per
 * second.
 */
package com.ralsarex.mobile72.ah.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.DecorTitleActivity;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.RemoteErrorData;
import com.ralsarex.mobile72.ah.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.ah.skin.SkinManager;
import com.ralsarex.mobile72.ah.task.network.ResetPasswordTask;
import com.ralsarex.mobile72.ah.utils.UIUtilities;
import com.ralsarex.mobile72.ah.widget.CustomDialog;

public class ResetPasswordActivity extends DecorTitleActivity {

	/**
	 * Number of one-second ticks the code button stays disabled after a successful code request.
	 */
	private static final int DISABLE_TIME = 30; // 30秒
	private EditText mUsernameEdit;
	private Button mGetVCodeBtn;
	private EditText mVCodeEdit;
	private EditText mFirstPwdEdit;
	private EditText mSecondPwdEdit;
	private RadioButton mTeacherRadio;
	/**
	 * Seconds left in the countdown. delayedEnableBtn sets it, and the Runnable lowers it one per
	 * tick.
	 */
	private int mTime;

	@Override
	protected void onCreate(final Bundle savedInstance) {
		super.onCreate(savedInstance);

		setContentView(R.layout.reset_password);
		SkinManager.SetBackground(this, R.id.ll_splash);
		setTitle(R.string.reset_password);
		setRightButton(R.string.ok, mOkClickListener);

		mUsernameEdit = (EditText) findViewById(R.id.input_username);

		mGetVCodeBtn = (Button) findViewById(R.id.get_verification_code_btn);
		mGetVCodeBtn.setOnClickListener(mGetVCodeClickListener);

		mVCodeEdit = (EditText) findViewById(R.id.input_varification_code);

		mFirstPwdEdit = (EditText) findViewById(R.id.input_new_password);
		mSecondPwdEdit = (EditText) findViewById(R.id.input_conform_new_password);
		mTeacherRadio = (RadioButton) findViewById(R.id.radio_teacher);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending Runnable stops the countdown from reposting and from touching the
		// button after the activity is gone.
		mHandler.removeCallbacks(mDelayedBtnEnable);
	}

	private View.OnClickListener mOkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			submit();
		}

	};

	private View.OnClickListener mGetVCodeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			doGetVCode();
		}

	};

	/**
	 * The only check is for an empty user name. TextUtils.isEmpty is false for "  ", so spaces
	 * alone pass and are sent as typed.
	 */
	private void doGetVCode() {
		String username = mUsernameEdit.getEditableText().toString();
		if (TextUtils.isEmpty(username)) {
			UIUtilities.showToast(this, R.string.username_null);
			return;
		}

		showDialog(LoadingDialogFragment.class);
		getTaskManager().getVCode(username);
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		switch (what) {
		case 12: // get verification code
			dismissDialog(LoadingDialogFragment.class);
			if (successed) {
				onGetVCodeSucced(data);
			} else {
				onGetVCodeFail(data);
			}
			break;
		case 13: // reset password
			dismissDialog(SubmitingDialogFragment.class);
			if (successed) {
				onResetPasswordSucced(data);
			} else {
				onResetPasswordFail(data);
			}
			break;
		}
	}

	private void onGetVCodeSucced(BaseData data) {
		// The countdown starts only on success, so a failed request leaves the button enabled for
		// an immediate retry.
		delayedEnableBtn();
		new CustomDialog(this).setTitle(R.string.notice).setMessage(R.string.get_vcode_succed_notice)
				.setPositiveButton(R.string.ok, null).show();
	}

	private void onGetVCodeFail(BaseData data) {
		onRequestFail(data);
	}

	/**
	 * The first post runs at once. With DISABLE_TIME 30 the label shows 30, then 29 and so on down
	 * to 1. The run after 1 finds mTime at 0 and re-enables the button about 30 seconds after it
	 * started.
	 */
	private void delayedEnableBtn() {
		mGetVCodeBtn.setEnabled(false);
		mTime = DISABLE_TIME;
		mHandler.post(mDelayedBtnEnable);
	}

	private Handler mHandler = new Handler();
	private Runnable mDelayedBtnEnable = new Runnable() {

		@Override
		public void run() {
			if (mTime == 0) {
				mGetVCodeBtn.setEnabled(true);
				mGetVCodeBtn.setText(R.string.get_varification_code);
			} else {
				// mTime-- puts the current value into the label and then lowers it for the next
				// tick.
				mGetVCodeBtn.setText(getString(R.string.get_vocde_delayed_format, String.valueOf(mTime--)));
				mHandler.postDelayed(this, 1000);
			}
		}

	};

	private void submit() {
		String username = mUsernameEdit.getEditableText().toString();
		if (TextUtils.isEmpty(username)) {
			UIUtilities.showToast(this, R.string.username_null);
			return;
		}

		String vcode = mVCodeEdit.getEditableText().toString();
		if (TextUtils.isEmpty(vcode)) {
			UIUtilities.showToast(this, R.string.vcode_null);
			return;
		}

		String firstPwd = mFirstPwdEdit.getEditableText().toString();
		String secondPwd = mSecondPwdEdit.getEditableText().toString();
		// Both fields must be non-empty before they are compared. The match check uses exact
		// equals, so trailing spaces count.
		if (TextUtils.isEmpty(firstPwd) || TextUtils.isEmpty(secondPwd)) {
			UIUtilities.showToast(this, R.string.password_null);
			return;
		}
		if (!firstPwd.equals(secondPwd)) {
			UIUtilities.showToast(this, R.string.password_not_equal);
			return;
		}

		int userType;
		// A checked teacher radio button sends user type 1, and anything else sends 3.
		if (mTeacherRadio.isChecked()) {
			userType = 1;
		} else {
			userType = 3;
		}

		showDialog(SubmitingDialogFragment.class);
		getTaskManager().resetPassword(username, userType, vcode, firstPwd);
	}

	private void onResetPasswordSucced(BaseData data) {
		UIUtilities.showToast(this, R.string.reset_password_succed);
	}

	private void onResetPasswordFail(BaseData data) {
		// The failure data is cast to RemoteErrorData. The exception's message is shown when
		// present, otherwise the generic reset-failed text.
		RemoteErrorData error = (RemoteErrorData) data;
		Exception exception = error.getException();
		if (exception != null) {
			UIUtilities.showToast(this, exception.getMessage());
		} else {
			UIUtilities.showToast(this, R.string.reset_password_fail);
		}
	}

	/**
	 * Cancelling the code dialog stops every task of the manager. Cancelling the submit dialog
	 * stops only ResetPasswordTask.
	 */
	public static class LoadingDialogFragment extends ProgressDialogFragment {

		@Override
		protected String getMessage() {
			return getString(R.string.geting_vcode);
		}

		@Override
		protected void onCancel() {
			mTaskManager.stopAll();
		}

	}

	public static class SubmitingDialogFragment extends ProgressDialogFragment {

		@Override
		protected String getMessage() {
			return getString(R.string.submiting);
		}

		@Override
		protected void onCancel() {
			mTaskManager.stopTask(ResetPasswordTask.class);
		}

	}

}
