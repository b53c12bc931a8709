package com.ralsarex.mobile72.ah.topic;

import com.ralsarex.mobile72.ah.data.ListTopInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicConfig {
	public static final String CACHEKEY_TOPIC = "topic";
	public static final String site_id = "1005100";

	/*
	 * 解析msglist
	 */
	public static List<ListTopInfo.TopInfo> gettopicinfolist(String data) {
		// Parses {"msglist":[{"topic_id","topic_title","topic_desc"},...]} into TopInfo items in
		// array order. Missing fields become empty strings through optString. Malformed JSON,
		// or a reply without a msglist array, returns null.
		try {
			JSONObject json = new JSONObject(data);
			JSONArray topiclist = json.getJSONArray("msglist");
			int l = topiclist.length();
			List<ListTopInfo.TopInfo> infolist = new ArrayList<ListTopInfo.TopInfo>();
			for (int i = 0; i < l; i++) {
				JSONObject topic_json = topiclist.optJSONObject(i);
				ListTopInfo.TopInfo info = new ListTopInfo.TopInfo();
				info.setId(topic_json.optString("topic_id"));
				info.setTitle(topic_json.optString("topic_title"));
				info.setDesc(topic_json.optString("topic_desc"));
				infolist.add(info);
			}
			return infolist;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
