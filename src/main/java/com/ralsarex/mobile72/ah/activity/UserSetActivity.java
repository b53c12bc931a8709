/*
 * Lets the user switch whether their phone number is public. The switch shows the static
 * SchoolApp.IS_PUBLIC, and a change sends a request through the task manager. The result for what
 * == 83 in onUpdate either saves the new state into IS_PUBLIC or moves the switch back.
 */
package com.ralsarex.mobile72.ah.activity;

import android.os.Bundle;
import android.util.Log;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.SchoolApp;
import com.ralsarex.mobile72.ah.activity.base.DecorTitleActivity;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.widget.SwitchButton;

public class UserSetActivity extends DecorTitleActivity {
	private SwitchButton mSwitch;
	/**
	 * Stores the last requested state so onUpdate knows what to commit or undo.
	 */
	private boolean isChecked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_set);
		setTitle(R.string.is_public_set);
		boolean flag = SchoolApp.IS_PUBLIC;
		Log.i("UserSetActivity", flag + "");
		mSwitch = (SwitchButton) findViewById(R.id.switchbtn);
		mSwitch.setSwitchOn(flag);
		mSwitch.setOnChangeListener(new SwitchButton.OnChangeListener() {

			@Override
			public void onChange(SwitchButton sb, boolean state) {
				// A request is sent only when the switch really differs from the stored state, so
				// setting it to its current value does nothing.
				if (SchoolApp.IS_PUBLIC != state) {
					setTelPublic(state);
					isChecked = state;
				}
			}
		});
	}

	private void setTelPublic(boolean flag) {
		mTaskManager.setTellIsPulbic(flag ? 1 : 0);
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		switch (what) {
		case 83:
			if (!successed) {
				super.onRequestFail(data);
				// On failure the switch goes back to the opposite of the requested state, and
				// IS_PUBLIC is left unchanged.
				mSwitch.setSwitchOn(!isChecked);
			} else {
				SchoolApp.IS_PUBLIC = isChecked;
			}
			break;
		default:
			break;
		}
	}
}
