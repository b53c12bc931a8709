/*
 * Lets the user change their password. The title bar's OK button validates the three fields, then
 * sends the encrypted old and new passwords through the task manager under a progress dialog. The
 * reply with code 14 closes the dialog; success shows a toast, opens the login screen and closes
 * this one, while failure goes to onRequestFail. Cancelling the dialog stops UpdatePasswordTask.
 */
package com.ralsarex.mobile72.ah.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.SchoolApp;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.ah.task.network.UpdatePasswordTask;
import com.ralsarex.mobile72.ah.utils.UIUtilities;

public class ChangePasswordActivity extends SchoolActivity {
	private EditText mOldPwdEdit;
	private EditText mFirstPwdEdit;
	private EditText mSecondPwdEdit;
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.change_password);
		setTitle(R.string.change_password);
		setRightButton(R.string.ok, mOkClickListener);
		mOldPwdEdit = (EditText) findViewById(R.id.input_old_pwd);
		mFirstPwdEdit = (EditText) findViewById(R.id.input_first_pwd);
		mSecondPwdEdit = (EditText) findViewById(R.id.input_second_pwd);
		
		mSecondPwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;				
				// The Done key or Enter (IME_NULL) on the last field only hides the keyboard; it
				// does not submit.
				if ((actionId == EditorInfo.IME_ACTION_DONE)
						|| (actionId == EditorInfo.IME_NULL)) {
					hideKeyboard(mSecondPwdEdit.getWindowToken());
					handled = true;
				}
				return handled;
			}
		});

	}
	
	private View.OnClickListener mOkClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			submit();

		}
	};
	
	/**
	 * Checks in order that the old password is not empty, that both new entries are not empty, and
	 * that they match; the first failure shows its toast and stops before the dialog. For example,
	 * "abc" and "abd" pass the empty checks but stop at password_not_equal.
	 */
	private void submit() {
		String oldPwd = mOldPwdEdit.getEditableText().toString();
		if(TextUtils.isEmpty(oldPwd)){
			UIUtilities.showToast(ChangePasswordActivity.this, R.string.old_password_null);
			return;
		}
		String firstPwd = mFirstPwdEdit.getEditableText().toString();
		String secondPwd = mSecondPwdEdit.getEditableText().toString();
		if(TextUtils.isEmpty(firstPwd) || TextUtils.isEmpty(secondPwd)){
			UIUtilities.showToast(ChangePasswordActivity.this, R.string.password_null);
			return;
		}
		if(!firstPwd.equals(secondPwd)){
			UIUtilities.showToast(ChangePasswordActivity.this, R.string.password_not_equal);
			return;
		}
		showDialog(SubmitingDialgFragment.class);
		// If encryption throws, the exception is printed and no request is sent.
		try {
			SchoolApp app = SchoolApp.getInstance();
			getTaskManager().updatePassword(app.encrypt(oldPwd), app.encrypt(firstPwd));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// Only replies with code 14 are handled; the dialog is dismissed before either outcome.
		if (what == 14) {
			dismissDialog(SubmitingDialgFragment.class);
			if (successed) {
				onSucced();
			} else {
				onRequestFail(data);
			}
		}
	}
	
	private void onSucced() {
		Toast.makeText(this, "修改密码成功", Toast.LENGTH_SHORT).show();
		Intent i = new Intent(this,LoginActivity.class);
		startActivity(i);
		finish();
	}
	
	/**
	 * Public static, so the fragment manager can recreate the dialog without an outer activity
	 * instance.
	 */
	public static class SubmitingDialgFragment extends ProgressDialogFragment {
		@Override
		protected String getMessage() {
			return getString(R.string.submiting);
		}

		@Override
		protected void onCancel() {
			mTaskManager.stopTask(UpdatePasswordTask.class);
		}
	}
}
