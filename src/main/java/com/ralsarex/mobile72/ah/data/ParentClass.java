/*
 * Holds one child-and-class pairing parsed from JSON: an id and a name stored as the child's, plus
 * a class id and a class name. Parsing is lenient, and toString renders each field on its own line
 * ending in CRLF.
 */
package com.ralsarex.mobile72.ah.data;

import org.json.JSONObject;

public class ParentClass extends BaseData {

    private static final long serialVersionUID = -7894707369870807682L;
    private long childId;
    private String childName;
    private long classId;
    private String className;

    public static ParentClass fromJsonObject(JSONObject json) {
        ParentClass pc = new ParentClass();
        // childId and childName are read from the "parentid" and "parentname" keys, and className
        // from "clazzname". The opt calls leave 0 or an empty string when a key is missing.
        pc.childId = json.optLong("parentid");
        pc.childName = json.optString("parentname");
        pc.classId = json.optLong("classid");
        pc.className = json.optString("clazzname");
        return pc;
    }
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // No separator sits between a label and its value; for example, a childId of 5 gives the
        // line "id5".
        sb.append("id").append(childId).append("\r\n");
        sb.append("name").append(childName).append("\r\n");
        sb.append("classId").append(classId).append("\r\n");
        sb.append("className").append(className).append("\r\n");
        return sb.toString();
    }

    public long getChildId() {
        return childId;
    }

    public void setChildId(long childId) {
        this.childId = childId;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

}
