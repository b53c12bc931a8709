/*
 * Builds a list of Favorite entries and their count from a JSON object holding a "favoritelist"
 * array. Each element is copied field by field into a new Favorite.
 */
package com.ralsarex.mobile72.ah.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteResult extends BaseData {

	private static final long serialVersionUID = -8310828023657179517L;
	
	private List<Favorite> mFavoriteList;
	
	private int mCount;
	
	public static FavoriteResult fromJsonObject(JSONObject json) throws JSONException {
		FavoriteResult favoriteResult = new FavoriteResult();
		// Throws JSONException if "favoritelist" is missing or not an array, or if any element is
		// not an object; this aborts the whole parse.
		JSONArray jsonArray = json.getJSONArray("favoritelist");
		int size = jsonArray.length();
		favoriteResult.mFavoriteList = new ArrayList<Favorite>(size);
		JSONObject item;
		for(int i = 0; i < size; i++) {
			item = jsonArray.getJSONObject(i);
			Favorite favorite = new Favorite();
			// Missing fields default to 0 or "" through opt*; contentUserId is read as a string.
			favorite.setId(item.optLong("id"));
			favorite.setFavoriter(item.optLong("favoriter"));
			favorite.setContent(item.optString("content"));
			favorite.setContentUserId(item.optString("contentUserId"));
			favorite.setContentUserName(item.optString("contentUserName"));
			favorite.setTime(item.optString("time"));
			
			favoriteResult.mFavoriteList.add(favorite);
		}
		// mCount is the number of parsed entries; for example, three elements give 3. setmCount
		// can later make it differ from the list size.
		favoriteResult.mCount = size;
		
		return favoriteResult;
	}
	
	public List<Favorite> getmFavoriteList() {
		return mFavoriteList;
	}
	
	public void setmFavoriteList(List<Favorite> mFavoriteList) {
		this.mFavoriteList = mFavoriteList;
	}
	
	public int getmCount() {
		return mCount;
	}
	
	public void setmCount(int mCount) {
		this.mCount = mCount;
	}
	
	
}
