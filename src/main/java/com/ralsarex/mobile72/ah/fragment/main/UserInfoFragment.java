/*
 * Shows the signed-in user's avatar, name and current class, and lets the user switch class
 * through a popup list. The class list comes from the account's stored classes. For teachers,
 * onActivityCreated also asks the task manager for classes; the result comes back through
 * onUpdate, is saved to the data source on a background task, and is then loaded into the adapter.
 * Picking a class writes its id and name into the account, and onResume reads them back to label
 * the class view. The arrow next to the class label turns up when the popup opens and down when it
 * closes.
 */
package com.ralsarex.mobile72.ah.fragment.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.data.Account;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.ListTeacherClass;
import com.ralsarex.mobile72.ah.data.TeacherClass;
import com.ralsarex.mobile72.ah.data.adapter.InfoGrowListAdapter;
import com.ralsarex.mobile72.ah.data.adapter.UserClassListAdapter;
import com.ralsarex.mobile72.ah.fragment.SchoolFragment;
import com.ralsarex.mobile72.ah.skin.SkinManager;
import com.ralsarex.mobile72.ah.topic.TopicActivity;
import com.ralsarex.mobile72.ah.utils.AvatarUrlUtils;
import com.ralsarex.mobile72.ah.utils.FileUtil;
import com.ralsarex.mobile72.ah.utils.ImageUtils;
import com.ralsarex.mobile72.ah.widget.ListPopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserInfoFragment extends SchoolFragment{
	private ImageView mAvatarView;
	private TextView mUserNameView;
	private TextView mUserClassesView;
	private View mLoadingBar;
	private View mClassesContainerView;
	private View mArrowDownView;
	private Animation mRotateUpAnima;
	private Animation mRotateDownAnima;
	private ImageButton mUserInfoButton;
	private InfoGrowListAdapter mmAdapter;
	/**
	 * Class picker anchored to the class label; its dismiss listener turns the arrow back down.
	 */
	private ListPopupWindow mPopWindow;
	private ListPopupWindow mMpopWindow;
	/**
	 * Holds the account's classes; both the popup and the parent-name logic read from it, so it
	 * must be filled before either is used.
	 */
	private UserClassListAdapter mAdapter;
	private List<String> mData = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_user_info, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views are looked up on every call, so a view built again (e.g. back from the back stack)
		// is the one filled in.
		mAvatarView = (ImageView) view.findViewById(R.id.user_avatar);
		mUserNameView = (TextView) view.findViewById(R.id.user_name);
		mUserClassesView = (TextView) view.findViewById(R.id.user_classes);
		mLoadingBar = view.findViewById(R.id.loading_bar);
		mArrowDownView = view.findViewById(R.id.arrow_down);
		mClassesContainerView = view.findViewById(R.id.user_classes_container);
		mUserInfoButton = (ImageButton) view.findViewById(R.id.user_info);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onViewCreated, so mUserClassesView, used below as the popup anchor, is
		// already set.
		mRotateUpAnima = AnimationUtils.loadAnimation(getSchoolActivity(), R.anim.arrow_up);
		mRotateDownAnima = AnimationUtils.loadAnimation(getSchoolActivity(), R.anim.arrow_down);
		
		mPopWindow = new ListPopupWindow(getSchoolActivity());
		mPopWindow.setModal(true);
		mPopWindow.setAnchorView(mUserClassesView);
		mPopWindow.setOnDismissListener(mOnDismiss);
		int popupWidth = (int) getResources().getDimension(R.dimen.popup_window_width);
		mPopWindow.setContentWidth(popupWidth);
		mPopWindow.setVerticalOffset(6);
		mPopWindow.setOnItemClickListener(mOnItemClick);
	
		// The adapter is created before loadUserClass below, which adds data to it.
		mAdapter = new UserClassListAdapter(getSchoolActivity());
		mPopWindow.setAdapter(mAdapter);
		

		Account account = getAccount();

		mUserClassesView.setOnClickListener(mOnClick);

		mAvatarView.setOnClickListener(mAvatarOnClick);
		String avatarurl = AvatarUrlUtils.getMiddleAvatarUrl(account.getUserId());
		ImageUtils.displayAvatar(avatarurl, mAvatarView);
		mUserInfoButton.setOnClickListener(showInfoClick);//个人信息

		// Stored classes are loaded first, so the popup has items even while the teacher sync
		// below is still running.
		loadUserClass();
		if (isTeacher()) {
			syncTeacherClass();
		}

		mUserNameView.setText(account.getUserName());
		// user type 3: parent, shown as "<child name>家长"; with no stored child the name stays
		if(account.getUserType() == 3 && mAdapter.getCount() > 0){
			mUserNameView.setText(mAdapter.getItem(0).childname + "家长");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The label comes from the account, so a choice made in updateWidget is still shown after
		// the fragment is paused and resumed.
		String oriClassName=getAccount().getClassName();
		mUserClassesView.setText(oriClassName);

		// The background is applied again only when the theme differs from the one recorded in the
		// inherited theme field.
		int currenttheme = SkinManager.getCurrentTheme();
		if(theme != currenttheme){
			theme = currenttheme;
			SkinManager.SetViewBackground(getView(),R.id.main_title);
		}
	}

	/**
	 * Appends to the adapter rather than replacing its items, using the account's teacher or
	 * parent class list; other user types add nothing, which keeps the popup from opening.
	 */
	private void loadUserClass() {
		if (isTeacher()) {
			mAdapter.addData(getAccount().getTeacherClass());
		} else if (isParent()) {
			mAdapter.addData(getAccount().getParentClass());
		}
	}

	private View.OnClickListener mOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showPopupWindow();
		}
	};

	private View.OnClickListener mAvatarOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	private View.OnClickListener showInfoClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TopicActivity.start(getActivity(), 1);
		}
	};

	private void showPopupWindow() {
		// With no classes, the popup is not shown and the arrow is not rotated, so the up and down
		// animations stay paired.
		if (mAdapter.getCount() > 0) {
			mArrowDownView.startAnimation(mRotateUpAnima);
			mPopWindow.show();
		}
	}



	private AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			updateWidget(mAdapter.getItem(position));
		}
	};
	private PopupWindow.OnDismissListener mOnDismiss = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			mArrowDownView.startAnimation(mRotateDownAnima);
		}
	};

	/**
	 * Writes the chosen class into the shared account, so later getAccount readers see it, then
	 * updates the labels; the dismiss at the end triggers mOnDismiss, which turns the arrow back.
	 */
	private void updateWidget(UserClassListAdapter.UserClass uc) {
		Account account = getAccount();
		account.setClassId(uc.id);
		account.setClassName(uc.name);
		mUserClassesView.setText(account.getClassName());
		if(account.getUserType() == 3){
			mUserNameView.setText(uc.childname + "家长");
		}
		mPopWindow.dismiss();
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		Log.e("***********","onUpdate==========="+what);
		// Result code 2 answers the request made in syncTeacherClass; both outcomes hide the
		// loading bar again.
		if(what == 2){
			if(successed){
				onGetTeacherClassSucceeded(data);
			}else{
				onGetTeacherClassFail();
			}
		}
		// On a successful code 58 update, both image loader caches are cleared before reloading,
		// so the avatar at the same URL is not served from cache.
		if(what==58&&successed ){
			Account account = getAccount();
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiscCache();
			String url = AvatarUrlUtils.getMiddleAvatarUrl(account.getUserId());
			Log.i("avatar address", url);
			ImageUtils.displayAvatar(url, mAvatarView);
		}
	}

	private void onGetTeacherClassSucceeded(BaseData data) {
		mLoadingBar.setVisibility(View.GONE);
		mClassesContainerView.setVisibility(View.VISIBLE);
		// The data for code 2 is cast to ListTeacherClass; any other type throws
		// ClassCastException here.
		ListTeacherClass list = (ListTeacherClass) data;
		new SaveTask(list.getTeacherClass()).execute();
	}

	/**
	 * Saves fetched classes off the main thread; the adapter is touched again only in
	 * onPostExecute, which runs on the UI thread.
	 */
	private class SaveTask extends AsyncTask<Void, Void, Boolean> {
		private List<TeacherClass> list;

		public SaveTask(List<TeacherClass> list) {
			this.list = list;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			boolean saved = mDataSource.insertTeacherClass(getAccount().getAccountName(), list);
			// The sync time is recorded and the account manager synced only when the insert
			// succeeded.
			if (saved) {
				mDataSource.updateAccountSyncTeacherClassTime(getAccount().getAccountName(), System.currentTimeMillis());
				mAccountManager.sync(false);
			}
			return saved;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// After a successful save, the adapter is filled again from the account's class list.
			if (result) {
				loadUserClass();
			}
		}
	}

	private void onGetTeacherClassFail() {
		mLoadingBar.setVisibility(View.GONE);
		mClassesContainerView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the class label and shows the loading bar until onUpdate reports code 2.
	 */
	private void syncTeacherClass() {
		mClassesContainerView.setVisibility(View.GONE);
		mLoadingBar.setVisibility(View.VISIBLE);
		mTaskManager.getTeacherClass();
	}

	/**
	 * Shows the profile image of a user loaded from the "user" file in the app's files directory.
	 */
	public void setAvatarView(){
		com.ralsarex.mobile72.ah.data.shequ.User user = FileUtil.loadUser(getSchoolActivity().getFilesDir() + "/user");
		ImageUtils.displayWebImage(user.profile_url, mAvatarView);
	}


}
