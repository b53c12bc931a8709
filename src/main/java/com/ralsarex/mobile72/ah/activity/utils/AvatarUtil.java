/*
 * Sets drawable avatars on ImageViews and remembers each choice in a view tag. setAvatar steps
 * through five images, one per call, while discuss avatars are picked at random once per view and
 * then reused.
 */
package com.ralsarex.mobile72.ah.activity.utils;

import android.widget.ImageView;

import com.ralsarex.mobile72.ah.R;

import java.util.Random;

public class AvatarUtil {

	private static int[] avatarres = new int[] { 
		R.drawable.avatar_0,
		R.drawable.avatar_1, 
		R.drawable.avatar_2, 
		R.drawable.avatar_3, 
		R.drawable.avatar_4 };
	
	public static int[] discussavatars = new int[] { R.drawable.avatar_0, R.drawable.avatar_1 };

	public static void setAvatar(ImageView imageView) {
		if (imageView != null) {
			int index = 0;
			if (imageView.getTag(R.id.user_avatar) != null) {
				try {
					index = (Integer) imageView.getTag(R.id.user_avatar);
					// Cycles through avatarres: a stored 4 (the last index) wraps to 0, and a
					// stored 2 becomes 3. A non-Integer tag fails the cast before assignment, so
					// index stays 0.
					if (index >= avatarres.length - 1)
						index = 0;
					else
						index++;
				} catch (Exception ex) {

				}
			}
			imageView.setTag(R.id.user_avatar, index);

			imageView.setImageResource(avatarres[index]);
		}
	}
	
	public static void setDiscussAvatar(ImageView imageView) {
		if (imageView != null) {
			int index = getDiscussAvatarIndex(imageView);
			imageView.setImageResource(discussavatars[index]);
		}
	}
	
	public static int getDiscussAvatarIndex(ImageView imageView) {
		int id = imageView.getId();
		// createRandom(0, 1) yields 0 or 1, the two valid indices of discussavatars; the value is
		// discarded when a tag already exists.
		int index = createRandom(0, 1);
		// The view's own id is the tag key, so the view needs an id declared in app resources,
		// which setTag(int, Object) requires.
		if (imageView.getTag(id) != null) {
			try {
				index = (Integer) imageView.getTag(id);
			} catch (Exception ex) {
			}
		}else {
			imageView.setTag(id, index);
		}
		return index;
	}

	public static int createRandom(int min, int max) {
		Random rand = new Random();
		// Inclusive range: nextInt(max - min + 1) gives 0 to max - min, then min shifts it; for
		// (0, 1) that is nextInt(2), so 0 or 1.
		return rand.nextInt(max - min + 1) + min;
	}

}
