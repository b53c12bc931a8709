/*
 * Creates, shows and returns ProgressDialogs so callers can dismiss them later. showProgressDialog
 * keeps the default title when none is given, while showProgressDialogWithTitle sets an empty
 * title for null; the one-argument variant shows a dialog with no title or message set.
 */
package com.ralsarex.mobile72.ah.utils;

import android.app.ProgressDialog;
import android.content.Context;

public final class ProgressDialogUtils
{
    private static final String TAG = "ProgressDialogUtils";

    public static ProgressDialog showProgressDialog(Context pContext, String pTitle, String pMessage, boolean pIndeterminate)
    {
        ProgressDialog progressDialog = new ProgressDialog(pContext);
        if (pTitle != null) {
        	progressDialog.setTitle(pTitle);
        }
        progressDialog.setMessage(pMessage);
        progressDialog.setIndeterminate(pIndeterminate);
        // show() runs before returning, so pContext needs a window that can host a dialog, such as
        // an Activity.
        progressDialog.show();
        return progressDialog;
    }
    
    public static ProgressDialog showProgressDialog(Context pContext)
    {
		ProgressDialog progressDialog = new ProgressDialog(pContext);
        progressDialog.show();
        return progressDialog;
    }
    
    public static ProgressDialog showProgressDialogWithTitle(Context pContext, String pTitle, String pMessage, boolean pIndeterminate)
    {
        ProgressDialog progressDialog = new ProgressDialog(pContext);
        if (pTitle != null) {
        	progressDialog.setTitle(pTitle);
        } else {
        	progressDialog.setTitle("");
        }
        progressDialog.setMessage(pMessage);
        progressDialog.setIndeterminate(pIndeterminate);
        progressDialog.show();
        return progressDialog;
    }
}
