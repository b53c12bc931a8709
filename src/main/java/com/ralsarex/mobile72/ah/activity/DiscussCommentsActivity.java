package com.ralsarex.mobile72.ah.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolListActivity;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.ListCommentResult;
import com.ralsarex.mobile72.ah.data.adapter.CommentListAdapter;
import com.ralsarex.mobile72.ah.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.ah.task.network.GetDiscussCommentsTask;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.utils.UIUtilities;
import com.ralsarex.mobile72.ah.widget.PullToRefreshBase;

/**
 * The comments of one discuss, newest first, with an input to add one. Pulling down reloads the
 * first page, pulling up fetches older comments.
 */
public class DiscussCommentsActivity extends SchoolListActivity {
	private static final String EXTRAS_DISCUSS_ID = "extras_discuss_id";
	/** TaskManager.getDiscussComments and getDiscussCommentsMore ask for pages of this size. */
	private static final int PAGE_SIZE = 25;

	private long mDiscussId;
	private CommentListAdapter mAdapter;
	private EditText mCommentEdit;
	private Button mSubmitBtn;

	public static Intent getIntent(Context from, long discussId) {
		Intent intent = new Intent(from, DiscussCommentsActivity.class);
		intent.putExtra(EXTRAS_DISCUSS_ID, discussId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discuss_comments);
		setTitle(R.string.comment_list);
		setEmpty(R.string.no_comments);
		mDiscussId = getIntent().getLongExtra(EXTRAS_DISCUSS_ID, 0);

		mAdapter = new CommentListAdapter(this);
		mList.setAdapter(mAdapter);
		mList.setOnRefreshListener(mOnRefreshListener);

		mCommentEdit = (EditText) findViewById(R.id.input_comment);
		mSubmitBtn = (Button) findViewById(R.id.send_btn);
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doAddComment();
			}
		});

		doGet();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getTaskManager().stopTask(GetDiscussCommentsTask.class);
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			doGet();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			doGetMore();
		}
	};

	private void doGet() {
		// The spinner shows only while there is nothing to show yet.
		if (mAdapter.isEmpty()) {
			mProgressBar.setVisibility(View.VISIBLE);
			mList.setVisibility(View.GONE);
		}
		mEmpty.setVisibility(View.GONE);
		getTaskManager().getDiscussComments(mDiscussId);
	}

	private void doGetMore() {
		// The id of the oldest comment shown is the cursor of the next page.
		getTaskManager().getDiscussCommentsMore(mDiscussId, mAdapter.getMinId());
	}

	private void doAddComment() {
		String content = mCommentEdit.getText().toString();
		if (TextUtils.isEmpty(content.trim())) {
			UIUtilities.showToast(this, R.string.comment_content_null);
		} else {
			hideKeyboard(mCommentEdit.getWindowToken());
			showDialog(SendingDialogFragment.class);
			// forwardFlag 0: the comment is not also posted as a forward.
			getTaskManager().addDiscussComment(mDiscussId, content, getAccount().getUserName(),
					getAccount().getClassId(), 0);
		}
	}

	public static class SendingDialogFragment extends ProgressDialogFragment {
		@Override
		protected String getMessage() {
			return getString(R.string.sending_comment);
		}
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// 42: first page, 43: an older page, 44: the comment sent.
		if (what == 42) {
			mList.onRefreshComplete();
			mProgressBar.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			if (!successed) {
				onRequestFail(data);
				showEmpty(mAdapter.isEmpty());
			} else {
				onSucced(data);
			}
		} else if (what == 43) {
			mList.onRefreshComplete();
			if (!successed) {
				onRequestFail(data);
			} else {
				onMoreSucced(data);
			}
		} else if (what == 44) {
			dismissDialog(SendingDialogFragment.class);
			if (!successed) {
				onRequestFail(data);
			} else {
				onCommentSucced();
			}
		}
	}

	private void onSucced(BaseData data) {
		L.d(this, "onSucced");
		ListCommentResult result = (ListCommentResult) data;
		mAdapter.add(result.getComments(), false);
		// A full page means there may be more: pull-up is on; a shorter one turns it off.
		mList.setMode(result.getCount() == PAGE_SIZE ? PullToRefreshBase.Mode.BOTH
				: PullToRefreshBase.Mode.PULL_FROM_START);
		showEmpty(mAdapter.isEmpty());
	}

	private void onMoreSucced(BaseData data) {
		L.d(this, "onMoreSucced");
		ListCommentResult result = (ListCommentResult) data;
		mAdapter.add(result.getComments(), true);
		if (result.getCount() < PAGE_SIZE) {
			mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	private void onCommentSucced() {
		UIUtilities.showToast(this, R.string.comment_succed);
		mCommentEdit.setText("");
		// The first page is reloaded so the new comment shows at the top.
		doGet();
	}
}
