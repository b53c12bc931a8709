/*
 * Parses a readability flag and an optional list of books. Each book is built with
 * Book.fromJsonObject, and parsing errors are absorbed rather than thrown.
 */
package com.ralsarex.mobile72.ah.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListBook extends BaseData {

	private static final long serialVersionUID = 1823479292114274596L;

    private int isReadable;
    /**
     * Created eagerly, so getbList and toString find a list even when the JSON has no "list".
     */
    private List<Book> bList = new ArrayList<Book>();
    
	public static ListBook fromJsonObject(JSONObject obj) {
		ListBook listBook = new ListBook();
		
		// A missing "isreadable" becomes 0.
		listBook.isReadable = obj.optInt("isreadable");

		//如果为空，则listbook没有对应的图书列表
		if (!obj.has("list") || obj.isNull("list")) {
			return listBook;
		}
		
		// A JSONException here, for example when "list" is not an array or an element is not an
		// object, is swallowed, and the books added before it are kept.
		try {
			JSONArray jsa = obj.getJSONArray("list");
			
			for (int i=0; i < jsa.length(); i++) {
				JSONObject obj1 = jsa.getJSONObject(i);
				
				Book b = Book.fromJsonObject(obj1);
				listBook.bList.add(b);
			}
		} catch (JSONException e) {
		}
		
		return listBook;
	}
    
	public int getIsReadable() {
    	return isReadable;
    }

	public void setIsReadable(int isReadable) {
    	this.isReadable = isReadable;
    }

	public List<Book> getbList() {
    	return bList;
    }

	public void setbList(List<Book> bList) {
    	this.bList = bList;
    }

	@Override
	public String toString() {
		return "isReadable=" + isReadable + "  size=" + bList.size();
	}
    
}
