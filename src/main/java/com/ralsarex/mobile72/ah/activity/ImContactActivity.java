/*
 * An activity that adds nothing to SchoolActivity's onCreate.
 */
package com.ralsarex.mobile72.ah.activity;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;

public class ImContactActivity extends SchoolActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
