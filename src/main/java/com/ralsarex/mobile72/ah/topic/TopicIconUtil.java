/*
 * Maps topic ids to a display title and an icon drawable. The map is built once from two parallel
 * string-array resources and the iconids table, matched by index.
 */
package com.ralsarex.mobile72.ah.topic;

import android.content.Context;

import com.ralsarex.mobile72.ah.R;

import java.util.HashMap;
import java.util.Map;

public class TopicIconUtil {
	private static TopicIconUtil instance;
	private Map<String, TopicIcon> topiciconMap = new HashMap<String, TopicIcon>();
	public static int[] iconids = { R.drawable.home_icon_jzdg, R.drawable.home_icon_zcfg, R.drawable.home_icon_wmyq,
			R.drawable.home_icon_tsjy, R.drawable.home_icon_yexd, R.drawable.home_icon_xxt, R.drawable.home_icon_yezj,
			R.drawable.home_icon_xqjy, R.drawable.home_icon_xxjy, R.drawable.home_icon_czjy, R.drawable.home_icon_gzjy,
			R.drawable.home_icon_wsbj, R.drawable.home_icon_shcs, R.drawable.home_icon_zthd, R.drawable.home_icon_mrmy,
			R.drawable.home_icon_mzdj, R.drawable.home_icon_jjys, R.drawable.home_icon_qzly, R.drawable.home_icon_cyzn,
			R.drawable.home_icon_mzfq, R.drawable.home_icon_gddt };

	public TopicIcon getTopicIcon(String id) {
		return topiciconMap.get(id);
	}

	
	/**
	 * A single shared instance is built from the resources of the first Context passed; later
	 * calls return that instance whatever Context they pass.
	 */
	public static TopicIconUtil getinstance(Context c) {
		if (instance == null)
			instance = new TopicIconUtil(c);
		return instance;
	}

	private TopicIconUtil(Context c){
		String[] ids = c.getResources().getStringArray(R.array.topicid);
		String[] desc = c.getResources().getStringArray(R.array.topicname2);
		// Entry i pairs ids[i] with desc[i] and iconids[i], so the three arrays must stay in the
		// same order and iconids must be at least as long as ids; a repeated id keeps its last
		// entry.
		for(int i=0;i<ids.length;i++){
			TopicIcon ti = new TopicIcon();
			ti.iconid=iconids[i];
			ti.title =desc[i];
			topiciconMap.put(ids[i], ti);
		}
	}
   public class TopicIcon{
	   public int iconid;
	   public String title;
   }
}
