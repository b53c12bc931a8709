/*
 * Hosts a ChatContactTabFragment in an empty container and hands it text to forward, taken from
 * the intent. getIntent builds the launching intent with the content under "reward_content", the
 * key onCreate reads back. The fragment is added only on a fresh start; after recreation the
 * fragment manager keeps the one tagged with the class name.
 */
package com.ralsarex.mobile72.ah.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.fragment.main.ChatContactTabFragment;

public class ChatContactActivity extends SchoolActivity {
	private String mForwardContent;
	Bundle mSavedState;

	/**
	 * Static overload, by its parameters, of the instance getIntent() that onCreate calls; callers
	 * use it to build the launching intent.
	 */
	public static Intent getIntent(Context from, String content) {
		Intent intent = new Intent(from, ChatContactActivity.class);
		intent.putExtra("reward_content", content);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empty);
		Bundle bundle = getIntent().getExtras();
		// Without extras, the forward content is empty.
		if (bundle != null) {
			mForwardContent = bundle.getString("reward_content");
		} else {
			mForwardContent = "";
		}
		this.mSavedState = savedInstanceState;
		// Adding only on a fresh start keeps a restored fragment from being doubled after
		// recreation.
		if (savedInstanceState == null) {
			final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.container, getChatContactTabFragment(),
					ChatContactTabFragment.class.getName());
			ft.commit();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	
	}
	
	private ChatContactTabFragment getChatContactTabFragment() {
		// Reuses a fragment already registered under the class-name tag. Otherwise it creates one
		// with an empty first argument and the forward content.
		ChatContactTabFragment chatContactTabFragment = (ChatContactTabFragment) getSupportFragmentManager()
				.findFragmentByTag(ChatContactTabFragment.class.getName());
		if (chatContactTabFragment == null) {
			chatContactTabFragment = ChatContactTabFragment.newInstance("",mForwardContent);
		}
		return chatContactTabFragment;
	}
}
