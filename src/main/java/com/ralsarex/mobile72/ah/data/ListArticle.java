/*
 * Turns the "msglist" array into Article objects with Article.fromJsonObject, keeping their order.
 */
package com.ralsarex.mobile72.ah.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListArticle extends BaseData {

	private static final long serialVersionUID = 1517034065830079203L;

	private List<Article>	artList;
	
	public static ListArticle fromJsonObject(JSONObject json) throws JSONException {
		ListArticle lstArt = new ListArticle();
		// Throws JSONException when "msglist" is absent or an element is not an object; the list
		// size is the only count kept.
		JSONArray jsa = json.getJSONArray("msglist");
		int size = jsa.length();
		lstArt.artList = new ArrayList<Article>(size);
		
		for (int i=0; i < size; i++) {
			JSONObject obj = jsa.getJSONObject(i);
			Article art = Article.fromJsonObject(obj);
			lstArt.artList.add(art);
		}
		
		return lstArt;
	}
	
	public List<Article> getArtList() {
    	return artList;
    }
	
	
}
