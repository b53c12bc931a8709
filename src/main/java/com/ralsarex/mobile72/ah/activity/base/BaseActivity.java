package com.ralsarex.mobile72.ah.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ralsarex.mobile72.ah.AccountManager;
import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.SchoolApp;
import com.ralsarex.mobile72.ah.activity.LoginActivity;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.RemoteErrorData;
import com.ralsarex.mobile72.ah.exceptions.NetworkNotAvaiableException;
import com.ralsarex.mobile72.ah.exceptions.SchoolException;
import com.ralsarex.mobile72.ah.exceptions.ServerException;
import com.ralsarex.mobile72.ah.exceptions.TokenExpiresException;
import com.ralsarex.mobile72.ah.task.TaskManager;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.utils.UIUtilities;

/**
 * Base of every activity: listens for TaskManager data updates from onCreate to onDestroy, shows
 * and dismisses dialog fragments by class, and handles failed requests. It needs no logged-in
 * user, and it neither sets content nor touches the window in onCreate.
 */
public class BaseActivity extends FragmentActivity implements TaskManager.DataUpdateListener {

    protected TaskManager mTaskManager = SchoolApp.getInstance().getTaskManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTaskManager.registerDataListener(this);
    }

    @Override
    protected void onDestroy() {
        mTaskManager.unregisterDataListener(this);
        super.onDestroy();
    }

    public AccountManager getAccountManager() {
        return SchoolApp.getInstance().getAccountManager();
    }

    @Override
    public void onUpdate(int what, BaseData data, boolean succeed) {
    }

    /**
     * Precondition: data must be a RemoteErrorData. Exception types not listed below are ignored
     * with no toast.
     */
    protected void onRequestFail(BaseData data) {
        RemoteErrorData error = (RemoteErrorData) data;
        Exception exception = error.getException();
        if (exception instanceof NetworkNotAvaiableException) {
            UIUtilities.showToast(this, R.string.network_not_avaiable);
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
        UIUtilities.showToast(this, R.string.server_error);
    }

    protected void onSchoolException(SchoolException e) {
        UIUtilities.showToast(this, e.getDesc());
    }

    /**
     * The server no longer accepts the token: back to the login screen.
     */
    public void onTokenExpires() {
        UIUtilities.showToast(this, R.string.user_token_expires_please_relogin);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    public <T extends DialogFragment> T showDialog(Class<T> clss) {
        return showDialog(clss, null);
    }

    /**
     * Shows a new instance of clss, tagged with the class name so dismissDialog finds it.
     */
    public <T extends DialogFragment> T showDialog(Class<T> clss, Bundle args) {
        T dialog = newDialog(clss, args);
        dialog.show(getSupportFragmentManager(), clss.getName());
        return dialog;
    }

    public <T extends DialogFragment> T showDialogAllowingStateLoss(Class<T> clss, Bundle args) {
        T dialog = newDialog(clss, args);
        getSupportFragmentManager().beginTransaction().add(dialog, clss.getName())
                .commitAllowingStateLoss();
        return dialog;
    }

    /**
     * Dismisses the dialog of clss shown by showDialog; nothing happens when none is shown.
     */
    public <T extends DialogFragment> void dismissDialog(Class<T> clss) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(clss.getName());
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    private <T extends DialogFragment> T newDialog(Class<T> clss, Bundle args) {
        T dialog;
        try {
            dialog = clss.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (args != null) {
            dialog.setArguments(args);
        }
        return dialog;
    }
}
