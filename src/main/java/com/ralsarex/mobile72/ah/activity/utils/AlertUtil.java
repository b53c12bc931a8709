/*
 * Shows simple Android feedback: short toasts, one tracked progress dialog, and an alert dialog
 * with optional buttons. showProcess and hideProcess share the static pd field, so each
 * hideProcess acts on the dialog from the latest showProcess.
 */
package com.ralsarex.mobile72.ah.activity.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

public class AlertUtil {

	/**
	 * Holds only the most recent progress dialog; a second showProcess call replaces the
	 * reference, so hideProcess then dismisses only the newer one.
	 */
	public static ProgressDialog pd;

	public static void showText(Context c, CharSequence s) {
		Toast toast = Toast.makeText(c, s, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showText(Context c, int text) {
		Toast toast = Toast.makeText(c, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showProcess(Context c, String title, String content) {

		pd = ProgressDialog.show(c, title, content);
	}

	public static void hideProcess() {

		// The null check covers hideProcess before any showProcess, and isShowing skips a dialog
		// that is already gone; pd is not cleared afterwards, so repeated calls do nothing.
		if (pd != null && pd.isShowing()) {

			pd.dismiss();
		}
	}

	public static void showDialog(
			Context c, 
			String title, 
			String message, 
			String ok,
			DialogInterface.OnClickListener okl, 
			String cancle, 
			DialogInterface.OnClickListener cancleL) {

		AlertDialog.Builder ad = new AlertDialog.Builder(c);

		// Each part is added only when its text is non-empty; TextUtils.isEmpty treats null and ""
		// alike, so passing null for cancle gives a single-button dialog and its listener is
		// ignored.
		if (!TextUtils.isEmpty(title)) {

			ad.setTitle(title);
		}

		if (!TextUtils.isEmpty(message)) {

			ad.setMessage(message);
		}

		if (!TextUtils.isEmpty(ok)) {

			ad.setPositiveButton(ok, okl);
		}

		if (!TextUtils.isEmpty(cancle)) {

			ad.setNegativeButton(cancle, cancleL);
		}
		// The dialog is not returned, so callers cannot dismiss it in code.
		ad.create().show();
	}
}
