package com.ralsarex.mobile72.ah.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.AccountManager;
import com.ralsarex.mobile72.ah.ISchoolComponent;
import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.SchoolApp;
import com.ralsarex.mobile72.ah.data.Account;
import com.ralsarex.mobile72.ah.datasource.DataSource;
import com.ralsarex.mobile72.ah.skin.SkinManager;
import com.ralsarex.mobile72.ah.task.TaskManager;

/**
 * Base of the app's screens. Adds the user (as ISchoolComponent) and the title bar of layout
 * custom_common_title: when the content holds it, the title text goes into title_name, the left
 * button goes back, the right button is set with setRightButton, and the bar takes the skin's
 * background on resume.
 */
public class SchoolActivity extends BaseActivity implements ISchoolComponent {

    protected SchoolApp mApp = SchoolApp.getInstance();
    protected DataSource mDataSource = mApp.getDataSource();
    protected AccountManager mAccountManager = mApp.getAccountManager();

    private View.OnClickListener mOnClickLeft = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /** setTitle was called; until then title_name keeps what the layout or a fragment put there. */
    private boolean mTitleSet;
    private boolean mContentSet;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        mContentSet = true;
        if (mTitleSet) {
            showTitle();
        }
        onCreateLeftView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SkinManager.SetBackground(this, R.id.commen_title);
    }

    /**
     * Shows the left button of the title bar as a back button and returns it (null when the
     * content has no title bar), so a screen can give it another click.
     */
    protected View onCreateLeftView() {
        TextView left = (TextView) findViewById(R.id.title_btn_left);
        if (left != null) {
            left.setText(R.string.back);
            left.setVisibility(View.VISIBLE);
            left.setOnClickListener(mOnClickLeft);
        }
        return left;
    }

    /**
     * Also writes the title into title_name; setTitle(int) comes here too. A title set before the
     * content is shown once the content is set.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitleSet = true;
        if (mContentSet) {
            showTitle();
        }
    }

    private void showTitle() {
        TextView titleView = (TextView) findViewById(R.id.title_name);
        if (titleView != null) {
            titleView.setText(getTitle());
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the title and makes it clickable.
     */
    public void setTitle(int titleId, View.OnClickListener listener) {
        setTitle(titleId);
        findViewById(R.id.title_name).setOnClickListener(listener);
    }

    /**
     * Shows the right button of the title bar with the text textId.
     */
    public void setRightButton(int textId, View.OnClickListener listener) {
        TextView right = (TextView) findViewById(R.id.title_btn_right_text);
        right.setText(textId);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(listener);
    }

    public void setRightText(int textId) {
        ((TextView) findViewById(R.id.title_btn_right_text)).setText(textId);
    }

    public TaskManager getTaskManager() {
        return mTaskManager;
    }

    public DataSource getDataSource() {
        return mDataSource;
    }

    @Override
    public AccountManager getAccountManager() {
        return mAccountManager;
    }

    @Override
    public Account getAccount() {
        Account account = mAccountManager.getAccount();
        if (account == null) {
            throw new IllegalStateException("account is null");
        }
        return account;
    }

    @Override
    public boolean isTeacher() {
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

    public boolean isNetworkAvailable() {
        return mApp.isNetworkAvailable();
    }

    public void hideKeyboard(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Public, because the fragments hand their results on to their host.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
