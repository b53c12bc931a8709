/*
 * Describes one dialable member: the student, the parent, their relation, a phone number, and an
 * order status with its description. It is parsed leniently from JSON, rendered as text by
 * toString, and restored from a serialized blob by fromCursor. P2pDialGroup collects these members
 * into its list.
 */
package com.ralsarex.mobile72.ah.data;

import android.database.Cursor;

import com.ralsarex.mobile72.ah.utils.SerializableUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class P2pDialUser implements Serializable {

    private static final long serialVersionUID = 110088999066717878L;

    /**
     * Boxed Long, yet fromJsonObject always stores a value: optLong gives 0 when "id" is missing,
     * so the field is null only if a caller passes null to setId.
     */
    private Long id;

    private String studentname;

    private String parent;

    private int order_status;

    private String order_des;

    private String relation;

    private String tel;

    @Override
    public String toString() {
        // The text lists relation, order_des, parent, studentname, id and order_status, each
        // followed by a space; tel is not included.
        StringBuilder sb = new StringBuilder();
        sb.append("relation:").append(relation).append(" ");
        sb.append("order_des:").append(order_des).append(" ");
        sb.append("parent:").append(parent).append(" ");
        sb.append("studentname:").append(studentname).append(" ");
        sb.append("id:").append(id).append(" ");
        sb.append("order_status:").append(order_status).append(" ");
        return sb.toString();
    }

    public static P2pDialUser fromJsonObject(JSONObject json) {
        P2pDialUser user = new P2pDialUser();
        // Every field is optional: missing strings become empty strings and missing numbers become
        // 0, so this method does not throw JSONException and declares none.
        user.id = json.optLong("id");
        user.studentname = json.optString("studentname");
        user.parent = json.optString("parent");
        user.order_status = json.optInt("order_status");
        user.relation = json.optString("relation");
        user.order_des = json.optString("order_des");
        user.tel = json.optString("tel");
        return user;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStudentname() {
        return studentname;
    }

    public void setStudentname(String studentname) {
        this.studentname = studentname;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public String getOrder_des() {
        return order_des;
    }

    public void setOrder_des(String order_des) {
        this.order_des = order_des;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public static P2pDialUser fromCursor(final Cursor cursor) {
        // The blob in the "P2pDialUser" column is turned back into an object and cast. A missing
        // column makes getColumnIndexOrThrow throw IllegalArgumentException.
        return (P2pDialUser) SerializableUtils.fromBytes(cursor.getBlob(cursor.getColumnIndexOrThrow("P2pDialUser")));
    }
}
