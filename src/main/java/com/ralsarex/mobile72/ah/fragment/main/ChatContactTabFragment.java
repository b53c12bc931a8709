/*
 * Hosts a two-tab chat screen in which a radio group swaps a contact list child and a contact
 * group child into R.id.container through the child fragment manager. newInstance stores the
 * caller's values in the arguments. onCreate reads the forward content from them and shows the
 * contact list first, and both children are built with that content. The right title button is
 * rebound on each tab switch, either to reload the contact list's groups or to open NewAddGroup,
 * while the left button finishes the host activity.
 */
package com.ralsarex.mobile72.ah.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.NewAddGroup;
import com.ralsarex.mobile72.ah.fragment.SchoolFragment;
import com.ralsarex.mobile72.ah.skin.SkinManager;

public class ChatContactTabFragment extends SchoolFragment{
	private static final String EXTRAS_NOTIFY = "extras_notify";
	
	private ChatContactFragment chatContactFragment;
	private ChatContactGroupFragment chatGroupFragment;
	private FragmentTransaction transaction;
	private RadioGroup radio;
	private TextView title_btn_left;
	private TextView title_btn_right;
	/**
	 * Read from the arguments bundle in onCreate, so each instance keeps its own, also after the
	 * system recreates it.
	 */
	private String mForwardContent;
	private TextView title_name;
	
	public static ChatContactTabFragment newInstance(String from, String forwardContent) {
		ChatContactTabFragment fragment = new ChatContactTabFragment();
		Bundle b = new Bundle();
		b.putString(EXTRAS_NOTIFY, from);
		// forwardContent is stored under "reward_content", the key onCreate reads back, so the two
		// strings must stay in sync.
		b.putString("reward_content", forwardContent);
		fragment.setArguments(b);

		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mForwardContent = getArguments().getString("reward_content");
		// The contact list is the initial child, which matches the title that onViewCreated sets
		// and the reload action bound to the right button in onCreateView.
		transaction = getChildFragmentManager().beginTransaction();
		chatContactFragment = getChatContactFragment();
		transaction.replace(R.id.container,chatContactFragment);
		transaction.commit();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The same layout is used by ChatContactTabOnlyOneFragment, and SkinManager then applies
		// the current skin to the commen_title view.
		View view = inflater.inflate(R.layout.fragment_chatcontacttab, container, false);
		 // 换肤
        SkinManager.SetViewBackground(view, R.id.commen_title);
       
		radio = (RadioGroup) view.findViewById(R.id.chat_radio);
		title_name = (TextView) view.findViewById(R.id.title_name);
		title_btn_left = (TextView) view.findViewById(R.id.title_btn_left);
		title_btn_left.setText("返回");
		title_btn_left.setVisibility(View.VISIBLE);
		title_btn_right = (TextView) view.findViewById(R.id.title_btn_right_text);
		title_btn_right.setText("刷新");
		title_btn_right.setVisibility(View.VISIBLE);
		// This starts bound to the reload action because the contact list tab shows first. The
		// radio listener rebinds it on every switch.
		title_btn_right.setOnClickListener(mOnClickGetGroupList);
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
		// This must run after onCreateView, because the listener uses radio, title_name and
		// title_btn_right, which are found there.
		radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.chat_contact:
					title_name.setText(R.string.chat_contact);
					// A FragmentTransaction can be committed only once, so each switch begins a
					// new one and overwrites the field.
					transaction = getChildFragmentManager().beginTransaction();
					chatContactFragment = getChatContactFragment();
					// The label and the listener change together, so the right button matches the
					// tab being shown.
					title_btn_right.setText("刷新");
					
					title_btn_right.setOnClickListener(mOnClickGetGroupList);
					transaction.replace(R.id.container, chatContactFragment);
					transaction.commit();
					break;
				case R.id.chat_contact_group:
					title_name.setText(R.string.chat_contact_group);
					transaction = getChildFragmentManager().beginTransaction();
					chatGroupFragment = getChatGroupFragment();
					title_btn_right.setText("创建");
					
					// On the group tab, the right button opens NewAddGroup instead of reloading.
					title_btn_right.setOnClickListener(mOnClickTitleRight);
					transaction.replace(R.id.container, chatGroupFragment);
					transaction.commit();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Reuses a child already tagged with the class name. Otherwise it builds a new one from
	 * mForwardContent.
	 */
	private ChatContactGroupFragment getChatGroupFragment() {
		ChatContactGroupFragment fragment = (ChatContactGroupFragment) getChildFragmentManager()
				.findFragmentByTag(ChatContactGroupFragment.class.getName());
		if (fragment == null) {
			fragment = ChatContactGroupFragment.newInstance(mForwardContent);
		}
		return fragment;
	}

	/**
	 * This uses the same lookup-or-create as getChatGroupFragment, but for the contact list child.
	 * Callers store the result in chatContactFragment so that the reload listener can reach it.
	 */
	private ChatContactFragment getChatContactFragment() {
		ChatContactFragment fragment = (ChatContactFragment) getChildFragmentManager()
				.findFragmentByTag(ChatContactFragment.class.getName());
		if (fragment == null) {
			fragment = ChatContactFragment.newInstance(mForwardContent);
		}
		return fragment;
	}
	
	/**
	 * 点击标题左侧按钮
	 */
	private View.OnClickListener mOnClickTitleLeft = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This finishes the whole host activity rather than popping a fragment.
			getActivity().finish();
		}
	};
	
	/**
	 * 点击标题右侧按钮
	 */
	private View.OnClickListener mOnClickTitleRight = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity(), NewAddGroup.class));
		}
	};
	
	private View.OnClickListener mOnClickGetGroupList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// After a switch to the group tab, the field still holds the replaced contact list
			// instance, so the visibility check keeps the reload from reaching it while it is not
			// shown.
			if (chatContactFragment != null && chatContactFragment.isVisible()) {
				chatContactFragment.loadGroupList();
			}
		}
	};
}
