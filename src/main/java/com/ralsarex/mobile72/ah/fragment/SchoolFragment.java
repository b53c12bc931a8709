/*
 * Base fragment that takes the app-wide task manager, account manager and data source from the
 * application singleton and forwards many activity-style calls to its host, which must be a
 * SchoolActivity. It registers itself as a data listener once its activity is created and
 * unregisters on detach, and it leaves onUpdate empty for subclasses to fill in. Failed requests
 * are routed by exception type to a toast, an overridable handler or token-expiry handling.
 * Account queries throw when no account is signed in. A private two-step chain logs in to a chat
 * service with OAuth, stores the token, fetches and saves the user profile, and only then starts
 * the given intent.
 */
package com.ralsarex.mobile72.ah.fragment;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.AccountManager;
import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.ISchoolComponent;
import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.SchoolApp;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.data.Account;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.LoginResult;
import com.ralsarex.mobile72.ah.data.RemoteErrorData;
import com.ralsarex.mobile72.ah.data.shequ.AccessToken;
import com.ralsarex.mobile72.ah.datasource.DataSource;
import com.ralsarex.mobile72.ah.exceptions.NetworkNotAvaiableException;
import com.ralsarex.mobile72.ah.exceptions.SchoolException;
import com.ralsarex.mobile72.ah.exceptions.ServerException;
import com.ralsarex.mobile72.ah.exceptions.TokenExpiresException;
import com.ralsarex.mobile72.ah.fragment.dialog.SchoolDialogFragment;
import com.ralsarex.mobile72.ah.task.AbstractAsyncRequestTask;
import com.ralsarex.mobile72.ah.task.TaskManager;
import com.ralsarex.mobile72.ah.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.task.shequ.GetUserInfoTask;
import com.ralsarex.mobile72.ah.task.shequ.OAuthTask;
import com.ralsarex.mobile72.ah.task.shequ.SheQuRequestUtils;
import com.ralsarex.mobile72.ah.utils.AvatarUrlUtils;
import com.ralsarex.mobile72.ah.utils.FileUtil;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.utils.UIUtilities;

public class SchoolFragment extends Fragment implements ISchoolComponent,
		TaskManager.DataUpdateListener, Consts.DATA_TYPE {
	/**
	 * Request code that the startActivity override and the end of the login chain both use, so the
	 * host sees these launches under one code.
	 */
	public static final int REQUEST_FIRST_USER = 1;
	public static final int RESULT_TOKEN_EXPIRES = 2;
	protected int theme = -1;

	/**
	 * These fields are set when the fragment is constructed, so SchoolApp.getInstance() must
	 * already return a ready instance before any fragment is created.
	 */
	protected SchoolApp mSchoolApp = SchoolApp.getInstance();
	protected TaskManager mTaskManager = mSchoolApp.getTaskManager();
	protected AccountManager mAccountManager = mSchoolApp.getAccountManager();
	protected DataSource mDataSource = mSchoolApp.getDataSource();

	public SchoolFragment() {
	}

	public DataSource getDataSource() {
		return mDataSource;
	}

	public AccountManager getAccountManager() {
		return mAccountManager;
	}

	public TaskManager getTaskManager() {
		return mTaskManager;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		L.d(this, "onActivityCreated() called");
		// Pairs with the unregister call in onDetach; while registered, this fragment receives
		// onUpdate calls from the task manager.
		mTaskManager.registerDataListener(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mTaskManager.unregisterDataListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d(this, "onCreate() called");
	}

	@Override
	public void onResume() {
		super.onResume();
		L.d(this, "onResume() called");
	}

	@Override
	public void onPause() {
		super.onPause();
		L.d(this, "onPause() called");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		L.d(this, "onDestroy() called");
	}

	@Override
	public void startActivity(Intent intent) {
		// A plain startActivity is turned into startActivityForResult on the host with
		// REQUEST_FIRST_USER, so the result goes to the activity's onActivityResult rather than
		// this fragment's.
		getSchoolActivity().startActivityForResult(intent, REQUEST_FIRST_USER);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		getSchoolActivity().startActivityForResult(intent, requestCode);
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
	}

	/**
	 * Expects a RemoteErrorData; any other BaseData causes a ClassCastException. The checks run in
	 * order and the first matching type wins, and an exception that matches none of the four types
	 * is ignored without any message.
	 */
	protected void onRequestFail(BaseData data) {
		RemoteErrorData error = (RemoteErrorData) data;
		Exception exception = error.getException();
		if (exception instanceof NetworkNotAvaiableException) {
			UIUtilities.showToast(getSchoolActivity(),
					R.string.network_not_avaiable);
		} else if (exception instanceof ServerException) {
			onServerException((ServerException) exception);
		} else if (exception instanceof SchoolException) {
			onSchoolException((SchoolException) exception);
		} else if (exception instanceof TokenExpiresException) {
			onTokenExpires();
		}
	}

	protected void onServerException(ServerException e) {
		L.e(this, e);
		UIUtilities.showToast(getSchoolActivity(), R.string.server_error);
	}

	protected void onSchoolException(SchoolException e) {
		// The exception's own description text is shown as is, unlike the fixed server-error
		// message above.
		UIUtilities.showToast(getSchoolActivity(), e.getDesc());
	}

	protected <T extends SchoolDialogFragment> void dismissDialog(Class<T> clss) {
		getSchoolActivity().dismissDialog(clss);
	}

	protected View findViewById(int id) {
		// Searches only this fragment's view, and getView() is null before onCreateView returns a
		// view or after the view is destroyed. Use findViewByIdWithActivity to search the whole
		// host layout.
		return getView().findViewById(id);
	}

	protected View findViewByIdWithActivity(int id) {
		return getSchoolActivity().findViewById(id);
	}

	protected void finish() {
		getSchoolActivity().finish();
	}

	public Context getApplicationContext() {
		return getSchoolActivity().getApplicationContext();
	}

	protected ComponentName getComponentName() {
		return getSchoolActivity().getComponentName();
	}

	protected ContentResolver getContentResolver() {
		return getSchoolActivity().getContentResolver();
	}

	protected Intent getIntent() {
		return getSchoolActivity().getIntent();
	}

	public LayoutInflater getLayoutInflater() {
		return getSchoolActivity().getLayoutInflater();
	}

	protected PackageManager getPackageManager() {
		return mSchoolApp.getPackageManager();
	}

	public FragmentManager getSupportFragmentManager() {
		// This is the only wrapper that checks for a missing host; the others dereference
		// getSchoolActivity() directly and throw a NullPointerException while the fragment is
		// detached.
		return getSchoolActivity() == null ? null : getSchoolActivity()
				.getSupportFragmentManager();
	}

	protected Object getSystemService(String serviceName) {
		return getSchoolActivity().getSystemService(serviceName);
	}

	protected SchoolActivity getSchoolActivity() {
		// Throws ClassCastException if the host activity is not a SchoolActivity, which every
		// forwarding method here relies on.
		return (SchoolActivity) getActivity();
	}

	protected void setIntent(Intent intent) {
		getSchoolActivity().setIntent(intent);
	}

	protected void setResult(int result) {
		getSchoolActivity().setResult(result);
	}

	protected <T extends DialogFragment> T showDialog(Class<T> clss) {
		return getSchoolActivity().showDialog(clss);
	}

	protected <T extends DialogFragment> T showDialog(Class<T> clss,
			Bundle args) {
		return getSchoolActivity().showDialog(clss, args);
	}

	protected void showDialog(int id) {
		getSchoolActivity().showDialog(id);
	}

	protected void showDialog(int id, Bundle args) {
		getSchoolActivity().showDialog(id, args);
	}

	public void showToast(int resId) {
		UIUtilities.showToast(getSchoolActivity(), resId);
	}

	public void showToast(String message) {
		UIUtilities.showToast(getSchoolActivity(), message);
	}

	public void startManagingCursor(Cursor cursor) {
		getSchoolActivity().startManagingCursor(cursor);
	}

	protected <T extends DialogFragment> T showDialogAllowingStateLoss(
			Class<T> clss) {
		// Passes null as the dialog arguments.
		return getSchoolActivity().showDialogAllowingStateLoss(clss, null);
	}

	@Override
	public Account getAccount() {
		// Throws instead of returning null, so isTeacher, isParent and getAccountName also throw
		// when no account is signed in.
		Account account = mAccountManager.getAccount();
		if (account == null) {
			throw new IllegalStateException("account is null");
		}
		return account;
	}

	@Override
	public boolean isTeacher() {
		// User type 1 means teacher and 3 means parent (next method); any other value makes both
		// checks false.
		return getAccount().getUserType() == 1;
	}

	@Override
	public boolean isParent() {
		return getAccount().getUserType() == 3;
	}

	@Override
	public String getAccountName() {
		return getAccount().getAccountName();
	}

	@Override
	public void onTokenExpires() {
		getSchoolActivity().onTokenExpires();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is handed on to the host as well, so the activity's handling runs after the
		// fragment's default handling.
		getSchoolActivity().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The current tasks are kept so that a new login can cancel an OAuth request that is still
	 * running.
	 */
	private OAuthTask mOAuthTask;
	private GetUserInfoTask mGetUserInfoTask;

	private void doLogin(final Intent intent) {
		// Any earlier OAuth task that has not finished is cancelled, possibly interrupting it, so
		// its callbacks do not compete with the new one.
		if (mOAuthTask != null
				&& mOAuthTask.getStatus() != AsyncTask.Status.FINISHED) {
			mOAuthTask.cancel(true);
		}
		final Account account = getAccount();
		// The chat login name is the account name with an "AH_" prefix, for example "1001" becomes
		// "AH_1001". The user type sent is always 1, whatever the account's own type.
		String accountName = "AH_" + account.getAccountName();
		String password = account.getAccountPassword();
		int userType = 1;
		mOAuthTask = new OAuthTask(SheQuRequestUtils.createOAuthParams(
				accountName, password, userType)) {

			@Override
			protected void onFailed(Exception e) {
				L.e(this, "chat service login is fail");
				L.e(this, e);
				// Shows a fixed short toast, and the intent is not started.
				Toast.makeText(getSchoolActivity(), "服务器连接失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onSucceed(AccessToken result) {
				L.e(this, "chat service login is success");
				// Only a successful OAuth login moves the chain on to storing the token and
				// fetching user info.
				onLoginSucced(result, intent);
			}
		};
		mOAuthTask.execute();
	}

	private void onLoginSucced(AccessToken result, final Intent intent) {

		// The account manager is synced before the account is read and again after the new token
		// is written to the data source under that account's name.
		mAccountManager.sync(false);
		Account account = mAccountManager.getAccount();
		mDataSource.updateAccountSheQuAccessToken(account.getAccountName(),
				result.getAccessToken());
		mAccountManager.sync(false);
		mGetUserInfoTask = new GetUserInfoTask(true,
				AbstractAsyncRequestTask.RequestMethod.GET,
				RequestUtils.getUserInfo("")) {

			@Override
			protected void onFailed(Exception e) {
				L.e(this, "GetUserInfoTask is fail");
				L.e(this, e);
				Toast.makeText(getSchoolActivity(), "服务器连接失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onSucceed(com.ralsarex.mobile72.ah.data.shequ.User result) {
				L.e(this, "GetUserInfoTask is success");
				// The avatar URL depends on the returned user type. Type 1 uses the user's
				// remote_id, and type 3 uses the id from the login result saved in the
				// user_network file. Any other type keeps the profile_url the server returned.
				if (result.type == 1) {
					result.profile_url = AvatarUrlUtils
							.getMiddleAvatarUrl(result.remote_id);
				} else if (result.type == 3) {
					LoginResult loginResult = FileUtil.loadUserNetWork(getSchoolActivity().getFilesDir() + "/user_network");
					result.profile_url =  AvatarUrlUtils
							.getMiddleAvatarUrl(loginResult.getId());
				}
				// The user is written to the "user" file in the app's files directory before the
				// intent is launched with REQUEST_FIRST_USER.
				FileUtil.saveUser(result, getSchoolActivity().getFilesDir() + "/user");
				getSchoolActivity().startActivityForResult(intent,
						REQUEST_FIRST_USER);
			}
		};
		mGetUserInfoTask.execute();
	}

}
