/*
 * Parses the reply's "msglist" array into TopInfo entries, each holding an id, a title and a
 * description, and exposes them as a list. TopInfo is a static nested Serializable holder, and
 * fromJsonObject writes its fields directly rather than through its setters.
 */
package com.ralsarex.mobile72.ah.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTopInfo extends BaseData {

    private static final long serialVersionUID = -5079190150267770233L;

    private List<TopInfo> topList;

    public static ListTopInfo fromJsonObject(JSONObject json) throws JSONException {
        JSONArray jsa = json.getJSONArray("msglist");
        int size = jsa.length();
        ListTopInfo list = new ListTopInfo();
        list.topList = new ArrayList<ListTopInfo.TopInfo>(size);
        for (int i = 0; i < size; i++) {
            JSONObject obj = jsa.getJSONObject(i);
            TopInfo top = new TopInfo();
            // All three fields are required strings: a missing id, title or topic_desc makes
            // getString throw JSONException and abandons the parse. The JSON key "topic_desc" is
            // stored in desc.
            top.id = obj.getString("id");
            top.title = obj.getString("title");
            top.desc = obj.getString("topic_desc");
            list.topList.add(top);
        }
        return list;
    }

    public List<TopInfo> getTopList() {
        return topList;
    }

    public void setTopList(List<TopInfo> topList) {
        this.topList = topList;
    }

    /**
     * Because it is a static nested class, TopInfo is created here without an enclosing
     * ListTopInfo instance.
     */
    public static class TopInfo implements Serializable {

        /**
         * id : 讨论编号
         */
        private String id;
        /**
         * title: 讨论标题
         */
        private String title;
        /**
         * desc: 标题描述
         */
        private String desc;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

    }


}
