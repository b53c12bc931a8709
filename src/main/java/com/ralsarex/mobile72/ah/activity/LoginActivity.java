/*
 * Runs the sign-in screen: it fills the fields from stored accounts, sends the typed credentials
 * through the task manager, and receives the reply in onUpdate. A valid reply is checked by user
 * type and saved as the default account. It then starts a second login to the class-work service
 * through LoginTask. On success, a GetGroupTask saves contacts and starts the chat-service login,
 * and the screen moves to the hint or main activity. mAccountName, mAccountPassword and
 * mLoginResult are set early and read by the later asynchronous callbacks, so login() must run
 * before onUpdate, and onUpdate before loginClassWork. The static sStartAction carries the
 * caller's request from start() into onResume.
 */
package com.ralsarex.mobile72.ah.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.SchoolApp;
import com.ralsarex.mobile72.ah.activity.base.DecorTitleActivity;
import com.ralsarex.mobile72.ah.data.Account;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.LoginResult;
import com.ralsarex.mobile72.ah.data.ParentClass;
import com.ralsarex.mobile72.ah.data.adapter.IGetView;
import com.ralsarex.mobile72.ah.data.adapter.ListDataAdapter;
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.data.clazzwork.CommonRet;
import com.ralsarex.mobile72.ah.datasource.DataSource;
import com.ralsarex.mobile72.ah.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.ah.im.ChatNotifyUtils;
import com.ralsarex.mobile72.ah.task.clazzwork.GetGroupTask;
import com.ralsarex.mobile72.ah.task.clazzwork.LoginTask;
import com.ralsarex.mobile72.ah.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.topic.TopicActivity;
import com.ralsarex.mobile72.ah.utils.ArrayUtils;
import com.ralsarex.mobile72.ah.utils.FileUtil;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.utils.UIUtilities;
import com.ralsarex.mobile72.ah.utils.Utilities;
import com.ralsarex.mobile72.ah.widget.LoginListPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class LoginActivity extends DecorTitleActivity {
    private ImageView mMain_info;
    private CheckBox mRemeberPwdCk;

    private EditText mUsernameEdit, mPasswordEdit;

    /**
     * Captured in login() so that every later callback saves exactly the credentials that were
     * submitted, even if the user edits the fields while the requests are running.
     */
    private String mAccountName, mAccountPassword;

    /**
     * Stays null until onUpdate receives a successful reply with what == 1; onLoginSucceed,
     * isAllowLogin and loginClassWork all read it and so must only run after that assignment.
     */
    private LoginResult mLoginResult = null;

    /**
     * Static, because start() runs before the activity instance exists; onResume reads it, and the
     * value -1 triggers one auto-login before it is reset to 0.
     */
    private static int sStartAction;

    /**
     * Null whenever no saved accounts exist, and in that state the history toggle does nothing.
     */
    private LoginListPopupWindow mPopWindow;

    /**
     * Stores the action before launching, so the new instance sees it in its first onResume.
     */
    public static void start(Context context, int action) {
        sStartAction = action;
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Rebuilt on every loadHistoryAccounts call, so the popup always reflects the current stored
     * accounts.
     */
    private ListDataAdapter<Account> mAdapter;
    /**
     * Kept as a field so that the delayed runnable in onDestroy can check its status and stop it.
     */
    LoginTask loginTask;

    /**
     * Builds each row of the history popup, reusing convertView when one is given; each row's
     * delete button removes the account shown in that row.
     */
    private IGetView mGetView = new IGetView() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(LoginActivity.this).inflate(
                        R.layout.account_item, parent, false);
            }
            // Captured as final so the click listener deletes this row's account, even though a
            // new listener is attached on every bind of a reused view.
            final Account account = mAdapter.getItem(position);
            TextView nameView = (TextView) convertView.findViewById(R.id.account_name);
            nameView.setText(account.getAccountName());
            View delView = convertView.findViewById(R.id.delete_account);
            delView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteAccount(account.getAccountName());
                }
            });

            return convertView;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so accounts added by a login or removed through the popup show
        // up when the screen returns.
        loadHistoryAccounts();
        if (sStartAction == -1) {
            startAutoLogin();
            // Reset right after scheduling, so later resumes do not log in again without a new
            // start(context, -1) call.
            sStartAction = 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.login);
        findViewById(R.id.ll_login).setBackgroundResource(R.drawable.login_page_bg);
        mUsernameEdit = (EditText) findViewById(R.id.input_username);
        mPasswordEdit = (EditText) findViewById(R.id.input_password);
        mMain_info = (ImageView) findViewById(R.id.main_info);
        mMain_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TopicActivity.start(LoginActivity.this, 0);

            }
        });

        mPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is the value reported for the Enter key; that case only hides the
                // keyboard and consumes the event, and every other action falls through to default
                // handling.
                if (actionId == EditorInfo.IME_NULL) {
                    hideKeyboard(mPasswordEdit.getWindowToken());
                    return true;
                }
                return false;
            }
        });

        TextView forgetPwdLink = (TextView) findViewById(R.id.reset_password_link);
        forgetPwdLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendToForgetPasswordActivity();
            }

        });

        findViewById(R.id.show_history_accounts).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showHistoryAccounts();
            }
        });
        Button login_btn = (Button) findViewById(R.id.login);
        login_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                login();
            }

        });
        // onResume runs after onCreate, so this checkbox is bound before loadHistoryAccounts calls
        // updateWidget on it.
        mRemeberPwdCk = (CheckBox) findViewById(R.id.remeber_password_checkbox);
    }

    private void sendToForgetPasswordActivity() {
        startActivity(new Intent(this,ResetPasswordActivity.class));
    }

    /**
     * Toggles the popup: a first tap shows it and a second tap dismisses it.
     */
    private void showHistoryAccounts() {
        if (mPopWindow == null)
            return;
        if (!mPopWindow.isShowing())
            mPopWindow.show();
        else
            mPopWindow.dismiss();
    }

    /**
     * Waits 500 ms on the main-thread Handler, which gives onResume's loadHistoryAccounts time to
     * fill the fields. It logs in only when the remember box is checked and both fields hold text,
     * which is the state updateWidget leaves for a remembered account.
     */
    private void startAutoLogin() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mRemeberPwdCk.isChecked()
                        && (mUsernameEdit.getText().toString() != null && !""
                                .equals(mUsernameEdit.getText().toString())
                                && mPasswordEdit.getText().toString() != null && !""
                                .equals(mPasswordEdit.getText().toString()))) {
                    login();
                }
            }
        }, 500);
    }

    /**
     * The fields are filled from the last element of the array returned by getAccounts. The popup
     * is then wired with a fresh adapter over the accounts.
     */
    private void loadHistoryAccounts() {
        final Account[] accounts = mDataSource.getAccounts();
        if (accounts.length > 0) {
            updateWidget(accounts[accounts.length - 1]);
            mAdapter = ListDataAdapter.createAdapter(mDataSource.getAccounts(), mGetView);
            if (mPopWindow == null)
                mPopWindow = new LoginListPopupWindow(this);
            // Anchored to the username field so the list opens beneath it; modal so that a tap
            // outside dismisses it.
            mPopWindow.setAnchorView(mUsernameEdit);
            mPopWindow.setAdapter(mAdapter);
            mPopWindow.setModal(true);
            mPopWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(final AdapterView<?> parent, final View view,
                        final int position, final long id) {
                    updateWidget(mAdapter.getItem(position));
                    mPopWindow.dismiss();
                }

            });
        } else {
            // Clearing the popup makes showHistoryAccounts return early once the last account has
            // been deleted.
            mPopWindow = null;
        }
    }

    /**
     * A remember value of 1 restores the stored password and checks the box. Any other value, for
     * example 0, checks nothing and leaves the password field empty.
     */
    private void updateWidget(final Account account) {
        mUsernameEdit.setText(account.getAccountName());
        if (account.getRemember() == 1) {
            mPasswordEdit.setText(account.getAccountPassword());
            mRemeberPwdCk.setChecked(true);
        } else {
            mRemeberPwdCk.setChecked(false);
            mPasswordEdit.setText("");
        }
    }

    /**
     * The popup is dismissed before the list is rebuilt. If the deleted name equals the typed
     * username, both fields are cleared. The reload then fills the fields from the remaining
     * accounts, or sets the popup to null when none are left.
     */
    private void deleteAccount(String accountName) {
        mDataSource.deleteAccount(accountName);
        mPopWindow.dismiss();
        if (accountName != null && accountName.equals(mUsernameEdit.getText().toString())) {
            mUsernameEdit.setText("");
            mPasswordEdit.setText("");
        }
        loadHistoryAccounts();
    }

    private void login() {
        mAccountName = mUsernameEdit.getEditableText().toString();
        mAccountPassword = mPasswordEdit.getEditableText().toString();
        // For example, username "alice" with an empty password only shows a toast, so no dialog
        // and no request are started.
        if (TextUtils.isEmpty(mAccountName) || TextUtils.isEmpty(mAccountPassword)) {
            UIUtilities.showToast(this, R.string.empty_username_password);
            return;
        }
        // This progress dialog is dismissed later by onLoginSucceed, by loginFailed or by the
        // LoginTask failure callback.
        showDialog(LoginingDialog.class);
        startLogin(mAccountName, mAccountPassword);
    }

    /**
     * Hides the keyboard for whichever field has focus and records a "login" analytics event. It
     * then sends the request with the device model, SDK, IMEI and current time, passing this
     * activity as the listener so the reply arrives in onUpdate.
     */
    private void startLogin(String username, String password) {
        if (mUsernameEdit.isFocused())
            hideKeyboard(mUsernameEdit.getWindowToken());
        if (mPasswordEdit.isFocused())
            hideKeyboard(mPasswordEdit.getWindowToken());
        MobclickAgent.onEvent(this, "login");
        getTaskManager().login(username, password, 0, Utilities.model(), Utilities.sdk(),
                Utilities.getIMEI(this), Utilities.formatNow(null), this);
    }

    private void onLoginSucceed() {
        L.d(this, "onLoginSucceed");
        // The dialog is dismissed before the checks, so a rejected user is left on this screen
        // with only the toast from isAllowLogin.
        dismissDialog(LoginingDialog.class);
        if (isAllowLogin()) {
            // SchoolApp.IS_PUBLIC is set true only when is_public equals 1.
            SchoolApp.IS_PUBLIC = mLoginResult.getIs_public() == 1;
            DataSource dataSource = getDataSource();
            ContentValues cv = new ContentValues();
            cv.put("account_name", mAccountName);
            boolean remeberPassword = mRemeberPwdCk.isChecked();

            // The password is stored only when the box is checked; otherwise the column holds an
            // empty string and remember holds 0, which is what updateWidget reads on the next
            // visit.
            if (remeberPassword) {
                cv.put("account_password", mAccountPassword);
                cv.put("remember", 1);
            } else {
                cv.put("account_password", "");
                cv.put("remember", 0);
            }
            cv.put("user_id", mLoginResult.getId());
            cv.put("user_name", mLoginResult.getName());
            cv.put("user_type", mLoginResult.getType());
            cv.put("xxt_access_token", mLoginResult.getAccessToken());
            cv.put("flag_is_default", 1);
            cv.put("last_login_date", System.currentTimeMillis());
            // 3: parent, 1: teacher
            if (mLoginResult.getType() == 3) {
                // isAllowLogin has already required a non-empty parent class list for type 3, so
                // the first entry is selected as the current class.
                ParentClass firstPc = ArrayUtils.first(mLoginResult.getParentClassList());
                cv.put("current_class_id", firstPc.getClassId());
                cv.put("current_class_name", firstPc.getClassName());
                dataSource.insertParentClass(mAccountName, mLoginResult.getParentClassList());
            } else if (mLoginResult.getType() == 1) {
                cv.put("current_class_id", mLoginResult.getClassId());
                cv.put("current_class_name", mLoginResult.getClassName());
            }
            // 保存账户
            dataSource.clearDefaultAccount();
            // The default flag is cleared before this row, with flag_is_default set to 1, is
            // added.
            dataSource.addAccount(cv);
            getAccountManager().sync(true);
            // The second stage runs only after the account row has been written, and it uses the
            // same stored mLoginResult.
            loginClassWork();
        }
    }

    /**
     * For a teacher (type 1) the class-work user id is the numeric id as text, so id 1024 becomes
     * "1024". For a parent (type 3) it is the typed account name. isAllowLogin has already
     * rejected every other type.
     */
    private void loginClassWork() {
        String userid = "";
        int userType = mLoginResult.getType();
        if (userType == 1) {

            userid = String.valueOf(mLoginResult.getId());
        } else if (userType == 3) {
            userid = mAccountName;
        }
        loginTask = new LoginTask(RequestUtils.createLoginClazzWorkParams(userid)) {

            @Override
            protected void onFailed(Exception e) {
                // A failed class-work login still opens the next screen, so the first login alone
                // is enough to enter the app.
                dismissDialog(LoginingDialog.class);
                L.w(this, "API/LoginTask  error");
                sendToMainActivity();
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.data.clazzwork.LoginResult result) {
                // The account row is written again, this time adding the chat token and chat id.
                // For a parent, user_id now holds the first class entry's child id instead of the
                // login id.
                super.onSucceed(result);
                L.w(this, "API/LoginTask  succeed");
                DataSource dataSource = getDataSource();
                ContentValues cv = new ContentValues();
                cv.put("account_name", mAccountName);
                boolean remeberPassword = mRemeberPwdCk.isChecked();

                if (remeberPassword) {
                    cv.put("account_password", mAccountPassword);
                    cv.put("remember", 1);
                } else {
                    cv.put("account_password", "");
                    cv.put("remember", 0);
                }
                cv.put("user_name", mLoginResult.getName());
                cv.put("im_token", result.token);
                cv.put("im_id", result.shequUser.id);
                cv.put("user_type", mLoginResult.getType());
                cv.put("xxt_access_token", mLoginResult.getAccessToken());
                cv.put("flag_is_default", 1);
                cv.put("last_login_date", System.currentTimeMillis());

                if (mLoginResult.getType() == 3) {

                    ParentClass firstPc = ArrayUtils.first(mLoginResult.getParentClassList());
                    cv.put("current_class_id", firstPc.getClassId());
                    cv.put("current_class_name", firstPc.getClassName());
                    cv.put("user_id", firstPc.getChildId());
                    dataSource.insertParentClass(mAccountName, mLoginResult.getParentClassList());

                } else if (mLoginResult.getType() == 1) {
                    cv.put("current_class_id", mLoginResult.getClassId());
                    cv.put("current_class_name", mLoginResult.getClassName());
                    cv.put("user_id", mLoginResult.getId());

                }

                dataSource.clearDefaultAccount();
                dataSource.addAccount(cv);
                getAccountManager().sync(true);
                ChatNotifyUtils.setDefaultSettings(LoginActivity.this, mAccountName);

                FileUtil.saveUser(null, getFilesDir() + "/user");
                // Loads contact groups using the arguments "", "0" and "". A failure still
                // navigates onward; a success saves the groups under the account name before the
                // chat login starts.
                GetGroupTask getGroupTask = new GetGroupTask(
                        RequestUtils.createGetGroupParams("", String.valueOf(0), "")) {

                    @Override
                    protected void onFailed(Exception e) {
                        sendToMainActivity();
                    }

                    @Override
                    protected void onSucceed(
                            CommonRet<List<ClazzWorkContactGroup>> data) {
                        mDataSource.insertContact(
                                mAccountName, data.list);
                        // The chat login uses the class-work token with an empty user name and
                        // type 1, whatever the account's own user type is.
                        loginIm(result.token,
                                "", 1);
                        dismissDialog(LoginingDialog.class);
                        sendToMainActivity();
                    }

                };
                getGroupTask.execute();
            }
        };
        loginTask.execute();

    }

    /**
     * The flag in the "ah_action_share" preferences defaults to true, so the first completed login
     * opens HintActivity and later logins open MainActivity. Both paths finish this activity, so
     * Back cannot return to the login form.
     */
    private void sendToMainActivity() {
        SharedPreferences share = getSharedPreferences("ah_action_share", MODE_PRIVATE);
        boolean isFirst_in = share.getBoolean("isFirstIn", true);
        Log.i("isFirst_in", isFirst_in + "   *********");
        if (isFirst_in) {
            // commit() writes the flag synchronously, before the next screen starts.
            share.edit().putBoolean("isFirstIn", false).commit();
            Intent hintIntent = new Intent(this, HintActivity.class);
            startActivity(hintIntent);
            finish();
        } else {
            Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);
            finish();
        }

    }

    /**
     * The call is deferred until SchoolApp has bound the chat service. A RemoteException is only
     * printed, and the login is not attempted again.
     */
    private void loginIm(final String token, final String userName,
            final int userType) {
        SchoolApp.getInstance().callWhenServiceConnected(new Runnable() {
            @Override
            public void run() {
                try {
                    SchoolApp.getInstance()
                            .getChatService()
                            .login(token, userName, userType);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The progress dialog is dismissed before the failure reply is passed to the shared handler
     * inherited from the base activity.
     */
    private void loginFailed(BaseData data) {
        L.e(this, "loginFailed");
        dismissDialog(LoginingDialog.class);
        onRequestFail(data);
    }

    /**
     * A teacher (type 1) needs a class id other than 0, and a parent (type 3) needs a non-empty
     * parent class list. Any other type is refused, so type 2 yields false with the
     * user_has_no_type toast. Each refusal shows its own toast.
     */
    private boolean isAllowLogin() {
        boolean allowLogin = true;
        int userType = mLoginResult.getType();
        if (userType == 1) {
            if (mLoginResult.getClassId() == 0) {
                allowLogin = false;
                UIUtilities.showToast(this, R.string.teahcer_has_no_class);
            }
        } else if (userType == 3) {
            if (mLoginResult.getParentClassList() == null
                    || mLoginResult.getParentClassList().size() == 0) {
                allowLogin = false;
                UIUtilities.showToast(this, R.string.parent_has_no_child);
            }
        } else {
            allowLogin = false;
            UIUtilities.showToast(this, R.string.user_has_no_type);
        }
        return allowLogin;
    }

    @Override
    public void onUpdate(int what, BaseData result, boolean successed) {
        // Only replies tagged 1, the login request, are handled; the result is cast to LoginResult
        // only on success.
        if (what == 1) {
            if (successed) {
                mLoginResult = (LoginResult) result;
                onLoginSucceed();
            } else {
                loginFailed(result);
            }
        }
    }

    /**
     * After 4000 ms, a pending LoginTask that has not reached FINISHED is stopped; the delay gives
     * the task time to complete.
     */
    @Override
    protected void onDestroy() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (loginTask != null
                        && loginTask.getStatus() != AsyncTask.Status.FINISHED) {
                    loginTask.stop(true);
                }
            }
        }, 4000);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key opens a confirmation dialog: the positive button finishes the activity and
        // the negative button does nothing. The method returns false for every key code.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage("确定要退出客户端吗？")
                    .setPositiveButton("确定",
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setNegativeButton("否",

                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
            builder.show();
        }
        return false;
    }

    /**
     * Progress dialog shown while the login requests run.
     */
    public static class LoginingDialog extends ProgressDialogFragment {

        @Override
        protected String getMessage() {
            return getString(R.string.logining);
        }

        @Override
        protected void onCancel() {
            // Cancelling the dialog stops every task in the fragment's task manager, not only the
            // login request.
            mTaskManager.stopAll();
        }
    }
}
