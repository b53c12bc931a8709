/*
 * Read-only view of a stream item, with text and image as the declared mime type strings.
 */
package com.ralsarex.mobile72.ah.data.shequ;

public interface StreamBean {
	
	public static final String MIME_TEXT = "text";
	public static final String MIME_IMAGE = "image";
	
	long getId();
	String getTitle();
	String getContent();
	String getMimeType();
	int getCommentCount();
	String getTimestamp();
		
}
