/*
 * Parses a course-table reply: each entry of the msglist array becomes a Course through
 * Course.fromJsonObject, kept in array order, and the count is the array length.
 */
package com.ralsarex.mobile72.ah.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolTableResult extends BaseData {

	private static final long serialVersionUID = 5518204988470138481L;

	private int mCount;
	private List<Course> mCourses;

	public static SchoolTableResult fromJsonObject(JSONObject jsonObject) throws JSONException {
		SchoolTableResult stResult = new SchoolTableResult();
		JSONArray jsonMsglist = jsonObject.getJSONArray("msglist");
		int size = jsonMsglist.length();
		stResult.mCourses = new ArrayList<Course>(size);
		for (int i = 0; i < size; i++) {
			stResult.mCourses.add(
					Course.fromJsonObject(jsonMsglist.getJSONObject(i)));
		}
		
		// After parsing, mCount always equals mCourses.size(), so an empty msglist gives 0 and an
		// empty list rather than null.
		stResult.mCount = size;		

		return stResult;
	}

	public int getCount() {
		return mCount;
	}

	public List<Course> getCourses() {
		return mCourses;
	}
}
