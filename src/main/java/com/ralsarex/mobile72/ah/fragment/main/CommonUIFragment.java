/*
 * Shows one MMSInfo item passed in the arguments: its content, its time as a hint, its subtitle
 * and, when it has an image name, a web image. The button calls either growFav or canelGrowFav on
 * mTaskManager, chosen by from_action. onUpdate only reacts to codes 80 and 84 that arrive while
 * this page's request is pending. On success, 80 shows a toast, and 84 shows a toast and finishes
 * the activity.
 */
package com.ralsarex.mobile72.ah.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.MMSInfo;
import com.ralsarex.mobile72.ah.fragment.SchoolFragment;
import com.ralsarex.mobile72.ah.utils.ImageUtils;
import com.ralsarex.mobile72.ah.utils.L;

public class CommonUIFragment extends SchoolFragment{
	private TextView mContent;
	private TextView mTime;
	private TextView mTitle;
	private ImageView mImage;
	private MMSInfo mms;
	private Button btn;
	private int from;
	/** True from this page's request until its answer; the other pages hear the answer too. */
	private boolean mSent;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.grow_up_content, container, false);
		
		mContent = (TextView) rootView.findViewById(R.id.iv_context);
		mTime = (TextView) rootView.findViewById(R.id.iv_time);
		mTitle =(TextView) rootView.findViewById(R.id.iv_title);
	 	mImage = (ImageView) rootView.findViewById(R.id.iv_image);
	 	btn = (Button) rootView.findViewById(R.id.iv_collectbtn);
	 	btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				collectMMS();						
			}
		});
	 	
	 	// The arguments must hold a Serializable MMSInfo under "args" and an int under
	 	// "from_action". Without them, the code below throws. A from_action of 1 switches the
	 	// label and collectMMS to the cancel call.
	 	Bundle bundle = getArguments();
	 	mms =(MMSInfo) bundle.getSerializable("args");
	 	from = bundle.getInt("from_action");
	 	mContent.setText(mms.getContent());
	 	mTime.setHint(mms.getTime());
	 	mTitle.setText(mms.getSubtitle());
	 	if(from == 1){
	 		btn.setText(R.string.cancel_fav);		 		
	 	}else{
	 		btn.setText(R.string.fav);
	 	}
	 	// The image shows only for a non-null, non-empty name, and any exception while loading it
	 	// hides the view.
	 	if(mms.getUrl()!=null&&!"".equals(mms.getUrl())){
	 		try {
	 			ImageUtils.displayWebImage1(getURLImage(mms.getUrl()), mImage);
	 		}catch(Exception e){
	 			mImage.setVisibility(View.GONE);
	 		}
		 }else{
		 		mImage.setVisibility(View.GONE);
		 }

		return rootView;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private String getURLImage(String url) {
		// Appends the relative name to a fixed upload path: "a.jpg" gives SHEQU_URL +
		// "/justtwonfs/manage/mms/upload/a.jpg".
		return Consts.SHEQU_URL + "/justtwonfs/manage/mms/upload/" + url;
	}
	
	public void collectMMS(){
		mSent = true;
		if(from == 1){
			mTaskManager.canelGrowFav(mms.getId());
		}else{
			mTaskManager.growFav(mms);
		}
	}
	
	public static CommonUIFragment newInstance() {
		return new CommonUIFragment();
	}
	
	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// && binds tighter than ||, so this returns when the code is neither 80 nor 84, or when no
		// request from this page is pending. For example, what = 80 with mSent false returns at
		// once.
		if (what != 80 && what != 84 || !mSent) {
			return;
		}
		// Cleared before handling so a repeated answer is ignored.
		mSent = false;
		if (what == 80) {
			if (!successed) {
				L.e(this, "onRequestFail");
				onRequestFail(data);
				return;
		 	}else{
		 		Toast.makeText(getActivity(), "收藏成功！", Toast.LENGTH_SHORT).show();	 		
			}
		 }
		 if (what == 84) {
			 if (!successed) {
		 			L.e(this, "onRequestFail");
		 			onRequestFail(data);
		 		}else{
		 			Toast.makeText(getActivity(), "取消成功！", Toast.LENGTH_SHORT).show();
		 			getActivity().finish();
		 		}	
		 }
	}

}
