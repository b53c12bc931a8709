/*
 * Parses comments from a "msglist" array and records how many were read. The two factories share
 * this shape and differ only in which Comment factory converts each element.
 */
package com.ralsarex.mobile72.ah.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCommentResult extends BaseData {
	
	private static final long serialVersionUID = 3554288208650995755L;

	private List<Comment> mComments;
	
	private int mCount;
	
	public static ListCommentResult fromJsonObject(JSONObject json) throws JSONException {
		// Uses Comment.fromJsonObject; a missing "msglist" or a non-object element throws
		// JSONException.
		JSONArray jsonArray = json.getJSONArray("msglist");
		int size = jsonArray.length();
		ListCommentResult result = new ListCommentResult();
		result.mComments = new ArrayList<Comment>(size);
		for(int i = 0; i < size; i++) {
			result.mComments.add(Comment.fromJsonObject(jsonArray.getJSONObject(i)));
		}
		result.mCount = size;
		
		return result;
	}
	/**
	 * Same as fromJsonObject, but each element goes through Comment.fromDiscussCommentJsonObject.
	 */
	public static ListCommentResult fromDiscussCommentJsonObject(JSONObject json) throws JSONException{
		JSONArray jsonArray = json.getJSONArray("msglist");
		int size = jsonArray.length();
		ListCommentResult result=new ListCommentResult();
		result.mComments=new ArrayList<Comment>(size);
		for(int i=0;i<size;i++){
			result.mComments.add(Comment.fromDiscussCommentJsonObject(jsonArray.getJSONObject(i)));
		}
		// The count always equals the number of parsed elements, so an empty array gives 0.
		result.mCount=size;
		return result;
	}
	
	public int getCount() {
		return mCount;
	}
	
	public List<Comment> getComments() {
		return mComments;
	}
}
