/*
 * Wraps one platform Dialog whose views are looked up once in the constructor. Each setter fills
 * one part, makes it visible and returns this so calls can be chained, and show or dismiss act on
 * that same Dialog. Button and list clicks go through inner listeners that pass the wrapped Dialog
 * and a which value on to the caller's listener. The single-choice position is kept in a field so
 * it can still be read after the list is tapped, even once the dialog is closed.
 */
package com.ralsarex.mobile72.ah.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;

/**
 * Builder-style wrapper around a platform Dialog laid out from custom_dialog_layout. Every part
 * (title, progress, message, single-choice list, custom view, buttons) stays hidden until its
 * setter is called. Button listeners receive the wrapped Dialog; a null listener just dismisses.
 * The negative button dismisses after its listener; a positive button with a listener leaves
 * dismissing to the listener.
 */
public class CustomDialog {

    private Context mContext;

    private Dialog mDialog;

    private View mTitleContainer;

    private TextView mTitleView;

    private View mProgressContainer;

    private TextView mLoadingMessageView;

    private TextView mMessageView;

    private ListView mListView;

    private ViewGroup mCustomViewContainer;

    private View mButtonsContainer;

    private Button mPositiveButton;

    private Button mNegativeButton;

    /**
     * This is -1 until setSingleChoiceItems is called; after that it is the checked row, starting
     * at checkedItem and moved by each tap.
     */
    private int mSingleChoicePosition = -1;

    public CustomDialog(Context context) {
        mContext = context;
        // setContentView must come first: the lookups below search the Dialog's content view, and
        // an id not found there leaves its field null.
        mDialog = new Dialog(context, R.style.CustomDialog);
        mDialog.setContentView(R.layout.custom_dialog_layout);
        mTitleContainer = mDialog.findViewById(R.id.dialog_title_container);
        mTitleView = (TextView) mDialog.findViewById(R.id.dialog_title);
        mProgressContainer = mDialog.findViewById(R.id.dialog_progress_container);
        mLoadingMessageView = (TextView) mDialog.findViewById(R.id.dialog_loading_message);
        mMessageView = (TextView) mDialog.findViewById(R.id.dialog_content_message_text);
        mListView = (ListView) mDialog.findViewById(R.id.dialog_content_listview);
        mCustomViewContainer = (ViewGroup) mDialog.findViewById(R.id.dialog_custom_view_container);
        mButtonsContainer = mDialog.findViewById(R.id.dialog_buttons_container);
        mPositiveButton = (Button) mDialog.findViewById(R.id.dialog_button1);
        mNegativeButton = (Button) mDialog.findViewById(R.id.dialog_button2);
    }

    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * The int overloads only resolve the string resource and delegate, so both forms behave the
     * same.
     */
    public CustomDialog setTitle(int resId) {
        return setTitle(mContext.getString(resId));
    }

    public CustomDialog setTitle(String title) {
        mTitleView.setText(title);
        mTitleContainer.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialog setMessage(int resId) {
        return setMessage(mContext.getString(resId));
    }

    public CustomDialog setMessage(String message) {
        mMessageView.setText(message);
        mMessageView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Progress mode: a spinner with the given text in place of the message.
     */
    public CustomDialog setProgressMessage(String message) {
        mLoadingMessageView.setText(message);
        mProgressContainer.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialog setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(mContext.getString(resId), listener);
    }

    public CustomDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        // The which value selects the dismiss rule in setButton's click handler and is passed on
        // to the listener, as DialogInterface.BUTTON_POSITIVE is from a platform AlertDialog.
        setButton(mPositiveButton, text, listener, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    public CustomDialog setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(mContext.getString(resId), listener);
    }

    public CustomDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setButton(mNegativeButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    private void setButton(Button button, String text, final DialogInterface.OnClickListener listener,
            final int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // The shared container becomes visible with the first button that is set.
        mButtonsContainer.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dismiss, so for the negative button it still sees
                // an open dialog, for example to read getSingleChoicePosition or views of the
                // custom layout.
                if (listener != null) {
                    listener.onClick(mDialog, which);
                }
                if (listener == null || which == DialogInterface.BUTTON_NEGATIVE) {
                    mDialog.dismiss();
                }
            }
        });
    }

    public CustomDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public CustomDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public CustomDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mDialog.setOnCancelListener(listener);
        return this;
    }

    /**
     * Inflates the layout into the custom view area; its views are reached through findViewById.
     */
    public CustomDialog setCustomView(int layoutResId) {
        // Clearing first makes a second call replace the earlier custom layout instead of stacking
        // it underneath.
        mCustomViewContainer.removeAllViews();
        LayoutInflater.from(mContext).inflate(layoutResId, mCustomViewContainer, true);
        mCustomViewContainer.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * This searches only the custom view area, so it finds views from setCustomView's layout and
     * not the title, message or buttons.
     */
    public View findViewById(int id) {
        return mCustomViewContainer.findViewById(id);
    }

    /**
     * Shows the string array as a single-choice list with checkedItem ticked. A tap moves the
     * tick, updates getSingleChoicePosition and calls the listener (if any) with the position;
     * the dialog stays open.
     */
    public CustomDialog setSingleChoiceItems(int arrayResId, int checkedItem,
            final DialogInterface.OnClickListener listener) {
        CharSequence[] items = mContext.getResources().getTextArray(arrayResId);
        mListView.setAdapter(new ArrayAdapter<CharSequence>(mContext,
                R.layout.custom_dialog_list_single_choice_item, android.R.id.text1, items));
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setItemChecked(checkedItem, true);
        // Set here as well as in the click handler, so getSingleChoicePosition gives checkedItem
        // when the user closes the dialog without tapping.
        mSingleChoicePosition = checkedItem;
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSingleChoicePosition = position;
                if (listener != null) {
                    // The position is handed over as the which argument, as a platform AlertDialog
                    // does for its list items.
                    listener.onClick(mDialog, position);
                }
            }
        });
        mListView.setVisibility(View.VISIBLE);
        return this;
    }

    public int getSingleChoicePosition() {
        return mSingleChoicePosition;
    }

    /**
     * show and dismiss act on the Dialog built in the constructor, so the same CustomDialog can be
     * shown again after dismissing, with its parts as they were left.
     */
    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
