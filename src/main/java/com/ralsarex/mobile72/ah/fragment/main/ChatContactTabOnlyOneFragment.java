/*
 * Shows a single chat contact group child for one role and buddy id. It reuses the tab layout with
 * the radio group hidden, so there is nothing to switch. newInstance puts the role and buddy id
 * into the arguments, and onCreate reads them and places the child in R.id.container.
 * onActivityCreated then repeats that replace with a child that is either reused or newly built.
 * The left title button finishes the host activity.
 */
package com.ralsarex.mobile72.ah.fragment.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.fragment.SchoolFragment;
import com.ralsarex.mobile72.ah.skin.SkinManager;

public class ChatContactTabOnlyOneFragment extends SchoolFragment{
	private static final String EXTRAS_NOTIFY = "extras_notify";
	
	private ChatContactOneGroupFragment chatContactFragment;
	private FragmentTransaction transaction;
	private RadioGroup radio;
	private TextView title_btn_left;
	/**
	 * Like mBuddyId, read in onCreate from the arguments newInstance fills, so each instance passes
	 * its own values to getChatContactFragment, also after the system recreates it.
	 */
	private int mRole;
	private long mBuddyId;
	private TextView title_name;
	
	public static ChatContactTabOnlyOneFragment newInstance(int role,long buddyid) {
		ChatContactTabOnlyOneFragment fragment = new ChatContactTabOnlyOneFragment();
		Bundle b = new Bundle();
		// The notify extra is always an empty string here, while "role" and "buddy_id" are the
		// keys onCreate reads back.
		b.putString(EXTRAS_NOTIFY, "");
		b.putInt("role", role);
		b.putLong("buddy_id", buddyid);
		fragment.setArguments(b);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRole = getArguments().getInt("role");
		mBuddyId = getArguments().getLong("buddy_id");
		// The arguments must be read before this point, because getChatContactFragment builds a
		// new child from mRole and mBuddyId.
		transaction = getChildFragmentManager().beginTransaction();
		chatContactFragment = getChatContactFragment();
		transaction.replace(R.id.container,chatContactFragment);
		transaction.commit();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chatcontacttab, container, false);
		 // 换肤
        SkinManager.SetViewBackground(view, R.id.commen_title);
       
		radio = (RadioGroup) view.findViewById(R.id.chat_radio);
		// Hiding the radio group removes the tab switch, and no right title button is set up, so
		// the only title action is going back.
		radio.setVisibility(View.GONE);
		title_name = (TextView) view.findViewById(R.id.title_name);
		title_btn_left = (TextView) view.findViewById(R.id.title_btn_left);
		title_btn_left.setText("返回");
		title_btn_left.setVisibility(View.VISIBLE);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		title_name.setText(R.string.chat_contact);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		title_btn_left.setOnClickListener(mOnClickTitleLeft);
		title_name.setText(R.string.chat_contact);
		// A fresh transaction is needed here because the one begun in onCreate was already
		// committed. getChatContactFragment returns the tagged child if it finds one, or else a
		// new one built from the same arguments.
		transaction = getChildFragmentManager().beginTransaction();
		chatContactFragment = getChatContactFragment();
		transaction.replace(R.id.container, chatContactFragment);
		transaction.commit();
	}
	

	/**
	 * Reuses a child tagged with the class name. Otherwise it builds one from mRole and mBuddyId.
	 */
	private ChatContactOneGroupFragment getChatContactFragment() {
		ChatContactOneGroupFragment fragment = (ChatContactOneGroupFragment) getChildFragmentManager()
				.findFragmentByTag(ChatContactOneGroupFragment.class.getName());
		if (fragment == null) {
			fragment = ChatContactOneGroupFragment.newInstance("",mRole,mBuddyId);
		}
		return fragment;
	}
	
	/**
	 * 点击标题左侧按钮
	 */
	private View.OnClickListener mOnClickTitleLeft = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This closes the host activity, not just this fragment.
			getActivity().finish();
		}
	};
}
