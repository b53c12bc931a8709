/*
 * Builds a discuss post of up to 140 characters, with face tokens and an optional photo, and sends
 * it through the task manager. send keeps the text in mSendingContent. Without a photo it calls
 * writeDiscuss at once. With a photo it first uploads mImagePath, and onUpdate passes the returned
 * picture name to writeDiscuss. mImagePath is shared by setImage, removeImage and send. mTempFile
 * is the fixed camera target and is deleted in onDestroy.
 */
package com.ralsarex.mobile72.ah.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.data.adapter.FaceAdapter;
import com.ralsarex.mobile72.ah.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.ah.utils.BitmapUtil;
import com.ralsarex.mobile72.ah.utils.FaceUtils;
import com.ralsarex.mobile72.ah.utils.FileUtil;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.utils.UIUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Writes a discuss post, or forwards one (forwardId > 0): text with faces and an optional photo.
 * With a photo it is uploaded first (46) and its server name goes with the post (45). On success
 * the result is RESULT_OK.
 */
public class WriteDiscussActivity extends SchoolActivity {
    private static final String EXTRAS_FORWARD_ID = "extras_forward_id";
    private static final String EXTRAS_CLASS_ID = "extras_class_id";
    /**
     * The limit is enforced three ways: by the LengthFilter, by the check in insertFace and by the
     * remaining-characters counter.
     */
    private static final int CONTENT_LIMIT_NUMBER = 140;
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_PICK_PHOTO = 2;

    private long mForwardId;
    private long mClassId;
    private EditText mContentEdit;
    private TextView mLimitNumberView;
    private View mPreviewLayout;
    private ImageView mPreviewImage;
    private View mFacePanel;
    private File mTempFile;
    /** The compressed copy of the chosen photo, null when none is attached. */
    private String mImagePath;
    /** The text being sent, kept while the photo uploads. */
    private String mSendingContent;

    /**
     * forwardId 0 writes a new post; otherwise the post with that id is forwarded.
     */
    public static Intent getIntent(Context from, long forwardId, long classId) {
        Intent intent = new Intent(from, WriteDiscussActivity.class);
        intent.putExtra(EXTRAS_FORWARD_ID, forwardId);
        intent.putExtra(EXTRAS_CLASS_ID, classId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_discuss);
        // A missing extra reads as 0, which means a new post rather than a forward.
        mForwardId = getIntent().getLongExtra(EXTRAS_FORWARD_ID, 0);
        mClassId = getIntent().getLongExtra(EXTRAS_CLASS_ID, 0);
        setTitle(mForwardId > 0 ? R.string.forward : R.string.write_discuss);
        setRightButton(R.string.send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        mLimitNumberView = (TextView) findViewById(R.id.textView_limit_number);
        mContentEdit = (EditText) findViewById(R.id.input_content);
        // The LengthFilter cuts typed or pasted text that would pass 140 characters.
        mContentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(CONTENT_LIMIT_NUMBER) });
        mContentEdit.addTextChangedListener(mTextWatcher);
        mContentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text field closes the face panel, so the keyboard and the panel are
                // not both open.
                mFacePanel.setVisibility(View.GONE);
            }
        });
        // The counter starts at the full limit because the field is empty; the TextWatcher keeps
        // it current after that.
        mLimitNumberView.setText(String.valueOf(CONTENT_LIMIT_NUMBER));

        mPreviewLayout = findViewById(R.id.preview_image_layout);
        mPreviewImage = (ImageView) findViewById(R.id.preview_image);
        findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeImage();
            }
        });

        mFacePanel = findViewById(R.id.face_panel);
        GridView faceGrid = (GridView) findViewById(R.id.face_grid);
        final FaceAdapter faceAdapter = new FaceAdapter(this);
        faceGrid.setAdapter(faceAdapter);
        faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                insertFace(faceAdapter.getItem(position));
            }
        });
        findViewById(R.id.insert_face_image_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFacePanel.getVisibility() == View.VISIBLE) {
                    mFacePanel.setVisibility(View.GONE);
                } else {
                    // The keyboard is hidden before the panel is shown, so the panel gets the
                    // space below the text.
                    hideKeyboard(mContentEdit.getWindowToken());
                    mFacePanel.setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.insert_photo_image_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoosePhotoDialog();
            }
        });

        // The photo folder must exist before the camera or setImage writes files into it.
        FileUtil.checksdfilepath(FileUtil.PHOTO);
        mTempFile = new File(FileUtil.PHOTO, "discuss.jpg");
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The characters still allowed.
            mLimitNumberView.setText(String.valueOf(CONTENT_LIMIT_NUMBER - s.length()));
        }
    };

    /**
     * Puts the face token at the cursor (or over the selection), shown as its picture.
     */
    private void insertFace(String name) {
        // The name is wrapped in brackets to form the token. replaceFace returns the text shown as
        // a picture, and its length counts toward the limit.
        CharSequence face = FaceUtils.replaceFace(this, "[" + name + "]");
        Editable text = mContentEdit.getText();
        // A face that does not fit is dropped whole rather than cut; with 135 characters and a
        // 7-character token, the total is 142 > 140, so nothing is inserted.
        if (text.length() + face.length() > CONTENT_LIMIT_NUMBER) {
            return;
        }
        // A selection index of -1 (no cursor) is clamped to 0, which inserts the face at the
        // start.
        int start = Math.max(mContentEdit.getSelectionStart(), 0);
        int end = Math.max(mContentEdit.getSelectionEnd(), 0);
        // A selection made backwards can have start after end, so min and max give the range to
        // replace.
        text.replace(Math.min(start, end), Math.max(start, end), face);
    }

    private void showChoosePhotoDialog() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.choose_photo_method));
        new AlertDialog.Builder(this).setTitle(R.string.choose_photo).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The first entry of choose_photo_method opens the camera; any other entry opens
                // the gallery.
                if (which == 0) {
                    takePhoto();
                } else {
                    pickPhoto();
                }
            }
        }).create().show();
    }

    private void takePhoto() {
        // The camera writes to a file on external storage, so the storage must be mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT set, the camera writes the picture to mTempFile, and the result is
            // read from that file rather than from the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } else {
            UIUtilities.showToast(this, R.string.sd_card_unavaiable);
        }
    }

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a cancel, any photo already attached stays.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_TAKE_PHOTO) {
            setImage(Uri.fromFile(mTempFile));
        } else if (requestCode == REQUEST_PICK_PHOTO && data != null && data.getData() != null) {
            setImage(data.getData());
        }
    }

    /**
     * Copies the picture into the photo folder, shrinks it for upload and shows its preview.
     */
    private void setImage(Uri uri) {
        // The previous photo is removed first, so at most one is attached. Its copy is deleted,
        // and a failed copy below leaves no photo at all.
        removeImage();
        File file = new File(FileUtil.PHOTO, FileUtil.getfilename() + ".jpg");
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            FileUtil.copy(in, new FileOutputStream(file));
            // Only the copy in the photo folder is shrunk; the source picture is left as it is.
            BitmapUtil.compress(file, 480, 60);
        } catch (IOException e) {
            L.e(this, e);
            // The partial copy is deleted and mImagePath stays null, so a later send posts text
            // only.
            FileUtil.deleteFile(file.getAbsolutePath());
            return;
        }
        // mImagePath is set only after the copy and shrink succeed, so send never uploads an
        // unfinished file.
        mImagePath = file.getAbsolutePath();
        mPreviewImage.setImageBitmap(BitmapFactory.decodeFile(mImagePath));
        mPreviewLayout.setVisibility(View.VISIBLE);
    }

    private void removeImage() {
        if (mImagePath != null) {
            FileUtil.deleteFile(mImagePath);
            mImagePath = null;
        }
        mPreviewImage.setImageDrawable(null);
        mPreviewLayout.setVisibility(View.GONE);
    }

    private void send() {
        String content = mContentEdit.getText().toString();
        // Text that is only spaces is rejected, but the untrimmed text is what gets sent.
        if (TextUtils.isEmpty(content.trim())) {
            UIUtilities.showToast(this, R.string.conent_null);
            return;
        }
        hideKeyboard(mContentEdit.getWindowToken());
        // The text is saved because the upload finishes later. onUpdate uses this copy, so edits
        // made during the upload do not change the post.
        mSendingContent = content;
        // The progress dialog stays open until the post result arrives or the upload fails.
        showDialog(SendingDialogFragment.class);
        if (mImagePath != null) {
            getTaskManager().uploadDiscussImage(mImagePath, mClassId);
        } else {
            // With no photo, the picture name is null and the post goes out in one step.
            getTaskManager().writeDiscuss(content, mClassId, null, mForwardId, getAccount().getUserName());
        }
    }

    public static class SendingDialogFragment extends ProgressDialogFragment {
        @Override
        protected String getMessage() {
            return getString(R.string.sending);
        }
    }

    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {
        // 46: the photo uploaded (its server name in getExtras), 45: the post written.
        if (what == 46) {
            // After a failed upload no post is written, and the text and photo remain for another
            // try.
            if (!successed) {
                dismissDialog(SendingDialogFragment.class);
                onRequestFail(data);
            } else {
                // The upload's Result carries the server name of the picture in its extras.
                String picName = ((Result) data).getExtras();
                getTaskManager().writeDiscuss(mSendingContent, mClassId, picName, mForwardId,
                        getAccount().getUserName());
            }
        } else if (what == 45) {
            // The dialog is closed for both outcomes of writing the post.
            dismissDialog(SendingDialogFragment.class);
            if (!successed) {
                onRequestFail(data);
            } else {
                UIUtilities.showToast(this, R.string.write_discuss_succed);
                // The compressed copy is deleted once the post that used it has been written.
                removeImage();
                // The caller receives RESULT_OK only when the post was written.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the camera's output file, which may still hold the last photo taken.
        FileUtil.deleteFile(mTempFile.getAbsolutePath());
    }
}
