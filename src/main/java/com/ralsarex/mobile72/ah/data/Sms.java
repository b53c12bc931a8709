/*
 * Plain holder for one text message. Its fields are filled through setters and read through
 * getters, and nothing here parses or checks a value. A field that is never set keeps its Java
 * default: 0 for the ids and the type, and null for the strings.
 */
package com.ralsarex.mobile72.ah.data;

/**
 * 短信
 */
public class Sms extends BaseData {

    private static final long serialVersionUID = 2915640436278134052L;
    private long id;
    private String content;
    private long senderId;
    /**
     * sender holds text and senderId a number. The class does not link the two, so each one has to
     * be set on its own to describe the same sender.
     */
    private String sender;
    private int type;
    private long studentId;
    /**
     * The time is kept as a string, not a parsed date, so comparing or sorting messages by it
     * depends on how the string is written.
     */
    private String timestamp;
    private String receiver;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getStudentId() {
        return studentId;
    }

    public void setStudentId(long studentId) {
        this.studentId = studentId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }
}
