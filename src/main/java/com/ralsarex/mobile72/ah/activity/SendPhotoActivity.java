/*
 * Gets a photo from the camera or the gallery and uploads it either as the user's avatar or into a
 * photo album, the mode being chosen by the launching intent's action. onCreate reads the "type"
 * extra to open the camera (0) or the gallery picker (1). All results return through
 * onActivityResult under request codes 1 (camera), 2 (gallery), 3 (album chooser) and 4 (crop). In
 * avatar mode the picture goes through a square crop and is written as avatar.jpg; otherwise it is
 * copied to a newly named file and compressed. mfilename names the file in FileUtil.PHOTO that
 * setImageView previews and sendAvatar uploads, and onUpdate receives the upload outcome.
 */
package com.ralsarex.mobile72.ah.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.data.Album;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.task.network.UploadNetAvatarTask;
import com.ralsarex.mobile72.ah.utils.BitmapUtil;
import com.ralsarex.mobile72.ah.utils.FileUtil;
import com.ralsarex.mobile72.ah.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SendPhotoActivity extends SchoolActivity implements
        View.OnClickListener {

    static final String TAG = "SendPhotoActivity";
    private ImageView imageView;
    private Button upload_button;
    private TextView photo_album_name, photo_album_name_label;
    private EditText editText;
    /**
     * Name only, not a path, of the prepared image inside FileUtil.PHOTO. It is null when saving
     * failed or nothing has been prepared, and setImageView then does nothing.
     */
    private String mfilename;
    /**
     * The camera writes its full image here through EXTRA_OUTPUT; onDestroy deletes it.
     */
    protected File sdcardTempFile;
    private String action;
    /**
     * Set by sendAvatar and cleared in onUpdate, so repeated taps on upload send only one request.
     */
    private boolean uploading;
    private View mProgressBar;
    private Button change_photo_album;
    private Button cancle_button;
    /**
     * 0 opens the camera and 1 the gallery; any other value opens neither.
     */
    private int phototype = 0;

    /**
     * Set only when the user picks an album through request 3; until then the album id comes from
     * the "albumid" intent extra.
     */
    Album album;

	private String mAlbumName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_photo);
        setTitle("上传图片");
        mProgressBar = findViewById(R.id.progress_container);
        photo_album_name = (TextView) findViewById(R.id.photo_album_name);
        editText = (EditText) findViewById(R.id.editText);
        change_photo_album = (Button) findViewById(R.id.change_photo_album);
        imageView = (ImageView) findViewById(R.id.imageView);
        upload_button = (Button) findViewById(R.id.upload_button);
        photo_album_name_label = (TextView) findViewById(R.id.photo_album_name_label);
        cancle_button = (Button) findViewById(R.id.cancle_button);
        upload_button.setOnClickListener(this);
        change_photo_album.setOnClickListener(this);
        cancle_button.setOnClickListener(this);

        // The directory must exist before the temp and output files are created in it.
        FileUtil.checksdfilepath(FileUtil.PHOTO);
        sdcardTempFile = new File(FileUtil.PHOTO, "upload.jpg");
        action = getIntent().getAction();
        phototype = getIntent().getIntExtra("type", 0);
        mAlbumName = getIntent().getStringExtra("albumname");
        if (phototype == 0) {
            startTakePicture();
        } else if (phototype == 1) {
            startLibrary_photo();
            // In gallery mode the title's right button lets the user pick a different image.
            setRightButton(R.string.album, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startLibrary_photo();
                }
            });

        }
        // Avatar mode hides the album and description controls, because the avatar upload sends
        // only the file.
        if ("com.ralsarex.mobile72.ah.photo.avatar".equals(action)) {
            photo_album_name_label.setVisibility(View.INVISIBLE);
            photo_album_name.setVisibility(View.INVISIBLE);
            change_photo_album.setVisibility(View.GONE);
            editText.setVisibility(View.INVISIBLE);
        } else {
            photo_album_name.setText(mAlbumName);
        }

    }

    private void startTakePicture() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            Uri uri = Uri.fromFile(sdcardTempFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            startActivityForResult(intent, 1);
        } else {
            Toast.makeText(this, "请插入sd卡", Toast.LENGTH_LONG).show();
        }
    }

    private void startLibrary_photo() {
        Intent local = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(local, 2);
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        // In gallery mode, a cancelled crop (code 4) reopens the picker so the user can choose
        // again. Any other cancelled or failed result closes the activity.
        if (resultCode != RESULT_OK) {
            if (requestCode == 4 && phototype == 1) {
                startLibrary_photo();
            } else {
                finish();
            }
        } else {
            // The camera wrote to sdcardTempFile through EXTRA_OUTPUT, so both branches read the
            // image from that file, not from the returned intent.
            if (1 == requestCode) {
				Log.d(TAG, "take photo success");
                if ("com.ralsarex.mobile72.ah.photo.avatar".equals(action)) {
                    onTakePhotoSucced(data);
                } else {
                    saveImage(Uri.fromFile(sdcardTempFile));
                    setImageView();
                }
            } else if (2 == requestCode) {
                // Without a returned Uri the screen stays as it is with no image prepared.
                if (data.getData() == null) {
                    Log.i("data", "data is null");
                    return;
                }
                
                if ("com.ralsarex.mobile72.ah.photo.avatar".equals(action)) {
                    onSelectPhotoSucced(data);
                } else {
                    saveImage(data.getData());
                    setImageView();
                }

            } else if (3 == requestCode) {
                // The album chooser returns a Serializable Album under "album"; its id is later
                // used by sendAvatar.
                album = (Album) data.getSerializableExtra("album");
                photo_album_name.setText(album.getName());

            } else if (4 == requestCode) {
                onEditImageSucced(data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onEditImageSucced(Intent data) {
        L.d(this, "onEditImageSucced:" + data);
        Bitmap photo = null;
        Uri photoUri = data.getData();
        if (photoUri != null) {
            // A crop that returns a file Uri is decoded from that path. Otherwise the bitmap in
            // the "data" extra is used, which is present because cropImage requests return-data.
            photo = BitmapFactory.decodeFile(photoUri.getPath());
        }

        if (photo == null) {
            Bundle extra = data.getExtras();
            if (extra != null) {
                photo = (Bitmap) extra.get("data");
            }
        }
        if (photo != null) {
            // 保存图片
            FileOutputStream outstream;
            try {
                // The cropped avatar always overwrites the same avatar.jpg and is written as JPEG
                // at quality 100; mfilename then points at it for preview and upload.
                File file = new File(FileUtil.PHOTO, "avatar.jpg");
                outstream = new FileOutputStream(file);
                if (photo != null
                        && photo.compress(Bitmap.CompressFormat.JPEG, 100,
                                outstream)) {
                    outstream.flush();
                    outstream.close();
                }
                mfilename = file.getName();
                setImageView();
            } catch (IOException e) {
                e.printStackTrace();
                mfilename = null;
            }
        }

    }

    private void onSelectPhotoSucced(Intent data) {
        L.d(this, "onSelectPhotoSucced:" + data);
        Uri uri = data.getData();
        cropImage(uri);
    }

    private void onTakePhotoSucced(Intent data) {
        L.d(this, "onTakePhotoSucced:" + data);
        cropImage(Uri.fromFile(sdcardTempFile));
    }

    public void cropImage(Uri uri) {
        // A 240x240 square under request code 4, whose result reaches onEditImageSucced.
        cropImage(uri, 240, 240, 4);
    }

    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // An aspect ratio of 1:1 keeps the selection square, and return-data asks for the result
        // bitmap in the "data" extra.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
    }

    private void saveImage(Uri uri) {
        try {
            InputStream myInput = getContentResolver().openInputStream(uri);
            // Each call creates a new file name from FileUtil.getfilename, copies the picked
            // content into it, then compresses that file in place through BitmapUtil.
            mfilename = FileUtil.getfilename() + ".jpg";
            File file = new File(FileUtil.PHOTO, mfilename);
            FileOutputStream myOutput = new FileOutputStream(file);
            FileUtil.copy(myInput, myOutput);
            int size = "com.ralsarex.mobile72.ah.photo.avatar".equals(action) ? 120
                    : 480;
            BitmapUtil.compress(file, size, 60);
            // Returning here keeps mfilename on success; any exception falls through and clears
            // it, so preview and upload see no file.
            return;
        } catch (FileNotFoundException e) {
            Toast.makeText(this, "获取图片失败", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mfilename = null;

    }

    private void setImageView() {
        if (mfilename != null) {
            FileInputStream fis;
            try {
                fis = new FileInputStream(FileUtil.PHOTO + "/" + mfilename);
                // extractThumbnail scales and centre-crops the decoded image to a 240x240 preview.
                imageView.setImageBitmap(ThumbnailUtils.extractThumbnail(
                        BitmapFactory.decodeStream(fis), 240, 240));
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendAvatar() {
        // The progress view is shown on every tap, but the uploading flag lets only the first tap
        // start a request until onUpdate clears it.
        mProgressBar.setVisibility(View.VISIBLE);
        if (!uploading) {
            uploading = true;
            setImageView();
            if ("com.ralsarex.mobile72.ah.photo.avatar".equals(action)) {
                getTaskManager().uploadAvatarImage(
                        FileUtil.PHOTO + File.separator + mfilename);
            } else {
                // Album mode sends the album id in two parameters, along with the description
                // text, the account's class id and user name.
                long aid;
                if (album == null) {
                    // Falls back to -1 when the launching intent carries no "albumid".
                    aid = getIntent().getLongExtra("albumid", -1);
                } else {
                    aid = album.getAid();
                }
                Log.i("********album_id***********", aid + "");
                getTaskManager().uploadPhotoImage(
                        FileUtil.PHOTO + File.separator + mfilename,
                        String.valueOf(aid), String.valueOf(aid),
                        editText.getText().toString(),
                        getAccount().getClassId() + "", getAccount().getUserName());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Opens the album chooser by its action string; the chosen album comes back under request
        // code 3.
        case R.id.change_photo_album: {
            Intent intent = new Intent(
                    "com.ralsarex.mobile72.ah.photo.selectalbum");
            startActivityForResult(intent, 3);
        }
            break;
        case R.id.upload_button:
            sendAvatar();
            break;
        case R.id.cancle_button:
            finish();
            break;
        default:
            break;
        }

    }

    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {
        // 58: avatar upload, 59: photo upload
        if (what == 58 || what == 59) {
            // For both upload kinds the flag and progress view are reset before the outcome is
            // handled, so a failed upload can be retried.
            uploading = false;
            mProgressBar.setVisibility(View.GONE);
        }
        if (what == 58) {
            // A failed avatar upload keeps the screen open with RESULT_CANCELED, while a failed
            // album upload also closes it.
            if (!successed) {
                onRequestFail(data);
                Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_CANCELED);
            } else {
                onSuccedAvatar(data);
            }
        } else if (what == 59) {
            if (!successed) {
                onRequestFail(data);
                Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_CANCELED);
                this.finish();
            } else {
                onSuccedPhoto(data);
            }
        }

    }

    private void onSuccedAvatar(BaseData data) {
        Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
        setResult(Activity.RESULT_OK);
        this.finish();
    }

    private void onSuccedPhoto(BaseData data) {
        Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
        setResult(Activity.RESULT_OK);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the camera temp file whenever the activity is destroyed, then asks the task
        // manager to stop UploadNetAvatarTask.
        FileUtil.deleteFile(sdcardTempFile.getAbsolutePath());
        getTaskManager().stopTask(UploadNetAvatarTask.class);
    }

}
