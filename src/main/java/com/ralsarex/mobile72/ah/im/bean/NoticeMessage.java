/*
 * Holds an incoming notice read from JSON. fromJson and parse take the type, id, title, content
 * and city number, plus a compact timestamp that formatTime rewrites with dashes and colons.
 * Missing keys become empty strings through optString, except the time, which stays null when it
 * cannot be formatted.
 */
package com.ralsarex.mobile72.ah.im.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeMessage extends MessageIn {

    //消息Id
    private String msg_id;

    private String cityNo;
    //消息具体内容
    private String msg_content;

    private String title;

    private String time;

    /**
     * Callers get the MessageIn type; parsing is done by parse.
     */
    public static MessageIn fromJson(String json) throws JSONException {
        return parse(json);

    }

    public String getMsg_id() {
        return msg_id;
    }

    public static NoticeMessage parse(String json) throws JSONException {
        // Text that is not a JSON object throws JSONException here, before the try block, so
        // callers must handle it.
        JSONObject obj = new JSONObject(json);
        NoticeMessage nm = new NoticeMessage();
        try {
            nm.setType(obj.optString("type"));
            nm.msg_id = obj.optString("notice_id");
            nm.title = obj.optString("title");
            nm.msg_content = obj.optString("content");
            nm.cityNo = obj.optString("cityno");
            // A missing rosourcetime gives an empty string, which makes formatTime throw; the
            // catch below then leaves time null.
            nm.time = formatTime(obj.optString("rosourcetime"));
        } catch (Exception e) {
            // fields after a malformed one are left unset
        }

        return nm;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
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

    public String getCityNo() {
        return cityNo;
    }

    public void setCityNo(String cityNo) {
        this.cityNo = cityNo;
    }

    // yyyyMMddHHmmss... -> yyyy-MM-dd HH:mm:ss...
    private static String formatTime(String time) {
        StringBuffer bf = new StringBuffer();
        // Example: 20140305081530 becomes 2014-03-05 08:15:30. Anything after the twelfth
        // character is kept as the seconds part, and input shorter than twelve characters throws
        // StringIndexOutOfBoundsException.
        bf.append(time.substring(0, 4));
        bf.append("-");
        bf.append(time.substring(4, 6));
        bf.append("-");
        bf.append(time.substring(6, 8));
        bf.append(" ");
        bf.append(time.substring(8, 10));
        bf.append(":");
        bf.append(time.substring(10, 12));
        bf.append(":");
        bf.append(time.substring(12));
        return bf.toString();
    }

}
