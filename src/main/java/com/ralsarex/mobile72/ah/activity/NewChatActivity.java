/*
 * A chat screen for one contact or one group, backed by the message rows stored for this account,
 * buddy and chat type. A content observer re-queries those rows on any change, so the list follows
 * what the chat service writes. Sent text is handed to the service and saved locally at once, and
 * a service that is not ready marks it as failed. Pictures and voice go to the service as files,
 * and the service stores and uploads them itself. onResume and onPause mark this chat as active or
 * inactive in the service and clear its unread count. Each row's layout is chosen by message type
 * and direction, and a failed outgoing row can be tapped to send again.
 */
package com.ralsarex.mobile72.ah.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.data.Account;
import com.ralsarex.mobile72.ah.data.adapter.FaceAdapter;
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.im.bean.SendAction;
import com.ralsarex.mobile72.ah.im.provider.Ws.MessageTable;
import com.ralsarex.mobile72.ah.im.provider.Ws.ThreadTable;
import com.ralsarex.mobile72.ah.utils.BitmapUtil;
import com.ralsarex.mobile72.ah.utils.FaceUtils;
import com.ralsarex.mobile72.ah.utils.FileUtil;
import com.ralsarex.mobile72.ah.utils.ImageUtils;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.utils.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The chat window with one contact (chat_type 0, buddy = the contact's IM id) or one group
 * (chat_type 1, buddy = the group id): the messages of MessageTable for this account, buddy and
 * chat type in the order they were stored, and a bar to send text (with faces), a picture or a
 * voice message through the chat service. While the window is in front the service knows it as
 * the active chat: its messages raise no notification and are not counted as unread.
 */
public class NewChatActivity extends SchoolActivity {
    /**
     * Intent extra keys; getIntent writes them and onCreate reads them back with defaults of 0 or
     * null.
     */
    private static final String EXTRAS_BUDDY_ID = "BuddyId";
    private static final String EXTRAS_NAME = "name";
    private static final String EXTRAS_CHAT_TYPE = "chattype";
    private static final String EXTRAS_ROLE = "role";

    /** ChatService.setActiveBuddyId's value for "no chat open". */
    private static final long NO_ACTIVE_BUDDY = -99;

    /**
     * Request codes told apart in onActivityResult.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_PICK_PHOTO = 2;

    /** A row shows its date when it comes more than this after the row before it. */
    private static final long DATE_GAP = 5 * 60 * 1000;

    /**
     * The columns read by the adapter and the click handlers; a column missing here makes
     * getColumnIndexOrThrow throw.
     */
    private static final String[] MESSAGE_PROJECTION = new String[] {
        "_id",
        "sender_id",
        "body",
        "is_inbound",
        "type",
        "sent_time",
        "received_time",
        "outbound_status",
    };

    private long mBuddyId;
    private String mName;
    private int mChatType;
    private int mRole;

    private ListView mListView;
    private EditText mInput;
    /**
     * Container views whose visibility showTextInput and the voice toggle swap between.
     */
    private View mChatShuru;
    private View mChatYuyin;
    private Button mVoiceButton;
    private View mFacePanel;
    private MessageAdapter mAdapter;
    private ContentResolver cr;

    /** Sender id -> contact, for the names and avatars of the rows. */
    private Map<Long, ClazzWorkContact> mContacts = new HashMap<Long, ClazzWorkContact>();

    /**
     * Set by takePhoto before the camera starts, so onActivityResult knows which file the camera
     * wrote.
     */
    private File mPhotoFile;
    /**
     * Non-null only while a recording runs; stopRecording uses null to mean there is nothing to
     * stop.
     */
    private MediaRecorder mRecorder;
    private File mRecordFile;
    private long mRecordStart;
    private MediaPlayer mPlayer;

    /** A single chat opened from the contact list. */
    public static Intent getIntent(Context from, long buddyId) {
        // Chat type 0 and an empty name, so onCreate looks the name up among the contacts.
        return getIntent(from, buddyId, "", 0, 0);
    }

    /** A group chat opened from the group list; role is the user's role in the group. */
    public static Intent getIntent(Context from, long groupId, String groupName, int role) {
        return getIntent(from, groupId, groupName, 1, role);
    }

    /**
     * A chat of either type. An empty name is looked up in the local contacts or groups.
     */
    public static Intent getIntent(Context from, long buddyId, String name, int chattype, int role) {
        Intent intent = new Intent(from, NewChatActivity.class);
        intent.putExtra(EXTRAS_BUDDY_ID, buddyId);
        intent.putExtra(EXTRAS_NAME, name);
        intent.putExtra(EXTRAS_CHAT_TYPE, chattype);
        intent.putExtra(EXTRAS_ROLE, role);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_new);

        Intent intent = getIntent();
        mBuddyId = intent.getLongExtra(EXTRAS_BUDDY_ID, 0);
        mName = intent.getStringExtra(EXTRAS_NAME);
        mChatType = intent.getIntExtra(EXTRAS_CHAT_TYPE, 0);
        mRole = intent.getIntExtra(EXTRAS_ROLE, 0);
        if (TextUtils.isEmpty(mName)) {
            mName = findName();
        }
        setTitle(mName);

        // Only a group chat registers with the application and gets the settings button; a single
        // chat has neither.
        if (mChatType == 1) {
            // Dissolving or leaving the group in GroupSetActivity closes this window too (pullact).
            mApp.pushact(this);
            setRightButton(R.string.chat_settings, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(GroupSetActivity.getIntent(NewChatActivity.this, mBuddyId,
                            mName, mRole));
                }
            });
        }

        mListView = (ListView) findViewById(R.id.chat_msg_content);
        mInput = (EditText) findViewById(R.id.input_message);
        mChatShuru = findViewById(R.id.chat_shuru);
        mChatYuyin = findViewById(R.id.chat_yuyin);
        mVoiceButton = (Button) findViewById(R.id.btn_yuyin);
        mFacePanel = findViewById(R.id.face_panel);

        findViewById(R.id.send_btn).setOnClickListener(mOnClickSend);
        findViewById(R.id.choose_photo_image).setOnClickListener(mOnClickPhoto);
        findViewById(R.id.choose_voice).setOnClickListener(mOnClickVoice);
        mVoiceButton.setOnTouchListener(mOnTouchVoice);
        mInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFacePanel.setVisibility(View.GONE);
            }
        });

        GridView faceGrid = (GridView) findViewById(R.id.face_grid);
        final FaceAdapter faceAdapter = new FaceAdapter(this);
        faceGrid.setAdapter(faceAdapter);
        faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                insertFace(faceAdapter.getItem(position));
            }
        });

        cr = getContentResolver();
        mAdapter = new MessageAdapter(this, queryMessages());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnItemClick);
        mListView.setOnItemLongClickListener(mOnItemLongClick);
        // Scrolls to the newest row, since rows are sorted oldest first.
        mListView.setSelection(mAdapter.getCount() - 1);
        // Descendant uris are watched too, so an insert or update of any single message row also
        // triggers the observer.
        cr.registerContentObserver(MessageTable.CONTENT_URI, true, mMessageObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing on every resume covers messages that arrived while the screen was in the
        // background.
        clearUnread();
        setActiveBuddy(mBuddyId, mChatType);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A recording still running when the screen leaves the front is stopped and discarded,
        // never sent.
        stopRecording(false);
        // Replacing the id with the "no chat" value lets the service count and notify this chat's
        // messages again while the screen is away.
        setActiveBuddy(NO_ACTIVE_BUDDY, mChatType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cr.unregisterContentObserver(mMessageObserver);
        // Passing null closes the current cursor and leaves the adapter without data.
        mAdapter.changeCursor(null);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private String findName() {
        if (mChatType == 0) {
            // Chat type 0 resolves the buddy id as a contact; any other type is treated as a group
            // id. Nothing found gives an empty title.
            ClazzWorkContact contact = mDataSource.getContactById(getAccountName(), mBuddyId);
            return contact != null ? contact.getname() : "";
        }
        ClazzWorkContactGroup group = mDataSource.getContactGroupById(getAccountName(), mBuddyId,
                true);
        return group != null ? group.group_name : "";
    }

    private Cursor queryMessages() {
        // Sorted by row id ascending, so messages appear in the order they were inserted, not by
        // their sent or received times.
        return cr.query(MessageTable.CONTENT_URI, MESSAGE_PROJECTION,
                "account_name=? AND buddy_id=? AND chat_type=?",
                new String[] { getAccountName(), String.valueOf(mBuddyId),
                        String.valueOf(mChatType) },
                "_id asc");
    }

    /** The same reset the service does when a message of the active chat comes in. */
    private void clearUnread() {
        ContentValues cv = new ContentValues();
        cv.put("unread_count", 0);
        // Only thread rows whose msg_type is 1, 2 or 3 are reset; other thread rows for the same
        // buddy keep their count.
        cr.update(ThreadTable.CONTENT_URI, cv,
                "account_name=? and buddy_id=? and chat_type=? and msg_type in ('1','2','3')",
                new String[] { getAccountName(), String.valueOf(mBuddyId),
                        String.valueOf(mChatType) });
    }

    private void setActiveBuddy(final long buddyId, final int chattype) {
        // The call is queued until the service is bound, so it may run after this method returns.
        mApp.callWhenServiceConnected(new Runnable() {
            @Override
            public void run() {
                try {
                    mApp.getChatService().setActiveBuddyId(buddyId, chattype);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The Handler is created on the main thread, so onChange runs there and can swap the adapter's
     * cursor directly.
     */
    private ContentObserver mMessageObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Each change re-runs the whole query; changeCursor closes the cursor it replaces.
            mAdapter.changeCursor(queryMessages());
        }
    };

    // ------------------------------------------------------------------ text and faces

    private View.OnClickListener mOnClickSend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String text = mInput.getText().toString();
            // Input that is empty or only spaces sends nothing; other text is sent untrimmed.
            if (text.trim().length() == 0) {
                return;
            }
            sendText(text);
            mInput.setText("");
        }
    };

    private void sendText(final String text) {
        mApp.callWhenServiceConnected(new Runnable() {
            @Override
            public void run() {
                try {
                    mApp.getChatService().send(mChatType == 0
                            ? SendAction.sendText(mBuddyId, text)
                            : SendAction.sendTextToGroup(mBuddyId, text));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        // The local row is saved right away, not after the service call, since that call may still
        // be waiting for the bind.
        saveMessage(text);
    }

    /** Stores a sent text; like the contact lists, -1 (failed) when the service is not ready. */
    private void saveMessage(String text) {
        ContentValues cv = new ContentValues();
        cv.put("buddy_id", mBuddyId);
        cv.put("sender_id", getAccount().getimId());
        cv.put("body", text);
        cv.put("is_inbound", 0);
        cv.put("type", 1);
        cv.put("sent_time", System.currentTimeMillis());
        cv.put("account_name", getAccountName());
        cv.put("chat_type", mChatType);
        // Readiness is checked now, when the row is saved: 0 while the service is ready, -1
        // otherwise, and -1 shows the failure mark that lets the row be sent again.
        cv.put("outbound_status", mApp.chatServiceReady() ? 0 : -1);
        cr.insert(MessageTable.CONTENT_URI, cv);
    }

    /** Sends a failed message again: text directly, pictures and voice by the service's upload. */
    private void resend(final long msgId, int type, String body) {
        // Type 3 is a picture, whose body is a uri; only its path goes to the service, together
        // with the row id so that row is reused.
        if (type == 3) {
            final String path = Uri.parse(body).getPath();
            mApp.callWhenServiceConnected(new Runnable() {
                @Override
                public void run() {
                    try {
                        mApp.getChatService().sendPicFile(mBuddyId, path, mChatType, msgId);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (type == 2) {
            // A voice body is "seconds,path", so index 0 is the length passed as an int and index
            // 1 is the file.
            final String[] voice = body.split(",");
            mApp.callWhenServiceConnected(new Runnable() {
                @Override
                public void run() {
                    try {
                        mApp.getChatService().sendVoiceFile(mBuddyId, voice[1], mChatType,
                                Integer.parseInt(voice[0]), msgId);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Text is sent again and its existing row gets a fresh status, instead of a new row
            // being inserted.
            final String text = body;
            mApp.callWhenServiceConnected(new Runnable() {
                @Override
                public void run() {
                    try {
                        mApp.getChatService().send(mChatType == 0
                                ? SendAction.sendText(mBuddyId, text)
                                : SendAction.sendTextToGroup(mBuddyId, text));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
            ContentValues cv = new ContentValues();
            cv.put("outbound_status", mApp.chatServiceReady() ? 0 : -1);
            // The row is addressed by appending its id to the table uri.
            cr.update(Uri.parse(MessageTable.CONTENT_URI + "/" + msgId), cv, null, null);
        }
    }

    /** Shows or hides the face panel (called by the face button of chat_new). */
    public void onFaceClick(View v) {
        if (mFacePanel.getVisibility() == View.VISIBLE) {
            mFacePanel.setVisibility(View.GONE);
        } else {
            // Switches back from the voice input so the faces land in a visible text field, and
            // hides the keyboard so it does not cover the panel.
            showTextInput();
            hideKeyboard(mInput.getWindowToken());
            mFacePanel.setVisibility(View.VISIBLE);
        }
    }

    /** Puts the face's token "[name]" at the cursor, shown as its picture. */
    private void insertFace(String name) {
        Editable text = mInput.getText();
        // getSelectionStart gives -1 when the field has no cursor, so the face is put at the start
        // in that case.
        int start = Math.max(mInput.getSelectionStart(), 0);
        text.insert(start, FaceUtils.replaceFace(this, "[" + name + "]"));
    }

    // ------------------------------------------------------------------ pictures

    private View.OnClickListener mOnClickPhoto = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(NewChatActivity.this).setTitle(R.string.choose_photo)
                    .setItems(R.array.choose_photo_method, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 of the choice list takes a photo; any other item picks one
                            // from the gallery.
                            if (which == 0) {
                                takePhoto();
                            } else {
                                pickPhoto();
                            }
                        }
                    }).show();
        }
    };

    private void takePhoto() {
        // The photo goes to external storage, so without a mounted card a toast is shown and the
        // camera is not started.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, "请插入sd卡", Toast.LENGTH_LONG).show();
            return;
        }
        FileUtil.checksdfilepath(FileUtil.PHOTO);
        mPhotoFile = new File(FileUtil.PHOTO, FileUtil.getfilename() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full picture into this file, so the result intent's data is not
        // used for the taken photo.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker does nothing; mPhotoFile stays set until the next takePhoto
        // replaces it.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_TAKE_PHOTO && mPhotoFile != null) {
            sendPicture(mPhotoFile);
        } else if (requestCode == REQUEST_PICK_PHOTO && data != null && data.getData() != null) {
            try {
                FileUtil.checksdfilepath(FileUtil.PHOTO);
                // The picked image is copied into a file of our own, so the service gets a real
                // file path rather than a content uri.
                File file = new File(FileUtil.PHOTO, FileUtil.getfilename() + ".jpg");
                InputStream in = getContentResolver().openInputStream(data.getData());
                FileUtil.copy(in, new FileOutputStream(file));
                sendPicture(file);
            } catch (IOException e) {
                Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes the picture smaller, then hands it to the service, which stores the row, uploads the
     * file and sends the picture message.
     */
    private void sendPicture(File file) {
        try {
            // If compressing fails, a toast is shown and nothing goes to the service.
            BitmapUtil.compress(file, 480, 60);
        } catch (IOException e) {
            Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }
        final String path = file.getAbsolutePath();
        mApp.callWhenServiceConnected(new Runnable() {
            @Override
            public void run() {
                try {
                    // The last argument is the row id that resend passes for a failed picture; 0
                    // is passed here for a new one.
                    mApp.getChatService().sendPicFile(mBuddyId, path, mChatType, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // ------------------------------------------------------------------ voice

    private View.OnClickListener mOnClickVoice = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts as a toggle: with the voice input showing, the text input comes back; otherwise
            // keyboard and faces are hidden and the voice input is shown.
            if (mChatYuyin.getVisibility() == View.VISIBLE) {
                showTextInput();
            } else {
                hideKeyboard(mInput.getWindowToken());
                mFacePanel.setVisibility(View.GONE);
                mChatShuru.setVisibility(View.GONE);
                mChatYuyin.setVisibility(View.VISIBLE);
            }
        }
    };

    private void showTextInput() {
        mChatYuyin.setVisibility(View.GONE);
        mChatShuru.setVisibility(View.VISIBLE);
    }

    /** Hold to record, release to send. */
    private View.OnTouchListener mOnTouchVoice = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true for every event keeps this view receiving the gesture, so the UP or
            // CANCEL that ends the recording arrives here.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mVoiceButton.setText(R.string.chat_vodio_dialog_up);
                    startRecording();
                    break;
                case MotionEvent.ACTION_UP:
                    mVoiceButton.setText(R.string.chat_vodio_dialog_down);
                    stopRecording(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mVoiceButton.setText(R.string.chat_vodio_dialog_down);
                    stopRecording(false);
                    break;
            }
            return true;
        }
    };

    private void startRecording() {
        // Each recording gets a new file in the voice folder, named the same way as the photos.
        mRecordFile = new File(mApp.getWorkspaceVoice(), FileUtil.getfilename() + ".amr");
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mRecordFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            mRecordStart = System.currentTimeMillis();
        } catch (Exception e) {
            L.e(this, e);
            mRecorder.release();
            mRecorder = null;
            Toast.makeText(this, "录音失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ends a recording; with send, a recording of at least one second goes to the service, which
     * stores the row, uploads the file and sends the audio message.
     */
    private void stopRecording(boolean send) {
        if (mRecorder == null) {
            return;
        }
        try {
            // MediaRecorder.stop can throw a RuntimeException, for example after a very short
            // recording; it is logged and cleanup goes on.
            mRecorder.stop();
        } catch (RuntimeException e) {
            L.e(this, e);
        }
        mRecorder.release();
        mRecorder = null;
        // Whole seconds, rounded down: 1900 ms gives 1 and is sent, while 900 ms gives 0 and the
        // file is deleted with a toast.
        final int secs = (int) ((System.currentTimeMillis() - mRecordStart) / 1000);
        // A cancelled gesture or a pause discards the file with no toast; only a release that is
        // too short shows one.
        if (!send || secs < 1) {
            mRecordFile.delete();
            if (send) {
                Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        final String path = mRecordFile.getAbsolutePath();
        mApp.callWhenServiceConnected(new Runnable() {
            @Override
            public void run() {
                try {
                    mApp.getChatService().sendVoiceFile(mBuddyId, path, mChatType, secs, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The local file of a voice message: an outgoing body is "seconds,path"; an incoming one is
     * "seconds,url", downloaded by the service into the voice folder under the url's file name.
     */
    private File voiceFile(boolean inbound, String body) {
        String[] parts = body.split(",");
        // The last comma-separated part is taken, so the seconds prefix is skipped in both cases.
        String last = parts[parts.length - 1];
        if (!inbound) {
            return new File(last);
        }
        // The part is url-decoded first, then everything after its last slash is kept: a url whose
        // path ends in abc.amr gives the file abc.amr in the voice folder.
        String url = URLDecoder.decode(last);
        return new File(mApp.getWorkspaceVoice(), url.substring(url.lastIndexOf("/") + 1));
    }

    private void playVoice(File file) {
        // Any earlier player is released first, so only one voice message plays at a time.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(file.getAbsolutePath());
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            L.e(this, e);
            Toast.makeText(this, "无法播放", Toast.LENGTH_SHORT).show();
        }
    }

    // ------------------------------------------------------------------ rows

    /** Tap: a voice message plays, a picture opens large. */
    private AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Cursor c = (Cursor) mAdapter.getItem(position);
            int type = c.getInt(c.getColumnIndexOrThrow("type"));
            boolean inbound = c.getInt(c.getColumnIndexOrThrow("is_inbound")) == 1;
            String body = c.getString(c.getColumnIndexOrThrow("body"));
            if (type == 2) {
                playVoice(voiceFile(inbound, body));
            } else if (type == 3) {
                // A picture's body is the uri the image view opens.
                startActivity(BigImageActivity.getViewIntent(NewChatActivity.this,
                        Uri.parse(body)));
            }
        }
    };

    /** Long press on a text: copy it, or forward it to a contact or group (ChatContactActivity). */
    private AdapterView.OnItemLongClickListener mOnItemLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Cursor c = (Cursor) mAdapter.getItem(position);
            // Only text rows (type 1) get the menu; returning false for other types leaves the
            // long press unhandled.
            if (c.getInt(c.getColumnIndexOrThrow("type")) != 1) {
                return false;
            }
            final String body = c.getString(c.getColumnIndexOrThrow("body"));
            new AlertDialog.Builder(NewChatActivity.this)
                    .setItems(R.array.choose_chat_method_copyandreply,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Item 0 copies the text; any other item opens the contact
                                    // chooser with the text to forward.
                                    if (which == 0) {
                                        ClipboardManager cm = (ClipboardManager) getSystemService(
                                                Context.CLIPBOARD_SERVICE);
                                        cm.setText(body);
                                    } else {
                                        startActivity(ChatContactActivity.getIntent(
                                                NewChatActivity.this, body));
                                    }
                                }
                            }).show();
            return true;
        }
    };

    private ClazzWorkContact getContact(long id) {
        // containsKey, not a null test, so a sender with no local contact is looked up only once
        // and its null is cached.
        if (!mContacts.containsKey(id)) {
            mContacts.put(id, mDataSource.getContactById(getAccountName(), id));
        }
        return mContacts.get(id);
    }

    /**
     * Indexed by rowType's result, so this order must match it: in and out pairs for text, picture
     * and voice.
     */
    private static final int[] ROW_LAYOUTS = new int[] {
        R.layout.chat_message_in_text,
        R.layout.chat_message_out_text,
        R.layout.chat_message_in_pic,
        R.layout.chat_message_out_pic,
        R.layout.chat_message_in_voide,
        R.layout.chat_message_out_voide,
    };

    /**
     * Views of one row, found once in newView; a layout without a given view leaves that field
     * null, and bindView checks only progress for null.
     */
    private static final class RowHolder {
        View dateLayout;
        TextView date;
        ImageView avatar;
        TextView username;
        TextView text;
        ImageView image;
        TextView voiceTime;
        ImageView error;
        ProgressBar progress;
    }

    /**
     * One row per message: incoming on the left with the sender (named in a group chat), outgoing
     * on the right with a failure mark that sends again, and for pictures and voice a progress
     * mark while the upload runs (status 0).
     */
    private final class MessageAdapter extends CursorAdapter {
        private final LayoutInflater mInflater;

        MessageAdapter(Context context, Cursor c) {
            super(context, c, 0);
            mInflater = LayoutInflater.from(context);
        }

        /** in/out text 0/1, picture 2/3, voice 4/5; homework and notices show as text. */
        private int rowType(Cursor cursor) {
            int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            // out is 0 for incoming and 1 for outgoing, added to the pair's base: an incoming
            // picture is 2 and an outgoing voice message is 5.
            int out = cursor.getInt(cursor.getColumnIndexOrThrow("is_inbound")) == 1 ? 0 : 1;
            if (type == 3) {
                return 2 + out;
            } else if (type == 2) {
                return 4 + out;
            }
            // Any type other than 2 or 3 falls through to the text layouts.
            return out;
        }

        private long rowTime(Cursor cursor) {
            boolean inbound = cursor.getInt(cursor.getColumnIndexOrThrow("is_inbound")) == 1;
            // Incoming rows are timed by when they arrived, outgoing rows by when they were sent.
            return cursor.getLong(cursor.getColumnIndexOrThrow(inbound ? "received_time"
                    : "sent_time"));
        }

        @Override
        public int getViewTypeCount() {
            // Six view types, one per layout, so a recycled view always has the layout its row
            // needs.
            return ROW_LAYOUTS.length;
        }

        @Override
        public int getItemViewType(int position) {
            return rowType((Cursor) getItem(position));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = mInflater.inflate(ROW_LAYOUTS[rowType(cursor)], parent, false);
            RowHolder holder = new RowHolder();
            holder.dateLayout = view.findViewById(R.id.chat_date_ll);
            holder.date = (TextView) view.findViewById(R.id.date);
            holder.avatar = (ImageView) view.findViewById(R.id.chat_avatar_image);
            holder.username = (TextView) view.findViewById(R.id.username);
            holder.text = (TextView) view.findViewById(R.id.chat_message_text);
            holder.image = (ImageView) view.findViewById(R.id.chat_message_image);
            holder.voiceTime = (TextView) view.findViewById(R.id.voidetime);
            holder.error = (ImageView) view.findViewById(R.id.chat_message_error);
            holder.progress = (ProgressBar) view.findViewById(R.id.chat_message_progressbar);
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            RowHolder holder = (RowHolder) view.getTag();
            final long msgId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            final int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            final String body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
            boolean inbound = cursor.getInt(cursor.getColumnIndexOrThrow("is_inbound")) == 1;

            long time = rowTime(cursor);
            int position = cursor.getPosition();
            boolean showDate = true;
            // The first row always shows its date; later rows compare with the row before them.
            if (position > 0) {
                cursor.moveToPosition(position - 1);
                showDate = time - rowTime(cursor) > DATE_GAP;
                // The cursor is moved back to this row, because the rest of bindView reads it at
                // its current position.
                cursor.moveToPosition(position);
            }
            holder.dateLayout.setVisibility(showDate ? View.VISIBLE : View.GONE);
            holder.date.setText(Utilities.getRelativeDate(context, new Date(time)));

            if (inbound) {
                long senderId = cursor.getLong(cursor.getColumnIndexOrThrow("sender_id"));
                ClazzWorkContact sender = getContact(senderId);
                // A sender not in the local contacts still gets an avatar, with type 0.
                ImageUtils.displayAvatar(senderId, holder.avatar, sender != null ? sender.type : 0);
                // Names appear only in a group chat, where senders differ; a single chat hides the
                // name.
                if (mChatType == 1) {
                    holder.username.setText(sender != null ? sender.getname() : "");
                    holder.username.setVisibility(View.VISIBLE);
                } else {
                    holder.username.setVisibility(View.GONE);
                }
            } else {
                Account account = getAccount();
                ImageUtils.displayAvatar(account.getUserId(), holder.avatar,
                        account.getUserType());
                int status = cursor.getInt(cursor.getColumnIndexOrThrow("outbound_status"));
                // The mark shows only for status -1; its listener is set on every bind, so a
                // recycled row always sends its own message again.
                holder.error.setVisibility(status == -1 ? View.VISIBLE : View.GONE);
                holder.error.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resend(msgId, type, body);
                    }
                });
                if (holder.progress != null) {
                    // The progress mark shows while the status is 0 and is hidden for any other
                    // status.
                    holder.progress.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
                }
            }

            if (type == 3) {
                ImageUtils.displayWebImage(body, holder.image);
            } else if (type == 2) {
                String[] voice = body.split(",");
                // A well-formed body "12,..." shows 12"; a body without exactly two parts shows
                // nothing.
                holder.voiceTime.setText(voice.length == 2 ? voice[0] + "\"" : "");
            } else {
                holder.text.setText(FaceUtils.replaceFace(context, body));
            }
        }
    }
}
