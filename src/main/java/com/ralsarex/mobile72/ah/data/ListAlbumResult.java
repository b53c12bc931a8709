/*
 * Turns the "msglist" array of a JSON object into Album objects through Album.fromJsonObject and
 * records how many were parsed.
 */
package com.ralsarex.mobile72.ah.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAlbumResult extends BaseData {
	
	private static final long serialVersionUID = -2439141471684234585L;
	
	private List<Album> mAlbums;
	private int mCount;
	
	public static ListAlbumResult fromJsonObject(JSONObject json) throws JSONException {
		// A missing "msglist" or a non-object element throws JSONException; an empty array gives
		// an empty list and a count of 0.
		JSONArray jsonArray = json.getJSONArray("msglist");
		int size = jsonArray.length();
		ListAlbumResult result = new ListAlbumResult();
		result.mAlbums = new ArrayList<Album>(size);
		for(int i = 0; i < size; i++) {
			result.mAlbums.add(Album.fromJsonObject(jsonArray.getJSONObject(i)));
		}
		result.mCount = size;
		
		return result;
	}
	
	public int getCount() {
		return mCount;
	}
	
	public List<Album> getAlbums() {
		return mAlbums;
	}

}
