/*
 * Binds ShuoShuo entries into CommonListAdapter rows. The avatar and nickname come from the one
 * User given at construction, so every row shows that user. The entry supplies the message with
 * faces replaced, the relative time and the comment count. Tapping the count label passes that
 * row's entry to mOnCommentCountClickListener when one is set.
 */
package com.ralsarex.mobile72.ah.data.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.ralsarex.mobile72.ah.data.shequ.ShuoShuo;
import com.ralsarex.mobile72.ah.data.shequ.User;
import com.ralsarex.mobile72.ah.utils.AvatarUrlUtils;
import com.ralsarex.mobile72.ah.utils.DateUtils;
import com.ralsarex.mobile72.ah.utils.FaceUtils;
import com.ralsarex.mobile72.ah.utils.ImageUtils;

import java.text.MessageFormat;

public class ShuoshuoListAdapter extends CommonListAdapter<ShuoShuo> {
	private User mUser;

	public ShuoshuoListAdapter(User user, Activity ctx) {
		super(ctx);
		this.mUser = user;
	}

	@Override
	public void bindView(int position, CommonViewHolder holder,
			final ShuoShuo data) {
		// Debug logging of the profile URL and the avatar URL built from it.
		Log.d("bindView===","mUser.profile_url:"+mUser.profile_url);
		Log.d("bindView===","AvatarUrlUtils.getSmallAvatarUrl(mUser.profile_url):"+AvatarUrlUtils.getSmallAvatarUrl(mUser.profile_url));
		ImageUtils.displayAvatar(
				AvatarUrlUtils.getSmallAvatarUrl(mUser.profile_url),
				holder.profileView);
		holder.titleView.setText(mUser.nickname);
		holder.contentView.setText(FaceUtils.replaceFace(mCtx, data.message));
		holder.dateView.setText(DateUtils.getRelativeDate(data.time));
		// MessageFormat puts the comment count in place of {0} in the label.
		holder.commentCountView.setText(MessageFormat.format("评论({0})",
				data.comment_count));
		// The listener is replaced on each bind, so a recycled row reports its current entry. The
		// null check makes the callback optional.
		holder.commentCountView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnCommentCountClickListener != null) {
					mOnCommentCountClickListener.onClick(data);
				}
			}
		});
	}
}
