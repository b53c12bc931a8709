/*
 * Builds avatar image URLs in two ways: by replacing the last path segment of a given URL with a
 * size option, or by composing a size folder and file name under Consts.AVATAR_URL from a user id.
 */
package com.ralsarex.mobile72.ah.utils;

import com.ralsarex.mobile72.ah.Consts;

public class AvatarUrlUtils {

	public final static String OPTION_SMALL = "small";
	public final static String OPTION_MIDDLE = "middle";
	public final static String OPTION_LARGE = "big";

	public static String getSmallAvatarUrl(String _url) {
		return getAvatarUrl(_url, OPTION_SMALL);
	}

	public static String getMiddleAvatarUrl(String _url) {
		return getAvatarUrl(_url, OPTION_MIDDLE);
	}

	public static String getLargeAvatarUrl(String _url) {
		return getAvatarUrl(_url, OPTION_LARGE);
	}

	/**
	 * Keeps everything up to and including the last slash, so ".../u/small" with "big" gives
	 * ".../u/big". A URL without a slash gives just the option, and a null URL throws.
	 */
	public static String getAvatarUrl(String _url, String _option) {
		String baseUrl = _url.substring(0, _url.lastIndexOf("/") + 1);
		return baseUrl + _option;
	}

	public static String getSmallAvatarUrl(long userid) {
		return Consts.AVATAR_URL + "/small/" + userid + "_small.jpg";
	}

	public static String getMiddleAvatarUrl(long userid) {
		return Consts.AVATAR_URL + "/mid/" + userid + "_mid.jpg";
	}

	public static String getLargeAvatarUrl(long userid) {
		return Consts.AVATAR_URL + "/big/" + userid + "_big.jpg";
	}
}
