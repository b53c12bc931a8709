/*
 * Shows one discussion post with its author, relative date, emoji-rendered text and optional
 * image, plus an optional forwarded post, and lets the user forward the post or open its comments.
 * The caller passes a Discuss, which may be null, and its id through getIntent. onCreate binds the
 * views and fills them at once through setupViews, then asks the task manager for fresh details
 * when the network is up. The answer comes back through onUpdate, which replaces mDiscuss and runs
 * setupViews again. The detail fetch and the comments screen use mDiscussId, not the id inside
 * mDiscuss.
 */
package com.ralsarex.mobile72.ah.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.activity.utils.AvatarUtil;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.Discuss;
import com.ralsarex.mobile72.ah.task.network.GetDiscussDetailTask;
import com.ralsarex.mobile72.ah.utils.AvatarUrlUtils;
import com.ralsarex.mobile72.ah.utils.DateUtils;
import com.ralsarex.mobile72.ah.utils.FaceUtils;
import com.ralsarex.mobile72.ah.utils.ImageUtils;
import com.ralsarex.mobile72.ah.utils.L;

public class DiscussDetailActivity extends SchoolActivity {
    /**
     * Keys for the intent extras that the getIntent factories write and onCreate reads back.
     */
    private static final String EXTRAS_DISSCUSS = "extras_discuss";
    private static final String EXTRAS_DISSCUSS_ID = "extras_discuss_id";
    private static final String EXTRAS_AVATAR_INDEX = "extras_avatar_index";
    private Discuss mDiscuss;
    private long mDiscussId;
    private View mProgressBar;
    private View mDiscussView;
    private ImageView mAvatarView;
    private TextView mNameView;
    private TextView mDateView;
    private TextView mContentView;
    private ImageView mContentImage;
    private View mForwardView;
    private TextView mForwardNameView;
    private TextView mForwardDateView;
    private TextView mForwardContentView;
    private ImageView mForwardContentImage;
    private Button mForwardBtn;
    private Button mCommentBtn;
    private TextView mSourceView;
    private int mAvatarIndex;

    /**
     * Builds the launch intent without an avatar index, so onCreate falls back to index 0. discuss
     * may be null, and then the views are filled only once the fetch returns.
     */
    public static Intent getIntent(Context from, Discuss discuss, long discussId) {
        Intent intent = new Intent(from, DiscussDetailActivity.class);
        intent.putExtra(EXTRAS_DISSCUSS, discuss);
        intent.putExtra(EXTRAS_DISSCUSS_ID, discussId);
        return intent;
    }
    
    /**
     * Same as the three-argument form, plus a position in AvatarUtil.discussavatars that picks the
     * avatar picture.
     */
    public static Intent getIntent(Context from, Discuss discuss, long discussId,int avatarIndex) {
        Intent intent = new Intent(from, DiscussDetailActivity.class);
        intent.putExtra(EXTRAS_DISSCUSS, discuss);
        intent.putExtra(EXTRAS_DISSCUSS_ID, discussId);
        intent.putExtra(EXTRAS_AVATAR_INDEX, avatarIndex);
        return intent;
    }

    /**
     * Looks up a child of parent rather than of the whole window; used for the views inside the
     * forwarded-post layout.
     */
    private TextView textView(View parent, int id) {
        return (TextView) parent.findViewById(id);
    }

    private ImageView imageView(View parent, int id) {
        return (ImageView) parent.findViewById(id);
    }

    /**
     * Window-wide lookups for the views of the main post.
     */
    private TextView textView(int id) {
        return (TextView) findViewById(id);
    }

    private ImageView imageView(int id) {
        return (ImageView) findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discuss_detail);
        setTitle(R.string.discuss_detail);
        final Bundle extras = getIntent().getExtras();
        // Without extras there is no post to show, so the screen closes right away.
        if (extras == null) {
            L.e(this, "extras is null");
            finish();
        } else {
            // The post object may be absent; a missing id reads as 0.
            mDiscuss = (Discuss) extras.getSerializable(EXTRAS_DISSCUSS);
            mDiscussId = extras.getLong(EXTRAS_DISSCUSS_ID);
            mProgressBar = findViewById(R.id.progress_container);

            mDiscussView = findViewById(R.id.discuss_layout);
            mAvatarView = imageView(R.id.avatar_image);
            mNameView = textView(R.id.name_text);
            mDateView = textView(R.id.date_text);
            mContentView = textView(R.id.content_text);
            mContentImage = imageView(R.id.content_image);

            mForwardView = findViewById(R.id.forward_discuss_layout);
            mForwardNameView = textView(mForwardView, R.id.forward_name_text);
            mForwardDateView = textView(mForwardView, R.id.forward_date_text);
            mForwardContentView = textView(mForwardView,
                    R.id.forward_content_text);
            mForwardContentImage = imageView(mForwardView,
                    R.id.forward_content_image);

            mForwardBtn = (Button) findViewById(R.id.forward_btn);
            mCommentBtn = (Button) findViewById(R.id.comment_btn);
            mSourceView = textView(R.id.source_text);

            mForwardBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendToForwardActivity();
                }
            });
            mCommentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendToCommentsActivity();
                }
            });

            // Fill the views from the passed object first, so something shows before the fetch
            // answers; with no network, only that copy is shown.
            setupViews();
            if (isNetworkAvailable()) {
                doGetDetail();
            }
            // Runs after setupViews, so this bundled picture is set after the displayAvatar call
            // on the same view; a missing extra gives index 0.
            mAvatarIndex = extras.getInt(EXTRAS_AVATAR_INDEX, 0);
            mAvatarView.setImageResource(AvatarUtil.discussavatars[mAvatarIndex]);
        }
    }

    /**
     * Copies mDiscuss into the views and swaps the progress view for the post layout; it does
     * nothing while mDiscuss is null. It runs once from onCreate and again after each successful
     * fetch. It sets the image and forward sections to VISIBLE but never back to GONE.
     */
    private void setupViews() {
        if (mDiscuss != null) {
            mProgressBar.setVisibility(View.GONE);
            mDiscussView.setVisibility(View.VISIBLE);
            String avatarUrl = AvatarUrlUtils.getSmallAvatarUrl(mDiscuss
                    .getUserId());
            ImageUtils.displayAvatar(avatarUrl, mAvatarView);
            mNameView.setText(mDiscuss.getUserName());
            mDateView
                    .setText(DateUtils.getRelativeDate(mDiscuss.getCreatedAt()));
            mContentView.setText(FaceUtils.replaceFace(this,
                    mDiscuss.getContent()));
            // The image view and its click handler are set up only for a non-empty URL; the final
            // local lets the listener open the same URL.
            final String imageUrl = mDiscuss.getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                mContentImage.setVisibility(View.VISIBLE);
                ImageUtils.displayWebImage(mDiscuss.getImageUrl(),
                        mContentImage);
                mContentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewBigImage(imageUrl);
                    }
                });
            }

            // An id of 0 means there is no forwarded post, so its section keeps the visibility the
            // layout gives it.
            final Discuss forwardDiscuss = mDiscuss.getForwardedDiscuss();
            if (forwardDiscuss.getId() != 0) {
                mForwardView.setVisibility(View.VISIBLE);
                mForwardNameView.setText(forwardDiscuss.getUserName());
                mForwardDateView.setText(DateUtils.getRelativeDate(forwardDiscuss.getCreatedAt()));
                mForwardContentView.setText(FaceUtils.replaceFace(this, forwardDiscuss.getContent()));
                final String forwardImageUrl = forwardDiscuss.getImageUrl();
                if (!TextUtils.isEmpty(forwardImageUrl)) {
                    mForwardContentImage.setVisibility(View.VISIBLE);
                    ImageUtils.displayWebImage(forwardDiscuss.getImageUrl(), mForwardContentImage);
                    mForwardContentImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewBigImage(forwardImageUrl);
                        }
                    });
                }
            }
            mSourceView.setText(mDiscuss.getSource());
            // The counts go into formatted labels; for example, a forward count of 3 is passed as
            // the argument of forward_format.
            mForwardBtn.setText(getString(R.string.forward_format,
                    mDiscuss.getForwardCount()));
            mCommentBtn.setText(getString(R.string.comment_format,
                    mDiscuss.getCommentCount()));
        }
    }

    private void viewBigImage(String url) {
        startActivity(BigImageActivity
                .getViewIntent(this, Uri.parse(url)));
    }

    /**
     * If this post is itself a forward, the new forward targets the forwarded post's id rather
     * than this one; otherwise it uses mDiscussId. Both paths pass the account's class id.
     */
    private void sendToForwardActivity() {
        if (mDiscuss.getForwardedDiscuss().getId() > 0) {
            startActivity(WriteDiscussActivity
                    .getIntent(this, mDiscuss.getForwardedDiscuss().getId(), getAccount().getClassId()));
        } else {
            startActivity(WriteDiscussActivity.getIntent(this,
                    mDiscussId, getAccount().getClassId()));
        }
    }

    private void sendToCommentsActivity() {
        startActivity(DiscussCommentsActivity.getIntent(this, mDiscussId));
    }

    /**
     * Starts the fetch through the shared task manager; the answer arrives in onUpdate with what
     * equal to 41.
     */
    private void doGetDetail() {
        getTaskManager().getDiscussDetail(mDiscussId);
    }

    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {
        // 41: discuss detail request
        if (what == 41) {
            if (!successed) {
                onRequestFail(data);
            } else {
                onSucced(data);
            }
        } else if ((what == 44 || what == 45) && successed) {
            // A comment or a forward sent from the screens opened here changes the counts.
            doGetDetail();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any detail fetch still running when the screen goes away.
        getTaskManager().stopTask(GetDiscussDetailTask.class);
    }

    /**
     * Takes the fetched BaseData as a Discuss, replacing the object from the intent, and redraws.
     */
    private void onSucced(BaseData data) {
        mDiscuss = (Discuss) data;
        setupViews();
    }

}
