/*
 * Models one school news item, built in one of three ways. A list entry fills only id, title and
 * time. A detail reply also fills content, image URL and author. A blob stored in a database
 * column can also be deserialized into an item. Fields the list parser leaves unset stay null
 * until a setter fills them.
 */
package com.ralsarex.mobile72.ah.data;

import android.database.Cursor;

import com.ralsarex.mobile72.ah.utils.SerializableUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校新闻
 * 
 */
public class SchoolNews extends BaseData {

	private static final long serialVersionUID = 4853922838201367871L;
	private long id;
	private String title;
	private String time;
	private String content;
	private String imageUrl;
	private String author;

	public static SchoolNews fromJsonObject(JSONObject jsonObject) throws JSONException {
		SchoolNews news = new SchoolNews();
		news.id = jsonObject.getLong("news_id");
		news.title = jsonObject.getString("news_name");
		news.time = jsonObject.getString("insert_time");

		return news;
	}

	/**
	 * 解析新闻详情，返回msglist中的最后一条
	 * 
	 * @throws JSONException
	 */
	public static SchoolNews fromDetailJsonObject(JSONObject jsonObject) throws JSONException {
		JSONArray msgList = jsonObject.getJSONArray("msglist");
		final int size = msgList.length();
		// An empty msglist is reported as a JSONException so callers handle it like any other
		// parse failure, and the method never returns null.
		if (size <= 0) {
			throw new JSONException("size=0");
		}

		SchoolNews news = null;

		// Each pass replaces news, so only the last element is returned. Earlier elements must
		// still have every key, or the whole parse throws.
		for (int i = 0; i < size; i++) {
			news = new SchoolNews();

			JSONObject j = msgList.getJSONObject(i);
			news.id = j.getLong("news_id");
			news.title = j.getString("news_name");
			news.time = j.getString("insert_time");
			news.content = j.getString("news_content");
			news.imageUrl = j.getString("image_url");
			news.author = j.getString("user_name");
		}

		return news;

	}

	/**
	 * Reads the school_news column as bytes and casts the deserialized object, so the row must
	 * hold a serialized SchoolNews; getColumnIndexOrThrow throws IllegalArgumentException if the
	 * column is absent.
	 */
	public static SchoolNews fromCursor(Cursor cursor) {
		return (SchoolNews) SerializableUtils.fromBytes(cursor.getBlob(cursor
				.getColumnIndexOrThrow("school_news")));
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
