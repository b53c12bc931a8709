/*
 * Serializable comment with its text, a time string, an id and the posting user.
 */
package com.ralsarex.mobile72.ah.data.shequ;

import java.io.Serializable;

public class Comment_sq implements Serializable{
	private static final long serialVersionUID = 8287131525782474307L;
	public String text;
	public String time;
	public long comment_id;
	public User user;
}
