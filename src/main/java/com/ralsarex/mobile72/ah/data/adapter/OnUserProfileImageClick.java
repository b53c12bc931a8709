/*
 * Callback for a tap on a profile image that passes the tapped view and the User it belongs to.
 */
package com.ralsarex.mobile72.ah.data.adapter;

import android.view.View;

import com.ralsarex.mobile72.ah.data.shequ.User;

public interface OnUserProfileImageClick {
	public void onClick(View v, User user);
}
