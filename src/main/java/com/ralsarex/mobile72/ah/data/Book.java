/*
 * Holds one book's id, name, author, publisher and path. fromJsonObject builds it from server
 * JSON, and plain getters and setters expose each field.
 */
package com.ralsarex.mobile72.ah.data;

import org.json.JSONObject;

public class Book extends BaseData {

	private static final long serialVersionUID = 4486564767791210317L;

    private int id;
    private String bName;
    private String bAuthor;
    private String bPulishing;
    private String bPath;

	/**
	 * optInt and optString do not throw on missing keys: a missing id becomes 0 and missing
	 * strings become "", so a Book is always returned. The keys are lower-case, for example
	 * "bpublishing" fills bPulishing.
	 */
	public static Book fromJsonObject(JSONObject obj) {
		Book b = new Book();
		
		b.id = obj.optInt("id");
		b.bName = obj.optString("bname");
		b.bAuthor = obj.optString("bauthor");
		b.bPulishing = obj.optString("bpublishing");
		b.bPath = obj.optString("bpath");
		
		return b;
	}

	public int getId() {
    	return id;
    }

	public void setId(int id) {
    	this.id = id;
    }

	public String getbName() {
    	return bName;
    }

	public void setbName(String bName) {
    	this.bName = bName;
    }

	public String getbAuthor() {
    	return bAuthor;
    }

	public void setbAuthor(String bAuthor) {
    	this.bAuthor = bAuthor;
    }

	public String getbPulishing() {
    	return bPulishing;
    }

	public void setbPulishing(String bPulishing) {
    	this.bPulishing = bPulishing;
    }

	public String getbPath() {
    	return bPath;
    }

	public void setbPath(String bPath) {
    	this.bPath = bPath;
    }

}
