/*
 * Builds a progress dialog that tapping outside cannot dismiss. It is built from a CustomDialog
 * wrapper, with an optional title and message supplied by overridable getters. User cancellation
 * is sent to a no-argument onCancel hook that subclasses override.
 */
package com.ralsarex.mobile72.ah.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ralsarex.mobile72.ah.widget.CustomDialog;

/**
 * 显示一个等待对话框。
 */
public class ProgressDialogFragment extends SchoolDialogFragment {
    
    /**
     * A null title leaves the CustomDialog's own title unchanged; subclasses override this to
     * supply one.
     */
    protected String getTitle() {
        return null;
    }

    /**
     * A null message skips setProgressMessage, so the wrapper keeps whatever text it shows by
     * default.
     */
    protected String getMessage() {
        return null;
    }

    /**
     * Cancellation hook, empty by default, reached both from the fragment's onCancel and from the
     * listener attached in onCreateDialog.
     */
    protected void onCancel() {
        
    }

    /**
     * DialogFragment sets itself as the dialog's cancel listener when attached, so the hook is
     * called from here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onCancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        CustomDialog dialog = new CustomDialog(getBaseActivity());
        Dialog realDialog = dialog.getDialog();
        realDialog.setCanceledOnTouchOutside(false);
        // The wrapper's cancel listener is attached only when the fragment is cancelable, so a
        // non-cancelable progress dialog never invokes the hook from here.
        if (isCancelable()) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    ProgressDialogFragment.this.onCancel();
                }
            });
        }
        
        String title = getTitle();
        String message = getMessage();
        if( title != null ) {
            dialog.setTitle(title);
        }
        if( message != null ) {
            dialog.setProgressMessage(message);
        }
        
        // The fragment must return the underlying platform Dialog, not the CustomDialog wrapper,
        // which is not a Dialog itself.
        return realDialog;
    }
    
    
}
